// Stand-in for the host class net.minecraft.world.entity.Entity: position, rotation, motion, box, riding, synced and saved data of any entity.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMountEvent;

public abstract class Entity extends AttachmentHolder implements SyncedDataHolder {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    public double xo, yo, zo, xOld, yOld, zOld;
    public float yRotO, xRotO;
    private Vec3 position = Vec3.ZERO;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private boolean onGround;
    public boolean horizontalCollision, verticalCollision, hasImpulse, hurtMarked, noPhysics;
    public float fallDistance;
    public int invulnerableTime;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable private Entity vehicle;
    @Nullable private RemovalReason removalReason;
    @Nullable private CompoundTag persistentData;
    private boolean noGravity, silent, glowingTag, shiftKeyDown;
    private int remainingFireTicks;
    private int airSupply = 300;
    private final Set<String> tags = new HashSet<>();
    private Pose pose = Pose.STANDING;
    private Vec3 stuckSpeedMultiplier = Vec3.ZERO;
    // Drops collected while dying (LivingDropsEvent), instead of joining the level at once.
    @Nullable public Collection<ItemEntity> captureDrops;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {}

    // A wildcard, as the host gives it: it does not pass where an EntityType<Foo> is expected.
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer getServer() { return level.getServer(); }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public String getStringUUID() { return uuid.toString(); }

