package com.w.cryptidcove.entity;

import com.w.cryptidcove.WCryptidcoveMod;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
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
 * The Giant Spider — a boss entity that burrows underground when idle,
 * emerges in a 16-tick burrow animation when a target is detected, and executes moves.
 *
 * States:
 *   0 BURIED    — Fully underground, invisible, detecting nearby players/mobs.
 *   1 BURYING   — 40-tick burrow back underground after the target is lost.
 *   2 EMERGING  — 16-tick emergence animation.
 *   3 IDLE      — Standing, choosing a move for the current target.
 *   4 WALK      — Walking toward target.
 *   5 STAB      — Stab AoE, 20 dmg + poison.
 *   6 GRAB_BITE — Grabs entity (stun), bites (25 dmg + poison + heal 10hp).
 *   7 WEB_SPIT  — Hops and spits a web that leaves cobwebs where it hit.
 *   8 CHARGE    — Leap and slam AOE landing.
 *
 * Attributes: HP 200, Armor 15, Toughness 10, Knockback Resistance 0.9, Speed 0.28, KB 0.
 */
public class GiantSpiderEntity extends Monster implements GeoEntity {

    // ===== STATES =====
    public static final int STATE_BURIED = 0;
    public static final int STATE_BURYING = 1;
    public static final int STATE_EMERGING = 2;
    public static final int STATE_IDLE = 3;
    public static final int STATE_WALK = 4;
    public static final int STATE_STAB = 5;
    public static final int STATE_GRAB_BITE = 6;
    public static final int STATE_WEB_SPIT = 7;
    public static final int STATE_CHARGE = 8;

    // ===== DATA SYNC =====
    public static final EntityDataAccessor<Boolean> DATA_RIDING_MOVE =
        SynchedEntityData.defineId(GiantSpiderEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Synced so the client's animation controller follows the server's state machine.
     */
    private static final EntityDataAccessor<Integer> STATE =
        SynchedEntityData.defineId(GiantSpiderEntity.class, EntityDataSerializers.INT);

    // ===== GECKOLIB =====
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    public static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");
    public static final RawAnimation ANIM_WALK = RawAnimation.begin().thenLoop("walk");
    public static final RawAnimation ANIM_BURROW = RawAnimation.begin().thenPlay("burrow");
    public static final RawAnimation ANIM_EMERGE = RawAnimation.begin().thenPlay("emerge");
    public static final RawAnimation ANIM_STAB = RawAnimation.begin().thenPlay("stab");
    public static final RawAnimation ANIM_GRAB_BITE = RawAnimation.begin().thenPlay("grab_bite");
    public static final RawAnimation ANIM_WEB_SPIT = RawAnimation.begin().thenPlay("web_spit");
    public static final RawAnimation ANIM_CHARGE = RawAnimation.begin().thenPlay("charge");

    // ===== STATE MACHINE =====
    private int stateTick = 0;
    private int walkCooldown = 0;
    private long lastDetectionCheck = 0;
    private static final int DETECTION_INTERVAL = 20; // 1 second

    // ===== ATTACK TRACKING =====
    private boolean stabDealtDamage = false;
    private boolean grabStunApplied = false;
    private boolean grabDealtDamage = false;
    private boolean grabDealtHeal = false;
    private boolean grabKnockedBack = false;
    private boolean webFired = false;
    private boolean chargeDealtDamage = false;
    private int chargeLandTick = 0; // stateTick when AOE landing happened
    private boolean justEmerged = false;
    private int noTargetTimer = 0;

    private int climbTopCooldown = 0;

    public GiantSpiderEntity(EntityType<? extends GiantSpiderEntity> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        // The custom move control is what keeps navigation from moving the spider while it is
        // buried or attacking.
        this.moveControl = new GiantSpiderMoveControl(this);
    }

    // ===== IMMUNITIES =====
    @Override
    public boolean isSensitiveToWater() { return false; }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Suffocation in blocks: immune
        if (source == damageSources().inWall()) return true;
        // Drowning: immune
        if (source == damageSources().drown()) return true;
        return super.isInvulnerableTo(source);
    }

