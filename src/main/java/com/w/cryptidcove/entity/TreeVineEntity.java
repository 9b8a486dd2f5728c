/*
 * Runs a vine projectile tied to a TreeEntEntity owner. Each tick it resolves the owner and the
 * target from synced UUIDs. It discards itself when the owner is gone, when the owner has stayed
 * out of its two vine skill states too long, or when the lifetime cap passes. Otherwise it either
 * advances the tip along a direction locked on the first tick or, once a living target is hooked,
 * pins the tip to the target's body center and, on the server, stuns and pulls it by mode. The
 * entity itself stays at the owner's right-hand locator, with yaw and pitch aimed at the tip.
 */
package com.w.cryptidcove.entity;

import com.w.cryptidcove.WCryptidcoveMod;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 古树之音——藤蔓的临时投射物。
 *
 * <p>设计：
 * <ul>
 *   <li>每条藤蔓从 {@link TreeEntEntity#getRightHandLocatorWorldPos()} 沿锁定方向
 *       以 {@link #TIP_SPEED} 块/tick 飞行；命中→hook 目标</li>
 *   <li>每 tick 给目标刷新 STUN debuff，并按模式施加拉拽力</li>
 * </ul>
 *
 * <p>{@link #getMode()} 决定三种拉法：
 * <ul>
 *   <li>{@link #MODE_GRAB_TO_FRONT} —— 拉到本体身前</li>
 *   <li>{@link #MODE_SLAM_AIR} —— 抛到本体上方空中</li>
 *   <li>{@link #MODE_VISUAL_ONLY} —— 只显示轨迹，无物理拉拽</li>
 * </ul>
 */
public class TreeVineEntity extends Entity implements GeoEntity {

    /**
     * Looped while the vine is still flying; animState switches to hold as soon as a target UUID
     * is present in synced data.
     */
    public static final RawAnimation ANIM_EXTEND = RawAnimation.begin().thenLoop("extend");
    public static final RawAnimation ANIM_HOLD = RawAnimation.begin().thenLoop("hold");

    /**
     * Values stored in the synced MODE field; any other integer still hooks and stuns, but
     * applyDragTarget then applies no pull and the hook applies no launch.
     */
    public static final int MODE_GRAB_TO_FRONT = 0;
    public static final int MODE_SLAM_AIR = 1;
    public static final int MODE_VISUAL_ONLY = 2;

    /**
     * Mode, owner and target are synced so clients can read them, while the hooked flag, direction
     * and tip are per-side fields, so each side computes its own tip every tick.
     */
    private static final EntityDataAccessor<Integer> MODE =
            SynchedEntityData.defineId(TreeVineEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(TreeVineEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Optional<UUID>> TARGET =
            SynchedEntityData.defineId(TreeVineEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Incremented at the start of every tick, so the first tick sees 1, which is the value that
     * triggers the direction lock.
     */
    private int lifetime = 0;
    /** 标记是否已抓到目标（命中后 tip 跟随目标） */
    private boolean hooked = false;
    /** 最大存活 tick —— 兜底防止藤蔓永久留场。160 tick = 8s。 */
    private static final int MAX_LIFETIME = 160;
    /** 持有者不在藤蔓技能状态时允许的最大连续滞留 tick（30 tick = 1.5s），超过即销毁。 */
    private static final int FADE_DELAY_TICKS = 30;
    /** 持有者连续处于技能状态以外的 tick 数（用于判定是否过了 fade delay） */
    private int ownerLeftSkillTicks = 0;

    /** 飞出速度（块/tick） */
    private static final double TIP_SPEED = 2.0;
    /** tip 已经飞出的累计长度；初始 0 = 在右手 */
    private double lengthSoFar = 0;
    /** 飞行方向（首 tick 锁定，之后不再改变）。
     *  由首 tick 时本实体的 deltaMovement 决定。 */
    private Vec3 flyDir = Vec3.ZERO;
    /** tip 当前世界位置（每 tick 更新） */
    private Vec3 currentTip = Vec3.ZERO;
    /** 命中目标时记录的相对目标脚底的偏移（目标身体中心）。 */
    @Nullable
    private Vec3 targetHookOffset = null;
    private boolean posFrozen = false;

    public TreeVineEntity(EntityType<? extends TreeVineEntity> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
        // Seeds the tip from the entity's position at construction; tick overwrites it on its
        // first pass.
        this.currentTip = this.position();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(MODE, MODE_GRAB_TO_FRONT);
        builder.define(OWNER, Optional.empty());
        builder.define(TARGET, Optional.empty());
    }

    public int getMode() { return this.entityData.get(MODE); }
    public void setMode(int mode) { this.entityData.set(MODE, mode); }

    public boolean isHooked() { return this.hooked; }
    public Vec3 getCurrentTip() { return currentTip; }

    /**
     * Resolves the owner from its synced UUID, returning null when no UUID is set. On the server
     * it is a direct lookup by UUID. A client scans TreeEntEntity instances within 32 blocks of
     * the vine's box and caches the result, even a null one, for under 10 ticks. A cached null is
     * never returned because the hit check requires a live cached entity, so a miss rescans on the
     * next call.
     */
    @Nullable
    public TreeEntEntity getOwner() {
        Optional<UUID> id = this.entityData.get(OWNER);
        if (!id.isPresent()) return null;
        UUID u = id.get();
        if (this.level() instanceof ServerLevel sl) {
            Entity direct = sl.getEntity(u);
            if (direct instanceof TreeEntEntity t) return t;
        }
        // 客户端：缓存命中 + 失效窗口复查（避免每帧做 AABB 扫描）。
        // Cache 命中条件：uuid 未变 + 缓存 entity 还活着 + 缓存时间在 10 tick（~0.5s）内。
        if (this.level().isClientSide()) {
            if (_cachedOwnerUuid != null && _cachedOwnerUuid.equals(u)
                    && _cachedOwner != null && _cachedOwner.isAlive()
                    && this.tickCount - _cachedOwnerTick < 10) {
                return _cachedOwner;
            }
            TreeEntEntity found = null;
            for (TreeEntEntity t : this.level().getEntitiesOfClass(TreeEntEntity.class,
                    this.getBoundingBox().inflate(32.0))) {
                if (t.getUUID().equals(u)) { found = t; break; }
            }
            _cachedOwnerUuid = u;
            _cachedOwner = found;
            _cachedOwnerTick = this.tickCount;
            return found;
        }
        return null;
    }
    /**
     * Client-only cache fields for getOwner; the tick stamp starts at -1 and is compared against
     * tickCount.
     */
    private transient java.util.UUID _cachedOwnerUuid = null;
    private transient TreeEntEntity _cachedOwner = null;
    private transient int _cachedOwnerTick = -1;
    public void setOwner(TreeEntEntity owner) {
        this.entityData.set(OWNER, owner == null ? Optional.empty() : Optional.of(owner.getUUID()));
    }

    /**
     * Same lookup as getOwner but accepting any living entity, and dead entities are rejected on
     * both sides. A target that dies therefore reads as null, and tick falls back to the flying
     * branch.
     */
    @Nullable
    public LivingEntity getHookedTarget() {
        Optional<UUID> id = this.entityData.get(TARGET);
        if (!id.isPresent()) return null;
        UUID u = id.get();
        if (this.level() instanceof ServerLevel sl) {
            Entity direct = sl.getEntity(u);
            if (direct instanceof LivingEntity l && l.isAlive()) return l;
        }
        if (this.level().isClientSide()) {
            if (_cachedHookedUuid != null && _cachedHookedUuid.equals(u)
                    && _cachedHooked != null && _cachedHooked.isAlive()
                    && this.tickCount - _cachedHookedTick < 10) {
                return _cachedHooked;
            }
            LivingEntity found = null;
            for (LivingEntity l : this.level().getEntitiesOfClass(LivingEntity.class,
                    this.getBoundingBox().inflate(32.0))) {
                if (l.getUUID().equals(u) && l.isAlive()) { found = l; break; }
            }
            _cachedHookedUuid = u;
            _cachedHooked = found;
            _cachedHookedTick = this.tickCount;
            return found;
        }
        return null;
    }
    private transient java.util.UUID _cachedHookedUuid = null;
    private transient LivingEntity _cachedHooked = null;
    private transient int _cachedHookedTick = -1;
    /**
     * Writes only the synced UUID; callers set the hooked flag themselves.
     */
    private void setHookedTarget(@Nullable LivingEntity t) {
        this.entityData.set(TARGET, t == null ? Optional.empty() : Optional.of(t.getUUID()));
    }

    /**
     * 在已确定的目标上立即锁藤蔓，不等待 tip 的 AABB 碰撞。
     */
    public void hookTargetImmediately(LivingEntity target) {
        // Marks the target hooked and puts the tip on its body center at once, so the next tick
        // follows the target instead of flying. Unlike the collision path in tick, this path
        // neither clears invulnerability frames nor launches in slam mode.
        this.setHookedTarget(target);
        this.hooked = true;
        Vec3 targetCenter = target.position().add(0, target.getBbHeight() * 0.5, 0);
        this.currentTip = targetCenter;
        this.targetHookOffset = new Vec3(0, target.getBbHeight() * 0.5, 0);
        this.applyVineStunDebuff(target, false);
    }

    // ─── 存档（不保存任何数据） ───
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}

    // ─── Geo：extend / hold 二段 ───
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 makes extend and hold swap without blending.
        controllers.add(new AnimationController<>(this, "vine_main", 0, this::animState));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    private <E extends TreeVineEntity> PlayState animState(AnimationState<E> state) {
        // The synced target is set together with the server-only hooked flag, so clients see it too.
        if (this.entityData.get(TARGET).isPresent()) return state.setAndContinue(ANIM_HOLD);
        return state.setAndContinue(ANIM_EXTEND);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
    }

    // ─── Tick ───
    @Override
    public void tick() {
        super.tick();
        this.lifetime++;
        // An owner that can't be resolved ends the vine, which also covers a client whose 32-block
        // scan misses it.
        TreeEntEntity owner = getOwner();
        if (owner == null || !owner.isAlive()) {
            this.discard();
            return;
        }
        // 持有者离开技能状态后给一段宽限：
        // 连续 FADE_DELAY_TICKS 都不在状态 4 / 6 才销毁。
        int ownerState = owner.getState();
        // Only the grab and slam skill states count. Example: if the owner leaves the skill, the
        // counter reaches 31 on the 31st consecutive tick outside and the vine is discarded; any
        // tick back in a skill resets the counter to 0.
        boolean ownerStillInSkill = (ownerState == TreeEntEntity.STATE_SKILL1_GRAB)
                || (ownerState == TreeEntEntity.STATE_SKILL3_SLAM);
        if (ownerStillInSkill) {
            this.ownerLeftSkillTicks = 0;
        } else {
            this.ownerLeftSkillTicks++;
            if (this.ownerLeftSkillTicks > FADE_DELAY_TICKS) {
                this.discard();
                return;
            }
        }
        // lifetime 兜底：避免藤蔓永久留场
        if (this.lifetime > MAX_LIFETIME) {
            this.discard();
            return;
        }

        // Read fresh every tick, so the start point follows the owner's arm and the tip offset is
        // always measured from the current hand.
        Vec3 start = owner.getRightHandLocatorWorldPos();
        LivingEntity hookedTarget = getHookedTarget();

        if (hookedTarget == null || !hookedTarget.isAlive()) {
            // 未命中 → 沿锁定方向匀速飞
            if (this.lifetime == 1) {
                // 首 tick 用本实体的 deltaMovement 记录方向；没有 deltaMovement 时方向保持为零。
                Vec3 v = this.getDeltaMovement();
                // A spawn velocity shorter than about 0.001 blocks per tick is not normalized. The
                // tip then stays at the hand, because lengthSoFar still grows but scaling a zero
                // direction adds nothing.
                if (v.lengthSqr() > 1.0E-6) {
                    flyDir = v.normalize();
                }
                currentTip = start;
            } else {
                // Distance is measured from the current hand, not the launch point. Example: at
                // lifetime 5 the tip is 8 blocks along flyDir from wherever the hand is now (2 + 2
                // + 2 + 2).
                lengthSoFar += TIP_SPEED;
                currentTip = start.add(flyDir.scale(lengthSoFar));
            }

            // 每 tick 做一次 AABB 命中检测（tip 附近 0.8 块范围）
            if (this.level() instanceof ServerLevel sl && hookedTarget == null) {
                TreeEntEntity treeOwner = getOwner();
                AABB hitBox = new AABB(currentTip.subtract(0.8, 0.8, 0.8), currentTip.add(0.8, 0.8, 0.8));
                // The query excludes the vine itself, and the owner and its allies are skipped.
                // The first remaining living entity in iteration order is hooked, and the loop
                // stops after it.
                for (Entity e : sl.getEntities(this, hitBox)) {
                    if (!(e instanceof LivingEntity le)) continue;
                    if (le == treeOwner) continue;
                    if (treeOwner != null && le.isAlliedTo(treeOwner)) continue;
                    setHookedTarget(le);
                    this.hooked = true;
                    hookedTarget = le;
                    // 清除无敌帧
                    le.invulnerableTime = 0;
                    applyVineStunDebuff(le, false);
                    // mode SLAM_AIR：直接给向上的初速度
                    if (getMode() == MODE_SLAM_AIR && treeOwner != null) {
                        // The launch is a 0.3-block horizontal push away from the owner plus 1.4
                        // upward. Example: a target 3 blocks east at the owner's height gets
                        // velocity (0.3, 1.4, 0).
                        Vec3 launch = le.position()
                                .subtract(treeOwner.position())
                                .normalize().scale(0.3)
                                .add(0, 1.4, 0);
                        le.setDeltaMovement(launch);
                        le.hasImpulse = true;
                    }
                    break;
                }
            }
        }
        // Runs on both sides once a target resolves; only the server applies the stun and pull.
        if (hookedTarget != null && hookedTarget.isAlive()) {
            // 命中后 tip 跟着目标身体中心 → 藤蔓贴着目标
            currentTip = hookedTarget.position().add(0, hookedTarget.getBbHeight() * 0.5, 0);
            // SERVER 每 tick 给目标施加拉拽力
            if (!this.level().isClientSide()) {
                applyDragTarget(owner, hookedTarget);
            }
        }

        // 位置固定在右手（含插值用的旧位置），朝向指向 tip。
        this.setPos(start.x, start.y, start.z);
        // Setting the previous-position fields to the same point stops render interpolation from
        // sliding the vine between the old and new hand positions.
        this.xo = start.x;
        this.yo = start.y;
        this.zo = start.z;
        this.xOld = start.x;
        this.yOld = start.y;
        this.zOld = start.z;
        // Yaw comes from atan2(dx, dz) and pitch from atan2(dy, horizontal distance), aiming the
        // model from hand to tip. Example: a tip 3 blocks east and 4 up gives yaw 90 and pitch
        // about 53.1 degrees.
        Vec3 d = currentTip.subtract(start);
        float hd = Mth.sqrt((float) (d.x * d.x + d.z * d.z));
        float yaw = (float) Mth.wrapDegrees(Math.toDegrees(Math.atan2(d.x, d.z)));
        float pitch = (float) Math.toDegrees(Math.atan2(d.y, hd));
        this.setYRot(yaw);
        this.setXRot(pitch);
        // Copying into the old rotation fields likewise disables rotation interpolation.
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
        this.setYHeadRot(yaw);
    }

    /**
     * 拉拽逻辑——根据模式给目标施加对应的力。每 tick 调一次，
     * owner 是本体（用来决定目标被拉到哪里）。
     */
    private void applyDragTarget(TreeEntEntity owner, LivingEntity target) {
        // 全模式都刷新 STUN debuff
        applyVineStunDebuff(target, true);

        if (getMode() == MODE_VISUAL_ONLY) return;

        // Replaces the target's velocity outright, aiming at a point 1.2 blocks along the owner's
        // look and 0.4 of its height up. Speed is 0.7 of the gap per tick, capped at 1.8. Example:
        // a gap of 5 gives 1.8, and a gap of 1 gives 0.7, so the target eases in as it closes.
        if (getMode() == MODE_GRAB_TO_FRONT) {
            // 把目标拉到本体身前 (~1.2 块处)
            Vec3 front = owner.position().add(owner.getLookAngle().scale(1.2))
                    .add(0, owner.getBbHeight() * 0.4, 0);
            Vec3 toFront = front.subtract(target.position());
            double dist = toFront.length();
            Vec3 mv = toFront.normalize().scale(Math.min(dist * 0.7, 1.8));
            target.setDeltaMovement(mv);
            target.hasImpulse = true;
        } else if (getMode() == MODE_SLAM_AIR) {
            // 目标拉向 owner 头顶上方空中
            Vec3 above = owner.position().add(0, owner.getBbHeight() * 0.8 + 1.5, 0);
            // Blends rather than replaces: current velocity is damped to 60% horizontally and 70%
            // vertically, then a pull of 0.18 of the gap, capped at 0.4, is added. Example: a gap
            // of 4 adds 0.4 and a gap of 1 adds 0.18. Within 0.2 blocks the velocity is left
            // alone.
            Vec3 to = above.subtract(target.position());
            double d = to.length();
            if (d > 0.2) {
                Vec3 mv = to.normalize().scale(Math.min(d * 0.18, 0.4));
                Vec3 cur = target.getDeltaMovement();
                target.setDeltaMovement(cur.multiply(0.6, 0.7, 0.6).add(mv));
                target.hasImpulse = true;
            }
        }
    }

    /**
     * 给目标刷一份短时 STUN debuff（30 tick = 1.5s），仅在服务端执行。
     */
    private void applyVineStunDebuff(LivingEntity target, boolean refreshOnly) {
        // Returns at once on a client, so tick and hookTargetImmediately can call it without
        // checking the side. Each call adds a 30-tick, amplifier-0 effect with particles hidden
        // and the icon shown. Because the server reapplies it every tick while hooked, the stun
        // runs until 30 ticks after release.
        if (target.level().isClientSide()) return;
        MobEffectInstance stun = new MobEffectInstance(
                WCryptidcoveMod.STUN_EFFECT, 30, 0, false, false, true);
        target.addEffect(stun);
    }
}
