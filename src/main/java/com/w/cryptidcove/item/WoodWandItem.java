/*
 * On the server, traces the player's view up to 40 blocks and picks the nearest living entity
 * whose padded box the ray enters before any block. Unless that entity is an ally, it stores a
 * mark expiry and a bonus in the entity's persistent data, and the summon handler registers it and
 * redirects the player's summons to it. A dust-particle line is then drawn to the hit point and an
 * 8-tick cooldown is applied. Subclasses change only the bonus and the laser color.
 */
package com.w.cryptidcove.item;

import com.w.cryptidcove.entity.BoulderGolem;
import com.w.cryptidcove.entity.SmallSlimeEntity;
import com.w.cryptidcove.event.StaffSummonedEntityHandler;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** 木法杖：沿视线射出激光，标记命中的非友方实体，并让自己的召唤物转而攻击它。 */
public class WoodWandItem extends Item {
    /** 激光最大射程（格）。 */
    protected static final double RAYCAST_DISTANCE = 40.0;

    /** 木法杖标记在实体上的结束游戏时间（tick）。 */
    public static final String TAG_WOOD_WAND_MARK_UNTIL = "CC_WoodWandMarkUntil";
    /** 法杖标记附带的额外伤害（木杖 0.5，石杖 1.0）。 */
    public static final String TAG_WAND_MARK_BONUS = "CC_WandMarkBonus";
    /**
     * Mark lifetime in game ticks; 200 ticks is 10 seconds at the normal 20 ticks per second.
     */
    public static final int MARK_DURATION_TICKS = 200;

    protected final float bonusDamage;
    protected final float laserR;
    protected final float laserG;
    protected final float laserB;

    public WoodWandItem(Properties pProperties) {
        this(pProperties, 0.5f, 0.38f, 0.78f, 0.18f);
    }

    protected WoodWandItem(Properties pProperties, float bonus, float r, float g, float b) {
        super(pProperties);
        this.bonusDamage = bonus;
        this.laserR = r;
        this.laserG = g;
        this.laserB = b;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level pLevel, Player pPlayer, InteractionHand pUsedHand) {
        ItemStack stack = pPlayer.getItemInHand(pUsedHand);
        // The client only returns success, so the swing plays; all tracing and marking happen on
        // the server.
        if (pLevel.isClientSide()) {
            return InteractionResultHolder.sidedSuccess(stack, true);
        }
        if (!(pLevel instanceof ServerLevel sl)) {
            return InteractionResultHolder.pass(stack);
        }

        Vec3 eyePos = pPlayer.getEyePosition(1.0f);
        Vec3 lookVec = pPlayer.getViewVector(1.0f);
        Vec3 endPos = eyePos.add(lookVec.scale(RAYCAST_DISTANCE));

        // OUTLINE uses block outline shapes and fluids are ignored, so the laser passes through
        // water.
        BlockHitResult blockHit = pLevel.clip(new ClipContext(
                eyePos, endPos, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, pPlayer));
        // A block miss gives MAX_VALUE, so any entity hit along the ray counts as nearer.
        double blockDistSq = blockHit.getType() == HitResult.Type.BLOCK
                ? eyePos.distanceToSqr(blockHit.getLocation())
                : Double.MAX_VALUE;

        double bestEntDistSq = Double.MAX_VALUE;
        LivingEntity bestEnt = null;
        HashSet<Entity> exclude = new HashSet<>();
        exclude.add(pPlayer);
        // Broad-phase box: the player's box is swept along the full ray and grown by 1.2, so every
        // entity the ray could touch becomes a candidate.
        AABB aabb = pPlayer.getBoundingBox().expandTowards(lookVec.scale(RAYCAST_DISTANCE)).inflate(1.2);
        List<LivingEntity> list = pLevel.getEntitiesOfClass(LivingEntity.class, aabb,
                le -> le.isAlive() && !exclude.contains(le));
        for (LivingEntity le : list) {
            // Growing each box by 0.4 makes thin targets easier to hit. clip returns the entry
            // point, and its distance ranks the candidates.
            Optional<Vec3> hp = le.getBoundingBox().inflate(0.4).clip(eyePos, endPos);
            if (hp.isEmpty()) {
                continue;
            }
            double d = eyePos.distanceToSqr(hp.get());
            if (d < bestEntDistSq) {
                bestEntDistSq = d;
                bestEnt = le;
            }
        }

        Vec3 laserEnd;
        // An entity counts only if it is strictly nearer than the block hit; on a tie the block
        // wins, and allies still stop the laser.
        if (bestEnt != null && bestEntDistSq < blockDistSq) {
            if (!isOwnAlly(bestEnt, pPlayer)) {
                // The expiry is an absolute game time, so a mark made at tick 1000 lasts until
                // tick 1200. Marking again overwrites both tags.
                long until = sl.getGameTime() + MARK_DURATION_TICKS;
                bestEnt.getPersistentData().putLong(TAG_WOOD_WAND_MARK_UNTIL, until);
                bestEnt.getPersistentData().putFloat(TAG_WAND_MARK_BONUS, bonusDamage);
                StaffSummonedEntityHandler.registerMarkedEntityForWand(bestEnt);
                StaffSummonedEntityHandler.redirectAllSummonedToTarget(pPlayer, bestEnt);
            }
            laserEnd = bestEnt.position().add(0, bestEnt.getBbHeight() * 0.5, 0);
        } else if (blockHit.getType() == HitResult.Type.BLOCK) {
            laserEnd = blockHit.getLocation();
        } else {
            laserEnd = endPos;
        }

        sendLaserParticles(sl, eyePos, laserEnd, laserR, laserG, laserB);

        pPlayer.getCooldowns().addCooldown(this, 8);
        return InteractionResultHolder.sidedSuccess(stack, false);
    }