    // Loot drops
    @Override
    protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source,recentlyHit);
        // nextInt(11) gives 0 to 10, so 5 to 15 string and cobwebs, 2 to 4 spider eyes, and always
        // one core.
        this.spawnAtLocation(new ItemStack(net.minecraft.world.item.Items.STRING, 5 + this.random.nextInt(11)));
        this.spawnAtLocation(new ItemStack(net.minecraft.world.item.Items.COBWEB, 5 + this.random.nextInt(11)));
        this.spawnAtLocation(new ItemStack(net.minecraft.world.item.Items.SPIDER_EYE, 2 + this.random.nextInt(3)));
        this.spawnAtLocation(new ItemStack(com.w.cryptidcove.WCryptidcoveMod.GIANT_SPIDER_CORE.get()));
    }

    @Override
    public void makeStuckInBlock(net.minecraft.world.level.block.state.BlockState state, Vec3 speedMultiplier) {
        // Cobwebs do NOT slow him down
        if (state.is(net.minecraft.world.level.block.Blocks.COBWEB)) return;
        super.makeStuckInBlock(state, speedMultiplier);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // No fall damage from the charge leaps and web-spit hops, or from any other fall.
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.SPIDER_AMBIENT; }
    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.SPIDER_HURT; }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.SPIDER_DEATH; }
    @Override
    public int getAmbientSoundInterval() { return 160; }

    // ===== GECKOLIB =====
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 switches animations instantly.
        controllers.add(new AnimationController<>(this, "giant_spider_main", 0, this::animState));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }

    /**
     * Reads only the synced STATE, because stateTick and the phase flags change only inside the
     * goal, which ticks on the server.
     */
    private <E extends GiantSpiderEntity> PlayState animState(AnimationState<E> state) {
        int s = this.entityData.get(STATE);
        // Riding override: while being ridden, use riding animations in IDLE and later states.
        // Checked before hurt handling.
        if (!this.getPassengers().isEmpty() && s >= STATE_IDLE) {
            boolean isMoving = this.entityData.get(DATA_RIDING_MOVE);
            if (isMoving) {
                return state.setAndContinue(ANIM_WALK);
            } else {
                return state.setAndContinue(ANIM_IDLE);
            }
        }
        // Hurt in IDLE/WALK: keep the current animation at normal speed.
        if (hurtTime > 0 && s >= STATE_IDLE && s < STATE_STAB) {
            state.getController().setAnimationSpeed(1.0);
            return PlayState.CONTINUE;
        }
        switch (s) {
            case STATE_BURIED:
                return state.setAndContinue(ANIM_IDLE);
            case STATE_BURYING:
                return state.setAndContinue(ANIM_BURROW);
            case STATE_EMERGING:
                return state.setAndContinue(ANIM_EMERGE);
            case STATE_IDLE:
                return state.setAndContinue(ANIM_IDLE);
            case STATE_WALK:
                return state.setAndContinue(ANIM_WALK);
            case STATE_STAB:
                return state.setAndContinue(ANIM_STAB);
            case STATE_GRAB_BITE:
                return state.setAndContinue(ANIM_GRAB_BITE);
            case STATE_WEB_SPIT:
                return state.setAndContinue(ANIM_WEB_SPIT);
            case STATE_CHARGE:
                return state.setAndContinue(ANIM_CHARGE);
            default:
                return state.setAndContinue(ANIM_IDLE);
        }
    }

    // ===== DATA =====
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(STATE, STATE_BURIED);
        b.define(DATA_RIDING_MOVE, false);
    }

    public int getState() { return this.entityData.get(STATE); }

    // Clients get the state through sync, not setState, so the box follows it here too.
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (STATE.equals(key)) this.refreshDimensions();
    }

    public void setState(int s) {
        // Only a real change resets the timer. Setting the current state again does nothing, so a
        // running phase is not restarted. refreshDimensions() is needed because
        // getDefaultDimensions() depends on the state. Entering BURIED zeroes lastDetectionCheck,
        // so the first buried tick runs the area scan at once when tickCount is 20 or more.
        if (this.entityData.get(STATE) != s) {
            this.entityData.set(STATE, s);
            // The goal increments stateTick before it dispatches, so -1 here makes the first tick
            // in the new state read 0. Timed checks such as "stateTick >= 16" therefore count
            // whole ticks spent in the state.
            this.stateTick = -1; // -1 so incrementing at start of tick() makes it 0
            this.refreshDimensions();
            if (s == STATE_BURIED) this.lastDetectionCheck = 0;
        }
    }

    /**
     * Returns true if the spider is in EMERGING state AND the entity has existed
     * for at least 20 ticks (1 second).
     */
    public boolean isEmergenceComplete() {
        return this.entityData.get(STATE) == STATE_EMERGING && this.tickCount >= 20;
    }

    // ===== NBT =====
    @Override
    public void addAdditionalSaveData(CompoundTag c) {
        super.addAdditionalSaveData(c);
        // Only STATE and walkCooldown persist. Phase flags, timers and the cached rider start
        // fresh after a reload.
        c.putInt("GS_State", this.entityData.get(STATE));
        c.putInt("GS_WalkCD", this.walkCooldown);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag c) {
        super.readAdditionalSaveData(c);
        int s = c.getInt("GS_State");
        // Any value outside 0 to 8, and a missing key, which reads as 0, load as BURIED.
        if (s < 0 || s > 8) s = STATE_BURIED;
        // Set directly rather than through setState(), so stateTick and lastDetectionCheck keep
        // their field defaults.
        this.entityData.set(STATE, s);
        this.walkCooldown = Math.max(0, c.getInt("GS_WalkCD"));
    }

    // ===== BOUNDING BOX =====
    // Buried or burying: shrink to a near-zero box
    @Override
    public net.minecraft.world.entity.EntityDimensions getDefaultDimensions(net.minecraft.world.entity.Pose pose) {
        int s = this.getState();
        if (s == STATE_BURIED || s == STATE_BURYING) {
            // setState() calls refreshDimensions(), which applies this box when entering or
            // leaving BURIED or BURYING.
            return net.minecraft.world.entity.EntityDimensions.scalable(0.01F, 0.01F);
        }
        return super.getDefaultDimensions(pose);
    }

    // Buried or burying: cannot be picked, collided with or pushed
    @Override
    public boolean isPickable() {
        int s = this.getState();
        // Not pickable, so the buried spider cannot be selected by a crosshair or targeted by
        // clicks.
        if (s == STATE_BURIED || s == STATE_BURYING) return false;
        return super.isPickable();
    }

    @Override
    public boolean canBeCollidedWith() {
        int s = this.getState();
        if (s == STATE_BURIED || s == STATE_BURYING) return false;
        return super.canBeCollidedWith();
    }

    @Override
    public boolean isPushable() {
        int s = this.getState();
        if (s == STATE_BURIED || s == STATE_BURYING) return false;
        return super.isPushable();
    }

    @Override
    public void push(net.minecraft.world.entity.Entity pEntity) {
        int s = this.getState();
        if (s == STATE_BURIED || s == STATE_BURYING) return;
        super.push(pEntity);
    }

    @Override
    protected void pushEntities() {
        int s = this.getState();
        if (s == STATE_BURIED || s == STATE_BURYING) return;
        super.pushEntities();
    }

    // ===== ATTRIBUTES =====
    public static AttributeSupplier.Builder createAttributes() {
        // Attack damage is 0 because every hit deals a fixed amount in the state code. Knockback
        // resistance 0.9 leaves 10% of incoming knockback.
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 200.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.28D)
            .add(Attributes.FOLLOW_RANGE, 40.0D)
            .add(Attributes.ATTACK_DAMAGE, 0.0D)
            .add(Attributes.ATTACK_KNOCKBACK, 0.0D)
            .add(Attributes.ARMOR, 15.0D)
            .add(Attributes.ARMOR_TOUGHNESS, 10.0D)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.9D);
    }

    // ===== GOALS =====
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new GiantSpiderStateMachineGoal(this));
        // Staff-summoned mobs are excluded from targeting
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(
            this, LivingEntity.class, 1, false, false, e -> {
                if (e == null) return false;
                if (!e.isAlive()) return false;
                if (e instanceof GiantSpiderEntity) return false;
                // Never target the rider
                if (this.isVehicle() && e == this.getFirstPassenger()) return false;
                if (e instanceof net.minecraft.world.entity.player.Player p) {
                    if (p.isCreative() || p.isSpectator()) return false;
                }
                net.minecraft.nbt.CompoundTag pd = e.getPersistentData();
                if (pd.hasUUID("StaffOwnerUUID") || pd.getBoolean("IsStaffSummoned")) return false;
                return true;
            }));
    }

    // ===== STATE MACHINE GOAL =====
    private static class GiantSpiderStateMachineGoal extends Goal {
        private final GiantSpiderEntity spider;

        GiantSpiderStateMachineGoal(GiantSpiderEntity entity) {
            this.spider = entity;
            // Claiming MOVE, LOOK and JUMP keeps other goals that need them from running alongside
            // the state machine.
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // Disable AI goals while being ridden, but a buried or burying spider still emerges
            if (this.spider.isVehicle()) return this.spider.getState() <= STATE_EMERGING;
            // Goal keeps the default canContinueToUse(), which re-checks canUse(). So the goal
            // stops once a ridden spider has emerged, and STATE is not advanced further while ridden.
            return this.spider.isAlive();
        }

        // Every phase counts game ticks, so the goal is ticked on every one of them.
        @Override
        public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void tick() {
            if (!this.spider.isAlive()) return;
            int s = this.spider.getState();
            this.spider.stateTick++;

            // Walk cooldown — only decrements in IDLE and WALK states
            if (this.spider.walkCooldown > 0 && s >= STATE_IDLE && s < STATE_STAB) {
                this.spider.walkCooldown--;
            }

            // Debug: log the state once per second
            if (!this.spider.level().isClientSide() && this.spider.level().getGameTime() % 20 == 0) {
                WCryptidcoveMod.LOGGER.info("STATE_MACHINE: id={} state={} hasPassengers={} noAi={}",
                    this.spider.getId(), s, !this.spider.getPassengers().isEmpty(), this.spider.isNoAi());
            }

            switch (s) {
                case STATE_BURIED: tickBuried(); break;
                case STATE_BURYING: tickBurying(); break;
                case STATE_EMERGING: tickEmerging(); break;
                case STATE_IDLE: tickIdle(); break;
                case STATE_WALK: tickWalk(); break;
                case STATE_STAB: tickStab(); break;
                case STATE_GRAB_BITE: tickGrabBite(); break;
                case STATE_WEB_SPIT: tickWebSpit(); break;
                case STATE_CHARGE: tickCharge(); break;
            }
        }

        // ========================================================
        //  STATE:  BURIED
        // ========================================================
        private void tickBuried() {
            // If ridden — emerge immediately
            if (!this.spider.getPassengers().isEmpty()) {
                this.spider.justEmerged = true;
                this.spider.setState(STATE_EMERGING);
                return;
            }
            this.spider.setNoGravity(true);
            this.spider.setDeltaMovement(Vec3.ZERO);
            this.spider.setInvisible(true);

            // Every second, find the first non-air block scanning down from 25 blocks above,
            // and spawn block particles of that block on its top.
            if (!this.spider.level().isClientSide() && this.spider.level() instanceof ServerLevel sl) {
                // Runs on stateTick 0, 20, 40 and so on.
                if (this.spider.stateTick >= 0 && this.spider.stateTick % 20 == 0) {
                    // The scan starts 25 blocks up, kept below the build height, and takes the
                    // first non-air block going down. That is the highest non-air block within 25
                    // of the spider, which is the start block itself when the spider is more than
                    // 25 blocks deep.
                    int startY = Math.min(this.spider.blockPosition().getY() + 25,
                        this.spider.level().getMaxBuildHeight() - 1);
                    BlockPos surfacePos = null;
                    for (int y = startY; y > this.spider.level().getMinBuildHeight(); y--) {
                        BlockPos checkPos = new BlockPos(
                            this.spider.blockPosition().getX(), y, this.spider.blockPosition().getZ());
                        if (!this.spider.level().getBlockState(checkPos).isAir()) {
                            surfacePos = checkPos;
                            break;
                        }
                    }
                    if (surfacePos != null) {
                        net.minecraft.world.level.block.state.BlockState blockState =
                            this.spider.level().getBlockState(surfacePos);
                        if (!blockState.isAir()) {
                            // Particles colored by the actual block, slightly above its top
                            net.minecraft.core.particles.BlockParticleOption bpo =
                                new net.minecraft.core.particles.BlockParticleOption(
                                    net.minecraft.core.particles.ParticleTypes.BLOCK, blockState);
                            double particleY = surfacePos.getY() + 1.05;
                            for (int i = 0; i < 6; i++) {
                                sl.sendParticles(bpo,
                                    this.spider.getX() + (this.spider.random.nextDouble() - 0.5) * 1.5,
                                    particleY + this.spider.random.nextDouble() * 0.3,
                                    this.spider.getZ() + (this.spider.random.nextDouble() - 0.5) * 1.5,
                                    1, 0.08, 0.06, 0.08, 0.10);
                            }
                        }
                    }
                }
            }

            // Emerge if the current target is visible and above the spider (ignoring creative/spectator)
            LivingEntity aiTarget = this.spider.getTarget();
            if (aiTarget != null && aiTarget.isAlive()) {
                if (aiTarget instanceof Player p && (p.isCreative() || p.isSpectator())) {
                    // skip creative/spectator targets entirely
                } else if (this.spider.hasLineOfSight(aiTarget) && isAboveSpider(this.spider, aiTarget)) {
                    this.spider.justEmerged = true;
                    this.spider.setState(STATE_EMERGING);
                    return;
                }
            }
            // The area scan runs at most once per 20 ticks of entity age. It is counted from
            // tickCount, not stateTick.
            if (this.spider.tickCount - this.spider.lastDetectionCheck < DETECTION_INTERVAL) return;
            this.spider.lastDetectionCheck = this.spider.tickCount;

            // Only the server scans, picks a target and changes state.
            if (this.spider.level().isClientSide()) return;
            double halfRange = 2.5;
            // A 5x5 column reaching 20 blocks up from the spider's feet.
            net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                this.spider.getX() - halfRange, this.spider.getY(), this.spider.getZ() - halfRange,
                this.spider.getX() + halfRange, this.spider.getY() + 20, this.spider.getZ() + halfRange);

            List<LivingEntity> nearby = this.spider.level().getEntitiesOfClass(
                LivingEntity.class, box, e -> {
                    if (e == this.spider || !e.isAlive()) return false;
                    if (e instanceof GiantSpiderEntity) return false;
                    // Never target Creative or Spectator players.
                    if (e instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
                    // Allies (a summon's owner on its team) are skipped, as the target goal skips them.
                    if (this.spider.isAlliedTo(e)) return false;
                    // Staff-summoned mobs excluded
                    net.minecraft.nbt.CompoundTag pd = e.getPersistentData();
                    return !(pd.hasUUID("StaffOwnerUUID") || pd.getBoolean("IsStaffSummoned"));
                });

            if (!nearby.isEmpty()) {
                // Picks at random among the candidates, not the nearest one.
                LivingEntity target = nearby.get(this.spider.random.nextInt(nearby.size()));
                this.spider.setTarget(target);
                this.spider.justEmerged = true;
                this.spider.setState(STATE_EMERGING);
            }
        }

        // Check if target is in the column directly above the spider
        private static boolean isAboveSpider(GiantSpiderEntity spider, LivingEntity target) {
            double dx = Math.abs(target.getX() - spider.getX());
            double dz = Math.abs(target.getZ() - spider.getZ());
            double halfRange = 2.5;
            return dx <= halfRange && dz <= halfRange && target.getY() >= spider.getY();
        }

        // ========================================================
        //  STATE:  BURYING
        // ========================================================
        private void tickBurying() {
            // If rider attached during burrow — emerge immediately
            if (!this.spider.getPassengers().isEmpty()) {
                this.spider.justEmerged = true;
                this.spider.setState(STATE_EMERGING);
                return;
            }
            // Gravity off and zero velocity hold it in place. Its box is already the 0.01 one in
            // this state.
            this.spider.setNoGravity(true);
            this.spider.setDeltaMovement(Vec3.ZERO);
            // Visible for the first 10 ticks, then hidden. At tick 40 the state becomes BURIED.
            if (this.spider.stateTick >= 10) this.spider.setInvisible(true);
            // Spawn block particles during burrowing
            if (!this.spider.level().isClientSide() && this.spider.level() instanceof ServerLevel sl) {
                BlockPos below = this.spider.blockPosition().below();
                net.minecraft.world.level.block.state.BlockState blockState = this.spider.level().getBlockState(below);
                if (!blockState.isAir()) {
                    net.minecraft.core.particles.BlockParticleOption bpo = new net.minecraft.core.particles.BlockParticleOption(
                        net.minecraft.core.particles.ParticleTypes.BLOCK, blockState);
                    for (int i = 0; i < 5; i++) {
                        double px = this.spider.getX() + (this.spider.random.nextDouble() - 0.5) * 3.0;
                        double py = this.spider.getY() + 0.1 + this.spider.random.nextDouble() * 0.8;
                        double pz = this.spider.getZ() + (this.spider.random.nextDouble() - 0.5) * 3.0;
                        sl.sendParticles(bpo, px, py, pz, 1, 0.2, 0.15, 0.2, 0.5);
                    }
                }
            }
            if (this.spider.stateTick >= 40) {
                this.spider.setState(STATE_BURIED);
            }
        }

        // ========================================================
        //  STATE:  EMERGING
        // ========================================================
        private void tickEmerging() {
            this.spider.setNoGravity(false);
            this.spider.setInvisible(false);
            LivingEntity target = this.spider.getTarget();
            // Face target during emergence animation
            if (target != null && target.isAlive()) {
                this.spider.getLookControl().setLookAt(target, 45.0F, 45.0F);
            }

            // Spawn block particles during emergence
            if (!this.spider.level().isClientSide() && this.spider.level() instanceof ServerLevel sl) {
                BlockPos below = this.spider.blockPosition().below();
                net.minecraft.world.level.block.state.BlockState blockState = this.spider.level().getBlockState(below);
                if (!blockState.isAir()) {
                    net.minecraft.core.particles.BlockParticleOption bpo = new net.minecraft.core.particles.BlockParticleOption(
                        net.minecraft.core.particles.ParticleTypes.BLOCK, blockState);
                    for (int i = 0; i < 8; i++) {
                        double px = this.spider.getX() + (this.spider.random.nextDouble() - 0.5) * 3.5;
                        double py = this.spider.getY() + 0.1 + this.spider.random.nextDouble() * 1.5;
                        double pz = this.spider.getZ() + (this.spider.random.nextDouble() - 0.5) * 3.5;
                        sl.sendParticles(bpo, px, py, pz, 1, 0.3, 0.2, 0.3, 0.6);
                    }
                }
            }

            if (this.spider.stateTick >= 16) {
                this.spider.setNoGravity(false);
                // Grab the target right after emerging if there is one, otherwise go idle
                if (this.spider.justEmerged && target != null && target.isAlive()) {
                    this.spider.justEmerged = false;
                    this.spider.setState(STATE_GRAB_BITE);
                } else {
                    this.spider.setState(STATE_IDLE);
                }
            }
        }

        // ========================================================
        //  STATE:  IDLE
        // ========================================================
        private void tickIdle() {
            this.spider.setInvisible(false);
            this.spider.setNoGravity(false);
            LivingEntity target = this.spider.getTarget();
            // While ridden, stay in IDLE and drop the target — do not re-bury
            if (!this.spider.getPassengers().isEmpty()) {
                this.spider.noTargetTimer = 0;
                this.spider.setTarget(null);
                return;
            }
            // A live target resets the 60-tick countdown to burying.
            if (target != null && target.isAlive()) {
                this.spider.noTargetTimer = 0;
                // Emergence auto-grab: if just burrowed out with a target close, grab immediately
                if (this.spider.justEmerged) {
                    this.spider.justEmerged = false;
                    double distSqr = this.spider.distanceToSqr(target);
                    if (distSqr <= 4.0F) { // within 2 blocks
                        this.spider.setState(STATE_GRAB_BITE);
                        return;
                    }
                }
                // Squared distances: up to 9 (3 blocks) picks a melee move, over 16 (4 blocks) a
                // ranged one.
                double distSqr = this.spider.distanceToSqr(target);
                // Close-range: ground moves
                if (distSqr <= 9.0F) { // within 3 blocks
                    // Below 20% health, under 40 of 200 HP, the odds flip to 75% grab, whose bite
                    // heals 10.
                    float hpPercent = this.spider.getHealth() / this.spider.getMaxHealth();
                    if (hpPercent < 0.2F) { // below 20% — prefer grab
                        if (this.spider.random.nextFloat() < 0.75F) {
                            this.spider.setState(STATE_GRAB_BITE);
                        } else {
                            this.spider.setState(STATE_STAB);
                        }
                    } else if (this.spider.random.nextFloat() < 0.75F) {
                        this.spider.setState(STATE_STAB);
                    } else {
                        this.spider.setState(STATE_GRAB_BITE);
                    }
                } else if (distSqr > 16.0F) {
                    // Far-range: ranged moves (50/50 between web spit and charge)
                    if (this.spider.random.nextFloat() < 0.5F) {
                        this.spider.setState(STATE_WEB_SPIT);
                    } else {
                        this.spider.setState(STATE_CHARGE);
                    }
                } else {
                    // Medium range (3–4 blocks) — walk closer; NOT attacking
                    this.spider.getLookControl().setLookAt(target, 60.0F, 30.0F);
                    this.spider.getNavigation().moveTo(target, 1.0D);
                }
                return;
            }
            // No target — increment counter, only transition after delay (prevents instant re-bury)
            this.spider.noTargetTimer++;
            if (this.spider.noTargetTimer >= 60) { // 3 seconds with no target
                this.spider.justEmerged = false;
                this.spider.setState(STATE_BURYING);
            }
        }

        // ========================================================
        //  STATE:  WALK
        // ========================================================
        private void tickWalk() {
            this.spider.setInvisible(false);
            this.spider.setNoGravity(false);
            LivingEntity target = this.spider.getTarget();
            if (target != null && target.isAlive()) {
                this.spider.noTargetTimer = 0;
                // Face and walk toward target
                this.spider.getLookControl().setLookAt(target, 60.0F, 30.0F);
                this.spider.getNavigation().moveTo(target, 1.0D);
                // After initial walk time (10 ticks), check 3D distance for attack
                if (this.spider.stateTick >= 10) {
                    double distSqr = this.spider.distanceToSqr(target);
                    // Between 3 and 4 blocks the spider keeps walking in WALK. Every attack state
                    // returns here, not to IDLE.
                    if (distSqr <= 9.0F) {
                        float hpPercent = this.spider.getHealth() / this.spider.getMaxHealth();
                        if (hpPercent < 0.2F) {
                            if (this.spider.random.nextFloat() < 0.75F) {
                                this.spider.setState(STATE_GRAB_BITE);
                            } else {
                                this.spider.setState(STATE_STAB);
                            }
                        } else if (this.spider.random.nextFloat() < 0.75F) {
                            this.spider.setState(STATE_STAB);
                        } else {
                            this.spider.setState(STATE_GRAB_BITE);
                        }
                    } else if (distSqr > 16.0F) {
                        if (this.spider.random.nextFloat() < 0.5F) {
                            this.spider.setState(STATE_WEB_SPIT);
                        } else {
                            this.spider.setState(STATE_CHARGE);
                        }
                    }
                }
                return;
            }
            // No target — increment counter, only transition after delay
            this.spider.noTargetTimer++;
            if (this.spider.noTargetTimer >= 60) {
                this.spider.justEmerged = false;
                this.spider.setState(STATE_BURYING);
            }
        }

        // ========================================================
        //  STATE:  STAB (smooth rotation, AoE around a strike point ahead)
        // ========================================================
        private void tickStab() {
            this.spider.setInvisible(false);
            this.spider.getNavigation().stop();
            this.spider.setDeltaMovement(Vec3.ZERO);
            LivingEntity target = this.spider.getTarget();
            if (target == null) {
                this.spider.setState(STATE_WALK);
                return;
            }
            this.spider.getLookControl().setLookAt(target, 180.0F, 30.0F);
            // Smooth rotation toward target (max 15°/tick)
            float yRot = this.spider.getYRot();
            float targetYRot = this.spider.getYHeadRot();
            if (Math.abs(yRot - targetYRot) > 5.0F) {
                float diff = targetYRot - yRot;
                if (diff > 180.0F) diff -= 360.0F;
                if (diff < -180.0F) diff += 360.0F;
                // Worked example: body at 170°, head at -170°. The raw diff of -340 wraps to +20,
                // so the body turns 15° to 185° this tick and finishes on the next. Within 5° of
                // the head it stops turning.
                yRot += Math.signum(diff) * Math.min(Math.abs(diff), 15.0F);
                this.spider.setYRot(yRot);
                this.spider.yBodyRot = yRot;
                this.spider.yHeadRot = yRot;
            }

            // Timeline: the body turns every tick, damage lands once at tick 12, ticks 20 to 24 do
            // nothing, and the state returns to WALK at tick 25.
            if (this.spider.stateTick < 10) return; // Wind-up
            if (this.spider.stateTick >= 10 && this.spider.stateTick < 20) {
                if (!this.spider.stabDealtDamage && this.spider.stateTick >= 12) {
                    this.spider.stabDealtDamage = true;
                    Vec3 forward = this.spider.getLookAngle().scale(3.0D);
                    // Strike center 3 blocks ahead of the body
                    Vec3 strikeCenter = this.spider.position().add(forward.x, 0.5D, forward.z);
                    net.minecraft.world.phys.AABB aoe = new net.minecraft.world.phys.AABB(
                        strikeCenter.x - 3.0D, strikeCenter.y - 2.0D, strikeCenter.z - 3.0D,
                        strikeCenter.x + 3.0D, strikeCenter.y + 2.5D, strikeCenter.z + 3.0D
                    );
                    List<LivingEntity> hits = this.spider.level().getEntitiesOfClass(
                        LivingEntity.class, aoe,
                        e -> e != this.spider && e.isAlive() && !(e instanceof GiantSpiderEntity)
                            && !(e instanceof Player p && (p.isCreative() || p.isSpectator()))
                    );
                    for (LivingEntity hit : hits) {
                        // Zeroing invulnerableTime lets the hit land even if the entity was hurt
                        // moments ago.
                        hit.invulnerableTime = 0;
                        hit.hurt(this.spider.damageSources().mobAttack(this.spider), 20.0F);
                        // Poison for 40 ticks at amplifier 1, which is Poison II.
                        hit.addEffect(new MobEffectInstance(MobEffects.POISON, 40, 1));
                        double dx = hit.getX() - this.spider.getX();
                        double dz = hit.getZ() - this.spider.getZ();
                        double len = Math.sqrt(dx * dx + dz * dz);
                        // When the hit stands on the spider's center, +Z is used instead of
                        // dividing by a near-zero length.
                        if (len < 0.01D) { dx = 0; dz = 1; len = 1; }
                        // knockback pushes against the direction it is given, so the hit is sent away.
                        hit.knockback(0.5D, -dx / len, -dz / len);
                    }
                    // AoE particles — block-colored if on block, crit fallback otherwise
                    if (!this.spider.level().isClientSide() && this.spider.level() instanceof ServerLevel sl) {
                        // The particle block is the one under the spider, not under the strike
                        // point. Air there switches to crit particles.
                        BlockPos below = this.spider.blockPosition().below();
                        net.minecraft.world.level.block.state.BlockState blockState = this.spider.level().getBlockState(below);
                        for (int p = 0; p < 30; p++) {
                            double px = strikeCenter.x + (this.spider.random.nextDouble() - 0.5) * 3.0;
                            double py = strikeCenter.y + this.spider.random.nextDouble() * 2.0;
                            double pz = strikeCenter.z + (this.spider.random.nextDouble() - 0.5) * 3.0;
                            if (!blockState.isAir()) {
                                net.minecraft.core.particles.BlockParticleOption bpo = new net.minecraft.core.particles.BlockParticleOption(
                                    net.minecraft.core.particles.ParticleTypes.BLOCK, blockState);
                                sl.sendParticles(bpo, px, py, pz, 1, 0.15, 0.15, 0.15, 0.5);
                            } else {
                                sl.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT,
                                    px, py, pz, 1, 0.1, 0.1, 0.1, 0.5);
                            }
                        }
                    }
                    this.spider.playSound(SoundEvents.SPIDER_HURT, 1.0F, 0.8F);
                }
                return;
            }
            if (this.spider.stateTick >= 25) {
                this.spider.stabDealtDamage = false;
                this.spider.setState(STATE_WALK);
            }
        }

        // ========================================================
        //  STATE:  GRAB BITE (hold target in front, 25 dmg, +10hp, knockback)
        // ========================================================
        private void tickGrabBite() {
            this.spider.setInvisible(false);
            this.spider.getNavigation().stop();
            LivingEntity target = this.spider.getTarget();
            if (target == null) {
                this.spider.grabStunApplied = false;
                this.spider.grabDealtDamage = false;
                this.spider.grabDealtHeal = false;
                this.spider.grabKnockedBack = false;
                this.spider.setState(STATE_WALK);
                return;
            }
            this.spider.getLookControl().setLookAt(target, 30.0F, 30.0F);

            // Phase A: Stun + hold target (ticks 0-10)
            if (this.spider.stateTick < 10) {
                this.spider.setDeltaMovement(Vec3.ZERO);
                if (target.isAlive()) {
                    if (!this.spider.grabStunApplied) {
                        this.spider.grabStunApplied = true;
                        // The 20-tick stun is applied once, on the first hold tick.
                        target.addEffect(new MobEffectInstance(
                            com.w.cryptidcove.WCryptidcoveMod.STUN_EFFECT, 20, 0, false, false, true));
                    }
                    // Each tick: hold the target in front of the spider, raised up
                    Vec3 look = this.spider.getLookAngle();
                    // Only x and z of the look vector are used, so pitch shortens the hold
                    // distance. At 45° the hold point is about 1.27 blocks out instead of 1.8.
                    Vec3 grabPos = this.spider.position().add(look.x * 1.8D, 1.2D, look.z * 1.8D);
                    target.teleportTo(grabPos.x, grabPos.y, grabPos.z);
                    target.setDeltaMovement(Vec3.ZERO);
                }
                return;
            }

            // Phase B: Bite damage (ticks 10-15)
            if (this.spider.stateTick >= 10 && this.spider.stateTick < 15) {
                // Keep target in grab position until the bite
                if (this.spider.stateTick < 12 && target.isAlive()) {
                    Vec3 look = this.spider.getLookAngle();
                    Vec3 grabPos = this.spider.position().add(look.x * 1.8D, 1.2D, look.z * 1.8D);
                    target.teleportTo(grabPos.x, grabPos.y, grabPos.z);
                    target.setDeltaMovement(Vec3.ZERO);
                }
                if (!this.spider.grabDealtDamage && this.spider.stateTick >= 12) {
                    this.spider.grabDealtDamage = true;
                    if (target != null && target.isAlive()) {
                        target.invulnerableTime = 0;
                        target.hurt(this.spider.damageSources().mobAttack(this.spider), 25.0F);
                        target.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 1));
                        if (!this.spider.grabDealtHeal) {
                            this.spider.grabDealtHeal = true;
                            this.spider.heal(10.0F);
                        }
                        // Bite sounds
                        this.spider.playSound(SoundEvents.SPIDER_HURT, 1.0F, 0.6F);
                        this.spider.playSound(SoundEvents.PLAYER_BURP, 0.8F, 1.0F);
                    }
                }
                return;
            }

            // Phase C: Release + knockback (ticks 15-25)
            if (this.spider.stateTick >= 15 && this.spider.stateTick < 25) {
                // The throw needs the bite to have landed at tick 12. A target that was already
                // dead then is never thrown.
                if (this.spider.grabDealtDamage && this.spider.grabDealtHeal && !this.spider.grabKnockedBack
                    && target != null && target.isAlive() && this.spider.stateTick >= 18) {
                    // away is normalized in 3D, and then only x and z are used, so height lowers
                    // the throw. A target still held 1.8 ahead and 1.2 up gets about 1.5 × 0.83 ≈
                    // 1.25 horizontal speed.
                    Vec3 away = target.position().subtract(this.spider.position()).normalize();
                    // normalize() gives a zero vector for a near-zero input, and this fallback
                    // replaces it with +Z.
                    if (away.lengthSqr() < 0.01D) away = new Vec3(0.0D, 0.0D, 1.0D);
                    target.setDeltaMovement(away.x * 1.5D, 0.8D, away.z * 1.5D);
                    // hurtMarked makes the server send the new velocity to the client, which is
                    // what moves a player target.
                    target.hurtMarked = true;
                    this.spider.grabKnockedBack = true;
                }
                return;
            }

            // Phase D: End
            if (this.spider.stateTick >= 25) {
                this.spider.grabStunApplied = false;
                this.spider.grabDealtDamage = false;
                this.spider.grabDealtHeal = false;
                this.spider.grabKnockedBack = false;
                this.spider.setState(STATE_WALK);
            }
        }

        // ========================================================
        //  STATE:  WEB SPIT (hop, spit a web that leaves cobwebs where it lands)
        // ========================================================
        private void tickWebSpit() {
            this.spider.setInvisible(false);
            this.spider.getNavigation().stop();
            LivingEntity target = this.spider.getTarget();
            if (target == null) {
                this.spider.setState(STATE_WALK);
                return;
            }
            this.spider.getLookControl().setLookAt(target, 30.0F, 30.0F);

            // Phase 0: Pre-jump pause (ticks 0-5) — slow down horizontally
            if (this.spider.stateTick < 5) {
                // Damping by 0.8 on each of ticks 0 to 4 leaves about 0.33 of the starting
                // horizontal speed.
                this.spider.setDeltaMovement(this.spider.getDeltaMovement().multiply(0.8D, 1.0D, 0.8D));
                return;
            }

            // ========== SPIT (ticks 5-15) ==========
            if (this.spider.stateTick >= 5 && this.spider.stateTick < 15) {
                // Fires once, at tick 8, and the 0.4 hop is added to the current velocity on the
                // same tick.
                if (!this.spider.webFired && this.spider.stateTick >= 8) {
                    this.spider.webFired = true;
                    // Jump up to spit
                    this.spider.setDeltaMovement(this.spider.getDeltaMovement().add(0, 0.4D, 0));
                    if (target != null && !this.spider.level().isClientSide()
                        && this.spider.level() instanceof ServerLevel sl) {
                        // Aims from the spider's eyes at the target's mid-height.
                        Vec3 toTarget = target.position().add(0, target.getBbHeight()/2.0F, 0)
                            .subtract(this.spider.getEyePosition());
                        Vec3 dir = toTarget.normalize();
                        this.spider.shootWebProjectile(sl, dir);
                    }
                }
                return;
            }

            // ========== AIR PASSIVE (ticks 15-20) ==========
            if (this.spider.stateTick >= 15 && this.spider.stateTick < 20) {
                return;
            }

            // ========== HOP AGAIN IF ON GROUND (ticks 20-25) ==========
            if (this.spider.stateTick >= 20 && this.spider.stateTick < 25) {
                // Adds 0.3 upward on every grounded tick from 20 to 24, so a landing in that
                // window bounces again.
                if (this.spider.onGround()) {
                    this.spider.setDeltaMovement(this.spider.getDeltaMovement().add(0, 0.3D, 0));
                }
                return;
            }

            // ========== RECOVERY (ticks 25-35) ==========
            if (this.spider.stateTick >= 25 && this.spider.stateTick < 35) {
                return;
            }

            // ========== END (tick 35+) ==========
            if (this.spider.stateTick >= 35) {
                this.spider.webFired = false;
                this.spider.setState(STATE_WALK);
            }
        }

        // ========================================================
        //  STATE:  CHARGE (leap toward target, AoE + poison on landing)
        // ========================================================
        private void tickCharge() {
            this.spider.setInvisible(false);
            LivingEntity target = this.spider.getTarget();
            if (target == null) {
                this.spider.chargeDealtDamage = false;
                this.spider.chargeLandTick = 0;
                this.spider.setState(STATE_WALK);
                return;
            }
            this.spider.getLookControl().setLookAt(target, 30.0F, 30.0F);

            // ---- Safety net: timeout if charge drags too long ----
            if (this.spider.stateTick > 50) {
                this.spider.chargeDealtDamage = false;
                this.spider.chargeLandTick = 0;
                this.spider.setState(STATE_WALK);
                return;
            }

            // ========== PHASE 0: Wind-up (ticks 0-9) ==========
            // Slow down horizontally; clear surrounding cobwebs on ticks 0-2.
            if (this.spider.stateTick < 10) {
                this.spider.getNavigation().stop();
                this.spider.setDeltaMovement(this.spider.getDeltaMovement().multiply(0.3D, 1.0D, 0.3D));
                // Cobwebs are cleared on ticks 0, 1 and 2 and again on the lunge tick.
                if (this.spider.stateTick <= 2) {
                    clearSurroundingCobwebs();
                }
                return;
            }

            // ========== PHASE 1: LUNGE FORWARD+UP (tick 10) ==========
            if (this.spider.stateTick == 10) {
                // Clear cobwebs before the lunge
                clearSurroundingCobwebs();
                // Lunge straight toward target, speed based on distance
                Vec3 toTarget = target.position().subtract(this.spider.position());
                double dist = toTarget.length();
                if (dist < 0.5D) dist = 0.5D;
                Vec3 dir = toTarget.normalize();
                // Base horizontal speed: proportional to distance, clamped
                double horizSpeed = dist / 5.0D;
                if (horizSpeed < 2.0D) horizSpeed = 2.0D;   // minimum
                if (horizSpeed > 7.0D) horizSpeed = 7.0D;   // cap
                // If a ceiling is blocking, use a low lunge to dash under
                if (isCeilingBlocked()) {
                    this.spider.setDeltaMovement(dir.x * horizSpeed, 0.25D, dir.z * horizSpeed);
                } else {
                    // Upward arc, higher for longer distances
                    this.spider.setDeltaMovement(dir.x * horizSpeed, 0.85D + Math.min(0.5D, dist * 0.03D), dir.z * horizSpeed);
                }
                this.spider.hurtMarked = true;
                return;
            }

            // ========== PHASE 2: AIR TRAVEL TO TARGET (ticks 11+) ==========
            if (!this.spider.chargeDealtDamage) {
                // Break blocks ahead in the movement path every tick
                breakChargePathBlocks();
                // If the spider is still on the ground from tick 11 on, it counts as landed at
                // once and falls through to the damage phase.
                if (this.spider.onGround()) {
                    // Already landed — skip to damage immediately
                } else {
                    // Airborne — accelerate toward target horizontally.
                    Vec3 toTarget = target.position().subtract(this.spider.position());
                    double distH = Math.sqrt(toTarget.x * toTarget.x + toTarget.z * toTarget.z);
                    // Only accelerate if there is meaningful horizontal distance
                    if (distH > 0.5D) {
                        Vec3 dirH = new Vec3(toTarget.x, 0.0D, toTarget.z).normalize();
                        double currentH = Math.sqrt(this.spider.getDeltaMovement().x * this.spider.getDeltaMovement().x
                            + this.spider.getDeltaMovement().z * this.spider.getDeltaMovement().z);
                        // Cap horizontal speed during airborne phase
                        if (currentH < 2.5D) {
                            this.spider.setDeltaMovement(this.spider.getDeltaMovement().add(dirH.scale(0.35D)));
                        }
                    }
                    return;
                }
            }

            // ========== PHASE 3: GROUND + DAMAGE (first tick on ground in phase 2+) ==========
            if (!this.spider.chargeDealtDamage) {
                this.spider.getNavigation().stop();
                this.spider.setDeltaMovement(Vec3.ZERO);
                // hurtMarked sends the zeroed velocity to clients right away.
                this.spider.hurtMarked = true;
                this.spider.chargeDealtDamage = true;
                this.spider.chargeLandTick = this.spider.stateTick;
                // AOE damage on the landing tick
                net.minecraft.world.phys.AABB aoe = this.spider.getBoundingBox().inflate(2.5D);
                List<LivingEntity> hits = this.spider.level().getEntitiesOfClass(
                    LivingEntity.class, aoe, e -> e != this.spider && e.isAlive()
                        && !(e instanceof GiantSpiderEntity)
                        && !(e instanceof Player p && (p.isCreative() || p.isSpectator())));
                for (LivingEntity hit : hits) {
                    hit.hurt(this.spider.damageSources().mobAttack(this.spider), 15.0F);
                    hit.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 1));
                    // Push mobs back from the impact
                    // (knockback pushes against the direction it is given, so the way back is passed).
                    Vec3 away = hit.position().subtract(this.spider.position());
                    if (away.lengthSqr() < 0.0001D) away = new Vec3(0.0D, 0.0D, 1.0D);
                    away = away.normalize();
                    hit.knockback(0.8D, -away.x, -away.z);
                }
                // Landing particles
                if (!this.spider.level().isClientSide() && this.spider.level() instanceof ServerLevel sl) {
                    BlockPos below = this.spider.blockPosition().below();
                    net.minecraft.world.level.block.state.BlockState blockState = this.spider.level().getBlockState(below);
                    for (int i = 0; i < 40; i++) {
                        double px = this.spider.getX() + (this.spider.random.nextDouble() - 0.5) * 3.5;
                        double pz = this.spider.getZ() + (this.spider.random.nextDouble() - 0.5) * 3.5;
                        if (!blockState.isAir()) {
                            net.minecraft.core.particles.BlockParticleOption bpo =
                                new net.minecraft.core.particles.BlockParticleOption(
                                    net.minecraft.core.particles.ParticleTypes.BLOCK, blockState);
                            sl.sendParticles(bpo, px, this.spider.getY() + 0.1D, pz, 1, 0.25, 0.15, 0.25, 0.9);
                        } else {
                            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT,
                                px, this.spider.getY() + this.spider.random.nextDouble() * 1.0D, pz, 1, 0.15, 0.15, 0.15, 0.7);
                        }
                    }
                }
                this.spider.playSound(SoundEvents.SPIDER_STEP, 1.5F, 0.5F);
                return;
            }

            // ========== PHASE 4: RECOVERY (10 ticks after landing) ==========
            if (this.spider.stateTick - this.spider.chargeLandTick >= 10) {
                this.spider.chargeDealtDamage = false;
                this.spider.chargeLandTick = 0;
                this.spider.setState(STATE_WALK);
            }
        }

        // ========================================================
        //  HELPER: Check if blocks are above the spider (ceiling collision risk)
        // ========================================================
        private boolean isCeilingBlocked() {
            // Checks the 3x3 columns around the spider, 1 to 3 blocks above its feet block. Only
            // blocks that render as full opaque cubes count, so glass does not force the low
            // lunge.
            BlockPos center = this.spider.blockPosition();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    for (int dy = 1; dy <= 3; dy++) {
                        BlockPos check = center.offset(dx, dy, dz);
                        net.minecraft.world.level.block.state.BlockState state = this.spider.level().getBlockState(check);
                        if (!state.isAir() && state.isSolidRender(this.spider.level(), check)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        // ========================================================
        //  HELPER: Clear cobwebs in a wide area around the spider
        //  Used during CHARGE before the lunge.
        //  Clears a 5x5x3 volume around the spider's position.
        // ========================================================
        private void clearSurroundingCobwebs() {
            // Clears a 5x5x3 volume starting at the feet block. Passing false to destroyBlock
            // drops nothing.
            BlockPos feetPos = this.spider.blockPosition();
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    for (int dy = 0; dy <= 2; dy++) {
                        BlockPos clearPos = feetPos.offset(dx, dy, dz);
                        if (this.spider.level().getBlockState(clearPos).is(Blocks.COBWEB)) {
                            this.spider.level().destroyBlock(clearPos, false);
                        }
                    }
                }
            }
        }

        // ========================================================
        //  HELPER: Break non-air, non-unbreakable blocks along charge path
        //  Checks a 3x3x3 volume stepped up to 2 blocks ahead along the look direction.
        //  Called every tick during CHARGE Phase 2 (air travel).
        // ========================================================
        private void breakChargePathBlocks() {
            if (this.spider.level().isClientSide()) return;
            // Nothing is broken while the mobGriefing game rule is off.
            if (!this.spider.level().getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_MOBGRIEFING)) return;
            BlockPos center = this.spider.blockPosition();
            Vec3 look = this.spider.getLookAngle();
            // Snap to grid direction for breaking
            int fwdX = (int) Math.round(look.x);
            int fwdZ = (int) Math.round(look.z);
            // Check up to 2 blocks ahead, 3 blocks high and wide, everything breakable
            for (int depth = 0; depth <= 2; depth++) {
                // dy starts at 0, so the blocks under the spider's feet are never broken.
                for (int dy = 0; dy <= 2; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        for (int dz = -1; dz <= 1; dz++) {
                            BlockPos checkPos = center.offset(
                                dx + fwdX * depth, dy, dz + fwdZ * depth);
                            net.minecraft.world.level.block.state.BlockState state = this.spider.level().getBlockState(checkPos);
                            // A negative destroy speed marks unbreakable blocks such as bedrock,
                            // which are left alone. Every other non-air block is destroyed with
                            // its drops.
                            if (!state.isAir() && state.getDestroySpeed(this.spider.level(), checkPos) >= 0) {
                                this.spider.level().destroyBlock(checkPos, true);
                            }
                        }
                    }
                }
            }
        }
    }

    // ===== WEB PROJECTILE (ray-trace, hits entities or lands in cobwebs) =====
    private void shootWebProjectile(ServerLevel sl, Vec3 direction) {
        Vec3 eye = this.getEyePosition();
        Vec3 dir = direction.normalize();
        double maxDist = 20.0D;
        double step = 0.5D;

        Vec3 hitPos = null;
        LivingEntity hitEntity = null;

        // Marches in 0.5-block steps out to 20 blocks, which is 41 samples. Entities are checked
        // before blocks at each sample, the first hit ends the march, and a miss lands at the full
        // 20 blocks.
        for (double d = 0; d <= maxDist; d += step) {
            Vec3 checkPos = eye.add(dir.scale(d));
            // Web particles traveling
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.ITEM_COBWEB,
                checkPos.x + (this.random.nextDouble()-0.5)*0.3,
                checkPos.y + (this.random.nextDouble()-0.5)*0.3,
                checkPos.z + (this.random.nextDouble()-0.5)*0.3,
                2, 0.05D, 0.05D, 0.05D, 0.0D);

            // Entity hits (living non-spider)
            net.minecraft.world.phys.AABB checkBox = new net.minecraft.world.phys.AABB(
                checkPos.x - 1.0D, checkPos.y - 1.0D, checkPos.z - 1.0D,
                checkPos.x + 1.0D, checkPos.y + 1.0D, checkPos.z + 1.0D);
            // The 2x2x2 box around each sample catches entities up to a block off the line. The
            // first entry in the list is taken.
            List<LivingEntity> hits = sl.getEntitiesOfClass(LivingEntity.class, checkBox,
                e -> e != this && e.isAlive() && !(e instanceof GiantSpiderEntity));
            if (!hits.isEmpty()) {
                hitEntity = hits.get(0);
                hitPos = checkPos;
                break;
            }

            // Block hit check (non-air, with collision shape)
            BlockPos bp = BlockPos.containing(checkPos);
            net.minecraft.world.level.block.state.BlockState bs = sl.getBlockState(bp);
            // Blocks with no collision shape, such as cobwebs and short grass, let the web pass
            // through.
            if (!bs.isAir() && !bs.getCollisionShape(sl, bp).isEmpty()) {
                hitPos = checkPos;
                break;
            }
        }

        if (hitPos == null) hitPos = eye.add(dir.scale(maxDist));

        // If hit an entity — damage + slowdown
        if (hitEntity != null && hitEntity.isAlive()) {
            hitEntity.invulnerableTime = 0;
            hitEntity.hurt(this.damageSources().magic(), 8.0F);
            hitEntity.addEffect(new MobEffectInstance(MobEffects.POISON, 40, 1));
            hitEntity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
        }

        // Place cobwebs randomly (40% each) in a 5x5 area at landing spot
        BlockPos center = BlockPos.containing(hitPos);
        for (int wx = -2; wx <= 2; wx++) {
            for (int wz = -2; wz <= 2; wz++) {
                // Each of the 25 cells gets a web with 40% chance, about 10 on average.
                if (this.random.nextFloat() > 0.4F) continue;
                BlockPos webPos = center.offset(wx, 0, wz);
                BlockPos ground = findGround(sl, webPos);
                if (ground != null) {
                    BlockPos placePos = ground.above();
                    // Webs only replace air.
                    if (sl.getBlockState(placePos).isAir()) {
                        sl.setBlockAndUpdate(placePos, Blocks.COBWEB.defaultBlockState());
                    }
                }
            }
        }
    }

    /**
     * Checks the start block and the 9 below it for the first non-air block. When the start block
     * is solid itself the web goes straight on top of it, and an all-air column returns null.
     */
    private static BlockPos findGround(ServerLevel level, BlockPos from) {
        BlockPos.MutableBlockPos mb = from.mutable();
        for (int i = 0; i < 10; i++) {
            if (!level.getBlockState(mb).isAir()) return mb.immutable();
            mb.move(0, -1, 0);
        }
        return null;
    }

    // ===== MOVE CONTROL =====
    private static class GiantSpiderMoveControl extends MoveControl {
        public GiantSpiderMoveControl(Mob pMob) { super(pMob); }
        @Override
        public void tick() {
            if (this.mob instanceof GiantSpiderEntity spider) {
                int s = spider.getState();
                // Skipped while buried or burying and in STAB through CHARGE, so navigation cannot
                // steer the spider there. Those states set velocity themselves.
                if (s == STATE_BURIED || s == STATE_BURYING ||
                    (s >= STATE_STAB && s <= STATE_CHARGE)) return;
            }
            super.tick();
        }
    }

    // ===== IMMUNITY =====
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Buried or burying, every damage source is ignored, not only suffocation and drowning,
        // except those that bypass invulnerability (the kill command, the void).
        if ((this.getState() == STATE_BURIED || this.getState() == STATE_BURYING)
                && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return super.hurt(source, amount);
    }

    // ===== WALL CLIMBING =====

    /**
     * Climbable while horizontally colliding and NOT on ground.
     */
    @Override
    public boolean onClimbable() {
        if (!this.isVehicle()){
        return this.horizontalCollision && !this.onGround();}
        else{
            return this.horizontalCollision && !this.onGround();
        }
    }

    /**
     * Allows wall climbing; navigation uses WallClimberNavigation.
     */
    protected boolean canClimb() {
        return true;
    }

    @Override
    protected PathNavigation createNavigation(Level pLevel) {
        return new WallClimberNavigation(this, pLevel);
    }

    // Riding
    // Cached rider reference so isVehicle() stays true even when
    // getPassengers() is empty while the rider is alive.
    private Player _cachedRider = null;

    @Override
    protected void addPassenger(net.minecraft.world.entity.Entity passenger) {
        // Only players are cached, and other passengers count only through getPassengers().
        if (passenger instanceof Player p) {
            _cachedRider = p;
        }
        super.addPassenger(passenger);
    }

    // Rider position: above the spider by the ride handler's Y offset
    @Override
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        // The rider sits over the spider's origin, and only the height comes from the ride
        // handler.
        return new Vec3(this.getX(), this.getY() + com.w.cryptidcove.event.CryptidRideEventHandler.rideYOffset(this), this.getZ());
    }

    @Override
    public void removePassenger(net.minecraft.world.entity.Entity passenger) {
        if (passenger == _cachedRider) {
            _cachedRider = null;
        }
        super.removePassenger(passenger);
    }

    @Override
    public boolean isVehicle() {
        // Also true while the cached player is alive even with no passengers, which keeps the
        // state machine goal from running. Each call that relies on the cache writes an info log
        // line.
        boolean result = !this.getPassengers().isEmpty();
        if (!result && _cachedRider != null && _cachedRider.isAlive()) {
            WCryptidcoveMod.LOGGER.info("isVehicle: using cachedRider, result=true");
            return true;
        }
        return result;
    }

    // Controlling passenger is the first living passenger, else the cached rider
    @Override
    @Nullable
    public LivingEntity getControllingPassenger() {
        Entity first = this.getFirstPassenger();
        if (first instanceof LivingEntity living) return living;
        if (_cachedRider != null && _cachedRider.isAlive()) return _cachedRider;
        return null;
    }

    // Ridden input comes from the values stored by setRiderInputForServer.
    protected Vec3 getRiddenInput(Player pPlayer, Vec3 pTravelVector) {
        // Ignores its arguments. Strafe becomes x and forward becomes z, matching vanilla input
        // vectors.
        return new Vec3(_svRiderStra, 0.0D, _svRiderFwd);
    }

    // When being ridden, rotate entity to match the player's facing direction.
    @Override
    protected void tickRidden(Player pPlayer, Vec3 pTravelVector) {
        this.setYRot(pPlayer.getYRot());
        this.yBodyRot = pPlayer.getYRot();
        this.yHeadRot = pPlayer.getYRot();
    }

    // Speed from attribute
    protected float getRiddenSpeed(Player pPlayer) {
        return (float) this.getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    // ===== ENTITY-SIDE RIDER INPUT CACHE =====
    // Server: rider input received from the client is stored here
    // and read by travel() while it is recent.
    private float _svRiderFwd = 0f;
    private float _svRiderStra = 0f;
    private float _svRiderYaw = 0f;
    private float _svRiderJumpCharge = 0f;
    private long  _svRiderTick = -1L;

    public void setRiderInputForServer(float fwd, float stra, float yaw, float jumpCharge, long tick) {
        // tick is compared against the level's game time in travel(), where input more than 10
        // ticks old is ignored.
        this._svRiderFwd = fwd;
        this._svRiderStra = stra;
        this._svRiderYaw = yaw;
        this._svRiderJumpCharge = jumpCharge;
        this._svRiderTick = tick;
    }

    // ===== AI STEP =====
    // Server-side: clear NoAi whenever not ridden by a player.
    @Override
    public void aiStep() {
        boolean beingRidden = this.isVehicle() && this.getControllingPassenger() instanceof Player;

        if (!beingRidden) {
            if (!this.level().isClientSide() && this.isNoAi()) {
                // Only the server clears NoAi, and only when no player is in control.
                this.setNoAi(false);
            }
        } else {
            // Clear stale horizontalCollision while ridden
            this.horizontalCollision = false;
        }

        // Mob.aiStep() runs normally; GiantSpiderMoveControl skips movement in
        // buried, burying and attack states. travel() handles ridden movement.
        super.aiStep();

        if (beingRidden) {
            // No jump while ridden — the player climbs vertically via forward input.
            this.setJumping(false);
        }
    }

    // ===== RIDING MOVEMENT =====
    //
    // Input source:
    //   Server: _svRiderFwd/Stra/Yaw, if updated within the last 10 ticks.
    //   Client: the local player's input read via reflection, if it is the rider.
    //   Otherwise the spider stays still.
    //
    // The rider is re-fetched every tick from getFirstPassenger().
    //
    @Override
    public void travel(Vec3 pTravelVector) {
        // Re-fetch rider fresh every tick
        Player rider = null;
        if (this.isVehicle()) {
            net.minecraft.world.entity.Entity e = this.getFirstPassenger();
            if (e instanceof Player r) rider = r;
        }

        if (rider != null) {
            // --- Read input ---
            boolean isClient = this.level().isClientSide();
            float rideXxa = 0f, rideZxa = 0f, rideYaw = rider.getYRot();

            if (isClient) {
                Player local = getClientLocalPlayerReflective();
                // Only the client whose own player is the rider reads input here. Any other client
                // moves the spider with zero input.
                if (local == rider) {
                    rideXxa = local.xxa;
                    rideZxa = local.zza;
                    rideYaw = local.getYRot();
                    this.setYRot(rideYaw); this.setYBodyRot(rideYaw); this.setYHeadRot(rideYaw);
                    // Client-side: set DATA_RIDING_MOVE from local input
                    double inputAmountClient = Math.sqrt(rideXxa * rideXxa + rideZxa * rideZxa);
                    this.entityData.set(DATA_RIDING_MOVE, inputAmountClient > 0.01);
                }
            } else {
                // Server path: use stored input if recent
                long now = this.level().getGameTime();
                // _svRiderTick starts at -1, so no stored input is used before the first update.
                // Input stamped at game time 1000 drives the spider through 1010 and is ignored
                // from 1011, which leaves zero input and the rider's own yaw.
                if (_svRiderTick > 0L && (now - _svRiderTick) <= 10L) {
                    rideXxa = -_svRiderStra; // the packet sends D as +1, travel takes +1 as left
                    rideZxa = _svRiderFwd;
                    rideYaw = _svRiderYaw;
                }
                this.setYRot(rideYaw); this.setYBodyRot(rideYaw); this.setYHeadRot(rideYaw);
                double inputAmount = Math.sqrt(rideXxa * rideXxa + rideZxa * rideZxa);
                this.entityData.set(DATA_RIDING_MOVE, inputAmount > 0.01);
            }

            // --- Suppress AI ---
            if (!isClient) {
                this.getNavigation().stop();
                this.setTarget(null);
                // Pins the move control to the current spot at speed 0, so it adds no steering
                // while ridden.
                try { this.getMoveControl().setWantedPosition(this.getX(), this.getY(), this.getZ(), 0D); }
                catch (Throwable ignored) {}
            }

            // --- Climbing vertical input based on wall proximity ---
            // At a wall and airborne: forward climbs up (+0.5), backward climbs down (-0.3),
            // no input slides down slowly (-0.05). On ground: no vertical input.
            double climbY = 0.0D;
            boolean facingWall = isFacingClimbableBlock(rideYaw);
            boolean onWall = isOnWall();
            if (facingWall || onWall) {
                // Only airborne at a wall: forward gives +0.5, backward -0.3, and no input -0.05.
                // On the ground the value stays 0.
                climbY = this.onGround() ? 0.0D : (rideZxa > 0.01F ? 0.5D : (rideZxa < -0.01F ? -0.3D : -0.05D));
            } else if (this.onGround() && this.horizontalCollision && Math.abs(rideZxa) > 0.01F) {
                climbY = 0.0D;
            }

            // climbY goes into the input vector, so it is scaled by the movement speed like
            // forward and strafe, not applied as a velocity. A vector longer than 1 is normalized
            // first: forward 1 with climb 0.5 has length about 1.12.
            Vec3 riddenInput = new Vec3(rideXxa, climbY, rideZxa);
            // Clear horizontalCollision before super.travel()
            this.horizontalCollision = false;
            super.travel(riddenInput);
            return;
        }

        // --- Fallback: no rider -> vanilla Mob.travel() / navigation ---
        super.travel(pTravelVector);
    }

    // ===== RIDDEN CLIMBING HELPERS =====

    /**
     * Check for a wall (cobweb or sturdy face) directly in front at mid-body height and one block above.
     */
    private boolean isFacingClimbableBlock(float yaw) {
        // Yaw 0 faces +Z, so dx = 0 and dz = 1. The probe sits half the box width plus 0.5 ahead,
        // and the face tested is the one turned back toward the spider.
        double dx = -Math.sin(Math.toRadians(yaw));
        double dz =  Math.cos(Math.toRadians(yaw));
        double checkDist = this.getBbWidth() / 2.0F + 0.5D;
        double centerY = this.getY() + this.getBbHeight() / 2.0F;

        // Only check at center height and +1.0
        BlockPos centerPos = new BlockPos(
            Mth.floor(this.getX() + dx * checkDist),
            Mth.floor(centerY),
            Mth.floor(this.getZ() + dz * checkDist));
        BlockState centerState = this.level().getBlockState(centerPos);
        boolean centerHasWall = centerState.is(Blocks.COBWEB) ||
            centerState.isFaceSturdy(this.level(), centerPos, Direction.getNearest(-dx, 0, -dz));

        BlockPos abovePos = new BlockPos(
            Mth.floor(this.getX() + dx * checkDist),
            Mth.floor(centerY + 1.0D),
            Mth.floor(this.getZ() + dz * checkDist));
        BlockState aboveState = this.level().getBlockState(abovePos);
        boolean aboveHasWall = aboveState.is(Blocks.COBWEB) ||
            aboveState.isFaceSturdy(this.level(), abovePos, Direction.getNearest(-dx, 0, -dz));

        // The wall must reach both mid-body height and one block above it.
        return centerHasWall && aboveHasWall;
    }

    /**
     * Check if the spider's bounding box touches any wall on any horizontal side.
     */
    private boolean isOnWall() {
        net.minecraft.world.phys.AABB bb = this.getBoundingBox();
        double minX = bb.minX, maxX = bb.maxX, minZ = bb.minZ, maxZ = bb.maxZ;
        double centerY = this.getY() + this.getBbHeight() / 2.0F;

        for (Direction dir : Direction.Plane.HORIZONTAL) {
            double checkX = dir.getStepX() > 0 ? maxX : minX;
            double checkZ = dir.getStepZ() > 0 ? maxZ : minZ;

            // Two probes at mid-height, 0.1 and 0.3 past that side of the box.
            for (double dist : new double[]{0.1D, 0.3D}) {
                BlockPos checkPos = BlockPos.containing(
                    checkX + dir.getStepX() * dist,
                    centerY,
                    checkZ + dir.getStepZ() * dist);
                BlockState state = this.level().getBlockState(checkPos);
                if (state.is(Blocks.COBWEB) ||
                    state.isFaceSturdy(this.level(), checkPos, dir.getOpposite())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get the local client player via reflection on Minecraft.getInstance().player.
     * Returns null on the server or if reflection fails.
     */
    @Nullable
    private Player getClientLocalPlayerReflective() {
        if (!this.level().isClientSide()) return null;
        // Looking the class up by name keeps this common class free of a direct reference to the
        // client-only Minecraft class, which a dedicated server does not have. Every failed call
        // logs an error.
        try {
            Class<?> mcCls = Class.forName("net.minecraft.client.Minecraft");
            Object inst = mcCls.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field playerField = mcCls.getField("player");
            return (Player) playerField.get(inst);
        } catch (Throwable t) {
            WCryptidcoveMod.LOGGER.error("[CC-CLIENT-MC-REFLECT-FAIL] GiantSpiderEntity getClientLocalPlayerReflective failed: "
                + t.getClass().getSimpleName() + ": " + t.getMessage(), t);
            return null;
        }
    }

    /**
     * Check if a motion-blocking block is directly in front, half a block above the feet.
     */
    private boolean hasBlockInFront(float yaw) {
        double dx = -Math.sin(Math.toRadians(yaw));
        double dz =  Math.cos(Math.toRadians(yaw));
        double checkDist = this.getBbWidth() / 2.0F + 0.5D;

        BlockPos frontPos = new BlockPos(
            Mth.floor(this.getX() + dx * checkDist),
            Mth.floor(this.getY() + 0.5D),
            Mth.floor(this.getZ() + dz * checkDist));
        BlockState state = this.level().getBlockState(frontPos);
        // blocksMotion() counts any block that stops movement, not only full cubes.
        return state.blocksMotion();
    }

    // ===== RIDDEN CLIMBING CHECKS =====

    /**
     * Is there a wall (cobweb or sturdy face) 0.6 blocks in front of the mob,
     * both just below its feet and 0.9 blocks above them?
     */
    private boolean isFacingClimbableBlock(Mob mob, float yaw) {
        double dx = -Math.sin(Math.toRadians(yaw));
        double dz =  Math.cos(Math.toRadians(yaw));
        double checkDist = 0.6D;
        // The face tested is the one turned toward the mob. For example, yaw 0 probes toward +Z
        // and tests the NORTH face.
        Direction facingDir = Direction.getNearest(dx, 0, dz).getOpposite();

        // y - 0.1 reads the block just below the feet level.
        BlockPos footPos = new BlockPos(
            Mth.floor(mob.getX() + dx * checkDist),
            Mth.floor(mob.getY() - 0.1D),
            Mth.floor(mob.getZ() + dz * checkDist));
        BlockState footState = mob.level().getBlockState(footPos);
        boolean footHasWall = footState.is(net.minecraft.world.level.block.Blocks.COBWEB) ||
            footState.isFaceSturdy(mob.level(), footPos, facingDir);

        BlockPos headPos = new BlockPos(
            Mth.floor(mob.getX() + dx * checkDist),
            Mth.floor(mob.getY() + 0.9D),
            Mth.floor(mob.getZ() + dz * checkDist));
        BlockState headState = mob.level().getBlockState(headPos);
        boolean headHasWall = headState.is(net.minecraft.world.level.block.Blocks.COBWEB) ||
            headState.isFaceSturdy(mob.level(), headPos, facingDir);

        return footHasWall && headHasWall;
    }

    /**
     * Is the mob touching a wall on any horizontal side, at its own block or the block below?
     */
    private boolean isOnWall(Mob mob) {
        net.minecraft.core.BlockPos pos = mob.blockPosition();
        for (net.minecraft.core.BlockPos checkPos : new net.minecraft.core.BlockPos[]{
                pos, pos.below()}) {
            for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.Plane.HORIZONTAL) {
                net.minecraft.core.BlockPos neighborPos = checkPos.relative(dir);
                BlockState state = mob.level().getBlockState(neighborPos);
                if (state.is(net.minecraft.world.level.block.Blocks.COBWEB) ||
                    state.isFaceSturdy(mob.level(), neighborPos, dir.getOpposite()))
                    return true;
            }
        }
        return false;
    }

    /** Check if any climbable/sturdy block exists directly above the spider (1-2 blocks up). */
    private boolean hasClimbableBlockAbove() {
        BlockPos pos = this.blockPosition();
        for (int y = 1; y <= 2; y++) {
            BlockPos abovePos = pos.above(y);
            BlockState state = this.level().getBlockState(abovePos);
            // DOWN is the face that looks at the spider from above.
            if (state.is(Blocks.COBWEB) ||
                state.isFaceSturdy(this.level(), abovePos, Direction.DOWN))
                return true;
        }
        return false;
    }

    /** Check if the block one step ahead, just below foot level, has a sturdy top. */
    private boolean hasSolidBlockAtTop(float yaw) {
        double dx = -Math.sin(Math.toRadians(yaw));
        double dz =  Math.cos(Math.toRadians(yaw));
        // One block ahead, just below foot level, and its UP face must be sturdy.
        BlockPos frontTopPos = new BlockPos(
            Mth.floor(this.getX() + dx * 1.0D),
            Mth.floor(this.getY() - 0.1D),
            Mth.floor(this.getZ() + dz * 1.0D));
        BlockState state = this.level().getBlockState(frontTopPos);
        return state.isFaceSturdy(this.level(), frontTopPos, Direction.UP);
    }

    /** Check if there's a wall-like block beside the block below the feet (for edge descent). */
    private boolean hasWallBlockBelowFeet() {
        BlockPos pos = this.blockPosition();
        // Test the horizontal neighbors of the block below the feet
        BlockPos below = pos.below();
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos neighborPos = below.relative(dir);
            BlockState state = this.level().getBlockState(neighborPos);
            if (state.is(Blocks.COBWEB) ||
                state.isFaceSturdy(this.level(), neighborPos, dir.getOpposite()))
                return true;
        }
        return false;
    }
}
