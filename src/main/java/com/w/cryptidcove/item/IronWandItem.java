/*
 * Adds no behavior; it only passes WoodWandItem its own set of four tuning values.
 */
package com.w.cryptidcove.item;

import net.minecraft.world.item.Item;

/**
 * 铁杖：使用铁档参数的 {@link WoodWandItem}。
 */
public class IronWandItem extends WoodWandItem {
    public IronWandItem(Properties pProperties) {
        super(pProperties, 2.0F, 0.82F, 0.85F, 0.88F);
    }
}
