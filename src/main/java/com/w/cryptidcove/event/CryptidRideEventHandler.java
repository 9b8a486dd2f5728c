/*
 * Handles riding on the server, with all state kept in concurrent maps keyed by mount UUID. Rider
 * input stored by saveRiderInputForServer steers ridden staff summons in the pre-tick.
 * tryTriggerRiddenAttack turns the ride staff's skill mode into an attack toward an aim point.
 * lockTeleportMount pins a mount in place in the post-tick until its end time. Input goes stale
 * after INPUT_FRESH_TICKS, takeovers expire at their end tick, and leaving the level clears all
 * four maps for that entity. Client key state is read by reflection, so this class still loads
 * where no client classes exist and reports zeros or false there.
 */
package com.w.cryptidcove.event;

import com.w.cryptidcove.Config;
import com.w.cryptidcove.WCryptidcoveMod;
import com.w.cryptidcove.entity.BoulderGolem;
import com.w.cryptidcove.entity.GiantSpiderEntity;
import com.w.cryptidcove.entity.SmallSlimeEntity;

import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * 骑乘处理: 骑手输入, 骑乘攻击 (按骑乘法杖的技能模式), 传送锁定, 以及骑手高度.
 */
@EventBusSubscriber(modid = "wcryptidcovemod", bus = EventBusSubscriber.Bus.GAME)
public class CryptidRideEventHandler {
    /** Mount UUID to the game time until which a ridden attack drives the golem's attack state. */
    public static final Map<UUID, Long> ATTACK_AI_TAKEOVER_UNTIL = new ConcurrentHashMap<>();
    /** Mount UUID to the point the rider looked at when the ridden attack fired. */
    public static final Map<UUID, Vec3> SKILL_AIM_POINT = new ConcurrentHashMap<>();
    /**
     * Holds only the latest input per mount; each save replaces the previous one.
     */
    private static final Map<UUID, RiderInput> RIDER_INPUTS = new ConcurrentHashMap<>();
    private static final Map<UUID, MountLock> MOUNT_LOCKS = new ConcurrentHashMap<>();
    private static final String TAG_SKILL_MODE = "CC_RideSkillMode";
    private static final int SKILL_MODES = 3;
    private static final double AIM_DISTANCE = 40.0D;
    /** Input older than this many game ticks no longer steers, as in the mounts' own travel. */
    private static final long INPUT_FRESH_TICKS = 10L;

    /**
     * tick is the game time the input was saved; a jumpCharge above 0.01 asks for a jump; upDown
     * drives vertical speed for flying, winged and swimming mounts.
     */
    private record RiderInput(float fwd, float stra, float yaw, float pitch, float jumpCharge, float upDown, long tick) {}
    /**
     * With a null player, only the tracking broadcast carries the pinned position.
     */
    private record MountLock(double x, double y, double z, long until, @Nullable ServerPlayer player) {}

    // ─── Rider heights ───────────────────────────────────────────────────────
    public static double boulderRideYOffset() { return 3.6D; }
    public static double cryptidRideYOffset() { return 0.5D; }
    /** The rider sits just below the top of the mount's current box. */
    public static double rideYOffset(Entity mount) { return mount.getBbHeight() * 0.9D; }

    // ─── Client keys (read by reflection, so common code names no client class) ──
    /** {fwd, stra}: W/S give +1/-1 forward, D/A give +1/-1 strafe; zeros when no client runs. */
    public static float[] clientGetRawWasdFwdStraReflective() {
        // With no client class or instance, for example on a dedicated server, the result is
        // zeros.
        Object o = clientOptions();
        if (o == null) return new float[2];
        // Opposite keys cancel out: W and S together give fwd 0, while W and D give {1, 1}, which
        // steer later scales to length 1.
        float fwd = (keyDown(o, "keyUp") ? 1F : 0F) - (keyDown(o, "keyDown") ? 1F : 0F);
        float stra = (keyDown(o, "keyRight") ? 1F : 0F) - (keyDown(o, "keyLeft") ? 1F : 0F);
        return new float[] {fwd, stra};
    }

    public static boolean clientIsSpaceDownReflective() {
        Object o = clientOptions();
        return o != null && keyDown(o, "keyJump");
    }

    @Nullable
    private static Object clientOptions() {
        try {
            // Any failure, a missing class included, is swallowed and read as no client.
            Class<?> mcCls = Class.forName("net.minecraft.client.Minecraft");
            Object inst = mcCls.getMethod("getInstance").invoke(null);
            return inst == null ? null : mcCls.getField("options").get(inst);
        } catch (Throwable t) { return null; }
    }

