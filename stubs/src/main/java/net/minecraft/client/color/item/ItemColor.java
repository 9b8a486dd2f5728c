// Stand-in for the host class net.minecraft.client.color.item.ItemColor: tint of an item stack layer.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemColor {
    int getColor(ItemStack stack, int tintIndex);
}
