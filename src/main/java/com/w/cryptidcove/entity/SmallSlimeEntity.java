/*
 * A GeckoLib-animated mob that moves by hopping, where each hop is a direct velocity impulse
 * rather than a walk. When a player rides it, hops come from local key state on the client and, on
 * the server, from input cached by setRiderInputForServer that is only used for 10 game ticks
 * after its stamp. When no player rides it, aiStep hops toward the current target or along the
 * navigation's wanted position. On the server, a contact check on its bounding box damages and
 * knocks back at most one touching entity per cooldown. Attack animation state reaches clients
 * through two synched values that animState reads.
 */
package com.w.cryptidcove.entity;

import com.w.cryptidcove.event.CryptidRideEventHandler;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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

public class SmallSlimeEntity extends PathfinderMob implements GeoEntity {

    // ================= GeckoLib 动画 =================
    public static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");
    /**
     * Jump, attack and hurt are one-shot clips, unlike the looping idle above; animState picks
     * among all four.
     */
    public static final RawAnimation ANIM_JUMP = RawAnimation.begin().thenPlay("jump");
    public static final RawAnimation ANIM_ATTACK = RawAnimation.begin().thenPlay("attack");
    public static final RawAnimation ANIM_HURT = RawAnimation.begin().thenPlay("hurt");

