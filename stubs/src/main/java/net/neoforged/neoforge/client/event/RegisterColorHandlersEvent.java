// Stand-in for the host class net.neoforged.neoforge.client.event.RegisterColorHandlersEvent: mod-bus events filling colour registries.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

public abstract class RegisterColorHandlersEvent extends Event {
    public static class Item extends RegisterColorHandlersEvent {
        /** Item colours by item. */
        public static final Map<net.minecraft.world.item.Item, ItemColor> COLORS = new LinkedHashMap<>();

        public void register(ItemColor color, ItemLike... items) {
            for (ItemLike item : items) COLORS.put(item.asItem(), color);
        }
    }
}
