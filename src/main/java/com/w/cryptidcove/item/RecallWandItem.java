/*
 * Works from the ray helpers at the bottom and the entity's persistent-data tags. Use draws a
 * flame ray on both sides, then on the server picks the nearest living entity whose slightly
 * enlarged box the view segment crosses. Each failed check returns a plain success with no
 * message, sound or cooldown; only a completed recall starts the cooldown. State is shared with
 * StaffSummonedEntityHandler through its summoned-UUID set and pending explosion timers, and with
 * AmethystStaffItem's credit store.
 */
package com.w.cryptidcove.item;

import com.w.cryptidcove.Config;
import com.w.cryptidcove.event.StaffSummonedEntityHandler;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 回灵杖（RecallWandItem）：回收玩家自己的召唤物。
 *
 * <p><b>核心逻辑</b>：</p>
 * <ol>
 *   <li>检查 {@code IsStaffSummoned} 标签——非召唤物不处理。</li>
 *   <li>通过 {@code StaffOwnerUUID} 验证所有者——他人召唤物不处理。</li>
 *   <li>验证通过 → 返还 {@code StaffAppliedCost} 积分到玩家账户（只返还一次）。</li>
 *   <li>标记不爆炸、清理待爆炸计时 → 从 {@code STAFF_SUMMONED_UUIDS} 移除 → 静默 discard。</li>
 *   <li>进入冷却（{@code Config.recallWandCdTicks()}）。</li>
 * </ol>
 */
public class RecallWandItem extends Item {

    public RecallWandItem(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level pLevel, Player pPlayer, InteractionHand pUsedHand) {
        ItemStack stack = pPlayer.getItemInHand(pUsedHand);

        pPlayer.startUsingItem(pUsedHand);

        spawnRayParticles(pLevel, pPlayer);

        // The client stops after drawing particles; all checks, the refund and removal are
        // server-only.
        if (pLevel.isClientSide()) {
            return InteractionResultHolder.sidedSuccess(stack, true);
        }

        HitResult hit = raycast(pLevel, pPlayer, Config.recallWandRaycastDistance());
        // The box sweep is the primary target source; the block clip result is consulted only when
        // the sweep found nothing.
        LivingEntity target = findRaycastEntity(pLevel, pPlayer, Config.recallWandRaycastDistance());
        if (target == null && hit instanceof EntityHitResult ehr && ehr.getEntity() instanceof LivingEntity le) {
            target = le;
        }

        if (target == null) {
            return InteractionResultHolder.sidedSuccess(stack, false);
        }

        // === 核心验证：必须是召唤物 ===
        CompoundTag pd = target.getPersistentData();
        // getBoolean yields false for a missing key, so untagged entities are ignored.
        if (!pd.getBoolean("IsStaffSummoned")) {
            return InteractionResultHolder.sidedSuccess(stack, false);
        }

        // === 核心验证：必须是你自己的召唤物 ===
        UUID owner = getOwnerUUID(target);
        // A missing StaffOwnerUUID gives null and is treated like someone else's summon.
        if (owner == null || !owner.equals(pPlayer.getUUID())) {
            return InteractionResultHolder.sidedSuccess(stack, false);
        }

        // === 返还积分 ===
        if (!pd.getBoolean("StaffCostRefunded")) {
            int refund = pd.getInt("StaffAppliedCost");
            if (refund > 0) {
                AmethystStaffItem.addPlayerCredit(pPlayer, refund);
            }
            pd.putBoolean("StaffCostRefunded", true);
        }

        // === 标记不爆炸，清理待爆炸计时并移出召唤物名单 ===
        pd.putBoolean("StaffExpiredNoExplosion", true);
        // Both clean-up steps come before discard, while the entity and its UUID are still at
        // hand.
        StaffSummonedEntityHandler.clearPendingExplosionsForEntity(target);
        StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.remove(target.getUUID());

        // === 冷却 ===
        pPlayer.getCooldowns().addCooldown(this, Config.recallWandCdTicks());

        // === 静默移除 ===
        target.discard();

        // On the server sidedSuccess with false yields CONSUME for every outcome.
        return InteractionResultHolder.sidedSuccess(stack, false);
    }

