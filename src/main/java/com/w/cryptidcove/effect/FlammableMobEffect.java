/*
 * Declares a harmful effect with its own colour and no tick logic or attribute changes of its own.
 */
package com.w.cryptidcove.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * [中文]可燃效果 Mob Effect
 */
public class FlammableMobEffect extends MobEffect {
    public FlammableMobEffect() {
        super(MobEffectCategory.HARMFUL, 0xE8591A);
    }
}
