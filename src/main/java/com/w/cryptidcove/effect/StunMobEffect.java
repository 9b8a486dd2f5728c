/*
 * Defines a harmful stun effect. Each tick it zeroes the entity's strafe input (xxa), forward
 * input (zza) and jump flag, and switches mobs to no-AI. All of this is skipped on ticks where the
 * entity has a pending impulse. The no-AI flag stays on the mob after the tick, so the static
 * handlers on the game event bus clear it when a WCryptidcoveMod.STUN_EFFECT instance expires or
 * is removed.
 */
package com.w.cryptidcove.effect;

import com.w.cryptidcove.WCryptidcoveMod;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * [中文]晕眩效果
 *   效果：不能移动、不能起跳；生物的 AI 被关闭。
 *   无属性加成。
 */
@EventBusSubscriber(modid = "wcryptidcovemod", bus = EventBusSubscriber.Bus.GAME)
public class StunMobEffect extends MobEffect {

    public StunMobEffect() {
        super(MobEffectCategory.HARMFUL, 0x202080);
    }

    /**
     * 每 tick 调用：冻结所有主动移动行为
     *
     * - 'xxa/zza → 0'  ── 清除侧向/前向移动输入
     * - 'setJumping(false)' ── 同时消除起跳输入
     * - 'setNoAi(true)' ── 关闭生物 AI
     * - hasImpulse 守卫：受外力推动（如击退）时本 tick 不冻结
     */
    @Override
    public boolean applyEffectTick(LivingEntity pLivingEntity, int pAmplifier) {
        // 受外力推动时跳过冻结
        if (pLivingEntity.hasImpulse) {
            // Skipping leaves the movement from the push untouched for this tick, and freezing
            // resumes on the next tick without an impulse.
            return true;
        }

        // 关闭生物 AI
        if (pLivingEntity instanceof Mob mob) {
            // Set only when not already set, so repeated ticks leave the flag unchanged.
            if (!mob.isNoAi()) {
                mob.setNoAi(true);
            }
        }

        // 玩家：显式清零跳跃 + 移动输入
        if (pLivingEntity instanceof Player player) {
            player.setJumping(false);
            player.xxa = 0.0F;
            player.zza = 0.0F;
        }

        // 通用：移动输入和跳跃全部清零
        pLivingEntity.xxa *= 0.0F;
        pLivingEntity.zza *= 0.0F;
        pLivingEntity.setJumping(false);

        // Returning true keeps the effect active until its duration ends.
        return true;
    }

    /** 永远返回 true —— 每 tick 都执行 */
    @Override
    public boolean shouldApplyEffectTickThisTick(int pDuration, int pAmplifier) {
        return true;
    }

    /** 晕眩结束（到期或被移除）时恢复生物 AI。 */
    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        restoreAi(event);
    }

    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        restoreAi(event);
    }

    private static void restoreAi(MobEffectEvent event) {
        // Both event handlers come here. Events for other effects or with no instance are ignored,
        // and non-Mob entities are skipped because only Mob carries the no-AI flag that
        // applyEffectTick sets.
        if (event.getEffectInstance() != null && event.getEffectInstance().is(WCryptidcoveMod.STUN_EFFECT)
                && event.getEntity() instanceof Mob mob) {
            mob.setNoAi(false);
        }
    }
}
