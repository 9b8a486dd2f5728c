/*
 * Block item that can also be eaten, granting 27 nutrition and, with probability 1.0, BIG_STOMACH
 * for 120 ticks (6 seconds) at amplifier 2, which is level III.
 */
package com.w.cryptidcove.item;

import com.w.cryptidcove.WCryptidcoveMod;
import com.w.cryptidcove.block.MeatBlock;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

public class MeatBlockItem extends BlockItem {

    public MeatBlockItem(MeatBlock block, Item.Properties properties) {
        // Saturation is nutrition × modifier × 2, so 27 × 0.2222 × 2 ≈ 12.0.
        super(block, properties
                .food(new FoodProperties.Builder()
                        .nutrition(27)
                        .saturationModifier(0.2222f)
                        .effect(() -> new MobEffectInstance(WCryptidcoveMod.BIG_STOMACH, 120, 2), 1.0F)
                        .build()));
    }
}
