/*
 * Declares a harmful effect with its own colour. The class adds no tick logic or attribute
 * modifiers.
 */
package com.w.cryptidcove.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * [中文]易爆效果 Mob Effect
 */
public class VolatileMobEffect extends MobEffect {
    public VolatileMobEffect() {
        super(MobEffectCategory.HARMFUL, 0xE8C547);
    }
}