    // ---- position, rotation, motion ----
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getY(double scale) { return position.y + getBbHeight() * scale; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(position); }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = makeBoundingBox();
    }

    protected AABB makeBoundingBox() { return dimensions.makeBoundingBox(position); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = xOld = x; yo = yOld = y; zo = zOld = z;
        setYRot(yRot); setXRot(xRot);
        yRotO = yRot; xRotO = xRot;
    }

    public void moveTo(double x, double y, double z) { moveTo(x, y, z, getYRot(), getXRot()); }
    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }

    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x; yo = y; zo = z;
        setYRot(yRot % 360.0F); setXRot(Mth.clamp(xRot, -90.0F, 90.0F) % 360.0F);
        yRotO = getYRot(); xRotO = getXRot();
    }

    public void absMoveTo(double x, double y, double z) { setPos(x, y, z); xo = x; yo = y; zo = z; }

    /**
     * Moves only this entity, on either side; the host's Entity does this only on a server level
     * and then also moves the passengers along.
     */
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = xRot; }
    public float getYHeadRot() { return 0.0F; }
    public void setYHeadRot(float rot) {}
    public void setYBodyRot(float rot) {}

    public Direction getDirection() { return Direction.fromYRot(getYRot()); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void addDeltaMovement(Vec3 add) { deltaMovement = deltaMovement.add(add); }

    public void push(double x, double y, double z) {
        deltaMovement = deltaMovement.add(x, y, z);
        hasImpulse = true;
    }

    public void push(Entity other) {
        if (isPassengerOfSameVehicle(other) || other.noPhysics || noPhysics) return;
        double dx = other.getX() - getX(), dz = other.getZ() - getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01) return;
        double d = Math.sqrt(max);
        dx /= d; dz /= d;
        double f = Math.min(1.0, 1.0 / d) * 0.05;
        dx *= f; dz *= f;
        if (!isVehicle() && isPushable()) push(-dx, 0.0, -dz);
        if (!other.isVehicle() && other.isPushable()) other.push(dx, 0.0, dz);
    }

    // ---- size ----
    public AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    public Pose getPose() { return pose; }
    public void setPose(Pose pose) { this.pose = pose; }

    public void refreshDimensions() {
        dimensions = getDimensions(getPose());
        bb = makeBoundingBox();
    }

    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }

    public Vec3 getEyePosition(float partialTick) {
        double x = Mth.lerp(partialTick, xo, getX()), y = Mth.lerp(partialTick, yo, getY()) + getEyeHeight(), z = Mth.lerp(partialTick, zo, getZ());
        return new Vec3(x, y, z);
    }

    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }
    /**
     * partialTick is ignored here, whereas the host blends the previous and current rotation
     * before building the vector.
     */
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getXRot(), getYRot()); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * ((float) Math.PI / 180F), yaw = -yRot * ((float) Math.PI / 180F);
        float cy = Mth.cos(yaw), sy = Mth.sin(yaw), cp = Mth.cos(pitch), sp = Mth.sin(pitch);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- ticking and movement ----
    public void tick() { baseTick(); }

    public void baseTick() {
        // The server clears these once per tick after sending motion; here at the start of the next tick.
        hasImpulse = false;
        hurtMarked = false;
        xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ();
        yRotO = getYRot(); xRotO = getXRot();
        if (vehicle != null && vehicle.isRemoved()) stopRiding();
        if (invulnerableTime > 0) invulnerableTime--;
        // Unlike the host, the once-a-second burn also lands while the entity stands in lava.
        if (remainingFireTicks > 0) {
            if (fireImmune()) remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            else {
                if (remainingFireTicks % 20 == 0) hurt(damageSources().onFire(), 1.0F);
                remainingFireTicks--;
            }
            if (isInWater()) remainingFireTicks = 0;
        }
        tickCount++;
    }

    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) vehicle.positionRider(this);
    }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    protected double getDefaultGravity() { return 0.0; }
    public final double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }

    protected void applyGravity() {
        double g = getGravity();
        if (g != 0.0) setDeltaMovement(getDeltaMovement().add(0.0, -g, 0.0));
    }

    public void makeStuckInBlock(BlockState state, Vec3 speedMultiplier) {
        fallDistance = 0.0F;
        stuckSpeedMultiplier = speedMultiplier;
    }

    // Plain axis-by-axis move that stops at blocks that block motion (full cubes).
    public void move(MoverType moverType, Vec3 motion) {
        // Unlike the host, moverType is ignored, there is no stepping up onto blocks, X always
        // resolves before Z (the host resolves the larger horizontal component first), and no
        // block under the entity gets a say in the landing.
        if (noPhysics) { setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z); return; }
        if (stuckSpeedMultiplier.lengthSqr() > 1.0E-7) {
            motion = motion.multiply(stuckSpeedMultiplier);
            stuckSpeedMultiplier = Vec3.ZERO;
            setDeltaMovement(Vec3.ZERO);
        }
        AABB box = getBoundingBox();
        double dy = collideAxis(box, 1, motion.y);
        box = box.move(0, dy, 0);
        double dx = collideAxis(box, 0, motion.x);
        box = box.move(dx, 0, 0);
        double dz = collideAxis(box, 2, motion.z);
        box = box.move(0, 0, dz);
        horizontalCollision = dx != motion.x || dz != motion.z;
        verticalCollision = dy != motion.y;
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        boolean landed = verticalCollision && motion.y < 0.0;
        setOnGround(landed);
        if (landed) {
            if (fallDistance > 0.0F) checkFallDamage();
            fallDistance = 0.0F;
        } else if (dy < 0.0) fallDistance -= (float) dy;
        Vec3 m = getDeltaMovement();
        setDeltaMovement(dx != motion.x ? 0.0 : m.x, verticalCollision ? 0.0 : m.y, dz != motion.z ? 0.0 : m.z);
    }

    private void checkFallDamage() {
        // Only falls over 3 blocks reach causeFallDamage here, always with multiplier 1; in the
        // host every landing with some fall distance goes through the landed block's fallOn, which
        // may pass another multiplier, and the safe distance is left to the damage calculation.
        if (fallDistance > 3.0F) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
    }

    // The farthest distance (up to d) the box can move along the axis before touching a block that blocks motion.
    private double collideAxis(AABB box, int axis, double d) {
        if (d == 0.0) return 0.0;
        AABB swept = box.expandTowards(axis == 0 ? d : 0, axis == 1 ? d : 0, axis == 2 ? d : 0);
        double lo = axisMin(box, axis), hi = axisMax(box, axis);
        for (int x = Mth.floor(swept.minX + 1.0E-7); x <= Mth.floor(swept.maxX - 1.0E-7); x++)
            for (int y = Mth.floor(swept.minY + 1.0E-7); y <= Mth.floor(swept.maxY - 1.0E-7); y++)
                for (int z = Mth.floor(swept.minZ + 1.0E-7); z <= Mth.floor(swept.maxZ - 1.0E-7); z++) {
                    if (!level.getBlockState(new BlockPos(x, y, z)).blocksMotion()) continue;
                    int c = axis == 0 ? x : axis == 1 ? y : z;
                    if (d > 0 && c >= hi - 1.0E-7) d = Math.min(d, c - hi);
                    else if (d < 0 && c + 1 <= lo + 1.0E-7) d = Math.max(d, c + 1 - lo);
                }
        return d;
    }

    private static double axisMin(AABB b, int axis) { return axis == 0 ? b.minX : axis == 1 ? b.minY : b.minZ; }
    private static double axisMax(AABB b, int axis) { return axis == 0 ? b.maxX : axis == 1 ? b.maxY : b.maxZ; }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) { return false; }
    public void resetFallDistance() { fallDistance = 0.0F; }

    /**
     * True only when the block at the feet position is Blocks.WATER, whereas the host measures
     * fluid overlap with the bounding box, so waterlogged blocks and partial overlap count there.
     */
    public boolean isInWater() { return level.getBlockState(blockPosition()).is(Blocks.WATER); }
    public boolean isInLava() { return level.getBlockState(blockPosition()).is(Blocks.LAVA); }
    public boolean isInWaterOrBubble() { return isInWater(); }

    // ---- flags ----
    // Shared flag bits (0 on fire, 1 crouching, 3 sprinting, 5 invisible, 6 glowing), kept for client display.
    private byte sharedFlags;
    /**
     * The bits are only stored here and nothing reads them, whereas the host keeps them in synced
     * entity data, and isOnFire on the client reads bit 0.
     */
    protected void setSharedFlag(int flag, boolean set) { sharedFlags = (byte) (set ? sharedFlags | 1 << flag : sharedFlags & ~(1 << flag)); }
    public void setInvisible(boolean invisible) { setSharedFlag(5, invisible); }
    public boolean isSilent() { return silent; }
    public boolean hasGlowingTag() { return glowingTag; }
    public void setGlowingTag(boolean glowing) { glowingTag = glowing; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isSpectator() { return false; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith() { return false; }

    public String getScoreboardName() { return getStringUUID(); }
    @Nullable public net.minecraft.world.scores.PlayerTeam getTeam() { return level.getScoreboard().getPlayersTeam(getScoreboardName()); }

    public boolean isAlliedTo(Entity other) {
        net.minecraft.world.scores.PlayerTeam team = getTeam();
        return team != null && team == other.getTeam();
    }

    /**
     * The host also makes invulnerable entities and fire-immune types immune to the matching
     * damage; here only a removed entity is immune.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved();
    }

    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        hurtMarked = true;
        return false;
    }

    public boolean fireImmune() { return type.fireImmune(); }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public boolean isOnFire() { return !fireImmune() && remainingFireTicks > 0; }
    public void setAirSupply(int air) { airSupply = air; }
    public int getMaxAirSupply() { return 300; }

    // ---- names, tags, sounds ----
    public Component getName() { return getTypeName(); }
    protected Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent()) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    // ---- drops ----
    @Nullable public ItemEntity spawnAtLocation(ItemLike item) { return spawnAtLocation(new ItemStack(item), 0.0F); }
    @Nullable public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0F); }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        // No pickup delay is set on the new item here, unlike the host, which gives dropped items
        // the default delay before they can be picked up.
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        if (captureDrops != null) captureDrops.add(item);
        else level.addFreshEntity(item);
        return item;
    }

    // ---- riding ----
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    @Nullable public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean isPassenger() { return vehicle != null; }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    @Nullable public Entity getVehicle() { return vehicle; }
    @Nullable public LivingEntity getControllingPassenger() { return null; }
    public boolean isControlledByLocalInstance() { return !level.isClientSide; }

    public Entity getRootVehicle() {
        Entity e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }

    public boolean isPassengerOfSameVehicle(Entity other) { return getRootVehicle() == other.getRootVehicle(); }

    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false); }

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        for (Entity e = vehicle; e != null; e = e.vehicle) if (e == this) return false;
        if (!force && !vehicle.canAddPassenger(this)) return false;
        if (NeoForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, true)).isCanceled()) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        Entity v = vehicle;
        if (v == null) return;
        if (NeoForge.EVENT_BUS.post(new EntityMountEvent(this, v, level, false)).isCanceled()) return;
        vehicle = null;
        v.removePassenger(this);
    }

    public void ejectPassengers() {
        for (Entity p : List.copyOf(passengers)) p.stopRiding();
    }

    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }

    protected void addPassenger(Entity passenger) {
        if (passenger.getVehicle() != this) throw new IllegalStateException("Use startRiding to ride");
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        if (passenger.getVehicle() == this) throw new IllegalStateException("Use stopRiding to dismount");
        passengers.remove(passenger);
    }

    public void positionRider(Entity passenger) {
        if (!hasPassenger(passenger)) return;
        Vec3 p = getPassengerRidingPosition(passenger);
        passenger.setPos(p.x, p.y, p.z);
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) { return new Vec3(getX(), getY() + getBbHeight(), getZ()); }

    // ---- life ----
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    @Nullable public RemovalReason getRemovalReason() { return removalReason; }

    public void remove(RemovalReason reason) { setRemoved(reason); }

    /**
     * Differs from the host, where every passenger dismounts on any removal and the entity leaves
     * its own vehicle only when the reason destroys it; here passengers stay unless the reason
     * destroys, and the entity always leaves its vehicle.
     */
    public void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (reason.shouldDestroy()) ejectPassengers();
        if (isPassenger()) stopRiding();
    }

    public void unsetRemoved() { removalReason = null; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    public void onAddedToLevel() {}
    public void onRemovedFromLevel() {}

    public Entity changeDimension(net.minecraft.world.level.portal.DimensionTransition transition) {
        if (!(level instanceof net.minecraft.server.level.ServerLevel) || isRemoved()) return null;
        net.minecraft.server.level.ServerLevel to = transition.newLevel();
        ejectPassengers();
        stopRiding();
        if (to == level) {
            moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
            setDeltaMovement(transition.speed());
            return this;
        }
        Entity copy = type.create(to);
        if (copy == null) return null;
        copy.load(saveWithoutId(new CompoundTag()));
        copy.moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        copy.setDeltaMovement(transition.speed());
        remove(RemovalReason.CHANGED_DIMENSION);
        to.addFreshEntity(copy);
        transition.postDimensionTransition().onTransition(copy);
        return copy;
    }

    // ---- saving ----
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    @Nullable
    public final String getEncodeId() {
        if (this instanceof Player) return null;
        net.minecraft.resources.ResourceLocation key = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return key == null ? null : key.toString();
    }

    /**
     * The host saves nothing for a passenger, which is saved with its vehicle, and still saves an
     * entity removed with a reason that allows saving; here any removed entity is skipped and
     * passengers are saved.
     */
    public boolean save(CompoundTag tag) {
        String id = getEncodeId();
        if (isRemoved() || id == null) return false;
        tag.putString("id", id);
        saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // The layout differs from the host, which stores Pos, Motion and Rotation as lists and
        // Tags as a list of strings.
        tag.putDouble("PosX", getX()); tag.putDouble("PosY", getY()); tag.putDouble("PosZ", getZ());
        tag.putDouble("MotionX", deltaMovement.x); tag.putDouble("MotionY", deltaMovement.y); tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("Yaw", getYRot()); tag.putFloat("Pitch", getXRot());
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putShort("Air", (short) airSupply);
        tag.putBoolean("OnGround", onGround);
        tag.putUUID("UUID", uuid);
        if (silent) tag.putBoolean("Silent", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (glowingTag) tag.putBoolean("Glowing", true);
        if (!tags.isEmpty()) {
            CompoundTag t = new CompoundTag();
            int i = 0;
            for (String s : tags) t.putString(String.valueOf(i++), s);
            tag.put("Tags", t);
        }
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        CompoundTag att = serializeAttachments(level.registryAccess());
        if (att != null) tag.put("neoforge:attachments", att);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        setYRot(tag.getFloat("Yaw")); setXRot(tag.getFloat("Pitch"));
        moveTo(tag.getDouble("PosX"), tag.getDouble("PosY"), tag.getDouble("PosZ"), getYRot(), getXRot());
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        if (tag.contains("Air")) airSupply = tag.getShort("Air");
        onGround = tag.getBoolean("OnGround");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        glowingTag = tag.getBoolean("Glowing");
        tags.clear();
        CompoundTag t = tag.getCompound("Tags");
        for (String k : t.getAllKeys()) tags.add(t.getString(k));
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        if (tag.contains("neoforge:attachments")) deserializeAttachments(level.registryAccess(), tag.getCompound("neoforge:attachments"));
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

        private final boolean destroy, save;

        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }

        public boolean shouldDestroy() { return destroy; }
    }
}