    private static boolean keyDown(Object options, String key) {
        try {
            Object km = options.getClass().getField(key).get(options);
            // A thrown exception or a non-Boolean result counts as not pressed.
            return km != null && Boolean.TRUE.equals(km.getClass().getMethod("isDown").invoke(km));
        } catch (Throwable t) { return false; }
    }

    // ─── Ride staff and skill mode ───────────────────────────────────────────
    public static boolean hasRideStaff(Player player) { return !getRideStaffStack(player).isEmpty(); }

    /** The ride staff in the main hand, else the off hand, else EMPTY. */
    public static ItemStack getRideStaffStack(Player player) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack s = player.getItemInHand(hand);
            if (s != null && s.getItem() == WCryptidcoveMod.RIDE_STAFF.get()) return s;
        }
        return ItemStack.EMPTY;
    }

    private static int getSkillMode(ItemStack staff) {
        CustomData cd = staff.get(DataComponents.CUSTOM_DATA);
        // floorMod folds any stored int into 0..2, so -1 reads as 2 and 5 reads as 2; a staff
        // without custom data is mode 0.
        return cd == null ? 0 : Math.floorMod(cd.copyTag().getInt(TAG_SKILL_MODE), SKILL_MODES);
    }

    /** Steps the staff's skill mode 0 -> 1 -> 2 -> 0, kept in the staff, and tells the player. */
    public static void cycleSkillMode(ItemStack staff, ServerPlayer player) {
        int next = (getSkillMode(staff) + 1) % SKILL_MODES;
        // CustomData.update edits the tag and writes it back onto the stack, so the new mode stays
        // with the item.
        CustomData.update(DataComponents.CUSTOM_DATA, staff, tag -> tag.putInt(TAG_SKILL_MODE, next));
        // The message counts modes from 1, so mode 0 shows as 1.
        player.displayClientMessage(Component.translatable("item.wcryptidcovemod.ride_staff.skill_mode", String.valueOf(next + 1)), true);
    }

    // ─── Ridden attack ───────────────────────────────────────────────────────
    /**
     * The mount attacks by the staff's skill mode, toward where the rider looks (or the given
     * target). The golem runs grab / throw / roll (modes 0 / 1 / 2) under staff takeover; the
     * small slime jumps at the aim point; any other mount hits the target in its reach.
     */
    public static void tryTriggerRiddenAttack(Player player, @Nullable LivingEntity target, ItemStack staff) {
        // Needs a server level and a player riding a Mob; otherwise nothing happens.
        if (!(player.level() instanceof ServerLevel sl) || !(player.getVehicle() instanceof Mob mount)) return;
        int mode = getSkillMode(staff);
        Vec3 aim;
        if (target != null && target.isAlive()) {
            // A live given target is aimed at the middle of its height.
            aim = target.position().add(0, target.getBbHeight() * 0.5, 0);
        } else {
            // Without a live target, a 40-block ray from the eyes stops at the first block
            // outline, and the aim is that hit or the ray's end.
            Vec3 eye = player.getEyePosition(1.0F), look = player.getViewVector(1.0F), end = eye.add(look.scale(AIM_DISTANCE));
            BlockHitResult bh = sl.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
            aim = bh.getType() == HitResult.Type.BLOCK ? bh.getLocation() : end;
            // best starts at the block distance, so only entities in front of the block can win.
            double best = eye.distanceToSqr(aim);
            HashSet<Entity> exclude = new HashSet<>();
            exclude.add(player);
            // Excludes the player, every vehicle up the chain and all of their passengers, so
            // neither the mount nor a fellow rider is ever picked.
            for (Entity v = player.getVehicle(); v != null; v = v.getVehicle()) { exclude.add(v); exclude.addAll(v.getPassengers()); }
            // Candidates come from the player's box swept along the look and widened by one block.
            // Each is then ray-tested against its box grown by 0.3, and the nearest hit becomes
            // the target.
            for (LivingEntity le : sl.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().expandTowards(look.scale(AIM_DISTANCE)).inflate(1.0D), c -> c.isAlive() && !exclude.contains(c))) {
                Vec3 hp = le.getBoundingBox().inflate(0.3D).clip(eye, end).orElse(null);
                if (hp != null && eye.distanceToSqr(hp) < best) { best = eye.distanceToSqr(hp); target = le; }
            }
            if (target != null) aim = target.position().add(0, target.getBbHeight() * 0.5, 0);
        }
        long now = sl.getGameTime();
        if (mount instanceof BoulderGolem golem) {
            // Like the combo goal, an attack starts only from standing or running, and not while
            // a ridden attack still runs. Grab and roll end at state tick 55, the throw at 30.
            Long until = ATTACK_AI_TAKEOVER_UNTIL.get(golem.getUUID());
            int state = golem.getState();
            if ((until != null && now < until) || (state != BoulderGolem.STATE_IDLE_STAND && state != BoulderGolem.STATE_RUN)) return;
            // The takeover lasts 34 ticks for the throw and 60 for grab and roll, 4 and 5 ticks
            // past the state ends of 30 and 55.
            ATTACK_AI_TAKEOVER_UNTIL.put(golem.getUUID(), now + (mode == 1 ? 34L : 60L));
            SKILL_AIM_POINT.put(golem.getUUID(), aim);
            // Mode 0, 1 or 2 is added to STATE_ATTACK_GRAB, so the three attack states must stay
            // numbered consecutively in that order.
            golem.setState(BoulderGolem.STATE_ATTACK_GRAB + mode);
        } else if (mount instanceof SmallSlimeEntity slime) {
            // target may still be null here; the slime always receives the aim point.
            slime.startRideAttackJump(target, mode, aim);
        } else if (target != null && target != player && mount.getAttribute(Attributes.ATTACK_DAMAGE) != null
                && mount.getBoundingBox().inflate(1.0D).intersects(target.getBoundingBox())) {
            // Other mounts need a target that is not the rider, an attack damage attribute, and a
            // box within one block of the target; otherwise nothing happens.
            mount.swing(InteractionHand.MAIN_HAND);
            mount.doHurtTarget(target);
        }
    }

    // ─── Rider input and mount lock ──────────────────────────────────────────
    public static void saveRiderInputForServer(UUID mount, float fwd, float stra, float yaw, float pitch, float jumpCharge, float upDown, long gameTime) {
        // Freshness compares gameTime with the mount level's game time, so it must come from that
        // same clock.
        RIDER_INPUTS.put(mount, new RiderInput(fwd, stra, yaw, pitch, jumpCharge, upDown, gameTime));
    }

    /** Holds the mount at (x, y, z) until that game time (inclusive); the rider is sent the position. */
    public static void lockTeleportMount(UUID mount, double x, double y, double z, long untilGameTime, @Nullable ServerPlayer player) {
        // A new lock replaces any earlier lock on the same mount.
        MOUNT_LOCKS.put(mount, new MountLock(x, y, z, untilGameTime, player));
    }

    @SubscribeEvent
    public static void onEntityTickPre(EntityTickEvent.Pre event) {
        Entity e = event.getEntity();
        if (e.level().isClientSide()) return;
        UUID id = e.getUUID();
        long now = e.level().getGameTime();
        // An ended takeover also drops its aim point, so a later wild throw does not use it.
        Long until = ATTACK_AI_TAKEOVER_UNTIL.get(id);
        // This cleanup runs for every server entity, ridden or not, so an ended takeover also
        // loses its aim point.
        if (until != null && now >= until) { ATTACK_AI_TAKEOVER_UNTIL.remove(id); SKILL_AIM_POINT.remove(id); }
        RiderInput in = RIDER_INPUTS.get(id);
        if (in == null) return;
        // Example: input saved at tick 100 still steers at tick 110 and is dropped at 111.
        if (now - in.tick() > INPUT_FRESH_TICKS) { RIDER_INPUTS.remove(id); return; }
        // The three cryptids steer themselves from setRiderInputForServer.
        if (!(e instanceof Mob mob) || e instanceof SmallSlimeEntity || e instanceof BoulderGolem || e instanceof GiantSpiderEntity) return;
        // Steers only when the first passenger is a player, and only mobs tagged as staff summons
        // or carrying a staff owner UUID.
        if (!(mob.getFirstPassenger() instanceof Player)) return;
        if (!mob.getPersistentData().getBoolean("IsStaffSummoned") && !mob.getPersistentData().hasUUID("StaffOwnerUUID")) return;
        steer(mob, in);
    }

    /** Moves a ridden summon by the rider's input, by its ride category in the config. */
    private static void steer(Mob mob, RiderInput in) {
        // Falls back to 0.25 when the mob has no movement speed attribute.
        double speed = mob.getAttribute(Attributes.MOVEMENT_SPEED) != null ? mob.getAttributeValue(Attributes.MOVEMENT_SPEED) : 0.25D;
        boolean fly = Config.isEntityInList(mob, Config.flyCreatures());
        boolean winged = Config.isEntityInList(mob, Config.wingedCreatures());
        boolean aquatic = Config.isEntityInList(mob, Config.aquaticCreatures());
        boolean swim = aquatic && mob.isInWater();
        // Aquatic mounts crawl on land unless listed as fast on land.
        if (aquatic && !swim && !Config.isEntityInList(mob, Config.aquaticFastOnLand())) speed *= 0.3D;
        double f = in.fwd(), s = in.stra(), len = Math.sqrt(f * f + s * s);
        // Diagonal input is scaled to length 1, so W plus D gives about 0.707 on each axis instead
        // of 1.
        if (len > 1.0D) { f /= len; s /= len; }
        double yr = Math.toRadians(in.yaw()), pr = Math.toRadians(in.pitch());
        // Yaw 0 faces +Z: forward (-sin, cos), right (-cos, -sin). Winged and swimming mounts go
        // where the rider looks, pitch included.
        double fx = -Math.sin(yr), fz = Math.cos(yr), cp = (winged || swim) ? Math.cos(pr) : 1.0D;
        // Example: at yaw 90 with only W held, vx = -speed and vz = 0; with only D held, vx = 0
        // and vz = -speed. A winged mount at pitch 60 moves at half horizontal speed, since cos 60
        // = 0.5.
        double vx = (fx * f * cp - fz * s) * speed, vz = (fz * f * cp + fx * s) * speed;
        // Keeps the current vertical speed (gravity, falling) unless a case below replaces it.
        double vy = mob.getDeltaMovement().y;
        if (fly) {
            // Flying mounts ignore pitch; with no up/down input they hold vertical speed at zero.
            vy = in.upDown() * speed;
        } else if (winged || swim) {
            // Positive pitch looks down, so at pitch 30 with W held the mount descends at half
            // speed (-sin 30 = -0.5).
            vy = (-Math.sin(pr) * f + in.upDown()) * speed;
        } else if (mob.onGround()) {
            // High jumpers reach about 8 blocks, slime-like ones about 5 and hop whenever moved.
            boolean high = Config.isEntityInList(mob, Config.highJumpCreatures());
            boolean slimeLike = high && Config.isEntityInList(mob, Config.slimeLikeCreatures());
            // Slime-like needs both lists. A jump only starts from the ground, at 0.92, 1.19 or
            // the usual 0.42 vertical speed.
            if (in.jumpCharge() > 0.01F || (slimeLike && len > 0.01D)) vy = slimeLike ? 0.92D : (high ? 1.19D : 0.42D);
        }
        // A climber pushing forward into a wall rises at 0.2, overriding any vertical speed set
        // above.
        if (mob.horizontalCollision && f > 0.01D && Config.isEntityInList(mob, Config.climbCreatures())) vy = 0.2D;
        // All three rotations follow the rider's yaw, so body and head face the direction of
        // travel.
        mob.setYRot(in.yaw());
        mob.setYBodyRot(in.yaw());
        mob.setYHeadRot(in.yaw());
        // Navigation, target and move control are reset so the mob's own AI does not fight the
        // steering this tick; errors from unusual move controls are ignored.
        mob.getNavigation().stop();
        mob.setTarget(null);
        try { mob.getMoveControl().setWantedPosition(mob.getX(), mob.getY(), mob.getZ(), 0); } catch (Throwable ignored) {}
        mob.setDeltaMovement(vx, vy, vz);
    }

    @SubscribeEvent
    public static void onEntityTickPost(EntityTickEvent.Post event) {
        Entity e = event.getEntity();
        // Runs after the entity's own tick, so the pin overrides whatever movement that tick made.
        if (!(e.level() instanceof ServerLevel sl)) return;
        MountLock lock = MOUNT_LOCKS.get(e.getUUID());
        if (lock == null) return;
        // The end time is inclusive: a lock until 200 still pins at 200 and is released at 201.
        if (sl.getGameTime() > lock.until()) { MOUNT_LOCKS.remove(e.getUUID()); return; }
        e.setPos(lock.x(), lock.y(), lock.z());
        e.setDeltaMovement(Vec3.ZERO);
        if (e instanceof Mob mob) mob.getNavigation().stop();
        // The teleport packet goes to every player tracking the entity, then straight to the given
        // player; a failed direct send is ignored.
        net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket pkt = new net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket(e);
        sl.getChunkSource().broadcastAndSend(e, pkt);
        if (lock.player() != null) {
            try { lock.player().connection.send(pkt); } catch (Throwable ignored) {}
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        Entity e = event.getEntity();
        if (e.level().isClientSide()) return;
        UUID id = e.getUUID();
        // Clears every map for the leaving entity, so no takeover, aim point, input or lock
        // outlives it in memory.
        ATTACK_AI_TAKEOVER_UNTIL.remove(id);
        SKILL_AIM_POINT.remove(id);
        RIDER_INPUTS.remove(id);
        MOUNT_LOCKS.remove(id);
    }
}
