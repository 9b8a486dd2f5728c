/*
 * Inherits the wood wand's laser and marking logic, overriding only the mark bonus and laser
 * color.
 */
package com.w.cryptidcove.item;

import net.minecraft.world.item.Item;

/**
 * 石法杖：标记额外伤害 1.0；激光粒子为灰色。
 */
public class StoneWandItem extends WoodWandItem {

    public StoneWandItem(Properties pProperties) {
        super(pProperties, 1.0f, 0.55f, 0.55f, 0.55f);
    }
}
