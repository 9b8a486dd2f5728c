/*
 * Reuses WoodWandItem unchanged, supplying only this tier's four tuning values, whose meaning
 * WoodWandItem defines.
 */
package com.w.cryptidcove.item;

import net.minecraft.world.item.Item;

/**
 * 钻石魔杖：使用钻石档参数的 {@link WoodWandItem}。
 */
public class DiamondWandItem extends WoodWandItem {
    public DiamondWandItem(Properties pProperties) {
        super(pProperties, 3.0F, 0.35F, 0.80F, 0.92F);
    }
}