    /**
     * Treats as allies the player, any small slime or boulder golem regardless of owner, and staff
     * summons whose stored owner UUID matches the player. Null input is not an ally.
     */
    protected static boolean isOwnAlly(LivingEntity le, Player p) {
        if (le == null || p == null) {
            return false;
        }
        if (le.getUUID().equals(p.getUUID())) {
            return true;
        }
        if (le instanceof SmallSlimeEntity) {
            return true;
        }
        if (le instanceof BoulderGolem) {
            return true;
        }
        CompoundTag pd = le.getPersistentData();
        if (pd.getBoolean("IsStaffSummoned")) {
            // Without a stored owner UUID, owner is null and the equals check fails, so the summon
            // is not an ally.
            UUID owner = pd.hasUUID("StaffOwnerUUID") ? pd.getUUID("StaffOwnerUUID") : null;
            if (p.getUUID().equals(owner)) {
                return true;
            }
        }
        return false;
    }

    protected static void sendLaserParticles(ServerLevel sl, Vec3 from, Vec3 to, float r, float g, float b) {
        DustParticleOptions opt = new DustParticleOptions(new Vector3f(r, g, b), 1.2f);
        double totalDist = from.distanceTo(to);
        if (totalDist < 0.0001) {
            sl.sendParticles(opt, from.x, from.y, from.z, 1, 0, 0, 0, 0);
            return;
        }
        double step = 0.32;
        // Samples are about 0.32 apart and include both ends; for example, a distance of 1.0 gives
        // floor(3.125) + 1 = 4 particles at t = 0, 1/3, 2/3 and 1.
        int count = Mth.floor(totalDist / step) + 1;
        for (int i = 0; i < count; i++) {
            // A single sample would divide by zero; place it at the start point
            double t = count > 1 ? (double) i / (count - 1) : 0.0;
            double x = Mth.lerp(t, from.x, to.x);
            double y = Mth.lerp(t, from.y, to.y);
            double z = Mth.lerp(t, from.z, to.z);
            sl.sendParticles(opt, x, y, z, 1, 0, 0, 0, 0);
        }
        sl.sendParticles(ParticleTypes.END_ROD, to.x, to.y, to.z, 6, 0.12, 0.12, 0.12, 0.02);
    }
}