    // ================= 数据 =================
    private static final EntityDataAccessor<Boolean> DATA_IS_ATTACKING =
            SynchedEntityData.defineId(SmallSlimeEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Remaining attack-animation ticks, mirrored from _attackAnimTicks on the server; clients read
     * it in animState, where this being above zero or the boolean flag selects the attack clip.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_ANIM_TICKS =
            SynchedEntityData.defineId(SmallSlimeEntity.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 服务端缓存骑者输入
    private float _svRiderFwd = 0f;
    /**
     * Last rider input passed to setRiderInputForServer; _svRiderTick is the game time it was
     * stamped with, and its initial -1 fails the > 0 checks in tickRidden and travel, so nothing
     * is applied before the first call.
     */
    private float _svRiderStra = 0f;
    private float _svRiderYaw = 0f;
    private long _svRiderTick = -1;
    private float _svRiderJumpCharge = 0f;

    // 内部计时
    private int _hopCooldown = 0;
    /**
     * _hopCooldown only counts down on the server while unridden, grounded and with AI on, so hops
     * are spaced in grounded ticks; _attackCooldown counts down on every aiStep and gates the
     * contact attack.
     */
    private int _attackCooldown = 0;
    /**
     * Server-side counter, set to 30 by each attack hop and copied into DATA_ATTACK_ANIM_TICKS as
     * it falls.
     */
    private int _attackAnimTicks = 0; // 攻击动画计时器



    /**
     * MOVEMENT_SPEED is also the base for every hop's horizontal speed, e.g. an attack hop uses
     * 0.28 × 1.8 ≈ 0.50 per tick; ATTACK_DAMAGE is what the contact attack deals.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 50.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.28D)
                .add(Attributes.FOLLOW_RANGE, 32D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 1.6D)
                .add(Attributes.ARMOR, 4.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0D);
    }

    public SmallSlimeEntity(EntityType<? extends SmallSlimeEntity> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    // ================= GeckoLib 动画控制 =================
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with zero transition ticks, so clips switch without blending.
        controllers.add(new AnimationController<>(this, "small_slime_main", 0, this::animState));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    private <E extends SmallSlimeEntity> PlayState animState(AnimationState<E> state) {
        // Checks run in priority order: a hurt flinch beats an attack, an attack beats a jump, and
        // idle is the fallback.
        if (this.hurtTime > 0) return state.setAndContinue(ANIM_HURT);

        // 使用数据同步的攻击状态
        if (this.entityData.get(DATA_IS_ATTACKING) || this.entityData.get(DATA_ATTACK_ANIM_TICKS) > 0) {
            return state.setAndContinue(ANIM_ATTACK);
        }

        // Upward speed above 0.3 counts as a jump; every hop in this class starts at 0.42 or more,
        // so each begins in this branch until gravity slows it.
        double vy = this.getDeltaMovement().y();
        if (vy > 0.3) return state.setAndContinue(ANIM_JUMP);

        // 在地上移动时也播放跳跃动画（跳跃移动）
        if (this.isMoving() && this.onGround()) {
            return state.setAndContinue(ANIM_JUMP);
        }

        return state.setAndContinue(ANIM_IDLE);
    }

    private boolean isMoving() {
        // xxa and zza are the strafe and forward inputs; velocity is not checked here, so a hop
        // launched only through setDeltaMovement does not count as moving.
        return Math.abs(this.xxa) > 0.01f || Math.abs(this.zza) > 0.01f;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // 注册攻击状态数据
        builder.define(DATA_IS_ATTACKING, false);
        builder.define(DATA_ATTACK_ANIM_TICKS, 0);
    }

    // ================= 骑乘系统 =================
    public void setRiderInputForServer(float fwd, float stra, float yaw, float jumpCharge, long tick) {
        // Values are stored as given; the caller must stamp them with the current game time,
        // because tickRidden and travel ignore input older than 10 ticks and treat a tick of zero
        // or less as absent.
        this._svRiderFwd = fwd;
        this._svRiderStra = stra;
        this._svRiderYaw = yaw;
        this._svRiderTick = tick;
        this._svRiderJumpCharge = jumpCharge;
    }

    @Nullable
    @Override
    public LivingEntity getControllingPassenger() {
        // Only a Player in the first passenger slot steers; any other passenger leaves the mob
        // uncontrolled, which also keeps aiStep in its unridden branch.
        Entity first = this.getFirstPassenger();
        if (first instanceof Player p) return p;
        return null;
    }

    /**
     * 自定义输入向量（不依赖 TravelVector 的方向）
     */
    protected Vec3 getRiddenInput(Player pPlayer, Vec3 pTravelVector) {
        // Returns the cached strafe and forward values directly, ignoring both arguments and the
        // rider's facing.
        return new Vec3(this._svRiderStra, 0.0D, this._svRiderFwd);
    }

    @Override
    protected void tickRidden(Player pPlayer, Vec3 pTravelVector) {
        // 对齐朝向（让客户端第一人称转向更自然）
        this.setYRot(pPlayer.getYRot());
        // Body and head yaw are copied too, so the model turns with the rider instead of easing
        // toward the new heading.
        this.yBodyRot = pPlayer.getYRot();
        this.yHeadRot = pPlayer.getYRot();

        boolean isClient = this.level().isClientSide();

        if (isClient) {
            // === 客户端逻辑 ===
            float jumpCharge = 0f;
            float rideXxa = 0f;
            float rideZxa = 0f;

            // 客户端直接读取输入
            try {
                // Key state is only read when this client's own player is the rider; otherwise, or
                // if anything here throws, all three inputs stay zero and no hop fires.
                net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
                if (mc.player == pPlayer) {
                    jumpCharge = mc.options.keyJump.isDown() ? 1.0f : 0.0f;
                    rideXxa = pPlayer.xxa;
                    rideZxa = pPlayer.zza;
                }
            } catch (Throwable ignored) {
            }

            // Magnitude of the movement input, e.g. forward plus strafe (1, 1) gives √2 ≈ 1.41;
            // only its being above 0.01 matters.
            double moveAmount = Math.sqrt(rideXxa * rideXxa + rideZxa * rideZxa);

            // Jump takes precedence over movement, and both need ground contact, so an impulse
            // fires once per landing rather than every tick; the 1.3 vertical launch keeps the
            // current horizontal speed.
            if (jumpCharge > 0.01f && this.onGround()) {
                this.setDeltaMovement(this.getDeltaMovement().x, 1.3, this.getDeltaMovement().z);
                this.hasImpulse = true;
                this.playSound(SoundEvents.SLIME_SQUISH, 2.0F, this.getVoicePitch());
                spawnJumpParticles();
            } else if (moveAmount > 0.01f && this.onGround()) {
                double speed = this.getAttributeValue(Attributes.MOVEMENT_SPEED);
                double rad = Math.toRadians(pPlayer.getYRot());
                double sin = Math.sin(rad);
                double cos = Math.cos(rad);
                // Heading comes from the rider's yaw, not the pressed keys, so any movement key
                // hops toward the facing direction; yaw 0 with speed 0.28 gives (0, 1.0, 0.28),
                // and yaw 90 gives (-0.28, 1.0, 0).
                this.setDeltaMovement(-sin * speed, 1.0, cos * speed);
                this.hasImpulse = true;
                this.playSound(SoundEvents.SLIME_SQUISH, 2.0F, this.getVoicePitch());
                spawnJumpParticles();
            }

        } else {
            // === 服务端逻辑 ===
            long now = this.level().getGameTime();
            // Input stamped at tick 100 drives hops through tick 110 and is ignored from 111;
            // stale input means no hop, though super.tickRidden still runs.
            if (_svRiderTick > 0 && (now - _svRiderTick) <= 10) {
                float jumpCharge = _svRiderJumpCharge;
                float fwd = _svRiderFwd;
                float stra = _svRiderStra;
                double moveAmount = Math.sqrt(fwd * fwd + stra * stra);

                // Same rules as the client branch, using cached values; it plays the sound but
                // spawns no particles.
                if (jumpCharge > 0.01f && this.onGround()) {
                    this.setDeltaMovement(this.getDeltaMovement().x, 1.3, this.getDeltaMovement().z);
                    this.hasImpulse = true;
                    this.playSound(SoundEvents.SLIME_SQUISH, 2.0F, this.getVoicePitch());
                } else if (moveAmount > 0.01f && this.onGround()) {
                    double speed = this.getAttributeValue(Attributes.MOVEMENT_SPEED);
                    // Uses the cached yaw from the input message, not the rider entity's current
                    // rotation.
                    double rad = Math.toRadians(_svRiderYaw);
                    double sin = Math.sin(rad);
                    double cos = Math.cos(rad);
                    this.setDeltaMovement(-sin * speed, 1.0, cos * speed);
                    this.hasImpulse = true;
                    this.playSound(SoundEvents.SLIME_SQUISH, 2.0F, this.getVoicePitch());
                }
            }
        }

        // Runs after the hop logic, so the parent's ridden tick sees the velocity already set.
        super.tickRidden(pPlayer, pTravelVector);
    }

    @Override
    protected float getRiddenSpeed(Player pPlayer) {
        // Ridden travel speed is the raw attribute, 0.28 by default, with no rider-based scaling.
        return (float) this.getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    @Override
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        // The seat is straight above the mob's origin, raised by the shared offset from
        // CryptidRideEventHandler, whatever the mob's height or rotation.
        return new Vec3(this.getX(), this.getY() + CryptidRideEventHandler.cryptidRideYOffset(), this.getZ());
    }

    @Override
    protected void addPassenger(Entity passenger) {
        super.addPassenger(passenger);
    }

    // ================= AI 战斗逻辑 =================
    @Override
    protected void registerGoals() {
        // Lower priority numbers win when goals share control flags: floating first, then panic,
        // then strolling and looking around.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new PanicGoal(this, 1.2D)); // 恐慌时也跳得快一点
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Targets any visible LivingEntity, not just players, with a random check interval of 10
        // and no extra filter; the target found here drives aiStep's attack hops.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, null));
    }


    // 重写 setOnGround，在落地时触发粒子，且会被自然调用
    @Override
    public void setOnGround(boolean pOnGround) {
        // On the client, each call with true scatters 4 to 6 slime particles across the bounding
        // box width, e.g. width 1.0 spreads them over ±0.5 around the centre on x and z.
        super.setOnGround(pOnGround);
        if (pOnGround && this.level().isClientSide()) {
            // 落地粒子
            int count = 4 + random.nextInt(3);
            double w = this.getBbWidth();
            for (int i = 0; i < count; i++) {
                this.level().addParticle(ParticleTypes.ITEM_SLIME,
                        this.getX() + random.nextDouble() * w - w / 2,
                        this.getY(),
                        this.getZ() + random.nextDouble() * w - w / 2,
                        0, 0.1, 0);
            }
        }
    }

    // 跳跃粒子特效 (辅助方法)
    private void spawnJumpParticles() {
        double w = this.getBbWidth();
        // Eight particles at 30% of body height, each with horizontal speed in ±0.75 and upward
        // speed 0.3 to 0.8; only the client ride branch calls this.
        for (int i = 0; i < 8; i++) {
            this.level().addParticle(ParticleTypes.ITEM_SLIME,
                    this.getX() + (random.nextDouble() - 0.5) * w,
                    this.getY() + this.getBbHeight() * 0.3,
                    this.getZ() + (random.nextDouble() - 0.5) * w,
                    (random.nextDouble() - 0.5) * 1.5,
                    0.3 + random.nextDouble() * 0.5,
                    (random.nextDouble() - 0.5) * 1.5);
        }
    }

    @Override
    public void aiStep() {
        // Matches getControllingPassenger, so only a player in the first seat puts the mob into
        // ridden mode.
        boolean isRiddenByPlayer = this.isVehicle() && this.getControllingPassenger() instanceof Player;

        // 骑乘时停止寻路和目标，避免AI干扰玩家操控
        if (isRiddenByPlayer) {
            // Each ridden tick the server clears pathing, target and move-control destination, so
            // goals run by super.aiStep have nothing to chase; the wanted position is set to the
            // current spot with speed 0. NoAi is forced off in both branches, keeping goals and
            // the hop logic below active.
            if (!this.level().isClientSide()) {
                // 确保AI未被禁用
                if (this.isNoAi()) {
                    this.setNoAi(false);
                }
                // 清除导航和目标
                this.getNavigation().stop();
                this.setTarget(null);
                try {
                    this.getMoveControl().setWantedPosition(this.getX(), this.getY(), this.getZ(), 0.0D);
                } catch (Throwable ignored) {
                }
            }
        } else {
            if (!this.level().isClientSide() && this.isNoAi()) {
                this.setNoAi(false);
            }
        }

        // Runs after the clearing above, so this tick's goals see the stopped state; the hops
        // below then overwrite whatever velocity it leaves.
        super.aiStep();

        // 1. 攻击动画计时器更新 (服务端)
        if (!this.level().isClientSide()) {
            // Counts 30 down to 0 over 30 server ticks (1.5 s at 20 ticks per second) and clears
            // the attacking flag on reaching 0, ending the attack clip on clients.
            if (this._attackAnimTicks > 0) {
                this._attackAnimTicks--;
                this.entityData.set(DATA_ATTACK_ANIM_TICKS, this._attackAnimTicks);
                if (this._attackAnimTicks <= 0) {
                    this.entityData.set(DATA_IS_ATTACKING, false);
                }
            }
        }

        // 2. 冷却更新
        if (_attackCooldown > 0) _attackCooldown--;

        // --- AI 战斗逻辑 (非骑乘时生效) ---
        if (!isRiddenByPlayer) // 如果没人骑，执行自动攻击
        {
            // Hop logic needs ground contact, so the cooldown only runs down between landings.
            if (!this.level().isClientSide() && this.onGround() && !this.isNoAi()) {
                if (_hopCooldown > 0) _hopCooldown--;

                // 寻找目标
                LivingEntity attackTarget = this.getTarget();
                boolean hasTarget = attackTarget != null && attackTarget.isAlive();

                // 如果有目标，疯狂弹跳接近
                if (_hopCooldown <= 0 && hasTarget) {
                    // 直接计算目标方向的弹跳向量（不基于原版导航）
                    double dx = attackTarget.getX() - this.getX();
                    double dz = attackTarget.getZ() - this.getZ();
                    // Horizontal distance only; the 1.5 threshold below also keeps the division
                    // that normalizes it away from zero.
                    double dist = Math.sqrt(dx * dx + dz * dz);

                    // 只有距离足够时才弹跳
                    if (dist > 1.5) {
                        // 归一化方向向量
                        double jumpX = dx / dist;
                        double jumpZ = dz / dist;

                        // 使用移动速度属性作为基准，而不是硬编码
                        double speed = this.getAttributeValue(Attributes.MOVEMENT_SPEED);

                        // 禁用原版寻路和导航运动，否则移动会被重置
                        this.getNavigation().stop();

                        try {
                            // Same as in the ridden branch: pins move control to the current spot
                            // so it does not steer against the hop.
                            this.getMoveControl().setWantedPosition(this.getX(), this.getY(), this.getZ(), 0.0D);
                        } catch (Throwable ignored) {
                        }

                        // 计算朝向目标的yaw角度，让史莱姆面向攻击目标
                        // Minecraft中：yaw=0指向Z+, yaw=-90指向X+, yaw=90指向X-, yaw=180指向Z-
                        float targetYaw = (float) (Math.atan2(-jumpX, jumpZ) * 180.0D / Math.PI);
                        // atan2(-x, z) in degrees follows the convention above: a target due east
                        // (x 1, z 0) gives atan2(-1, 0) = -90.
                        this.setYRot(targetYaw);
                        this.yBodyRot = targetYaw;
                        this.yHeadRot = targetYaw;

                        // 更激进的向目标弹跳：使用速度 x 倍数，加上向上的力
                        this.setDeltaMovement(jumpX * speed * 1.8, 0.5, jumpZ * speed * 1.8);
                        // With speed 0.28 this launches about 0.504 horizontally and 0.5 upward.
                        this.hasImpulse = true;
                        this.level().playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 2.0F, this.getVoicePitch());

                        // 快速弹跳间隔（6-9 Ticks，更急速的重复冲撞）
                        _hopCooldown = 6 + random.nextInt(4);

                        // 一跳就是一套攻击
                        _attackAnimTicks = 30; // 1.5秒
                        // While this flag is set, the contact check below hits any touching entity
                        // it allows, not only the target.
                        this.entityData.set(DATA_IS_ATTACKING, true);
                        this.entityData.set(DATA_ATTACK_ANIM_TICKS, this._attackAnimTicks);
                    }
                }
                // 没目标时，沿导航方向弹跳
                else if (_hopCooldown <= 0 && !hasTarget) {
                    // Without a target, hops only happen while a stroll or panic path is active;
                    // the move control's wanted x and z give the next waypoint.
                    if (this.getNavigation().isInProgress()) {
                        // getMoveControl 返回的是 MoveControl，使用 getWantedX/Z 获取目标位置
                        double wantedX = this.getMoveControl().getWantedX();
                        double wantedZ = this.getMoveControl().getWantedZ();

                        // 向目标位置弹跳
                        double dx = wantedX - this.getX();
                        double dz = wantedZ - this.getZ();
                        // A waypoint within 1.0 block gets no hop, and the cooldown is not reset.
                        double dist = Math.sqrt(dx * dx + dz * dz);

                        if (dist > 1.0) {
                            double jumpX = dx / dist;
                            double jumpZ = dz / dist;
                            double speed = this.getAttributeValue(Attributes.MOVEMENT_SPEED);

                            // 计算朝向移动方向的yaw角度
                            float targetYaw = (float) (Math.atan2(-jumpX, jumpZ) * 180.0D / Math.PI);
                            this.setYRot(targetYaw);
                            this.yBodyRot = targetYaw;
                            this.yHeadRot = targetYaw;

                            // 温和的弹跳（向上速度 0.42，比战斗跳低）
                            this.setDeltaMovement(jumpX * speed * 1.2, 0.42, jumpZ * speed * 1.2);
                            // Gentler hop: 0.28 × 1.2 ≈ 0.34 horizontal with 0.42 upward, then a
                            // 10 to 15 tick wait.
                            this.hasImpulse = true;

                            this.level().playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 2.0F, this.getVoicePitch());
                            _hopCooldown = 10 + random.nextInt(6);
                        }
                    }
                }
            }
        }

        // 4. 攻击判定 (Hitbox Logic)
        // 服务端全局接管，无论是有人骑还是没人骑，只要碰到敌人就攻击

        if (!this.level().isClientSide() && _attackCooldown <= 0) {
            // The box is the mob's own bounds, so only entities overlapping the mob are hit.
            AABB attackBox = this.getBoundingBox().inflate(0.0D);
            List<LivingEntity> targets = this.level().getEntitiesOfClass(LivingEntity.class, attackBox,
                    e -> {
                        // Excludes the mob itself, dead entities, the rider, and players in
                        // creative or spectator mode.
                        if (e == this) return false;
                        if (!e.isAlive()) return false;
                        // 绝对不伤害骑在我身上的人
                        if (e == this.getControllingPassenger()) return false;
                        // 绝不伤害创造模式和旁观者玩家
                        if (e instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
                        return true;
                    });

            for (LivingEntity target : targets) {
                // 条件1：目标是我的攻击目标
                // 条件2：目标正在攻击我
                // 条件3：处于攻击跳跃中（DATA_IS_ATTACKING）
                boolean isAttackTarget = (this.getTarget() == target) || (this.getLastHurtByMob() == target);
                // The flag set by an attack hop or startRideAttackJump makes any entity the filter
                // allows a valid hit, whether the mob is ridden or not.
                boolean isRidingAttack = this.entityData.get(DATA_IS_ATTACKING);

                // A hit deals ATTACK_DAMAGE, pushes the target away, starts a 20 tick cooldown and
                // ends the attack state.
                if (isAttackTarget || isRidingAttack) {
                    float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);

                    // 造成伤害
                    target.hurt(this.damageSources().mobAttack(this), damage);

                    // ====== 物理冲撞 ======
                    double kb = 4.0D; // 击退力度

                    // Knockback points from the mob to the target; a target 2 blocks east
                    // normalizes to (1, 0) and gains (4.0, 0.3, 0). Within 0.01 the raw tiny
                    // offsets are kept, giving almost no horizontal push.
                    double kdx = target.getX() - this.getX();
                    double kdz = target.getZ() - this.getZ();
                    double kdist = Math.sqrt(kdx*kdx + kdz*kdz);
                    if (kdist > 0.01) {
                        kdx /= kdist;
                        kdz /= kdist;
                    }

                    // 给目标添加击退向量
                    target.setDeltaMovement(target.getDeltaMovement().add(kdx * kb, 0.3, kdz * kb));

                    this.level().playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.SLIME_ATTACK, SoundSource.PLAYERS, 2.0F, this.getVoicePitch());

                    // 重置攻击参数
                    this._attackCooldown = 20; // 1秒硬直

                    // 手动结束当前这一次的攻击动画
                    this._attackAnimTicks = 0;
                    // Clearing the flag means the next hit needs a new attack hop, or a target
                    // matching getTarget or getLastHurtByMob.
                    this.entityData.set(DATA_IS_ATTACKING, false);
                    this.entityData.set(DATA_ATTACK_ANIM_TICKS, 0);

                    // At most one hit per cooldown, even if several entities overlap.
                    break; // 一次只攻击一个目标
                }
            }
        }
    }
    @Override
    public void travel(Vec3 pTravelVector) {
        // Uses the same first-passenger rule as getControllingPassenger.
        Player rider = null;
        if (this.isVehicle()) {
            Entity e = this.getFirstPassenger();
            if (e instanceof Player p) rider = p;
        }

        if (rider != null) {
            boolean isClient = this.level().isClientSide();
            float rideXxa = 0f, rideZxa = 0f, rideYaw = rider.getYRot();

            if (isClient) {
                // 客户端驱动
                Player local = getClientLocalPlayerReflective();
                // Only the client that owns the rider feeds its own keys and facing; other clients
                // pass zero input.
                if (local == rider) {
                    rideXxa = local.xxa;
                    rideZxa = local.zza;
                    rideYaw = local.getYRot();

                    this.setYRot(rideYaw);
                    this.setYBodyRot(rideYaw);
                    this.setYHeadRot(rideYaw);
                }
            } else {
                // 服务端驱动
                long now = this.level().getGameTime();
                // The same 10 tick window as tickRidden; stale input leaves zero movement and the
                // rider's current yaw.
                if (_svRiderTick > 0 && (now - _svRiderTick) <= 10) {
                    rideXxa = -_svRiderStra; // the packet sends D as +1, travel takes +1 as left
                    rideZxa = _svRiderFwd;
                    rideYaw = _svRiderYaw;
                }
                // Yaw is applied even when input is stale, so the mob still turns with the rider.
                this.setYRot(rideYaw);
                this.yBodyRot = rideYaw;
                this.yHeadRot = rideYaw;
            }

            // 锁定跳跃状态，防止 jumping 标志导致的意外跳跃
            this.setJumping(false);

            // 构造纯净的 Vec3 输入，只包含玩家意图
            Vec3 riderIntent = new Vec3(rideXxa, 0.0D, rideZxa);

            // 调用 super.travel 由原版物理引擎处理重力、碰撞和移动
            super.travel(riderIntent);

        } else {
            // Unridden, normal travel handles the AI hops' velocity and pathing.
            super.travel(pTravelVector);
        }
    }
    /**
     * Looks up the client singleton and its player field by name when called; on the server, or if
     * any lookup or cast throws, it returns null, and travel then uses zero input.
     */
    private @Nullable Player getClientLocalPlayerReflective() {
        if (!this.level().isClientSide()) return null;
        try {
            Class<?> mcCls = Class.forName("net.minecraft.client.Minecraft");
            Object inst = mcCls.getMethod("getInstance").invoke(null);
            Field playerField = mcCls.getField("player");
            return (Player) playerField.get(inst);
        } catch (Throwable t) { return null; }
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource pDamageSource) {
        return SoundEvents.SLIME_HURT; // 史莱姆受伤音效
    }

    // 不受摔落伤害
    @Override
    public boolean causeFallDamage(float pFallDistance, float pDamageMultiplier, DamageSource pSource) {
        // Clearing fallDistance and returning false means landings from hops never hurt.
        this.fallDistance = 0.0F; // 重置掉落距离
        return false;             // 不造成伤害
    }

    @Override
    public boolean isInvulnerableTo(DamageSource s) {
        // Also blocks any damage of the fall type that does not come through causeFallDamage.
        if (s.is(DamageTypes.FALL)) return true;
        return super.isInvulnerableTo(s);
    }

    // 死亡掉落
    @Override
    public void die(DamageSource pDamageSource) {
        super.die(pDamageSource);
        if (!this.level().isClientSide()) {
            // 法杖召唤的(IsStaffSummoned)死亡时不掉落粘液球
            boolean isStaffSummoned = this.getPersistentData().getBoolean("IsStaffSummoned");
            // Drops 1 or 2 slime balls unless the persistent IsStaffSummoned flag is true; a
            // missing key reads as false.
            if (!isStaffSummoned) {
                this.spawnAtLocation(new ItemStack(Items.SLIME_BALL, 1 + random.nextInt(2)));
            }
        }
    }

    /**
     * Returns null when no StaffOwnerUUID key is stored.
     */
    public UUID getOwnerUUID() {
        CompoundTag pd = this.getPersistentData();
        if (pd != null && pd.hasUUID("StaffOwnerUUID")) {
            return pd.getUUID("StaffOwnerUUID");
        }
        return null;
    }
    /**
     * Passing null removes the stored owner rather than writing an empty value.
     */
    public void setOwnerUUID(UUID owner) {
        CompoundTag pd = this.getPersistentData();
        if (owner != null) {
            pd.putUUID("StaffOwnerUUID", owner);
        } else {
            pd.remove("StaffOwnerUUID");
        }
    }

    // 骑乘控制的攻击跳跃
    public void startRideAttackJump(LivingEntity target, int skillMode, Vec3 aimPoint) {
        // Server-only launch toward aimPoint's x and z; skillMode 1 gives speed 1.5 and upward
        // 0.8, 2 gives 1.2 and 0.6, and any other value 1.0 and 0.5. It needs no ground contact,
        // and if the aim point is within 0.01 horizontally the raw offsets are used unscaled. It
        // sets the same 30 tick attacking state as an AI attack hop.
        if (!this.level().isClientSide()) {
            double jumpX = aimPoint.x - this.getX();
            double jumpZ = aimPoint.z - this.getZ();
            double dist = Math.sqrt(jumpX * jumpX + jumpZ * jumpZ);
            if (dist > 0.01) { jumpX /= dist; jumpZ /= dist; }

            double speed = (skillMode == 1) ? 1.5 : ((skillMode == 2) ? 1.2 : 1.0);
            double jumpY = (skillMode == 1) ? 0.8 : ((skillMode == 2) ? 0.6 : 0.5);

            this.setDeltaMovement(jumpX * speed, jumpY, jumpZ * speed);
            this.hasImpulse = true;
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.SLIME_ATTACK, net.minecraft.sounds.SoundSource.PLAYERS, 2.0F, this.getVoicePitch());

            this._attackAnimTicks = 30;
            this.entityData.set(DATA_IS_ATTACKING, true);
            this.entityData.set(DATA_ATTACK_ANIM_TICKS, this._attackAnimTicks);
        }    }

    // ================= 特殊交互配置 =================

    @Override
    public boolean rideableUnderWater() {
        // Lets a rider stay mounted while the mob is submerged.
        return true; // 允许水下骑乘
    }

    /**
     * Paired with rideableUnderWater, so the rider is not dropped when it goes under water.
     */
    public boolean dismountsUnderWater() {
        return false;
    }
}
