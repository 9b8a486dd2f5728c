/*
 * A large Minecraft monster whose behaviour runs off one integer state held in synced entity data,
 * which the GeckoLib animation controller, the collision-size override and the damage filter all
 * read. Each server aiStep counts stateTick since the last change and moves the golem between
 * crouching, standing up, standing and running by target distance. It hands the three attack
 * states to per-tick handlers that act at fixed ticks and then return to standing with a cooldown.
 * BoulderGolemAttackComboGoal starts an attack once attackCooldown has run out, choosing grab,
 * throw or roll by distance. A grabbed entity is tracked by a synced UUID and pinned in front of
 * the golem until released, and a riding player's keys reach the server in a packet that travel
 * turns into movement.
 */
package com.w.cryptidcove.entity;

import com.w.cryptidcove.WCryptidcoveMod;

import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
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
 * 巨岩踏地兽: 石化休眠 → 起身 → 追击, 三种攻击 (抓咬 / 投石 / 翻滚冲撞), 可被玩家骑乘.
 */
public class BoulderGolem extends Monster implements GeoEntity {

    // ─── Geo Animation States ─────────────────────────────────────────────────
    /** 蹲姿（嵌地静止）循环 */
    public static final RawAnimation ANIM_CROUCH_LOOP   = RawAnimation.begin().thenLoop("animation.boulder_golem.crouch_loop");
    /** 下沉段, 之后切到 crouch_loop */
    public static final RawAnimation ANIM_CROUCH_DOWN   = RawAnimation.begin().thenPlay("animation.boulder_golem.crouch_down");
    /**
     * Each string is looked up by name in the model's GeckoLib animation data; thenPlay runs the
     * clip once, while thenLoop repeats it for as long as the state lasts.
     */
    public static final RawAnimation ANIM_STAND_UP      = RawAnimation.begin().thenPlay("animation.boulder_golem.stand_up");
    public static final RawAnimation ANIM_STAND_IDLE    = RawAnimation.begin().thenLoop("animation.boulder_golem.stand_idle");
    public static final RawAnimation ANIM_RUN           = RawAnimation.begin().thenLoop("animation.boulder_golem.run");
    public static final RawAnimation ANIM_GRAB_BITE     = RawAnimation.begin().thenPlay("animation.boulder_golem.grab_bite");
    public static final RawAnimation ANIM_THROW_BOULDER = RawAnimation.begin().thenPlay("animation.boulder_golem.throw_boulder");
    public static final RawAnimation ANIM_ROLL_SLAM     = RawAnimation.begin().thenPlay("animation.boulder_golem.roll_slam");
    public static final RawAnimation ANIM_HURT          = RawAnimation.begin().thenPlay("animation.boulder_golem.stand_idle");

    // ─── States ──────────────────────────────────────────────────────────────
    public static final int STATE_IDLE_CROUCHED    = 0;
    public static final int STATE_CROUCHING_DOWN   = 1;
    public static final int STATE_STANDING_UP      = 2;
    public static final int STATE_IDLE_STAND       = 3;
    public static final int STATE_RUN              = 4;
    public static final int STATE_ATTACK_GRAB      = 5;
    public static final int STATE_ATTACK_THROW     = 6;
    /**
     * readAdditionalSaveData accepts only 0 to 7 and resets anything else to crouched, so the
     * states have to stay in that range and keep their numbers for saved golems to load into the
     * same state.
     */
    public static final int STATE_ATTACK_ROLL      = 7;

    /**
     * Synced so that the client-side animation controller and getDefaultDimensions see the same
     * state the server's aiStep sets; the server writes it through setState.
     */
    private static final EntityDataAccessor<Integer> STATE =
        SynchedEntityData.defineId(BoulderGolem.class, EntityDataSerializers.INT);
    /** 抓取时被咬中的 target 的 UUID. 客户端通过 level.getPlayerByUUID 或 getEntitiesOfClass 找到. */
    private static final EntityDataAccessor<Optional<UUID>> GRABBED_TARGET =
        SynchedEntityData.defineId(BoulderGolem.class, EntityDataSerializers.OPTIONAL_UUID);

    /**
     * GeckoLib keeps this golem's controller and animation progress here;
     * getAnimatableInstanceCache hands it back to the library.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Ticks spent in the current state. setState sets it to -1 and aiStep increments it before
     * running the state switch, so the first attack-handler call after a change sees 0. All of the
     * attack timings (grab at 0, throw at 10, roll charge from 5 to 52) are measured in this
     * count.
     */
    private int stateTick = 0;
    /**
     * Lowered by one per aiStep, and the combo goal will not start while it is above zero; each
     * attack ending sets it (between 10 and 100) so attacks are spaced apart. It is also saved to
     * and loaded from the tag.
     */
    private int attackCooldown = 0;

    // 翻滚: 已撞击的目标 → 上次撞击 tick. 同一目标 10 ticks 内只撞一次
    private final Map<UUID, Integer> rollHitTickMap = new HashMap<>();
    private boolean throwSpawnedBoulder = false;
    /**
     * Set at the first tick 10 of a throw so the projectile is spawned once even if the handler
     * runs at that tick again; both throw flags are cleared when the throw ends or is cancelled.
     */
    private boolean throwReleasedBoulder = false;
    /**
     * Keeps the targetless takeover swing at grab tick 15 to one hit per grab; reset at grab tick
     * 0 and during the early lunge ticks.
     */
    private boolean _grabEmptySwing = false;

    // ─── 静止 (STANDSTILL) 状态 ──────────────────────────────────────────────
    // NaN = 未锁定; 进入趴地时设为当前 yaw 并保持不变.
    // 起身或奔跑时清回 NaN, 下次趴地时锁新方向.
    private float stoneIdleYaw = Float.NaN;

    // ─── Player Ride ─────────────────────────────────────────────────────────
    private double _svLastRideX = Double.NaN;
    private double _svLastRideZ = Double.NaN;
    /** 标记: 上一 tick 是否在被骑, 用于下骑时清理骑乘状态. */
    private boolean _wasBeingRidden = false;
    /** 服务端: 客户端上传的最新骑手输入 */
    private float _svRiderFwd = 0f;
    private float _svRiderStra = 0f;
    private float _svRiderYaw = 0f;
    /**
     * Game time of the last stored packet; travel applies the stored inputs only while the current
     * game time is at most 3 past it, and -1 (after a dismount) means nothing has been received.
     */
    private long _svRiderTick = -1L;
    /** 骑手跳跃蓄力 0~1 */
    private float _svRiderJumpCharge = 0f;
    /** 上一次的跳跃蓄力值 */
    private float _svLastRiderJumpCharge = 0f;

    // ─── 客户端骑乘输入状态 ──────────────────────────────────────────────
    private float _clLastInputFwd = 0f;
    private float _clLastInputStra = 0f;
    private float _clPrevInputFwd = 0f;
    private float _clPrevInputStra = 0f;
    private long _clLastInputTick = -1L;
    private float _clLastSentFwd = Float.NaN;
    private float _clLastSentStra = Float.NaN;
    private float _clLastSentYaw = Float.NaN;
    private boolean _clLastSentOnGround = false;
    private float _clLastSentJumpCharge = Float.NaN;
    /** 客户端空格蓄力: 按住且着地时累积, 松开归 0. */
    private float _clLocalJumpCharge = 0f;

    /**
     * 服务端收到骑手输入包 (StaffRiderInputPacket) 后调用, 保存最新输入.
     */
    public void setRiderInputForServer(float fwd, float stra, float yaw, float jumpCharge, long tick) {
        // travel compares the tick argument against the level's game time, so it has to be a
        // game-time value; forward and strafe are stored as sent, and travel negates the strafe.
        this._svRiderFwd = fwd;
        this._svRiderStra = stra;
        this._svRiderYaw = yaw;
        this._svRiderTick = tick;
        // The previous charge is saved before the new one is written, so the two fields always
        // hold the values of the last two packets.
        this._svLastRiderJumpCharge = this._svRiderJumpCharge;
        this._svRiderJumpCharge = jumpCharge;
    }

    public BoulderGolem(EntityType<? extends BoulderGolem> type, Level world) {
        super(type, world);
        // The attribute is checked for null before use; a step height of 1.1 lets the golem walk
        // up full one-block steps without jumping.
        if (this.getAttribute(Attributes.STEP_HEIGHT) != null) {
            this.getAttribute(Attributes.STEP_HEIGHT).setBaseValue(1.1);
        }
        // 第一次生成默认石化休眠
        setState(STATE_IDLE_CROUCHED);
    }

    // ═══════════════════════════════ GeckoLib ═══════════════════════════════
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 means that a change of state swaps the clip straight away with
        // no blending between animations.
        controllers.add(new AnimationController<>(this, "boulder_main", 0, this::animState));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    /**
     * 按 STATE 切换动画.
     */
    private <E extends BoulderGolem> PlayState animState(AnimationState<E> event) {
        // Reads the synced value rather than any server-only field, so this works on the client,
        // where the controller actually runs.
        int s = entityData.get(STATE);

        // 受击优先
        if (this.hurtTime > 0) {
            // While hurtTime counts down after a hit, this clip replaces whatever the state would
            // show, including the attack clips.
            return event.setAndContinue(ANIM_HURT);
        }

        switch (s) {
            case STATE_IDLE_CROUCHED -> {
                return event.setAndContinue(ANIM_CROUCH_LOOP);
            }
            case STATE_CROUCHING_DOWN -> {
                return event.setAndContinue(ANIM_CROUCH_DOWN);
            }
            case STATE_STANDING_UP -> {
                return event.setAndContinue(ANIM_STAND_UP);
            }
            case STATE_IDLE_STAND -> {
                return event.setAndContinue(ANIM_STAND_IDLE);
            }
            case STATE_RUN -> {
                return event.setAndContinue(ANIM_RUN);
            }
            case STATE_ATTACK_GRAB -> {
                return event.setAndContinue(ANIM_GRAB_BITE);
            }
            case STATE_ATTACK_THROW -> {
                return event.setAndContinue(ANIM_THROW_BOULDER);
            }
            case STATE_ATTACK_ROLL -> {
                return event.setAndContinue(ANIM_ROLL_SLAM);
            }
            // Covers any state value outside 0 to 7 by showing the crouched loop.
            default -> {
                return event.setAndContinue(ANIM_CROUCH_LOOP);
            }
        }
    }

