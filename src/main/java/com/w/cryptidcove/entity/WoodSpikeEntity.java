/*
 * Places a short-lived ground spike that plays an emerge animation and then, on the server,
 * damages living entities around it at a fixed interval until its lifetime runs out. tick advances
 * a lifetime counter that both the animation predicate and the damage window read. The owner,
 * resolved from a synced UUID, picks the damage source and decides which entities are spared.
 */
package com.w.cryptidcove.entity;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 古树之音——落点木刺。
 *
 * <p>行为：
 * <ul>
 *   <li>生成后播放升刺动画</li>
 *   <li>升刺 {@link #EMERGE_TICKS} tick 后，每 {@link #HURT_INTERVAL} tick 做一次落点 AOE 伤害</li>
 *   <li>存活 {@link #MAX_LIFETIME} tick 后消失</li>
 * </ul>
 */
public class WoodSpikeEntity extends Entity implements GeoEntity {

    public static final RawAnimation ANIM_EMERGE = RawAnimation.begin().thenPlay("emerge");
    public static final RawAnimation ANIM_HOLD = RawAnimation.begin().thenLoop("hold");

    // Owner UUID 仅用于落点 AOE 伤害时排除自己和友方的判定，
    // 木刺本体不跟随 owner 移动。
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(WoodSpikeEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int lifetime = 0;
    /**
     * With these values, damage lands at lifetimes 10, 12 and 14, and the spike is discarded at
     * 16, so it deals at most three hits.
     */
    private static final int EMERGE_TICKS = 10;
    /** 木刺本体存活时间（tick）。 */
    private static final int MAX_LIFETIME = 15;
    /** 命中间隔（每 N tick 再咬 1 次），模拟“持续刺穿” */
    private static final int HURT_INTERVAL = 2;
    /**
     * Starts at 0, so the first tick of the damage window always fires.
     */
    private int nextHurtTick = 0;

    public WoodSpikeEntity(EntityType<? extends WoodSpikeEntity> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, Optional.empty());
    }

    /**
     * Same owner lookup as the vine: a direct lookup on the server, and on the client a 40-block
     * scan cached for under 10 ticks; a failed lookup yields null.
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
        // 客户端 → 加 cache + 失效窗口复查，避免每帧做 AABB 扫描。
        if (this.level().isClientSide()) {
            if (_cachedOwnerUuid != null && _cachedOwnerUuid.equals(u)
                    && _cachedOwner != null && _cachedOwner.isAlive()
                    && this.tickCount - _cachedOwnerTick < 10) {
                return _cachedOwner;
            }
            TreeEntEntity found = null;
            for (TreeEntEntity t : this.level().getEntitiesOfClass(TreeEntEntity.class,
                    this.getBoundingBox().inflate(40.0))) {
                if (t.getUUID().equals(u)) { found = t; break; }
            }
            _cachedOwnerUuid = u;
            _cachedOwner = found;
            _cachedOwnerTick = this.tickCount;
            return found;
        }
        return null;
    }
    private transient java.util.UUID _cachedOwnerUuid = null;
    private transient TreeEntEntity _cachedOwner = null;
    private transient int _cachedOwnerTick = -1;
    public void setOwner(TreeEntEntity owner) {
        this.entityData.set(OWNER, owner == null ? Optional.empty() : Optional.of(owner.getUUID()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "spike_main", 0, this::animState));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    private <E extends WoodSpikeEntity> PlayState animState(AnimationState<E> state) {
        // lifetime advances on each side separately, so the client switches to hold after its own
        // tenth tick.
        if (lifetime < EMERGE_TICKS) return state.setAndContinue(ANIM_EMERGE);
        return state.setAndContinue(ANIM_HOLD);
    }

    @Override
    public void tick() {
        super.tick();
        this.lifetime++;
        // The discard check runs before the client returns, so each side removes its copy based on
        // lifetime alone.
        if (this.lifetime > MAX_LIFETIME) {
            this.discard();
            return;
        }
        if (this.level().isClientSide()) return;

        // 落点伤害窗：升刺结束后开始，按 HURT_INTERVAL 重复
        if (this.lifetime >= EMERGE_TICKS && this.lifetime >= this.nextHurtTick) {
            // The next slot is scheduled from the current lifetime, which keeps hits HURT_INTERVAL
            // ticks apart.
            this.nextHurtTick = this.lifetime + HURT_INTERVAL;
            applyDamage();
        }
    }

    private void applyDamage() {
        TreeEntEntity owner = getOwner();
        DamageSource ds;
        // Without a resolvable owner the spike still deals damage, using a magic source and
        // sparing no one.
        if (owner != null) {
            ds = this.damageSources().mobAttack(owner);
        } else {
            ds = this.damageSources().magic();
        }
        // The hitbox is the spike's box widened by 0.4 on x and z and by 0.2 on y on each side,
        // then raised 0.5.
        AABB hitBox = getBoundingBox().inflate(0.4, 0.2, 0.4).move(0, 0.5, 0);
        for (LivingEntity le : level().getEntitiesOfClass(LivingEntity.class, hitBox)) {
            if (owner != null && (le == owner || le.isAlliedTo(owner))) continue;
            // Clearing invulnerability frames lets each 2-tick hit land instead of being absorbed
            // by the previous hit's cooldown. Slowness (40 ticks, amplifier 0) is added only when
            // hurt reports that damage was taken.
            le.invulnerableTime = 0;
            if (le.hurt(ds, 2.0F)) {
                le.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0, true, true));
            }
        }
    }
}
