// Stand-in for the host class net.minecraft.world.entity.LivingEntity: health, attributes, effects, equipment, plain walking, hurt and death with the NeoForge events.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.tags.DamageTypeTags;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    public float xxa, yya, zza;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public int hurtTime, hurtDuration, deathTime;
    public boolean swinging;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public int swingTime;
    protected boolean jumping;
    protected boolean dead;
    private int noJumpDelay;
    private float speed;
    @Nullable protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    protected float lastHurt;
    @Nullable private DamageSource lastDamageSource;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        this.yRotO = getYRot();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.STEP_HEIGHT).add(Attributes.GRAVITY).add(Attributes.SCALE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    // ---- attributes and health ----
    public AttributeMap getAttributes() { return attributes; }
    @Nullable public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Mth.clamp(health, 0.0F, getMaxHealth()); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    /**
     * NeoForge first posts LivingHealEvent and may change or cancel the amount; this stub heals
     * directly.
     */
    public void heal(float amount) { if (getHealth() > 0.0F) setHealth(getHealth() + amount); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
    public int getArmorValue() { return Mth.floor(attributes.hasAttribute(Attributes.ARMOR) ? getAttributeValue(Attributes.ARMOR) : 0.0); }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public float getScale() { return attributes.hasAttribute(Attributes.SCALE) ? (float) getAttributeValue(Attributes.SCALE) : 1.0F; }

    @Override
    protected double getDefaultGravity() { return attributes.hasAttribute(Attributes.GRAVITY) ? getAttributeValue(Attributes.GRAVITY) : 0.08; }

    public EntityDimensions getDefaultDimensions(Pose pose) { return getType().getDimensions(); }

    @Override
    public EntityDimensions getDimensions(Pose pose) { return getDefaultDimensions(pose).scale(getScale()); }

    // ---- rotation ----
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float rot) { yHeadRot = rot; }
    @Override public void setYBodyRot(float rot) { yBodyRot = rot; }

    // ---- effects ----
    public Collection<MobEffectInstance> getActiveEffects() { return List.copyOf(activeEffects.values()); }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }
    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }
    /**
     * Always true in this stub; the real method can refuse some effects for some entities, and
     * NeoForge posts MobEffectEvent.Applicable there.
     */
    public boolean canBeAffected(MobEffectInstance instance) { return true; }
    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }

    /**
     * No MobEffectEvent.Added is posted here, unlike NeoForge, which posts it when an effect is
     * added or updated.
     */
    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (!canBeAffected(instance)) return false;
        MobEffectInstance old = activeEffects.get(instance.getEffect().value());
        if (old == null) {
            activeEffects.put(instance.getEffect().value(), instance);
            instance.getEffect().value().addAttributeModifiers(attributes, instance.getAmplifier());
            instance.onEffectStarted(this);
            instance.getEffect().value().onEffectAdded(this, instance.getAmplifier());
            return true;
        }
        if (old.update(instance)) {
            old.getEffect().value().removeAttributeModifiers(attributes);
            old.getEffect().value().addAttributeModifiers(attributes, old.getAmplifier());
            return true;
        }
        return false;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance inst = activeEffects.get(effect.value());
        if (inst == null || NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, inst)).isCanceled()) return false;
        activeEffects.remove(effect.value());
        effect.value().removeAttributeModifiers(attributes);
        return true;
    }

    protected void tickEffects() {
        for (MobEffectInstance inst : getActiveEffects()) {
            if (activeEffects.get(inst.getEffect().value()) != inst) continue;
            if (!inst.tick(this, () -> {})) {
                NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, inst));
                activeEffects.remove(inst.getEffect().value());
                inst.getEffect().value().removeAttributeModifiers(attributes);
            }
        }
    }

    // ---- equipment and hands ----
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
        swingingArm = hand;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    /**
     * NeoForge posts LivingEntityUseItemEvent.Start and may cancel or change the duration; this
     * stub starts the use without it.
     */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
    }

    public void stopUsingItem() { useItem = ItemStack.EMPTY; useItemRemaining = 0; }

    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (--useItemRemaining <= 0 && !level().isClientSide) {
            ItemStack using = useItem;
            InteractionHand hand = getItemInHand(InteractionHand.MAIN_HAND) == using ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            ItemStack result = using.finishUsingItem(level(), this);
            stopUsingItem();
            if (result != using) setItemInHand(hand, result);
        }
    }

    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        for (FoodProperties.PossibleEffect e : food.effects()) {
            if (random.nextFloat() < e.probability()) addEffect(e.effect());
        }
        stack.consume(1, this);
        return stack;
    }

    public ItemStack eat(Level level, ItemStack stack) {
        FoodProperties food = stack.getFoodProperties(this);
        return food != null ? eat(level, stack, food) : stack;
    }

    // ---- hurt and death ----
    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    @Nullable
    public LivingEntity getKillCredit() {
        if (lastHurtByPlayer != null) return lastHurtByPlayer;
        return lastHurtByMob;
    }

    @Nullable public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }

    public void setLastHurtMob(Entity entity) {
        lastHurtMob = entity instanceof LivingEntity l ? l : null;
        lastHurtMobTimestamp = tickCount;
    }

    @Nullable public DamageSource getLastDamageSource() { return lastDamageSource; }
    @Nullable protected SoundEvent getHurtSound(DamageSource source) { return null; }
    @Nullable protected SoundEvent getDeathSound() { return null; }
    protected float getSoundVolume() { return 1.0F; }
    public float getVoicePitch() { return (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        LivingIncomingDamageEvent event = new LivingIncomingDamageEvent(this, source, amount);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
        amount = event.getAmount();
        if (amount <= 0.0F) return false;
        boolean full = true;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            full = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity l && l != this) {
            setLastHurtByMob(l);
            l.setLastHurtMob(this);
        }
        if (attacker instanceof Player p) {
            lastHurtByPlayer = p;
            lastHurtByPlayerTime = 100;
        }
        lastDamageSource = source;
        if (full) {
            hurtMarked = true;
            Entity direct = source.getDirectEntity();
            if (direct != null && !source.is(DamageTypeTags.IS_EXPLOSION)) {
                double dx = direct.getX() - getX(), dz = direct.getZ() - getZ();
                if (dx * dx + dz * dz > 1.0E-8) knockback(0.4, dx, dz);
            }
        }
        if (isDeadOrDying()) {
            SoundEvent s = getDeathSound();
            if (s != null) playSound(s, getSoundVolume(), getVoicePitch());
            die(source);
        } else if (full) {
            SoundEvent s = getHurtSound(source);
            if (s != null) playSound(s, getSoundVolume(), getVoicePitch());
        }
        return true;
    }

    // Armour, toughness and the resistance effect reduce the damage, then health drops.
    protected void actuallyHurt(DamageSource source, float amount) {
        // Unlike the real method, absorption hearts, protection enchantments and NeoForge's
        // LivingDamageEvent play no part here; only armour, toughness and resistance change the
        // amount.
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            float armor = getArmorValue();
            float tough = attributesValueOr(Attributes.ARMOR_TOUGHNESS, 0.0);
            float reduced = Mth.clamp(armor - amount / (2.0F + tough / 4.0F), armor * 0.2F, 20.0F);
            amount *= 1.0F - reduced / 25.0F;
        }
        MobEffectInstance res = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (res != null) amount = Math.max(amount * (1.0F - (res.getAmplifier() + 1) * 0.2F), 0.0F);
        if (amount > 0.0F) setHealth(getHealth() - amount);
    }

    private float attributesValueOr(Holder<Attribute> attribute, double fallback) {
        return (float) (attributes.hasAttribute(attribute) ? getAttributeValue(attribute) : fallback);
    }

    /**
     * NeoForge posts LivingKnockBackEvent, which can cancel or change the strength and direction;
     * this stub applies the knockback without it.
     */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - attributesValueOr(Attributes.KNOCKBACK_RESISTANCE, 0.0);
        if (strength <= 0.0) return;
        hasImpulse = true;
        Vec3 m = getDeltaMovement();
        Vec3 v = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(m.x / 2.0 - v.x, onGround() ? Math.min(0.4, m.y / 2.0 + strength) : m.y, m.z / 2.0 - v.z);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // The safe distance is fixed at 3 blocks here; the real method reads the safe fall
        // distance and fall damage multiplier attributes and the jump boost effect, and NeoForge
        // posts LivingFallEvent first.
        int damage = Mth.ceil((fallDistance - 3.0F) * multiplier);
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        if (level() instanceof ServerLevel sl) dropAllDeathLoot(sl, source);
        setPose(Pose.DYING);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        captureDrops = new ArrayList<>();
        dropFromLootTable(source, recentlyHit);
        dropCustomDeathLoot(level, source, recentlyHit);
        dropEquipment();
        Collection<ItemEntity> drops = captureDrops;
        captureDrops = null;
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit)).isCanceled()) {
            for (ItemEntity item : drops) level.addFreshEntity(item);
        }
        int xp = getExperienceReward(level, source.getEntity());
        LivingExperienceDropEvent xpEvent = new LivingExperienceDropEvent(this, lastHurtByPlayer, xp);
        if (!NeoForge.EVENT_BUS.post(xpEvent).isCanceled()) droppedExperience = xpEvent.getDroppedExperience();
    }

    // Experience granted by the last death (no orb entities in the stand-in).
    public int droppedExperience;

    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {}
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {}
    protected void dropEquipment() {}
    protected int getExperienceReward(ServerLevel level, @Nullable Entity killer) { return 0; }

    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    // ---- ticking and movement ----
    @Override
    public void baseTick() {
        super.baseTick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (isDeadOrDying() && !isRemoved()) tickDeath();
        if (hurtTime > 0) hurtTime--;
        if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) lastHurtByPlayer = null;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) setLastHurtByMob(null);
        if (lastHurtMob != null && !lastHurtMob.isAlive()) lastHurtMob = null;
        tickEffects();
    }

    @Override
    public void tick() {
        super.tick();
        updatingUsingItem();
        if (swinging && ++swingTime >= 6) { swinging = false; swingTime = 0; }
        aiStep();
        if (!(getControllingPassenger() instanceof Player)) yHeadRot = Mth.wrapDegrees(yHeadRot);
    }

    protected boolean isImmobile() { return isDeadOrDying(); }

    public void aiStep() {
        if (noJumpDelay > 0) noJumpDelay--;
        if (isImmobile()) {
            jumping = false;
            xxa = 0.0F;
            zza = 0.0F;
        } else if (isEffectiveAi()) {
            serverAiStep();
        }
        if (jumping && onGround() && noJumpDelay == 0) {
            jumpFromGround();
            noJumpDelay = 10;
        }
        Vec3 input = new Vec3(xxa, yya, zza);
        if (isAlive()) {
            if (getControllingPassenger() instanceof Player rider) travelRidden(rider, input);
            else travel(input);
        }
        pushEntities();
    }

    protected boolean isEffectiveAi() { return !level().isClientSide; }
    protected void serverAiStep() {}

    private void travelRidden(Player rider, Vec3 input) {
        Vec3 ridden = getRiddenInput(rider, input);
        tickRidden(rider, ridden);
        setSpeed(getRiddenSpeed(rider));
        travel(ridden);
    }

    protected Vec3 getRiddenInput(Player player, Vec3 input) { return input; }
    protected void tickRidden(Player player, Vec3 input) {}
    protected float getRiddenSpeed(Player player) { return getSpeed(); }

    // Plain walking: input accelerates along the facing, then move, gravity 0.08 (attribute) and drag 0.98 / ground friction.
    public void travel(Vec3 input) {
        // Water, lava and elytra flight are not handled, and ground friction is a fixed 0.6
        // instead of the friction of the block below, which the real method also uses to scale
        // ground speed.
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        moveRelative(onGround() ? getSpeed() : 0.02F, input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 m = getDeltaMovement();
        double y = m.y;
        if (onClimbable() && horizontalCollision) y = 0.2;
        y -= getGravity();
        setDeltaMovement(m.x * friction, y * 0.98, m.z * friction);
    }

    public void moveRelative(float amount, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.normalize() : input).scale(amount);
        float s = Mth.sin(getYRot() * ((float) Math.PI / 180F)), c = Mth.cos(getYRot() * ((float) Math.PI / 180F));
        addDeltaMovement(new Vec3(v.x * c - v.z * s, v.y, v.z * c + v.x * s));
    }

    public void setJumping(boolean jumping) { this.jumping = jumping; }
    /**
     * Fixed in this stub; the real method reads the jump strength attribute and the jump factor of
     * the block below.
     */
    protected float getJumpPower() { return 0.42F; }

    /**
     * The real method also pushes a sprinting entity forward and NeoForge posts LivingJumpEvent;
     * neither happens here.
     */
    public void jumpFromGround() {
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.x, Math.max(getJumpPower(), m.y), m.z);
        hasImpulse = true;
    }

    /**
     * Always false here, so ladders and vines are never climbed; the real method checks the block
     * the entity is in.
     */
    public boolean onClimbable() { return false; }
    public boolean isSensitiveToWater() { return false; }
    public boolean rideableUnderWater() { return true; }
    public boolean dismountsUnderWater() { return false; }

    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public boolean isPushable() { return isAlive() && !isSpectator() && !onClimbable(); }

    protected void pushEntities() {
        for (Entity e : level().getEntities(this, getBoundingBox(), e -> e.isPushable())) doPush(e);
    }

    protected void doPush(Entity entity) { entity.push(this); }

    public boolean canAttack(LivingEntity target) {
        return !(target instanceof Player p && (p.isCreative() || p.isSpectator())) && target.isAlive();
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = new Vec3(getX(), getEyeY(), getZ()), to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.put("attributes", attributes.save());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        CompoundTag effects = new CompoundTag();
        for (MobEffectInstance e : activeEffects.values()) {
            net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.getKey(e.getEffect().value());
            if (id == null) continue;
            CompoundTag t = new CompoundTag();
            t.putInt("duration", e.getDuration());
            t.putInt("amplifier", e.getAmplifier());
            t.putBoolean("ambient", e.isAmbient());
            t.putBoolean("visible", e.isVisible());
            t.putBoolean("show_icon", e.showIcon());
            effects.put(id.toString(), t);
        }
        if (!effects.isEmpty()) tag.put("active_effects", effects);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("attributes")) attributes.load(tag.getCompound("attributes"));
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
        CompoundTag effects = tag.getCompound("active_effects");
        for (String key : effects.getAllKeys()) {
            net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.tryParse(key);
            MobEffect effect = id == null ? null : net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.get(id);
            if (effect == null) continue;
            CompoundTag t = effects.getCompound(key);
            addEffect(new MobEffectInstance(net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect), t.getInt("duration"),
                    t.getInt("amplifier"), t.getBoolean("ambient"), t.getBoolean("visible"), t.getBoolean("show_icon")));
        }
    }
}