    // ═══════════════════════════════ Attributes / Save ══════════════════════
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every accessor that is read elsewhere in this class has to be given its default here;
        // the golem starts crouched and with no grabbed entity.
        super.defineSynchedData(builder);
        builder.define(STATE, STATE_IDLE_CROUCHED);
        builder.define(GRABBED_TARGET, Optional.empty());
    }

    /**
     * Reads the synced value, so it gives the same answer on the client and the server once sync
     * has arrived.
     */
    public int getState() { return entityData.get(STATE); }

    // Clients get the state through sync, not setState, so the box follows it here too.
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (STATE.equals(key)) this.refreshDimensions();
    }

    public void setState(int s) {
        // Calls that set the state it already has do nothing, so stateTick keeps counting instead
        // of restarting; this matters because the switch in aiStep re-checks the same conditions
        // on every tick.
        if (entityData.get(STATE) != s) {
            entityData.set(STATE, s);
            stateTick = -1;  // 下次 aiStep 结束会 +1，变成 0
            // 进入 IDLE_CROUCHED 时锁住当前 yaw
            if (s == STATE_IDLE_CROUCHED) {
                // The yaw is only captured while it is NaN. For example, going from standing to
                // CROUCHING_DOWN leaves it NaN, aiStep captures the heading during the sink, and
                // the later switch to IDLE_CROUCHED keeps that same heading.
                if (Float.isNaN(stoneIdleYaw)) stoneIdleYaw = this.getYRot();
            } else if (s == STATE_STANDING_UP || s == STATE_RUN) {
                // 起身或奔跑 → 清 NaN
                stoneIdleYaw = Float.NaN;
            }
            // The collision box depends on the state (crouched or rolling sizes), so it is rebuilt
            // on the server here and on clients through onSyncedDataUpdated.
            this.refreshDimensions();
        }
    }

    /** 静止 (趴地 / 下沉中) 两种状态. */
    private boolean isStoneIdle() {
        // Reads the state fresh on each call, so within aiStep it reflects any change the state
        // switch made earlier in the same tick.
        int s = getState();
        return s == STATE_IDLE_CROUCHED || s == STATE_CROUCHING_DOWN;
    }

    /** Get the currently-grabbed target for client/server. Returns null if empty or gone. */
    @Nullable
    public LivingEntity getGrabbedTarget() {
        // Resolves the synced UUID to a live entity on each call; nothing is cached, and entities
        // that are dead or cannot be found give null.
        Optional<UUID> o = entityData.get(GRABBED_TARGET);
        if (o.isEmpty()) return null;
        UUID id = o.get();
        if (this.level().isClientSide()) {
            // CLIENT: look up players first, then nearby living entities.
            Player p = this.level().getPlayerByUUID(id);
            if (p != null) return p;
            // Clients can only see entities within 32 blocks of the golem's box; a grabbed entity
            // further away gives null, and aiStep then falls back to its current target when the
            // UUIDs match.
            for (LivingEntity le : this.level().getEntitiesOfClass(
                    LivingEntity.class, this.getBoundingBox().inflate(32.0D)
            )) {
                if (le.getUUID().equals(id) && le.isAlive()) return le;
            }
            return null;
        }
        // The server first checks the golem's own level and then every level on the server,
        // returning the first living entity with the UUID.
        if (this.level() instanceof ServerLevel sl) {
            Entity e = sl.getEntity(id);
            if (e instanceof LivingEntity le && le.isAlive()) return le;
            // Search all levels in case the target changed dimension.
            for (ServerLevel other : sl.getServer().getAllLevels()) {
                Entity e2 = other.getEntity(id);
                if (e2 instanceof LivingEntity le2 && le2.isAlive()) {
                    return le2;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Only the UUID is stored and synced; passing null clears the grab, and the pinning in aiStep
     * stops on the next tick.
     */
    public void setGrabbedTarget(@Nullable LivingEntity e) {
        entityData.set(GRABBED_TARGET, e == null ? Optional.empty() : Optional.of(e.getUUID()));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only the state and the cooldown are written. The grabbed UUID and stateTick are not
        // saved, so a loaded golem starts with no grab and with stateTick at its initial value.
        super.addAdditionalSaveData(tag);
        tag.putInt("BG_State", entityData.get(STATE));
        tag.putInt("BG_AttackCD", attackCooldown);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key reads as 0, which is crouched. The value is written straight into entity
        // data rather than through setState, so stoneIdleYaw and the stateTick reset are left
        // alone on load.
        int s = tag.getInt("BG_State");
        if (s < 0 || s > 7) s = STATE_IDLE_CROUCHED;
        entityData.set(STATE, s);
        // Negative stored cooldowns are clamped to 0 so the combo goal is not blocked by a bad
        // tag.
        attackCooldown = Math.max(0, tag.getInt("BG_AttackCD"));
    }

    /**
     * Attack damage and knockback are 0 because every hit in this class uses a fixed amount of its
     * own (10, 20, 30 or 2) instead of the attribute; the 0.32 speed is also what getRiddenSpeed
     * returns when ridden.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 200.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.32D)
            .add(Attributes.FOLLOW_RANGE, 40.0D)
            .add(Attributes.ATTACK_DAMAGE, 0.0D)
            .add(Attributes.ATTACK_KNOCKBACK, 0.0D)
            .add(Attributes.ARMOR, 15.0D)
            .add(Attributes.ARMOR_TOUGHNESS, 10.0D)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.8D);
    }

    @Override
    public void die(DamageSource cause) {
        // Release grabbed target on death so they don't stay stuck inside the golem.
        if (!this.level().isClientSide()) releaseGrabbedTarget();
        super.die(cause);
        if (!level().isClientSide()) {
            // No loot is dropped only when all three checks hold: the static set is not empty, it
            // contains this UUID, and the persistent flag is true. A golem that has the flag but
            // is missing from the set still drops its loot.
            boolean fromStaff = !com.w.cryptidcove.event.StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.isEmpty()
                && com.w.cryptidcove.event.StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.contains(getUUID())
                && getPersistentData().getBoolean("IsStaffSummoned");

            // 法杖召唤的不掉落
            if (!fromStaff) {
				// Drops a full stack of 64 cobblestone and one golem core item at the golem's
				// position.
				spawnAtLocation(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.COBBLESTONE, 64));
				spawnAtLocation(new net.minecraft.world.item.ItemStack(WCryptidcoveMod.BOULDER_GOLEM_CORE.get(), 1));
            }
        }
    }

    // ═══════════════════════════════ AI Goals ═══════════════════════════════
    @Override
    protected void registerGoals() {
        // 进攻 combo (优先)
        this.goalSelector.addGoal(1, new BoulderGolemAttackComboGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0D, false) {
            @Override public boolean canUse() { return false; }
            @Override protected int getAttackInterval() { return 100; }
            @Override protected void checkAndPerformAttack(LivingEntity target) {}
        });
        // 石化静止时不四处张望
        RandomLookAroundGoal randomStare = new RandomLookAroundGoal(this) {
            @Override public boolean canUse() { return !BoulderGolem.this.isStoneIdle() && super.canUse(); }
            @Override public boolean canContinueToUse() { return !BoulderGolem.this.isStoneIdle() && super.canContinueToUse(); }
        };
        LookAtPlayerGoal lookAtPlayer = new LookAtPlayerGoal(this, Player.class, 16.0F) {
            @Override public boolean canUse() { return !BoulderGolem.this.isStoneIdle() && super.canUse(); }
            @Override public boolean canContinueToUse() { return !BoulderGolem.this.isStoneIdle() && super.canContinueToUse(); }
        };
        // The look goals sit below the combo goal, whose LOOK flag blocks them while an attack is
        // running; their overrides also stop them while the golem is crouched.
        this.goalSelector.addGoal(3, randomStare);
        this.goalSelector.addGoal(4, lookAtPlayer);

        // Retaliation comes first, then players, then iron golems, other boulder golems and small
        // slimes at the same priority, with the filtered catch-all last.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, BoulderGolem.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, com.w.cryptidcove.entity.SmallSlimeEntity.class, true));
        // Any other mob that can deal damage
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, (LivingEntity le) -> {
            if (le == null || !le.isAlive()) return false;
            // Never attack Creative/Spectator players
            if (le instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
            // Players never pass this filter because they are not Mobs; players are targeted by
            // the priority-2 goal instead, which does not exclude creative or spectator players.
            if (le instanceof Mob mb) {
                net.minecraft.world.entity.ai.attributes.AttributeInstance atk = mb.getAttribute(Attributes.ATTACK_DAMAGE);
                return atk != null && atk.getValue() > 0.001;
            }
            return false;
        }));
    }

    // ═══════════════════════════════ Damage Filter ══════════════════════════
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // ROLL 攻击动画中免伤
        if (getState() == STATE_ATTACK_ROLL) return true;
        // Damage of any kind is ignored for the whole roll state, from its first tick until it
        // returns to standing, and fall, suffocation in walls and drowning damage are ignored at
        // all times.
        if (source.is(DamageTypes.FALL)) return true;
        if (source.is(DamageTypes.IN_WALL)) return true;
        if (source.is(DamageTypes.DROWN)) return true;
        return super.isInvulnerableTo(source);
    }

    // ═══════════════════════════════ Player Ride Controls ═══════════════════

    @Override
    @Nullable
    public LivingEntity getControllingPassenger() {
        // Only a player in the first seat can steer the golem; any other first passenger leaves it
        // uncontrolled.
        Entity p0 = this.getFirstPassenger();
        return p0 instanceof Player p ? p : null;
    }

    /**
     * Ignores the vanilla input vector and returns the values from the last packet, strafe on x
     * and forward on z, with no freshness check and no sign change.
     */
    @Override
    protected Vec3 getRiddenInput(Player player, Vec3 input) {
        // 使用客户端上传的原始按键输入
        return new Vec3(this._svRiderStra, 0.0D, this._svRiderFwd);
    }

    /**
     * The golem's body, head and movement yaw are copied from the rider before the vanilla ridden
     * tick runs, so the golem always faces where the rider looks.
     */
    @Override
    protected void tickRidden(Player player, Vec3 input) {
        // 朝向跟随骑手
        this.setYRot(player.getYRot());
        this.yBodyRot = player.getYRot();
        this.yHeadRot = player.getYRot();
        super.tickRidden(player, input);
    }

    @Override
    protected float getRiddenSpeed(Player player) {
        return (float) this.getAttributeValue(Attributes.MOVEMENT_SPEED) * 1.0F;
    }

    /**
     * The seat sits at the golem's x and z with a vertical offset taken from the ride event
     * handler, so the rider is centred on the golem regardless of its yaw.
     */
    @Override
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return new Vec3(this.getX(), this.getY() + com.w.cryptidcove.event.CryptidRideEventHandler.boulderRideYOffset(), this.getZ());
    }

    @Override
    public boolean isControlledByLocalInstance() {
        return super.isControlledByLocalInstance();
    }

    /**
     * Together these two overrides keep a rider mounted and steering underwater, which fits the
     * golem's immunity to drowning.
     */
    @Override
    public boolean rideableUnderWater() {
        return true;
    }

    @Override
    public boolean dismountsUnderWater() {
        return false;
    }

    @Override
    protected void addPassenger(Entity passenger) {
        super.addPassenger(passenger);
    }

    /**
     * 被玩家骑乘时: 客户端读本地输入, 服务端使用最近 3 tick 内上传的骑手输入; 服务端额外补足重力并施加水平阻尼.
     */
    @Override
    public void travel(Vec3 input) {
        // This branch handles a player-ridden golem on both sides and always returns, so the
        // normal travel call below only runs when no player is steering.
        if (this.isVehicle() && this.getControllingPassenger() instanceof net.minecraft.world.entity.player.Player rider) {
            boolean isClient = this.level().isClientSide();
            // The server stops pathing, drops the attack target and pins the move control to the
            // golem's current position on each ridden tick, so the AI does not pull against the
            // rider.
            if (!isClient) {
                this.getNavigation().stop();
                this.setTarget(null);
                try { this.getMoveControl().setWantedPosition(this.getX(), this.getY(), this.getZ(), 0); }
                catch (Throwable ignored) {}
            }

            // Zero input is the default, so a client that is not the rider's, or a server whose
            // last packet is stale, moves the golem only by its existing momentum and gravity.
            float rideXxa = 0f;
            float rideZxa = 0f;
            float rideYaw = rider.getYRot();
            boolean takeover = false;
            try {
                Long u = com.w.cryptidcove.event.CryptidRideEventHandler.ATTACK_AI_TAKEOVER_UNTIL.get(this.getUUID());
                if (u != null && this.level().getGameTime() < u) takeover = true;
            } catch (Throwable ignored) {}

            if (isClient) {
                // 客户端: 直接读 LocalPlayer 原始输入 + 本地 yaw
                net.minecraft.world.entity.player.Player local = getClientLocalPlayerReflective();
                // Only the rider's own client has real key input; other clients keep zero input
                // and rely on the server's position updates.
                if (local == rider) {
                    rideXxa = local.xxa;
                    rideZxa = local.zza;
                    rideYaw = local.getYRot();
                    this.setYRot(rideYaw);
                    this.setYBodyRot(rideYaw);
                    this.setYHeadRot(rideYaw);
                }
            } else {
                // 服务器: 用 3 ticks 内最新的 yaw + strafe/forward
                long now = this.level().getGameTime();
                // For example, a packet stamped at game time 100 is still used at 103 but not at
                // 104. A tick of -1 after a dismount fails the first check.
                if (_svRiderTick > 0 && now - _svRiderTick <= 3) {
                    rideXxa = -_svRiderStra; // the packet sends D as +1, travel takes +1 as left
                    rideZxa = _svRiderFwd;
                    rideYaw = _svRiderYaw;
                }
                this.setYRot(rideYaw);
                this.setYBodyRot(rideYaw);
                this.setYHeadRot(rideYaw);
            }

            // The vertical velocity is captured before the vanilla step so the gravity the step
            // actually applied can be measured afterwards.
            net.minecraft.world.phys.Vec3 vPre = this.getDeltaMovement();
            super.travel(new net.minecraft.world.phys.Vec3(rideXxa, 0, rideZxa));
            net.minecraft.world.phys.Vec3 vPost = this.getDeltaMovement();
            // Only the server adjusts the result; clients keep the plain vanilla outcome until the
            // server corrects them.
            if (!isClient && !this.isNoGravity()) {
                // 确保每 tick 至少下落 0.08 (刚落地时除外), 限制终端速度并施加水平阻尼.
                double gravVanilla = vPre.y - vPost.y;
                // This counts as a landing only if the golem was falling and the vanilla step
                // brought its vertical speed to about zero; on that tick no extra gravity or
                // damping is applied.
                boolean reallyLanded = vPre.y < -0.001 && Math.abs(vPost.y) < 0.001;
                double needAdd = 0;
                if (!reallyLanded) {
                    // Example: from vPre.y 0, vanilla gives about -0.0784, so gravVanilla is
                    // 0.0784; with 0.0794 below 0.08, needAdd is 0.0016 and the new vertical speed
                    // is exactly -0.08.
                    double target = 0.08;
                    if (gravVanilla + 0.001 < target) {
                        needAdd = target - gravVanilla;
                    }
                }
                double nvx = vPost.x;
                double nvy = vPost.y - needAdd;
                double nvz = vPost.z;
                // Falling speed is capped at 3.2 blocks per tick.
                if (nvy < -3.2) nvy = -3.2;
                if (!reallyLanded) {
                    // This extra 0.91 factor applies on top of vanilla friction on every ridden
                    // server tick, so horizontal speed decays faster than it would for an unridden
                    // golem.
                    nvx *= 0.91;
                    nvz *= 0.91;
                }
                this.setDeltaMovement(nvx, nvy, nvz);
            }
            // Without this return the unridden travel below would run as well and apply the
            // movement a second time.
            return;
        }
        super.travel(input);
    }

    /** 客户端: 反射 net.minecraft.client.Minecraft#getInstance().player, 避免直接引用客户端类. */
    @Nullable
    private Player getClientLocalPlayerReflective() {
        // Loading the client Minecraft class by name keeps this entity class from linking to
        // client-only code, so it also loads on a dedicated server; on the server the method
        // returns null before any reflection.
        if (!this.level().isClientSide()) return null;
        try {
            Class<?> mcCls = Class.forName("net.minecraft.client.Minecraft");
            Object inst = mcCls.getMethod("getInstance").invoke(null);
            Field f = mcCls.getField("player");
            return (Player) f.get(inst);
        } catch (Throwable t) {
            com.w.cryptidcove.WCryptidcoveMod.LOGGER.error(
                "[CC-CLIENT-MC-REFLECT-FAIL] BoulderGolem getClientLocalPlayerReflective failed: "
                    + t.getClass().getSimpleName() + ": " + t.getMessage(), t);
            return null;
        }
    }

    @Override protected SoundEvent getHurtSound(DamageSource src) { return SoundEvents.STONE_BREAK; }
    @Override protected float getSoundVolume() { return 1.1F; }
    /**
     * The pitch is random between 0.8 and 1.0 for each sound.
     */
    @Override public float getVoicePitch() { return 0.8F + random.nextFloat() * 0.2F; }

    // ═══════════════════════════════ aiStep ════════════════════════════════
    @Override
    public void aiStep() {
        // A rider counts only if the first passenger is a player, which matches
        // getControllingPassenger.
        boolean beingRidden = false;
        Player rider = null;
        if (this.isVehicle() && this.getControllingPassenger() instanceof Player p) {
            beingRidden = true;
            rider = p;
        }
        if (beingRidden && rider != null) {
            boolean isClient = this.level().isClientSide();
            if (isClient) {
                // 只有骑手本人的客户端发送输入包
                net.minecraft.world.entity.player.Player local = null;
                try { local = getClientLocalPlayerReflective(); } catch (Throwable ignored) {}
                // Only the rider's own client sends a packet, and it sends one on every tick it is
                // riding, whether or not the keys changed.
                if (local == rider) {
                    float[] wf = null;
                    // If the raw key lookup fails or gives null, the packet carries zero forward
                    // and strafe while yaw, pitch and the other fields are still sent.
                    try { wf = com.w.cryptidcove.event.CryptidRideEventHandler.clientGetRawWasdFwdStraReflective(); } catch (Throwable ignored) {}
                    float fwdClient = 0f;
                    float straClient = 0f;
                    if (wf != null) { fwdClient = wf[0]; straClient = wf[1]; }
                    float yawClient = local.getYRot();
                    boolean _onGroundClient = this.onGround();
                    boolean _spaceDown = com.w.cryptidcove.event.CryptidRideEventHandler.clientIsSpaceDownReflective();
                    float upDownClient = 0f;
                    // Example: holding space on the ground for 20 ticks gives 0.5; leaving the
                    // ground keeps 0.5; releasing space on the next tick resets the charge to 0.
                    if (_spaceDown && _onGroundClient) {
                        _clLocalJumpCharge = Math.min(1.0F, _clLocalJumpCharge + (0.025F));
                    } else if (!_spaceDown) {
                        _clLocalJumpCharge = 0F;
                    }
                    float jumpChargeClient = _clLocalJumpCharge;
                    float pitchClient = rider.getXRot();
                    try {
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                            new com.w.cryptidcove.network.StaffRiderInputPacket(fwdClient, straClient, yawClient, pitchClient, _onGroundClient, jumpChargeClient, upDownClient)
                        );
                    } catch (Throwable ignored) {}
                }
            } else {
                // The takeover map holds, for this golem's UUID, a game time up to which the
                // attack AI may act while ridden; takeover is active while the current time is
                // earlier than that value.
                boolean takeover = false;
                try {
                    Long u = com.w.cryptidcove.event.CryptidRideEventHandler.ATTACK_AI_TAKEOVER_UNTIL.get(this.getUUID());
                    if (u != null && this.level().getGameTime() < u) takeover = true;
                } catch (Throwable ignored) {}
                // Without takeover the golem's own pathing is stopped every tick so only rider
                // input moves it; in both cases NoAi is switched off so the state machine and
                // goals keep running.
                if (!takeover) {
                    // 非 AI 接管: 停止寻路, 由骑手控制移动
                    if (this.isNoAi()) this.setNoAi(false);
                    this.getNavigation().stop();
                    try { this.getMoveControl().setWantedPosition(this.getX(), this.getY(), this.getZ(), 0); }
                    catch (Throwable ignored) {}
                } else {
                    if (this.isNoAi()) this.setNoAi(false);
                }
                _wasBeingRidden = true;
            }
        }
        // 下骑: 清理骑乘状态
        if (!beingRidden && _wasBeingRidden) {
            // Every stored rider input and client send record is reset, so a stale packet from the
            // last ride cannot be applied when someone mounts next.
            _wasBeingRidden = false;
            _svLastRideX = Double.NaN;
            _svLastRideZ = Double.NaN;
            _svRiderFwd = 0f; _svRiderStra = 0f; _svRiderTick = -1L;
            _svRiderJumpCharge = 0f;
            _svLastRiderJumpCharge = 0f;
            _clLastSentFwd = Float.NaN; _clLastSentStra = Float.NaN; _clLastSentYaw = Float.NaN; _clLastSentJumpCharge = Float.NaN;
            _clLocalJumpCharge = 0f;
            _clLastInputFwd = 0f; _clLastInputStra = 0f;
            _clPrevInputFwd = 0f; _clPrevInputStra = 0f;
            _clLastInputTick = -1L;
            if (!this.level().isClientSide() && this.isNoAi()) {
                this.setNoAi(false);
            }
        }
        // 不会溺水
        this.setAirSupply(this.getMaxAirSupply());
        // The vanilla step runs goals, targeting and movement first, so the code below can
        // overwrite the rotation and motion those produced during this tick.
        super.aiStep();

        // ─── 静止: 趴地 / 下沉中 → 锁定朝向, 不移动 ──────────────────────────
        int sNow = getState();
        boolean stone = sNow == STATE_IDLE_CROUCHED || sNow == STATE_CROUCHING_DOWN;
        // A ridden golem is not pinned even while it is crouched, and the switch below stands it
        // up on the same tick.
        if (stone && !this.isVehicle()) {
            if (Float.isNaN(stoneIdleYaw)) stoneIdleYaw = this.getYRot();
            float y = stoneIdleYaw;
            this.setYRot(y);
            this.yBodyRot = y;
            this.yHeadRot = y;
            this.setXRot(0f);
            this.xxa = 0f;
            this.zza = 0f;
            this.setJumping(false);
            net.minecraft.world.phys.Vec3 mv = this.getDeltaMovement();
            // Horizontal motion is zeroed but vertical motion is kept, so a resting golem can
            // still fall.
            this.setDeltaMovement(0, mv.y, 0);
            // The look point is 10 blocks ahead along the locked yaw, using Minecraft's forward
            // vector (sin of -yaw, cos of -yaw). For example, yaw 0 looks 10 blocks toward +Z.
            this.getLookControl().setLookAt(getX() + net.minecraft.util.Mth.sin(-stoneIdleYaw * net.minecraft.util.Mth.DEG_TO_RAD) * 10,
                getEyeY(),
                getZ() + net.minecraft.util.Mth.cos(-stoneIdleYaw * net.minecraft.util.Mth.DEG_TO_RAD) * 10);
            getNavigation().stop();
        }

        // Both counters run on the client and the server; the server's values are the ones that
        // drive the attacks.
        if (attackCooldown > 0) attackCooldown--;
        stateTick++;

        Level level = level();
        int state = getState();
        LivingEntity target = this.getTarget();
        boolean hasTarget = target != null && target.isAlive();

        // 同步数据还找不到被抓实体时, 若 UUID 与当前 target 一致则用 target
        LivingEntity grabbed = this.getGrabbedTarget();
        if (grabbed == null) {
            Optional<UUID> grabbedId = entityData.get(GRABBED_TARGET);
            if (grabbedId.isPresent() && target != null && target.isAlive()
                && grabbedId.get().equals(target.getUUID())) {
                grabbed = target;
            }
        }

        // Runs on both sides in every state while a grab is held, not only during the grab attack,
        // so a grabbed entity stays pinned until something clears the UUID.
        if (grabbed != null) {
            if (!grabbed.isAlive()) {
                // 被抓者死亡: 恢复 AI 并清除抓取
                if (!level.isClientSide()) setNoAiSafe(grabbed, false);
                setGrabbedTarget(null);
                grabbed = null;
            } else {
                // 每 tick 把被抓者固定在身前
                if (!level.isClientSide() && !isNoAiSafe(grabbed)) {
                    setNoAiSafe(grabbed, true);
                }
                // The hold point is 0.9 blocks ahead at a quarter of the golem's height. For
                // example, at yaw 90 the sine term is -1 and the cosine term 0, so the entity sits
                // 0.9 blocks toward -X.
                double cx = this.getX() + net.minecraft.util.Mth.sin(-this.getYRot() * net.minecraft.util.Mth.DEG_TO_RAD) * 0.9;
                double cz = this.getZ() + net.minecraft.util.Mth.cos(-this.getYRot() * net.minecraft.util.Mth.DEG_TO_RAD) * 0.9;
                double cy = this.getY() + this.getBbHeight() * 0.25;
                if (!level.isClientSide()) {
                    grabbed.teleportTo(cx, cy, cz);
                    grabbed.setDeltaMovement(Vec3.ZERO);
                }
                // Setting hurtMarked makes the server send the entity's motion to clients, and
                // zeroing a player's strafe and forward input cancels whatever movement they are
                // holding.
                grabbed.hurtMarked = true;
                if (grabbed instanceof Player gp) {
                    gp.xxa = 0f;
                    gp.zza = 0f;
                }
            }
        }

        // 以下仅服务端
        if (level.isClientSide()) return;

        // ── 攻击进行中暂停寻路 (避免移动打断进攻) ──────────────
        if (state == STATE_ATTACK_GRAB || state == STATE_ATTACK_THROW || state == STATE_ATTACK_ROLL) {
            // Ticks here are the attack's own stateTick. A grab stands still throughout, a throw
            // stops only for its release at ticks 8 to 10, and a roll stands still outside its 5
            // to 52 charge, when tickRollAttack sets the velocity itself.
            int t = stateTick;
            if (state == STATE_ATTACK_GRAB) {
                // 整个抓取过程原地不动
                if (this.getNavigation().isInProgress()) this.getNavigation().stop();
                Vec3 vel = this.getDeltaMovement();
                this.setDeltaMovement(vel.multiply(0.0D, 1.0D, 0.0D));
            } else if (state == STATE_ATTACK_THROW) {
                // While ridden, the throw leaves movement to the rider instead of stopping or
                // chasing.
                if (!this.isVehicle()) {
                    // 只在出手的 tick 8-10 停下, 其他时候继续追
                    if (t >= 8 && t <= 10) {
                        if (this.getNavigation().isInProgress()) this.getNavigation().stop();
                        Vec3 vel = this.getDeltaMovement();
                        this.setDeltaMovement(vel.multiply(0.0D, 1.0D, 0.0D));
                    } else if (hasTarget && !level().isClientSide()) {
                        this.getNavigation().moveTo(target, 1.0D);
                    }
                }
            } else if (t < 5 || t > 52) {
                // ROLL: 冲撞段 (5-52) 之外原地不动
                if (this.getNavigation().isInProgress()) this.getNavigation().stop();
                Vec3 vel = this.getDeltaMovement();
                this.setDeltaMovement(vel.multiply(0.0D, 1.0D, 0.0D));
            }
        }

        // ─── 状态转移 ────────────────────────────────────────────────────
        switch (state) {
            // The squared thresholds are 256 (16 blocks) to wake, 1296 (36 blocks) to lie back
            // down, 11.56 (3.4 blocks) to start running and 10.24 (3.2 blocks) to stop. A target
            // between 3.2 and 3.4 blocks away keeps whichever of standing or running is current.
            case STATE_IDLE_CROUCHED -> {
                if (this.isVehicle()) {
                    setState(STATE_STANDING_UP);
                } else if (hasTarget && distanceToSqr(target) <= 256) {
                    // 16 格以内起身
                    setState(STATE_STANDING_UP);
                }
            }
            case STATE_CROUCHING_DOWN -> {
                if (this.isVehicle()) {
                    setState(STATE_STANDING_UP);
                } else if (stateTick > 22) {
                    // With stateTick going from -1 to 23, the golem settles into the crouched loop
                    // on the 24th tick after it begins sinking, unless a rider mounts first.
                    setState(STATE_IDLE_CROUCHED);
                }
            }
            case STATE_STANDING_UP -> {
                // Standing up cannot be interrupted, even by a lost target, and moves on to
                // standing on the 24th tick after it starts.
                if (stateTick > 22) {
                    setState(STATE_IDLE_STAND);
                }
            }
            case STATE_IDLE_STAND -> {
                // 无目标或目标超过 36 格 → 趴下; 被骑或目标超过 3.4 格 → 奔跑
                if (!this.isVehicle() && (!hasTarget || distanceToSqr(target) > 1296)) {
                    // A ridden golem never lies down from standing, and it switches to running on
                    // its next tick even with no target.
                    setState(STATE_CROUCHING_DOWN);
                } else if (this.isVehicle() || (hasTarget && distanceToSqr(target) > 3.4 * 3.4)) {
                    // Ridden golems always go to RUN, so running is the normal state while a
                    // player steers.
                    setState(STATE_RUN);
                }
            }
            case STATE_RUN -> {
                // 走到 3.2 格以内切 IDLE_STAND
                if (!this.isVehicle() && !hasTarget) {
                    setState(STATE_CROUCHING_DOWN);
                } else if (hasTarget && distanceToSqr(target) <= 3.2 * 3.2) {
                    // With no target, a ridden golem stays in RUN; with a target, it stops running
                    // at 3.2 blocks even while ridden.
                    setState(STATE_IDLE_STAND);
                }
                if (!level().isClientSide() && hasTarget && !this.isVehicle()) {
                    // Pathing is re-requested on each running tick at 1.2 times base speed,
                    // including the tick on which the state changes to standing.
                    this.getNavigation().moveTo(target, 1.2F);
                }
            }
            case STATE_ATTACK_GRAB -> {
                // These handlers are the only code that moves an attack state onward; each one
                // ends by calling setState(STATE_IDLE_STAND), which also stops the combo goal.
                tickGrabAttack(target, grabbed);
            }
            case STATE_ATTACK_THROW -> {
                tickThrowAttack(target);
            }
            case STATE_ATTACK_ROLL -> {
                tickRollAttack(target);
            }
            default -> {
            }
        }

        // ─── 静止状态下不 look/turn ─────────────
        if (!isStoneIdle()) {
            // The stone check reads the state after this tick's switch, but the turning and tree
            // breaking below use the state captured before it.
            if (hasTarget) {
                this.getLookControl().setLookAt(target, 30.0F, 30.0F);
            }

            // ─── RUN / ROLL: 朝目标转身, 每 tick 最多 40° ──────────────
            if ((state == STATE_RUN || state == STATE_ATTACK_ROLL) && hasTarget) {
                // Example: at yaw 0 with the target due east, dx>0 and dz=0 give a target yaw of
                // -90, so the golem turns to -40, then -80, then -90 over three ticks.
                double dx = target.getX() - this.getX();
                double dz = target.getZ() - this.getZ();
                if (dx*dx + dz*dz > 0.0001) {
                    // atan2 gives the angle from +X toward +Z, and subtracting 90 converts it to
                    // Minecraft yaw, where 0 faces +Z.
                    float targetYaw = (float)(Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
                    float delta = net.minecraft.util.Mth.wrapDegrees(targetYaw - this.getYRot());
                    // Turning is capped at 40 degrees per tick so the golem cannot snap round in a
                    // single step while charging; the head follows the look control instead.
                    if (delta > 40.0F) delta = 40.0F;
                    if (delta < -40.0F) delta = -40.0F;
                    float newYaw = this.getYRot() + delta;
                    this.setYRot(newYaw);
                    this.yBodyRot = newYaw;
                }
            }
            // ─── RUN / ROLL: 撞碎路上的树木 ─────────────
            if (state == STATE_RUN || state == STATE_ATTACK_ROLL) {
                // Runs on each server tick spent in RUN or ROLL outside the crouched states, so
                // running and rolling carve through trees in the golem's path.
                destroyTreesInAABB(level);
            }
        }
    }

    /**
     * 破坏当前碰撞箱 (略放大) 内的树木 / 蘑菇 / 藤蔓方块.
     */
    private void destroyTreesInAABB(Level level) {
        // The box is grown by 0.35 so logs and leaves just ahead are caught. Called every server
        // tick in RUN and ROLL. destroyBlock drops items and names the golem as breaker.
        // Nothing is broken while the mobGriefing game rule is off.
        if (!level.getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_MOBGRIEFING)) return;
        // Both ends of the grown box are floored and included. For example, minX 10.2 and maxX
        // 13.5 scan block columns 10 to 13.
        AABB box = this.getBoundingBox().inflate(0.35);
        int minX = net.minecraft.util.Mth.floor(box.minX);
        int maxX = net.minecraft.util.Mth.floor(box.maxX);
        int minY = net.minecraft.util.Mth.floor(box.minY);
        int maxY = net.minecraft.util.Mth.floor(box.maxY);
        int minZ = net.minecraft.util.Mth.floor(box.minZ);
        int maxZ = net.minecraft.util.Mth.floor(box.maxZ);
        net.minecraft.core.BlockPos.MutableBlockPos mpos = new net.minecraft.core.BlockPos.MutableBlockPos();
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    mpos.set(x, y, z);
                    BlockState state = level.getBlockState(mpos);
                    // Air is skipped before the tag checks because it is the most common block in
                    // the scanned volume.
                    if (state.isAir()) continue;
                    boolean treeBlock = state.is(net.minecraft.tags.BlockTags.LOGS)
                        || state.is(net.minecraft.tags.BlockTags.LEAVES)
                        || state.is(Blocks.VINE)
                        || state.is(Blocks.CAVE_VINES)
                        || state.is(Blocks.CAVE_VINES_PLANT)
                        || state.is(Blocks.MUSHROOM_STEM)
                        || state.is(Blocks.BROWN_MUSHROOM_BLOCK)
                        || state.is(Blocks.RED_MUSHROOM_BLOCK);
                    if (treeBlock) {
                        // Drop items
                        level.destroyBlock(mpos, true, this);
                    }
                }
            }
        }
    }

    /** 趴地与翻滚时使用不同的碰撞尺寸. */
    @Override
    public net.minecraft.world.entity.EntityDimensions getDefaultDimensions(net.minecraft.world.entity.Pose pose) {
        // Crouched states use a 2.6 by 1.35 box and the roll uses 3.25 by 2.42; every other state
        // gets the type's registered size. These are only applied when refreshDimensions runs.
        net.minecraft.world.entity.EntityDimensions def = super.getDefaultDimensions(pose);
        int s = getState();
        if (s == STATE_IDLE_CROUCHED || s == STATE_CROUCHING_DOWN) {
            return net.minecraft.world.entity.EntityDimensions.scalable(2.6f, 1.35f);
        }
        if (s == STATE_ATTACK_ROLL) {
            return net.minecraft.world.entity.EntityDimensions.scalable(3.25f, 2.42f);
        }
        return def;
    }

    /** Safely set/un-set NoAi — no-op on non-Mob entities */
    private static void setNoAiSafe(@Nullable LivingEntity e, boolean noAi) {
        // Players and other non-Mob living entities are not affected; for them the grab relies on
        // teleporting and the stun effect alone.
        if (e instanceof Mob m) m.setNoAi(noAi);
    }

    private static boolean isNoAiSafe(@Nullable LivingEntity e) {
        // Gives false for null and for any non-Mob, so the pinning code tries to freeze only Mobs.
        return e instanceof Mob m && m.isNoAi();
    }

    // ═══════════════════════════════ Releaser Helpers ═══════════════════════
    /** Release whoever is grabbed — restores AI, pushes them away and clears the grab. */
    private void releaseGrabbedTarget() {
        // Everything but the final clear is wrapped, so a failed lookup or push still ends the
        // grab.
        try {
            net.minecraft.world.entity.LivingEntity g = getGrabbedTarget();
            if (g != null && !level().isClientSide()) {
                setNoAiSafe(g, false);
                // Push away from the golem; falls back to the facing direction when overlapping
                double dx = g.getX() - this.getX();
                double dz = g.getZ() - this.getZ();
                double lenSq = dx * dx + dz * dz;
                // When the two are within 0.01 blocks horizontally, the negated forward vector is
                // used, which throws the entity out behind the golem; this vector already has
                // length 1.
                if (lenSq < 0.0001) { dx = -net.minecraft.util.Mth.sin(-this.getYRot() * net.minecraft.util.Mth.DEG_TO_RAD); dz = -net.minecraft.util.Mth.cos(-this.getYRot() * net.minecraft.util.Mth.DEG_TO_RAD); }
                double len = Math.sqrt(dx * dx + dz * dz);
                // The result is 1.5 blocks per tick horizontally away from the golem plus 0.5
                // upward, which replaces any motion the entity had.
                g.setDeltaMovement(new Vec3(dx / len * 1.5, 0.5, dz / len * 1.5));
            }
        } catch (Throwable t) { /* best-effort, safe to ignore */ }
        // Runs on both sides and even when nothing was resolved, so the synced UUID is always
        // empty after a release.
        setGrabbedTarget(null);
    }

    // ═══════════════════════════════ Grab State Machine ═════════════════════

    private void tickGrabAttack(@Nullable LivingEntity target, @Nullable LivingEntity grabbed) {
        // If the synced grab can't be resolved yet, fall back to the current target when the UUID matches.
        grabbed = this.getGrabbedTarget();
        // The timeline is: range check and grab at tick 0, pinning until tick 11, an empty swing
        // at 15 under takeover, abort at 12 or later if nothing is held, the bite at 45 and the
        // release at 55.
        Optional<UUID> grabbedId = entityData.get(GRABBED_TARGET);
        if (grabbed == null && grabbedId.isPresent() && target != null && target.isAlive()
                && grabbedId.get().equals(target.getUUID())) {
            grabbed = target;
        }

        // Staff AI takeover lets the attack run even without a target.
        boolean takeoverByStaff = false;
        // Takeover holds while the game time is earlier than the value stored for this golem's
        // UUID; a missing entry or a failed lookup means no takeover.
        try {
            Long u = com.w.cryptidcove.event.CryptidRideEventHandler.ATTACK_AI_TAKEOVER_UNTIL.get(this.getUUID());
            if (u != null && this.level().getGameTime() < u) takeoverByStaff = true;
        } catch (Throwable ignored) {}

        int t = stateTick;
        // Logs at warn level on each of the first 15 ticks of every grab.
        if (t <= 14) {
            WCryptidcoveMod.LOGGER.warn("BG grab tickL{}: oidPresent={}, oidPrefix={}, curIsNull={}, targetAlive={}, class={}, takeover={}",
                t,
                grabbedId.isPresent(),
                grabbedId.map(u -> u.toString().substring(0, 8)).orElse("empty"),
                grabbed == null,
                target != null && target.isAlive(),
                target == null ? "null" : target.getClass().getSimpleName(),
                takeoverByStaff);
        }

        // No target: under takeover, lunge toward the aim point (or forward) during the first ticks.
        if (target == null || !target.isAlive()) {
            // Under takeover with no target, each of ticks 0 to 2 adds 0.6 horizontal and 0.15
            // upward velocity toward the aim point, or straight ahead when there is none, so the
            // golem lunges forward.
            if (takeoverByStaff && t < 3) {
                Vec3 aim = null;
        try { aim = com.w.cryptidcove.event.CryptidRideEventHandler.SKILL_AIM_POINT.get(this.getUUID()); }
        catch (Throwable ignored) {}
        if (aim != null) {
            double dx = aim.x - this.getX(); double dz = aim.z - this.getZ();
            double len = Math.sqrt(dx*dx + dz*dz);
            if (len > 0.0001) {
                double nx = dx/len, nz = dz/len;
                // Example: an aim point due +Z gives atan2(1, 0) = 90 degrees, which becomes yaw
                // 0, facing +Z.
                float tyaw = (float)(Mth.atan2(nz, nx) * Mth.RAD_TO_DEG) - 90.0F;
                this.setYRot(tyaw); this.yBodyRot = tyaw; this.yHeadRot = tyaw;
                this.setDeltaMovement(this.getDeltaMovement().add(nx * 0.6, 0.15, nz * 0.6));
            }
        } else {
            double fx = net.minecraft.util.Mth.sin(-this.getYRot() * net.minecraft.util.Mth.DEG_TO_RAD);
            double fz = net.minecraft.util.Mth.cos(-this.getYRot() * net.minecraft.util.Mth.DEG_TO_RAD);
            this.setDeltaMovement(this.getDeltaMovement().add(fx * 0.6, 0.15, fz * 0.6));
        }
        _grabEmptySwing = false;
            } else if (!takeoverByStaff) {
                // Without takeover, a lost target ends the grab at once with a 50 tick cooldown.
                WCryptidcoveMod.LOGGER.warn("BG grab abort L{}: target dead/gone, takeover={}", t, takeoverByStaff);
                releaseGrabbedTarget();
                attackCooldown = 50;
                setState(STATE_IDLE_STAND);
                return;
            }
        }

        // tick 0: 目标在 4.5 格内则抓住并眩晕, 否则放弃
        if (t == 0) {
            // 20.25 is 4.5 squared, so a target more than 4.5 blocks away cancels the grab with a
            // short 10 tick cooldown and no stun.
            if (target != null && target.isAlive()) {
                if (distanceToSqr(target) > 20.25) {
                    WCryptidcoveMod.LOGGER.warn("BG grab abort t0: distSqr={} > 4.5^2", String.format("%.1f", distanceToSqr(target)));
                    attackCooldown = 10;
                    setState(STATE_IDLE_STAND);
                    return;
                }
                setGrabbedTarget(target);
                // Diagnostic: read the synced value back right after writing it
                Optional<UUID> grabbedIdAfterWrite = entityData.get(GRABBED_TARGET);
                LivingEntity grabbedAfterWrite = this.getGrabbedTarget();
                WCryptidcoveMod.LOGGER.warn("BG grab t0 AFTER WRITE: oidPresent={}, oidPrefix={}, curAfterNull={}, levelIsServer={}",
                    grabbedIdAfterWrite.isPresent(),
                    grabbedIdAfterWrite.map(u -> u.toString().substring(0, 8)).orElse("empty"),
                    grabbedAfterWrite == null,
                    !this.level().isClientSide());
                // Freezing the AI and the 70 tick stun outlast the 55 tick hold, so the target
                // stays stunned for about 15 ticks after it is released.
                if (!level().isClientSide()) {
                    setNoAiSafe(target, true);
                    // STUN 70 ticks, level 0, ambient=false, visible=false, showIcon=true.
                    target.addEffect(new MobEffectInstance(
                        WCryptidcoveMod.STUN_EFFECT, 70, 0, false, false, true));
                }
                grabbed = target;
            } else {
                _grabEmptySwing = false;
            }
        }

        // tick < 12: 把被抓者固定在身前
        if (t < 12 && grabbed != null && !this.level().isClientSide()) {
            // This runs with the same offsets as the pinning in aiStep, so for the first 12 ticks
            // the entity is placed at the hold point twice per tick.
            double cx = this.getX() + net.minecraft.util.Mth.sin(-this.getYRot() * net.minecraft.util.Mth.DEG_TO_RAD) * 0.9;
            double cz = this.getZ() + net.minecraft.util.Mth.cos(-this.getYRot() * net.minecraft.util.Mth.DEG_TO_RAD) * 0.9;
            double cy = this.getY() + this.getBbHeight() * 0.25;
            grabbed.teleportTo(cx, cy, cz);
            grabbed.setDeltaMovement(Vec3.ZERO);
        }

        // ── 法杖接管且无目标: tick 15 向前方区域挥击一次, 跳过同一主人的召唤物/宠物 ──
        if (target == null && takeoverByStaff && t == 15 && !_grabEmptySwing) {
            // The flag is set before any work so the swing cannot repeat even if the damage loop
            // throws.
            _grabEmptySwing = true;
            this.swing(InteractionHand.MAIN_HAND);
            if (!level().isClientSide()) {
                playSound(SoundEvents.IRON_GOLEM_ATTACK, 0.9F, 0.85F);
                try {
                    double fx = net.minecraft.util.Mth.sin(-this.getYRot() * net.minecraft.util.Mth.DEG_TO_RAD);
                    double fz = net.minecraft.util.Mth.cos(-this.getYRot() * net.minecraft.util.Mth.DEG_TO_RAD);
                    // The hit box reaches from 0.5 to 3.8 blocks ahead of the golem, padded by 1.5
                    // blocks to each side in world x and z, and rises to 0.3 above the golem's
                    // top.
                    AABB box = new AABB(
                        this.getX() + fx * 0.5 - 1.5, this.getY(), this.getZ() + fz * 0.5 - 1.5,
                        this.getX() + fx * 3.8 + 1.5, this.getY() + this.getBbHeight() + 0.3, this.getZ() + fz * 3.8 + 1.5);
                    // Friends are skipped only when this golem carries a stored owner UUID;
                    // without one, every living entity in the box except the golem itself is hit,
                    // including players.
                    java.util.UUID myOwner = null;
                    boolean iAmSummoned = false;
                    try {
                        net.minecraft.nbt.CompoundTag selfTag = this.getPersistentData();
                        if (selfTag != null && selfTag.hasUUID("StaffOwnerUUID")) {
                            iAmSummoned = true;
                            myOwner = selfTag.getUUID("StaffOwnerUUID");
                        }
                    } catch (Throwable ignored) {}
                    for (LivingEntity l : level().getEntitiesOfClass(LivingEntity.class, box)) {
                        if (l == this) continue;
                        if (myOwner != null) {
                            boolean lIsSameOwnerSummon = false;
                            try {
                                net.minecraft.nbt.CompoundTag lpd = l.getPersistentData();
                                if (lpd != null && lpd.hasUUID("StaffOwnerUUID")) {
                                    java.util.UUID o = lpd.getUUID("StaffOwnerUUID");
                                    lIsSameOwnerSummon = o != null && o.equals(myOwner);
                                }
                                // SmallSlime / tamed animal owner checks
                                if (!lIsSameOwnerSummon && l instanceof com.w.cryptidcove.entity.SmallSlimeEntity ce) {
                                    java.util.UUID o = ce.getOwnerUUID();
                                    lIsSameOwnerSummon = o != null && o.equals(myOwner);
                                }
                                if (!lIsSameOwnerSummon && l instanceof net.minecraft.world.entity.TamableAnimal ta) {
                                    java.util.UUID o = ta.getOwnerUUID();
                                    lIsSameOwnerSummon = o != null && o.equals(myOwner);
                                }
                            } catch (Throwable ignored) {}
                            if (lIsSameOwnerSummon) continue;
                        }
                        // Each entity struck takes 10 damage as a mob attack from the golem.
                        l.hurt(this.damageSources().mobAttack(this), 10.0F);
                        // knockback pushes opposite to the vector it is given, and this vector
                        // points from the entity to the golem, so the entity is pushed away from
                        // the golem.
                        l.knockback(0.9, this.getX() - l.getX(), this.getZ() - l.getZ());
                    }
                } catch (Throwable ignored) {}
            }
        }

        // ── t>=12 仍没抓住任何东西: 放弃 ────────────────────────────────────────────
        if (t >= 12 && grabbed == null && !(takeoverByStaff && target == null)) {
            // Only a takeover with no target is allowed to swing with nothing held; any other grab
            // with nothing held by tick 12 ends with a 60 tick cooldown.
            Optional<UUID> grabbedIdAtAbort = entityData.get(GRABBED_TARGET);
            WCryptidcoveMod.LOGGER.warn("BG grab abort L12: oidPresentAtL12={}, oidPrefixAtL12={}, levelIsServer={}",
                grabbedIdAtAbort.isPresent(),
                grabbedIdAtAbort.map(u -> u.toString().substring(0, 8)).orElse("empty"),
                !this.level().isClientSide());
            releaseGrabbedTarget();
            attackCooldown = 60;
            setState(STATE_IDLE_STAND);
            return;
        }

        // tick 45: 咬击, 并回复自身生命
        if (t == 45 && grabbed != null && grabbed.isAlive()) {
            // The bite deals 30 damage, stops the entity's horizontal motion and heals the golem
            // by 10; it happens only if the grabbed entity is still alive at tick 45.
            grabbed.hurt(this.damageSources().mobAttack(this), 30.0F);
            grabbed.setDeltaMovement(grabbed.getDeltaMovement().multiply(0, 1, 0));
            heal(10.0f);
            if (!level().isClientSide()) playSound(SoundEvents.IRON_GOLEM_ATTACK, 1.0F, 0.8F);
        }

        // tick 55+: 松开并结束
        if (t >= 55) {
            // Reached from tick 55, so a normal grab lasts 56 ticks and ends with the longest
            // cooldown, 100 ticks.
            releaseGrabbedTarget();
            attackCooldown = 100;
            setState(STATE_IDLE_STAND);
        }
    }

    // ═══════════════════════════════ Throw State Machine ════════════════════

    private void tickThrowAttack(@Nullable LivingEntity target) {
        // The takeover check uses the same rule as the grab and roll handlers: active while the
        // current game time is earlier than the stored value.
        boolean takeoverByStaff = false;
        try {
            Long u = com.w.cryptidcove.event.CryptidRideEventHandler.ATTACK_AI_TAKEOVER_UNTIL.get(this.getUUID());
            if (u != null && this.level().getGameTime() < u) takeoverByStaff = true;
        } catch (Throwable ignored) {}
        // The timeline is: the stone is released at tick 10, and the attack ends at tick 30 with
        // an 80 tick cooldown.
        int t = stateTick;
        // 无目标且非法杖接管 (或接管已到 30 tick): 取消投掷
        if (target == null || !target.isAlive()) {
            // With no live target the throw ends with a 40 tick cooldown, unless takeover is
            // active and the throw has not reached tick 30, in which case it runs on aimed at the
            // aim point or straight ahead.
            if (!(takeoverByStaff && t < 30)) {
                throwSpawnedBoulder = false;
                throwReleasedBoulder = false;
                attackCooldown = 40;
                setState(STATE_IDLE_STAND);
                return;
            }
        }
        if (t == 8) {
            throwSpawnedBoulder = true;
        }
        // tick 10: 掷出石块

        if (t == 10 && !throwReleasedBoulder) {
            // Marked before the spawn attempt so that a spawn that throws is not retried.
            throwReleasedBoulder = true;
            if (!level().isClientSide() && level() instanceof ServerLevel sl) {
                try {
                    // 出手位置: 身前 0.9, 高度 0.85
                    Vec3 from = new Vec3(this.getX() + net.minecraft.util.Mth.sin(-this.getYRot() * net.minecraft.util.Mth.DEG_TO_RAD) * 0.9,
                                          this.getY() + this.getBbHeight() * 0.85,
                                          this.getZ() + net.minecraft.util.Mth.cos(-this.getYRot() * net.minecraft.util.Mth.DEG_TO_RAD) * 0.9);
                    // The stone starts 0.9 blocks ahead of the golem at 85 percent of its height.
                    BoulderProjectile proj = BoulderProjectile.create(sl, this);
                    proj.setPos(from);
                    // 方向: 优先 SKILL_AIM_POINT, 其次 target, 否则正前方
                    Vec3 aim = null;
                    try { aim = com.w.cryptidcove.event.CryptidRideEventHandler.SKILL_AIM_POINT.get(this.getUUID()); }
                    catch (Throwable ignored) {}
                    Vec3 dir;
                    // The aim point is preferred over the target; a target is aimed at 60 percent
                    // of its height, lowered by 0.4, to allow for the upward boost added below.
                    if (aim != null) {
                        dir = new Vec3(aim.x - from.x, aim.y - from.y + 0.25, aim.z - from.z);
                    } else if (target != null && target.isAlive()) {
                        dir = new Vec3(target.getX() - from.x,
                                       target.getY() + target.getBbHeight() * 0.6 - from.y - 0.4,
                                       target.getZ() - from.z);
                    } else {
                        // forward fallback
                        double fx = -net.minecraft.util.Mth.sin(this.getYRot() * net.minecraft.util.Mth.DEG_TO_RAD);
                        // This is the same forward vector as sin(-yaw) and cos(-yaw) elsewhere;
                        // the 15 to 1.2 ratio tilts the fallback throw about 4.6 degrees upward.
                        double fz = net.minecraft.util.Mth.cos(this.getYRot() * net.minecraft.util.Mth.DEG_TO_RAD);
                        dir = new Vec3(fx * 15, 1.2, fz * 15);
                    }
                    double lenSq = dir.lengthSqr();
                    // A zero-length direction becomes a slight upward throw instead of dividing by
                    // zero.
                    if (lenSq < 0.0001) { dir = new Vec3(0, 0.1, 0); } else { dir = dir.normalize(); }
                    // Example: a level throw straight along +X gives a direction of (1, 0, 0) and
                    // a velocity of (1.1, 0.18, 0), so the stone arcs up before gravity brings it
                    // down.
                    Vec3 vel = dir.scale(1.1).add(0.0, 0.18, 0.0);
                    proj.setDeltaMovement(vel);
                    // If anything above throws, the error is logged and no stone appears, but the
                    // attack still runs to tick 30.
                    sl.addFreshEntity(proj);
                    playSound(SoundEvents.SNOWBALL_THROW, 0.8F, 0.7F);
                } catch (Throwable ex) {
                    WCryptidcoveMod.LOGGER.warn("BoulderGolem throw projectile spawn failed: {}", ex.toString());
                }
            }
        }

        // Reached from tick 30, so the throw takes 31 ticks in all.
        if (t >= 30) {
            throwSpawnedBoulder = false;
            throwReleasedBoulder = false;
            attackCooldown = 80;
            setState(STATE_IDLE_STAND);
        }
    }

    /**
     * 投掷的石块: 命中实体造成 10 伤害并眩晕 40 ticks, 命中方块时爆炸.
     */
    public static class BoulderProjectile extends ThrowableItemProjectile {
        /**
         * The constructor taking only a type and a level is used by the entity type factory; it
         * gives the stone its cobblestone item when no item has been set.
         */
        public BoulderProjectile(EntityType<? extends BoulderProjectile> type, Level level) {
            super(type, level);
            if (this.getItem().isEmpty()) this.setItem(new ItemStack(Items.COBBLESTONE));
        }

        /**
         * Builds the stone with the registered projectile type and records the owner, which later
         * decides the damage source used for its hits.
         */
        public BoulderProjectile(LivingEntity owner, Level level) {
            super(WCryptidcoveMod.BOULDER_PROJECTILE.get(), owner, level);
            this.setItem(new ItemStack(Items.COBBLESTONE));
        }

        /**
         * Used by the throw handler; the item is set again here as well as in the constructor.
         */
        public static BoulderProjectile create(ServerLevel sl, LivingEntity owner) {
            BoulderProjectile p = new BoulderProjectile(owner, sl);
            p.setItem(new ItemStack(Items.COBBLESTONE));
            return p;
        }

        @Override
        protected net.minecraft.world.item.Item getDefaultItem() { return Items.COBBLESTONE; }

        /** 物品为空时始终显示为圆石. */
        @Override
        public ItemStack getItem() {
            // A new cobblestone stack is built on each call while the stored item is empty, so the
            // stone always renders as cobblestone.
            ItemStack stack = super.getItem();
            return stack.isEmpty() ? new ItemStack(Items.COBBLESTONE) : stack;
        }

        @Override
        protected void onHitEntity(net.minecraft.world.phys.EntityHitResult result) {
            // Clients only remove their copy; damage, stun and particles are applied on the server
            // alone.
            if (this.level().isClientSide()) {
                this.discard();
                return;
            }
            try {
                net.minecraft.world.entity.Entity hit = result.getEntity();
                // A hit on a non-living entity removes the stone with no effect.
                if (!(hit instanceof LivingEntity l)) {
                    this.discard();
                    return;
                }
                net.minecraft.world.entity.Entity owner = this.getOwner();
                net.minecraft.world.damagesource.DamageSource src;
                // A living owner makes the hit count as a mob attack by that owner; otherwise the
                // damage counts as thrown by the stone itself.
                if (owner instanceof LivingEntity lo) {
                    src = this.damageSources().mobAttack(lo);
                } else if (owner != null) {
                    src = this.damageSources().thrown(this, owner);
                } else {
                    src = this.damageSources().thrown(this, null);
                }
                // The 10 damage is dealt first, and the 40 tick stun is applied only if hurt
                // reports that the damage went through.
                if (l.hurt(src, 10.0F)) {
                    // STUN 40 ticks @ level 0
                    int durTicks = 40;
                    l.addEffect(new MobEffectInstance(
                        WCryptidcoveMod.STUN_EFFECT, durTicks, 0, false, true, true));
                    // A stunned Mob's AI is frozen as well, while players only get the effect.
                    if (l instanceof Mob m) m.setNoAi(true);
                }
                // 14 cobblestone break particles are spread about half a block around the middle
                // of the entity that was hit.
                if (this.level() instanceof ServerLevel serverLevel) {
                    serverLevel.sendParticles(
                        new net.minecraft.core.particles.BlockParticleOption(
                            net.minecraft.core.particles.ParticleTypes.BLOCK,
                            net.minecraft.world.level.block.Blocks.COBBLESTONE.defaultBlockState()),
                        l.getX(), l.getY() + l.getBbHeight() * 0.5, l.getZ(),
                        14, 0.5, 0.5, 0.5, 0.012);
                }
            } catch (Throwable t) {
                WCryptidcoveMod.LOGGER.warn("BoulderProjectile onHitEntity error: {}", t.toString());
            } finally {
                // The stone is removed after every entity hit, whether or not it dealt damage or
                // threw.
                this.discard();
            }
        }

        /**
         * The whole vanilla hit dispatch is replaced: entity hits go to onHitEntity and block hits
         * explode, and the stone is removed in every case.
         */
        @Override
        protected void onHit(net.minecraft.world.phys.HitResult result) {
            if (this.level().isClientSide()) {
                this.discard();
                return;
            }
            try {
                if (result.getType() == net.minecraft.world.phys.HitResult.Type.ENTITY) {
                    onHitEntity((net.minecraft.world.phys.EntityHitResult) result);
                    return;
                }
                if (result.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
                    // 命中方块: 小型爆炸
                    net.minecraft.world.entity.Entity ownerO = this.getOwner();
                    // The explosion is credited to a living owner if there is one and otherwise to
                    // the stone, and the damage source type follows the same choice.
                    net.minecraft.world.entity.Entity cause = ownerO instanceof net.minecraft.world.entity.LivingEntity lo ? lo : this;
                    net.minecraft.world.damagesource.DamageSource ds;
                    if (cause instanceof net.minecraft.world.entity.LivingEntity lo) {
                        ds = this.damageSources().mobAttack(lo);
                    } else {
                        ds = this.damageSources().explosion(this, cause);
                    }
                    // A 2.4 power blast with no fire; the MOB interaction mode lets the
                    // mobGriefing game rule decide whether blocks are broken.
                    this.level().explode(cause, ds, null,
                        this.getX(), this.getY(), this.getZ(),
                        2.4F, false, net.minecraft.world.level.Level.ExplosionInteraction.MOB);
                }
            } catch (Throwable t) {
                WCryptidcoveMod.LOGGER.warn("BoulderProjectile onHit error: {}", t.toString());
            } finally {
                this.discard();
            }
        }
    }

    // ═══════════════════════════════ Roll State Machine ═════════════════════

    private void tickRollAttack(@Nullable LivingEntity target) {
        // The timeline is: the hit record is cleared at tick 0, the golem charges from tick 5 to
        // 52, and the final knock away and the return to standing come at tick 55.
        boolean takeoverByStaff = false;
        try {
            Long u = com.w.cryptidcove.event.CryptidRideEventHandler.ATTACK_AI_TAKEOVER_UNTIL.get(this.getUUID());
            if (u != null && this.level().getGameTime() < u) takeoverByStaff = true;
        } catch (Throwable ignored) {}

        int t = stateTick;
        // Clearing at tick 0 makes every target count as a first hit again in each new roll.
        if (t == 0) rollHitTickMap.clear();

        // tick 5-52: 冲撞. 方向优先 target, 其次 SKILL_AIM_POINT, 否则正前方.
        if (t >= 5 && t <= 52) {
            // The horizontal speed is set to 1.15 on each tick of the charge rather than added, so
            // the golem keeps a constant speed toward the target, the aim point or straight ahead.
            Vec3 dir;
            if (target != null && target.isAlive()) {
                // Vec3.normalize gives zero for a near-zero vector, so a target straight above or
                // below stops the golem's horizontal charge.
                dir = new Vec3(target.getX() - this.getX(), 0, target.getZ() - this.getZ()).normalize();
            } else {
                Vec3 aim = null;
                try { aim = com.w.cryptidcove.event.CryptidRideEventHandler.SKILL_AIM_POINT.get(this.getUUID()); }
                catch (Throwable ignored) {}
                if (aim != null) {
                    double dx = aim.x - this.getX();
                    double dz = aim.z - this.getZ();
                    double len2 = Math.sqrt(dx * dx + dz * dz);
                    if (len2 > 0.0001) {
                        dir = new Vec3(dx/len2, 0, dz/len2);
                    } else {
                        dir = new Vec3(net.minecraft.util.Mth.sin(-this.getYRot() * net.minecraft.util.Mth.DEG_TO_RAD), 0,
                                        net.minecraft.util.Mth.cos(-this.getYRot() * net.minecraft.util.Mth.DEG_TO_RAD));
                    }
                } else {
                    dir = new Vec3(net.minecraft.util.Mth.sin(-this.getYRot() * net.minecraft.util.Mth.DEG_TO_RAD), 0,
                                    net.minecraft.util.Mth.cos(-this.getYRot() * net.minecraft.util.Mth.DEG_TO_RAD));
                }
            }
            // 水平速度 1.15, 竖直速度每 tick +0.018, 上限 0.24
            setDeltaMovement(dir.x * 1.15, Math.min(this.getDeltaMovement().y + 0.018, 0.24), dir.z * 1.15);

            if (!this.level().isClientSide()) {
                // 法杖召唤时不伤害同一主人的召唤物/宠物
                boolean iAmSummoned = false;
                java.util.UUID myOwner = null;
                try {
                    net.minecraft.nbt.CompoundTag selfTag = this.getPersistentData();
                    if (selfTag != null && selfTag.hasUUID("StaffOwnerUUID")) {
                        iAmSummoned = true;
                        myOwner = selfTag.getUUID("StaffOwnerUUID");
                    } else if (selfTag != null && selfTag.getBoolean("IsStaffSummoned")) {
                        iAmSummoned = true;
                        try { myOwner = selfTag.getUUID("StaffOwnerUUID"); } catch (Throwable ignored) {}
                    }
                } catch (Throwable ignored) {}

                // Contacts are entities touching the golem's box grown by 0.15, which is the large
                // rolling box from tick 5 onward.
                for (net.minecraft.world.entity.Entity e : level().getEntities(this, this.getBoundingBox().inflate(0.15))) {
                    if (!(e instanceof LivingEntity l) || l == this) continue;
                    java.util.UUID id = l.getUUID();
                    if (myOwner != null) {
                        boolean lIsSameOwnerSummon = false;
                        try {
                            net.minecraft.nbt.CompoundTag lpd = l.getPersistentData();
                            if (lpd != null && lpd.hasUUID("StaffOwnerUUID")) {
                                java.util.UUID o = lpd.getUUID("StaffOwnerUUID");
                                lIsSameOwnerSummon = o != null && o.equals(myOwner);
                            }
                            if (!lIsSameOwnerSummon && lpd != null && lpd.getBoolean("IsStaffSummoned")) {
                                    try {
                                        java.util.UUID o = lpd.getUUID("StaffOwnerUUID");
                                        lIsSameOwnerSummon = o != null && o.equals(myOwner);
                                    } catch (Throwable ignored) {}
                            }
                            // SmallSlime / tamed animal owner checks
                            if (!lIsSameOwnerSummon && l instanceof com.w.cryptidcove.entity.SmallSlimeEntity ce) {
                                java.util.UUID o = ce.getOwnerUUID();
                                lIsSameOwnerSummon = o != null && o.equals(myOwner);
                            }
                            if (!lIsSameOwnerSummon && l instanceof net.minecraft.world.entity.TamableAnimal ta) {
                                java.util.UUID o = ta.getOwnerUUID();
                                lIsSameOwnerSummon = o != null && o.equals(myOwner);
                            }
                        } catch (Throwable ignored) {}
                        if (lIsSameOwnerSummon) continue;
                    }
                    // First hit (last == null) = 20 damage; follow-ups every 10 ticks = 2 damage
                    Integer last = rollHitTickMap.get(id);
                    // Example: first contact at tick 8 deals 20, and staying in contact deals 2 at
                    // ticks 18, 28 and so on, up to tick 52.
                    boolean shouldHit = last == null || t - last >= 10;
                    if (!shouldHit) continue;
                    float dmg = (last == null) ? 20.0F : 2.0F;
                    boolean hit = l.hurt(this.damageSources().mobAttack(this), dmg);
                    if (hit) {
                        this.playSound(SoundEvents.RAVAGER_ATTACK, 1.0F, 0.75F);
                    }
                    // Only the first successful hit knocks the entity away with strength 1.4; a
                    // random direction is used when both stand at the same x and z.
                    if (hit && last == null) {
                        double kb = 1.4;
                        double kx = l.getX() - this.getX();
                        double kz = l.getZ() - this.getZ();
                        double len = Math.sqrt(kx*kx + kz*kz);
                        if (len < 0.0001) { kx = this.random.nextGaussian(); kz = this.random.nextGaussian(); len = Math.sqrt(kx*kx + kz*kz); }
                        // knockback pushes against the direction it is given, so the hit is sent away.
                        l.knockback(kb, -kx / len, -kz / len);
                        if (this.level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                            serverLevel.sendParticles(
                                new net.minecraft.core.particles.BlockParticleOption(
                                    net.minecraft.core.particles.ParticleTypes.BLOCK,
                                    net.minecraft.world.level.block.Blocks.COBBLESTONE.defaultBlockState()),
                                l.getX(), l.getY() + l.getBbHeight() * 0.5, l.getZ(),
                                18, 0.5, 0.5, 0.5, 0.015);
                            this.playSound(
                                net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                                0.7F, 0.9F);
                        }
                    } else if (this.level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                        serverLevel.sendParticles(
                            new net.minecraft.core.particles.BlockParticleOption(
                                net.minecraft.core.particles.ParticleTypes.BLOCK,
                                net.minecraft.world.level.block.Blocks.COBBLESTONE.defaultBlockState()),
                            l.getX(), l.getY() + l.getBbHeight() * 0.5, l.getZ(),
                            5, 0.3, 0.3, 0.3, 0.008);
                    }
                    // The tick is recorded even when hurt reports no damage, so an entity that
                    // shrugged off its first contact takes only the 2 point follow-ups later.
                    rollHitTickMap.put(id, t);
                }
            }
        }
        // tick 55+: 结束. 被撞过或 3 格内的目标再被强力击飞.
        if (t >= 55) {
            // At the end of the roll, only the current target is checked; other entities that were
            // hit get nothing more.
            if (!this.level().isClientSide() && target != null && target.isAlive()) {
                UUID tid = target.getUUID();
                boolean wasHit = rollHitTickMap.containsKey(tid);
                double dist = this.distanceTo(target);
                // The final knock applies if the target was touched during the charge or stands
                // within 3 blocks now.
                if (wasHit || dist <= 3.0) {
                    double kx = target.getX() - this.getX();
                    double kz = target.getZ() - this.getZ();
                    double lenSq = kx*kx + kz*kz;
                    if (lenSq < 0.0001) { kx = -net.minecraft.util.Mth.sin(-this.getYRot() * net.minecraft.util.Mth.DEG_TO_RAD); kz = -net.minecraft.util.Mth.cos(-this.getYRot() * net.minecraft.util.Mth.DEG_TO_RAD); lenSq = kx*kx + kz*kz; }
                    double len = Math.sqrt(lenSq);
                    target.knockback(1.4, kx / len, kz / len);
                    // 保证水平速度至少 1.0, 竖直速度至少 0.35
                    Vec3 now = target.getDeltaMovement();
                    // Each axis gets at least 1.0 in the direction of the vector from the golem to
                    // the target. A zero kz has a positive sign, so a target pushed straight along
                    // x still gets 1.0 along +z.
                    target.setDeltaMovement(new Vec3(
                        Math.copySign(Math.max(Math.abs(now.x), 1.0), kx),
                        Math.max(now.y, 0.35),
                        Math.copySign(Math.max(Math.abs(now.z), 1.0), kz)));
                }
            }
            // Reached from tick 55, so a roll lasts 56 ticks and ends with a 90 tick cooldown.
            rollHitTickMap.clear();
            attackCooldown = 90;
            setState(STATE_IDLE_STAND);
            this.refreshDimensions();
        }
        // 冲撞开始与结束时刷新碰撞尺寸
        else if (t == 5 || t == 54) {
            this.refreshDimensions();
        }
    }

    // ═══════════════════════════════ Attack Combo Goal ══════════════════════

    public static class BoulderGolemAttackComboGoal extends Goal {
        /**
         * The goal holds its golem and reads that golem's cooldown, state and random source
         * directly.
         */
        private final BoulderGolem self;

        public BoulderGolemAttackComboGoal(BoulderGolem self) {
            this.self = self;
            // Claiming MOVE, LOOK and JUMP blocks the lower-priority look goals while an attack is
            // running.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // The goal can only begin from standing or running, with a live target and no
            // cooldown. Within 3.2 blocks it always starts, from 9 to 16 blocks it starts 65
            // percent of the time, and from 3 to 10 blocks 40 percent of the time.
            LivingEntity t = self.getTarget();
            if (t == null || !t.isAlive()) return false;
            if (self.attackCooldown > 0) return false;
            int state = self.getState();
            if (state != STATE_IDLE_STAND && state != STATE_RUN) return false;
            // The two chance bands overlap from 9 to 10 blocks. For example, at 9.5 blocks the
            // first roll passes 65 percent of the time, and the second passes 40 percent of the
            // remaining 35 percent, giving 79 percent in all.
            double dist = self.distanceTo(t);
            // Close range: ≤ 3.2
            if (dist <= 3.2) return true;
            // Mid range: 9-16
            if (dist >= 9.0 && dist <= 16.0 && self.random.nextFloat() < 0.65f) return true;
            // 3-10
            if (dist >= 3.0 && dist <= 10.0 && self.random.nextFloat() < 0.4f) return true;
            return false;
        }

        @Override
        public void start() {
            // The target is read again here; if it has gone, no attack is chosen and the state
            // stays as it was.
            LivingEntity t = self.getTarget();
            if (t == null) return;
            double dist = self.distanceTo(t);
            int chosen;
            // 近身: 60% 抓咬, 否则翻滚; 9-16 格投石; 其余翻滚
            if (dist <= 3.2) {
                // Example: at 2 blocks the grab is chosen 60 percent of the time and the roll
                // otherwise; at 5 blocks the roll is chosen; at 9.5 blocks the throw is chosen.
                chosen = self.random.nextFloat() < 0.6f ? STATE_ATTACK_GRAB : STATE_ATTACK_ROLL;
            } else if (dist >= 9 && dist <= 16) {
                chosen = STATE_ATTACK_THROW;
            } else {
                chosen = STATE_ATTACK_ROLL;
            }
            self.setState(chosen);
            // Turns the golem toward the target at once so the attack starts facing it, before the
            // per-tick turning takes over.
            self.lookAt(t, 30.0F, 30.0F);
        }

        @Override
        public boolean canContinueToUse() {
            // The goal runs for as long as an attack state lasts; the attack handlers end it by
            // setting the state back to standing.
            int state = self.getState();
            return state == STATE_ATTACK_GRAB || state == STATE_ATTACK_THROW || state == STATE_ATTACK_ROLL;
        }

        @Override
        public boolean requiresUpdateEveryTick() { return true; }
    }
}
