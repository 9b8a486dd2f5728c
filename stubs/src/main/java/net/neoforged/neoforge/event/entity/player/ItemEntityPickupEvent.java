// Stand-in for the host class net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent: posted around a player picking up an item entity.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ItemEntityPickupEvent extends Event {
    private final Player player;

    /**
     * The item entity is dropped here, while NeoForge's event also returns it.
     */
    protected ItemEntityPickupEvent(Player player, ItemEntity itemEntity) {
        this.player = player;
    }

    public Player getPlayer() { return player; }

    /** Before the pickup; cancel to keep the item on the ground. */
    public static class Pre extends ItemEntityPickupEvent implements ICancellableEvent {
        public Pre(Player player, ItemEntity itemEntity) { super(player, itemEntity); }
    }

    /** After the pickup, with a copy of the stack as it was before. */
    public static class Post extends ItemEntityPickupEvent {
        private final ItemStack originalStack;

        public Post(Player player, ItemEntity itemEntity, ItemStack originalStack) {
            super(player, itemEntity);
            this.originalStack = originalStack;
        }

        public ItemStack getOriginalStack() { return originalStack; }
    }
}