    // ============================================================
    //  射线粒子
    // ============================================================

    private static void spawnRayParticles(Level pLevel, Player pPlayer) {
        // Places 15 flame particles at fractions 1/15 to 15/15 of the recall range, e.g. range 30
        // gives one every 2 blocks from 2 to 30; blocks do not shorten it.
        Vec3 eyePos = pPlayer.getEyePosition();
        Vec3 lookVec = pPlayer.getViewVector(1.0F);
        int steps = 15;
        // The server broadcasts each particle to clients with speed 0.005; the client branch
        // spawns locally with a small upward velocity.
        if (pLevel instanceof ServerLevel sl) {
            for (int i = 1; i <= steps; i++) {
                double t = (double) i / steps;
                Vec3 pos = eyePos.add(lookVec.scale(Config.recallWandRaycastDistance() * t));
                sl.sendParticles(ParticleTypes.FLAME, pos.x(), pos.y(), pos.z(), 1, 0, 0, 0, 0.005);
            }
        } else {
            for (int i = 1; i <= steps; i++) {
                double t = (double) i / steps;
                Vec3 pos = eyePos.add(lookVec.scale(Config.recallWandRaycastDistance() * t));
                pLevel.addParticle(ParticleTypes.FLAME, pos.x(), pos.y(), pos.z(), 0, 0.005, 0);
            }
        }
    }

    // ============================================================
    //  精确 AABB 射线求交
    // ============================================================

    private static HitResult raycast(Level pLevel, Player pPlayer, double distance) {
        // Clips from the eye to eye + look × distance against block outline shapes, ignoring
        // fluids; the result is a block hit or a miss.
        Vec3 eyePos = pPlayer.getEyePosition(1.0F);
        Vec3 lookVec = pPlayer.getViewVector(1.0F);
        Vec3 endPos = eyePos.add(lookVec.scale(distance));
        return pLevel.clip(new ClipContext(eyePos, endPos,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, pPlayer));
    }

    /**
     * Candidates come from the player's box stretched along the view and grown 1 block; each
     * candidate box, grown 0.3, is clipped against the view segment and the nearest entry point
     * wins.
     */
    private static LivingEntity findRaycastEntity(Level pLevel, Player pPlayer, double distance) {
        Vec3 eyePos = pPlayer.getEyePosition(1.0F);
        Vec3 lookVec = pPlayer.getViewVector(1.0F);
        Vec3 endPos = eyePos.add(lookVec.scale(distance));
        AABB aabb = pPlayer.getBoundingBox()
                .expandTowards(lookVec.scale(distance))
                .inflate(1.0);
        // Squared distances avoid square roots; range 8 starts the bound at 64.
        double bestDistSqr = distance * distance;
        LivingEntity best = null;
        for (LivingEntity e : pLevel.getEntitiesOfClass(LivingEntity.class, aabb,
                le -> le != pPlayer && le.isAlive())) {
            Vec3 hitPoint = e.getBoundingBox()
                    .inflate(0.3).clip(eyePos, endPos).orElse(null);
            if (hitPoint == null) continue;
            double d = eyePos.distanceToSqr(hitPoint);
            // Using <= lets a later candidate at an equal distance replace the earlier one.
            if (d <= bestDistSqr) {
                bestDistSqr = d;
                best = e;
            }
        }
        return best;
    }

    // ============================================================
    //  工具方法
    // ============================================================

    private static UUID getOwnerUUID(LivingEntity e) {
        CompoundTag pd = e.getPersistentData();
        // Returns null when no UUID is stored under that key.
        return pd.hasUUID("StaffOwnerUUID") ? pd.getUUID("StaffOwnerUUID") : null;
    }
}
