/*
 * Defines a beneficial effect that removes Poison from the entity on every tick it is active.
 * Poison applied while it lasts is therefore stripped at the next effect tick.
 */
package com.w.cryptidcove.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * [中文]抗毒效果
 *   效果：每 tick 清除中毒状态，不带属性加成。
 */
public class PoisonResistanceEffect extends MobEffect {

    public PoisonResistanceEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x80FF80);
    }

    /** 每 tick 调用一次：清除任何中毒状态 */
    @Override
    public boolean applyEffectTick(LivingEntity pLivingEntity, int pAmplifier) {
        // Only Poison is removed. Returning true keeps this effect running for its full duration.
        pLivingEntity.removeEffect(MobEffects.POISON);
        return true;
    }

    /** 永远返回 true —— 每 tick 都执行 */
    @Override
    public boolean shouldApplyEffectTickThisTick(int pDuration, int pAmplifier) {
        return true;
    }
}
