// Stand-in for the host class net.neoforged.neoforge.event.entity.player.ItemTooltipEvent: posted when an item's tooltip lines are built.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ItemTooltipEvent extends PlayerEvent {
    /**
     * The stack and tooltip list are dropped here, while the real event keeps them and returns
     * them from getItemStack and getToolTip.
     */
    public ItemTooltipEvent(ItemStack itemStack, Player player, List<Component> toolTip) { super(player); }
}
