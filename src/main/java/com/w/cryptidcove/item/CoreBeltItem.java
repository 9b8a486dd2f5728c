/*
 * Registers a non-stackable item whose use, on the logical server only, opens a CoreBeltMenu for
 * the hand it was used from, titled with the held stack's name; on both sides it reports success
 * for that hand's stack. Its tooltip appends a fixed block of coloured lines below whatever the
 * base class adds.
 */
package com.w.cryptidcove.item;

import com.w.cryptidcove.menu.CoreBeltMenu;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 核心腰带物品：右键打开带 6 个核心槽的界面。
 * 同一个玩家用不同腰带打开的界面共享（类似末影箱）。
 */
public class CoreBeltItem extends Item {

    public CoreBeltItem(Properties pProperties) {
        // stacksTo(1) is applied to whatever properties the caller passes, so any stack size set
        // at registration is overridden.
        super(pProperties.stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level pLevel, Player pPlayer, InteractionHand pUsedHand) {
        // The client only gets the success result below; the menu is opened from the server, which
        // syncs it to the client.
        if (!pLevel.isClientSide() && pPlayer instanceof ServerPlayer sp) {
            // held 在 MenuProvider 构造前捕获为 final 局部变量，供匿名类使用
            final ItemStack held = pPlayer.getItemInHand(pUsedHand);

            MenuProvider provider = new MenuProvider() {
                @Override
                public Component getDisplayName() {
                    return held.getItem().getName(held);
                }

                @Override
                public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
                    // The menu receives only the window id, the opener's inventory and the hand;
                    // the captured stack is used only for the title.
                    return new CoreBeltMenu(id, inv, pUsedHand);
                }
            };
            sp.openMenu(provider);
        }

        return InteractionResultHolder.sidedSuccess(pPlayer.getItemInHand(pUsedHand), pLevel.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack pStack, TooltipContext pContext, List<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {
        super.appendHoverText(pStack, pContext, pTooltipComponents, pIsAdvanced);
        // Empty components act as blank spacer lines; the § codes set each line's colour (b aqua,
        // 7 gray, a green).
        pTooltipComponents.add(Component.empty());
        pTooltipComponents.add(Component.literal("§b▶ 核心腰带（背包/快捷栏中即生效）"));
        pTooltipComponents.add(Component.literal("§7  提供 6 个核心槽，可装备最多 6 种不同的核心"));
        pTooltipComponents.add(Component.literal("§7  同一个玩家不同腰带打开的界面共享（类末影箱）"));
        pTooltipComponents.add(Component.empty());
        pTooltipComponents.add(Component.literal("§a▲ 用法：手持右键打开界面放入核心"));
    }
}
