/*
 * A WoodWandItem with nothing overridden; the constructor fixes the four tier values passed
 * upward.
 */
package com.w.cryptidcove.item;

import net.minecraft.world.item.Item;

/**
 * 下界合金魔杖：使用下界合金档参数的 {@link WoodWandItem}。
 */
public class NetheriteWandItem extends WoodWandItem {
    public NetheriteWandItem(Properties pProperties) {
        super(pProperties, 5.0F, 0.40F, 0.18F, 0.15F);
    }
}
