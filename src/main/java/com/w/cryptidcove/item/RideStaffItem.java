/*
 * Lets a player call their nearest owned summon, ride it, and attack while riding. When the player
 * is not riding, using the staff on the server scans for the nearest owned mob, teleports it to
 * the player, and pins it there with ticks scheduled through RideDelayQueue, then mounts the
 * player after a short delay. When the player is riding, use is blocked for a few ticks after
 * mounting, timed by a tick that the mount listener stores in the player's persistent data. After
 * that window the client sends StaffRideEmptyAttackPacket and the server calls
 * CryptidRideEventHandler.tryTriggerRiddenAttack. A ray-based routine can also steer the ridden
 * mob toward a block or set it on a living target, drawing a dust-particle laser.
 */
package com.w.cryptidcove.item;

import com.w.cryptidcove.entity.BoulderGolem;
import com.w.cryptidcove.entity.SmallSlimeEntity;
import com.w.cryptidcove.event.CryptidRideEventHandler;
import com.w.cryptidcove.network.StaffRideEmptyAttackPacket;

import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Subscribing the class to the game bus is what lets the static onPlayerMountOrDismount receive
 * mount events.
 */
@EventBusSubscriber(modid = "wcryptidcovemod", bus = EventBusSubscriber.Bus.GAME)
public class RideStaffItem extends Item {
    /**
     * Reach in blocks of every look ray, and the length of the box swept for entity candidates.
     */
    private static final double RAYCAST_DISTANCE = 40.0D;
    /**
     * Game ticks after mounting during which use does not fire an attack: mounted at tick 100
     * gives the first attack at tick 103.
     */
    private static final long POST_MOUNT_LASER_COOLDOWN_TICKS = 3L;
    /**
     * Persistent-data key for the game time of the player's last mount; onPlayerMountOrDismount
     * writes it and laserCooldownReady reads it.
     */
    private static final String TAG_LAST_RIDE_TICK = "CC_RideStaffLastRideTick";

    public RideStaffItem(Item.Properties properties) {
        // The class is passed rather than an instance, so the bus registers its static handlers,
        // which run the delayed tasks that summonNearestSummonAndRide schedules.
        super(properties);
        // Register delay queue for scheduled actions
        NeoForge.EVENT_BUS.register(RideDelayQueue.class);
    }

    /**
     * Always shows the enchantment glint.
     */
    @Override
    public boolean isFoil(ItemStack stack) { return true; }

    /**
     * Clicking a living entity with the staff is left unhandled (PASS).
     */
    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity interactionTarget, InteractionHand usedHand) {
        return InteractionResult.PASS;
    }

    
    /**
     * Not riding: the client reports success without acting, and only the server runs the summon.
     * Riding: the cooldown is checked first on either side, then the client sends the attack
     * packet while the server triggers the attack directly.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        if (!player.isPassenger()) {
            if (level.isClientSide()) return InteractionResultHolder.sidedSuccess(stack, true);
            summonNearestSummonAndRide(level, player);
            return InteractionResultHolder.sidedSuccess(stack, false);
        } else {
            if (!laserCooldownReady(level, player)) {
                return InteractionResultHolder.pass(stack);
            }
            if (level.isClientSide()) {
                // Any error while sending the packet is swallowed, so the client still reports
                // success.
                try { PacketDistributor.sendToServer(new StaffRideEmptyAttackPacket()); } catch (Throwable ignored) {}
                return InteractionResultHolder.sidedSuccess(stack, true);
            }
            // A null target means an attack with no entity picked.
            CryptidRideEventHandler.tryTriggerRiddenAttack(player, null, stack);
            return InteractionResultHolder.sidedSuccess(stack, false);
        }
    }

    
    /**
     * Summons and rides when not mounted; triggers a ridden attack when mounted.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player p = context.getPlayer();
        Level level = context.getLevel();
        // UseOnContext can carry no player; such uses do nothing.
        if (p == null) return InteractionResult.PASS;
        if (!p.isPassenger()) {
            if (level.isClientSide()) {
                return InteractionResult.sidedSuccess(true);
            }
            summonNearestSummonAndRide(level, p);
            return InteractionResult.sidedSuccess(false);
        }
        if (!laserCooldownReady(level, p)) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            return InteractionResult.sidedSuccess(true);
        }
        // Takes the stack from the hand recorded in the context, so either hand works.
        CryptidRideEventHandler.tryTriggerRiddenAttack(p, null, p.getItemInHand(context.getHand()));
        return InteractionResult.sidedSuccess(false);
    }

    private static boolean laserCooldownReady(Level level, Player player) {
        // A missing key reads as 0, and any value of 0 or below counts as never mounted, so the
        // cooldown is ready. For example, last = 100 and now = 102 gives 2 < 3, which is not
        // ready; at now = 103 it is ready.
        long now = level.getGameTime(); long last = player.getPersistentData().getLong(TAG_LAST_RIDE_TICK); if (last <= 0L) return true; return now - last >= POST_MOUNT_LASER_COOLDOWN_TICKS;
    }

    
    /**
     * Fires on both mount and dismount. Only a player mounting on the server stamps the time, and
     * dismounts are ignored.
     */
    @SubscribeEvent
    public static void onPlayerMountOrDismount(EntityMountEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (event.isMounting()) {
            if (event.getLevel() instanceof Level lvl && !lvl.isClientSide()) player.getPersistentData().putLong(TAG_LAST_RIDE_TICK, lvl.getGameTime());
        }
    }

    /** Laser-style navigation; may target entities (ridable if owned staff summon). */
    private boolean handleRideLaserNav(Level level, Player player, @org.jetbrains.annotations.Nullable BlockPos clickedBlock) {
        // The player must ride a Mob to steer. Otherwise the method draws a dim red laser to the
        // first block hit, or to full reach, shows a message and returns false.
        if (!(level instanceof ServerLevel sl)) return false; Entity vehicleEntity = player.getVehicle(); if (!(vehicleEntity instanceof Mob mob)) { Vec3 eye = player.getEyePosition(1.0F); Vec3 look = player.getViewVector(1.0F); Vec3 end = eye.add(look.scale(RAYCAST_DISTANCE)); BlockHitResult fallbackPick = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player)); Vec3 hit = fallbackPick.getType()== HitResult.Type.BLOCK ? fallbackPick.getLocation() : end; sendLaserParticles(sl, eye, hit, 0.6F, 0.1F, 0.1F); player.displayClientMessage(Component.translatable("item.wcryptidcovemod.ride_staff.cannot_nav_vehicle"), true); return false; }
        // A block miss leaves blockDistSq at MAX_VALUE, so any entity the ray hits counts as
        // nearer than a block.
        Vec3 eyePos = player.getEyePosition(1.0F); Vec3 lookVec = player.getViewVector(1.0F); Vec3 endPos = eyePos.add(lookVec.scale(RAYCAST_DISTANCE)); BlockHitResult blockHit = level.clip(new ClipContext(eyePos, endPos, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player)); double blockDistSq = blockHit.getType()==HitResult.Type.BLOCK? eyePos.distanceToSqr(blockHit.getLocation()): Double.MAX_VALUE; double bestEntDistSq = Double.MAX_VALUE; LivingEntity bestEnt = null; HashSet<Entity> exclude = new HashSet<>(); exclude.add(player); // build exclusion set for nearest living target search
        // Walks up the vehicle chain, excluding each vehicle and all its passengers, so the ray
        // can never pick the mount or anyone riding with the player.
        for (Entity v = player.getVehicle(); v!=null; v = v.getVehicle()) { exclude.add(v); exclude.addAll(v.getPassengers()); }
        // The search box is the player's box swept along the look ray and grown by 1.2. Each
        // candidate's box, grown by 0.4, is clipped against the ray, and the candidate with the
        // smallest squared distance to the hit point wins.
        AABB aabb = player.getBoundingBox().expandTowards(lookVec.scale(RAYCAST_DISTANCE)).inflate(1.2D); java.util.List<LivingEntity> list = level.getEntitiesOfClass(LivingEntity.class, aabb, candidate -> candidate.isAlive() && !exclude.contains(candidate)); for (LivingEntity living : list) { Vec3 hp = living.getBoundingBox().inflate(0.4D).clip(eyePos, endPos).orElse(null); if (hp==null) continue; double d = eyePos.distanceToSqr(hp); if (d < bestEntDistSq) { bestEntDistSq = d; bestEnt = living; } }
        // An owned ridable target in front of any block returns false without drawing a laser.
        if (bestEnt != null && bestEntDistSq < blockDistSq && isRidableOwnTarget(bestEnt, player)) {
            // Owned ridable target in front: navigation is not consumed.
            return false;
        }
        // If a block was clicked, prefer nav to that specific block even if an entity intersects the ray.
        if (clickedBlock != null) { BlockPos pos = clickedBlock.above(); boolean ok = mob.getNavigation().moveTo(pos.getX()+0.5, pos.getY(), pos.getZ()+0.5, 1.25D); Vec3 laserEnd = Vec3.atCenterOf(clickedBlock).add(0, 0.2, 0); sendLaserParticles(sl, eyePos, laserEnd, 0.65F, 0.45F, 1.0F); if (!ok) player.displayClientMessage(Component.translatable("item.wcryptidcovemod.ride_staff.cannot_reach"), true); return true; }
        // A NeutralMob mount also gets persistent anger on the target's UUID, with its timer
        // started. Either way the mount paths to the target at speed 1.3, and the laser ends at
        // the target's mid-height.
        if (bestEnt != null && bestEntDistSq < blockDistSq) { if (mob instanceof net.minecraft.world.entity.NeutralMob nm) { nm.setTarget(bestEnt); nm.setPersistentAngerTarget(bestEnt.getUUID()); nm.startPersistentAngerTimer(); } else mob.setTarget(bestEnt); mob.getNavigation().moveTo(bestEnt, 1.3D); Vec3 hp = bestEnt.position().add(0,bestEnt.getBbHeight()*0.5,0); sendLaserParticles(sl, eyePos, hp, 0.9F, 0.2F, 0.25F); return true; }
        // Aims at the cell on the hit face, unless the hit block's top is sturdy, in which case it
        // aims at the cell above that block. Hitting the east side of a block at (5,64,5) gives
        // (6,64,5), or (5,65,5) when its top is sturdy.
        if (blockHit.getType()==HitResult.Type.BLOCK) { BlockPos targetFoot = blockHit.getBlockPos().relative(blockHit.getDirection()); BlockState bs = level.getBlockState(blockHit.getBlockPos()); if (bs.isFaceSturdy(level, blockHit.getBlockPos(), Direction.UP)) targetFoot = blockHit.getBlockPos().above(); boolean ok = mob.getNavigation().moveTo(targetFoot.getX()+0.5, targetFoot.getY(), targetFoot.getZ()+0.5, 1.25D); Vec3 laserEnd = blockHit.getLocation(); sendLaserParticles(sl, eyePos, laserEnd, 0.65F, 0.45F, 1.0F); if (!ok) player.displayClientMessage(Component.translatable("item.wcryptidcovemod.ride_staff.cannot_reach"), true); return true; }
        // Nothing was hit, so the laser runs to full reach and the click is reported as
        // unconsumed.
        sendLaserParticles(sl, eyePos, endPos, 0.65F, 0.45F, 1.0F); return false;
    }

    /**
     * Every SmallSlimeEntity and BoulderGolem passes without an owner check. Other entities need
     * the IsStaffSummoned flag plus a StaffOwnerUUID equal to this player's; a missing owner
     * yields null, which never equals the UUID.
     */
    private static boolean isRidableOwnTarget(LivingEntity le, Player player) { if (le instanceof SmallSlimeEntity) return true;
        if (le instanceof BoulderGolem) return true;
        // Fallback: use IsStaffSummoned + StaffOwnerUUID tags for generic summons
        net.minecraft.nbt.CompoundTag pd = le.getPersistentData(); if (pd.getBoolean("IsStaffSummoned")) { java.util.UUID owner = pd.hasUUID("StaffOwnerUUID") ? pd.getUUID("StaffOwnerUUID") : null; return player.getUUID().equals(owner); }
        return false; }
    /**
     * Places one dust particle about every 0.35 blocks, including both ends. A 7-block line gives
     * floor(20)+1 = 21 points at t = i/20. A line shorter than 1.0E-4 gets a single particle at
     * the start. Every other line finishes with a burst of 6 END_ROD particles at the end point.
     */
    private static void sendLaserParticles(ServerLevel sl, Vec3 from, Vec3 to, float r, float g, float b) { DustParticleOptions opt = new DustParticleOptions(new Vector3f(r,g,b), 1.0F); double totalDist = from.distanceTo(to); if (totalDist < 1.0E-4D) { sl.sendParticles(opt, from.x, from.y, from.z, 1, 0,0,0, 0); return; } double step = 0.35D; int count = Mth.floor(totalDist/step)+1; for (int i=0;i<count;i++){ double t = (double)i/(count-1); double x= Mth.lerp(t, from.x, to.x); double y= Mth.lerp(t, from.y, to.y); double z= Mth.lerp(t, from.z, to.z); sl.sendParticles(opt, x,y,z, 1,0,0,0,0);} sl.sendParticles(ParticleTypes.END_ROD, to.x, to.y, to.z, 6, 0.12,0.12,0.12, 0.02); }

    /** Teleport the nearest owned summon to the player and mount it after a short delay. */
    private void summonNearestSummonAndRide(Level level, Player player) {
        // Only runs on the server; the client branches in use and useOn never reach this with a
        // client level.
        if (!(level instanceof ServerLevel sl)) return;
        java.util.UUID playerUuid = player.getUUID();
        // Distances are compared squared, so the 32-block radius becomes 1024.
        Mob nearest = null; double nearestDistSq = Double.MAX_VALUE; final double SEARCH_RADIUS = 32.0D;
        // Scans every entity in the level, not just nearby ones, then filters by ownership and
        // range.
        for (Entity e : sl.getAllEntities()) {
            if (e instanceof Mob mob && isOwnSummon(mob, playerUuid)) {
                // Mobs that already carry a rider are skipped.
                if (mob.isVehicle()) continue;
                double distSq = mob.distanceToSqr(player);
                if (distSq < nearestDistSq && distSq <= SEARCH_RADIUS*SEARCH_RADIUS) { nearestDistSq = distSq; nearest = mob; }
            }
        }
        if (nearest == null) { player.displayClientMessage(Component.translatable("item.wcryptidcovemod.ride_staff.no_summon_nearby"), true); return; }
        
        // Find a safe teleport location
        double teleportX = player.getX();
        double teleportZ = player.getZ();
        double teleportY = player.getY();
        double yaw = Math.toRadians(player.getYRot());
        
        // Try to find a safe position near the player
        BlockPos teleportPos = BlockPos.containing(teleportX, teleportY - 1, teleportZ);
        // This is the block under the player's feet; if it is air, or its block's default state is
        // not solid, a nearby spot is searched instead.
        BlockState stateBelow = level.getBlockState(teleportPos);
        
        // If directly below isn't safe, search nearby positions in player's facing direction and surrounding area
        if (stateBelow.isAir() || !stateBelow.getBlock().defaultBlockState().isSolid()) {
            double[] safePos = findSafePosition(level, player.getX(), player.getY(), player.getZ(), yaw);
            if (safePos != null) {
                teleportX = safePos[0];
                teleportY = safePos[1];
                teleportZ = safePos[2];
            } else {
                // Fallback: teleport 1 block in front
                teleportX = player.getX() - Math.sin(yaw) * 1.0;
                teleportZ = player.getZ() + Math.cos(yaw) * 1.0;
            }
        }
        
        // Teleport and prevent falling
        boolean wasNoAi = nearest.isNoAi();
        nearest.setNoAi(true);
        // All three position setters are used on the same point, and velocity, pathing and the
        // move-control target are then cleared so the mob stays at the teleport point.
        nearest.setPos(teleportX, teleportY, teleportZ);
        nearest.teleportTo(teleportX, teleportY, teleportZ);
        nearest.moveTo(teleportX, teleportY, teleportZ);

        nearest.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        nearest.hasImpulse = true;
        nearest.getNavigation().stop();
        // Any error from the move control is swallowed so the teleport still completes.
        try { nearest.getMoveControl().setWantedPosition(nearest.getX(), nearest.getY(), nearest.getZ(), 0.0D); } catch (Throwable ignored) {}
        
        // Force client sync of the teleport
        net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket teleportPkt = new net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket(nearest);
        // Broadcasts to players tracking the mob, then also sends straight to the summoning
        // player.
        sl.getChunkSource().broadcastAndSend(nearest, teleportPkt);
        if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
            try { sp.connection.send(teleportPkt); } catch (Throwable ignored) {}
        }
        
        // Spawn particles at summon location
        sl.sendParticles(ParticleTypes.PORTAL, nearest.getX(), nearest.getY() + nearest.getBbHeight() / 2.0, nearest.getZ(), 20, 0.5, 0.5, 0.5, 0.1);
        
        // Lock the mount position so it can't be moved, then schedule a mount
        net.minecraft.server.level.ServerPlayer spLock = (player instanceof net.minecraft.server.level.ServerPlayer) ? (net.minecraft.server.level.ServerPlayer) player : null;
        // Registers a lock on the mob's UUID at the teleport point, expiring 3 game ticks from
        // now. A player that is not a ServerPlayer passes null.
        CryptidRideEventHandler.lockTeleportMount(nearest.getUUID(), teleportX, teleportY, teleportZ, sl.getGameTime() + 3L, spLock);
        player.displayClientMessage(Component.translatable("item.wcryptidcovemod.ride_staff.summoned_and_ride", nearest.getName().getString()), true);

        // Keep it pinned to the player for a few ticks before riding.
        final boolean fWasNoAi = wasNoAi;
        // Final copies let the anonymous Runnables below capture these values.
        final Mob fNearest = nearest; final net.minecraft.server.level.ServerLevel fSl = sl;
        MinecraftServer srv = sl.getServer();
        if (srv != null) {
            // Single-element arrays act as mutable counters and flags that the separate Runnables
            // share.
            final int[] ticksWaited = {0};
            final int PRE_RIDE_DELAY = 8; // ~0.4s
            final int MAX_WAIT = 60; // ~3s safety
            final boolean[] riding = {false};
            // Each run snaps the mob to the player's current feet position and resyncs clients,
            // then reschedules itself one tick later. It stops when riding starts or after 60
            // runs. If the player dies or mounts something, or the mob dies, it restores the saved
            // AI flag and stops.
            Runnable pinner = new Runnable() {
                @Override public void run() {
                    if (riding[0]) return; // stop pinning once riding
                    if (!player.isAlive() || player.isPassenger() || !fNearest.isAlive()) {
                        fNearest.setNoAi(fWasNoAi);
                        return;
                    }
                    double py = player.getY();

                    final double ntx = player.getX();
                    final double ntz = player.getZ();
                    fNearest.setPos(ntx, py, ntz);
                    fNearest.teleportTo(ntx, py, ntz);
                    fNearest.moveTo(ntx, py, ntz);
                    fNearest.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
                    net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket pkt = new net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket(fNearest);
                    fSl.getChunkSource().broadcastAndSend(fNearest, pkt);
                    if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                        try { sp.connection.send(pkt); } catch (Throwable ignored) {}
                    }
                    ticksWaited[0]++;
                    if (ticksWaited[0] < MAX_WAIT) {
                        RideDelayQueue.schedule(this, 1);
                    }
                }
            };
            // Ride after a short delay
            RideDelayQueue.schedule(new Runnable() {
                @Override public void run() {
                    // Runs once, 8 ticks after scheduling. Setting riding[0] first stops the
                    // pinner, then a final snap precedes startRiding with force set to true.
                    if (!player.isPassenger() && player.isAlive() && fNearest.isAlive()) {
                        riding[0] = true;
                        double py = player.getY();
                        final double ntx = player.getX();
                        final double ntz = player.getZ();
                        fNearest.setPos(ntx, py, ntz);
                        fNearest.teleportTo(ntx, py, ntz);
                        net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket pktMount = new net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket(fNearest);
                        fSl.getChunkSource().broadcastAndSend(fNearest, pktMount);
                        if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                            try { sp.connection.send(pktMount); } catch (Throwable ignored) {}
                        }
                        if (player.startRiding(fNearest, true)) {
                            // After a successful mount, AI is switched on regardless of the saved
                            // flag.
                            fNearest.setNoAi(false);
                            // Keep a brief post-mount lock for a few ticks
                            net.minecraft.server.level.ServerPlayer spLock2 = (player instanceof net.minecraft.server.level.ServerPlayer) ? (net.minecraft.server.level.ServerPlayer) player : null;
                            // Adds a 2-tick lock at the mount point. postPin then holds the mob
                            // there and resyncs it once per tick.
                            CryptidRideEventHandler.lockTeleportMount(fNearest.getUUID(), ntx, py, ntz, player.level().getGameTime() + 2L, spLock2);
                            final int[] post = {0};
                            Runnable postPin = new Runnable() {
                                @Override public void run() {
                                    fNearest.setPos(ntx, py, ntz);
                                    net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket pkt = new net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket(fNearest);
                                    fSl.getChunkSource().broadcastAndSend(fNearest, pkt);
                                    if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                                        try { sp.connection.send(pkt); } catch (Throwable ignored) {}
                                    }
                                    post[0]++;
                                    // The count check lets postPin run 4 times in total.
                                    if (post[0] < 4) {
                                        RideDelayQueue.schedule(this, 1);
                                    }
                                }
                            };
                            RideDelayQueue.schedule(postPin, 1);
                        } else {
                            fNearest.setNoAi(fWasNoAi);
                        }
                        return;
                    }
                    // If the player died, is already riding, or the mob died, no mount happens and
                    // the saved AI flag is restored.
                    fNearest.setNoAi(fWasNoAi);
                }
            }, PRE_RIDE_DELAY);
            // The pinner starts on the next tick, so it holds the mob in place during the 8-tick
            // wait before riding.
            RideDelayQueue.schedule(pinner, 1);
        }
    }
    
    /** Find a safe position near the player in their facing direction. */
    @org.jetbrains.annotations.Nullable
    private double[] findSafePosition(Level level, double x, double y, double z, double yaw) {
        // The search keeps the player's own Y throughout. A candidate needs a non-air block below
        // whose default state is solid, and air at foot level.
        int searchRadius = 3;
        
        // Rings at 1, 2 and 3 blocks, each swept from -45 to +45 degrees in 15-degree steps, give
        // 21 candidates, nearest ring first. With yaw 0, r = 1 and offset 0, the candidate is one
        // block along +Z.
        for (int r = 1; r <= searchRadius; r++) {
            // Try positions in an arc in front of the player
            for (int angleOffset = -45; angleOffset <= 45; angleOffset += 15) {
                double angle = yaw + Math.toRadians(angleOffset);
                double dx = -Math.sin(angle) * r;
                double dz = Math.cos(angle) * r;
                
                double checkX = x + dx;
                double checkZ = z + dz;
                double checkY = y;
                
                // Check if there's solid ground below and open space at feet level
                BlockPos posBelow = BlockPos.containing(checkX, checkY - 1, checkZ);
                BlockState stateBelow = level.getBlockState(posBelow);
                
                if (!stateBelow.isAir() && stateBelow.getBlock().defaultBlockState().isSolid()) {
                    // Found solid ground, verify the block at feet level is air
                    BlockPos pos = BlockPos.containing(checkX, checkY, checkZ);
                    BlockState state = level.getBlockState(pos);
                    
                    if (state.isAir()) {
                        return new double[] { checkX, checkY, checkZ };
                    }
                }
            }
        }
        
        // If no good position found, scan a square grid around the player
        for (int dx = -searchRadius; dx <= searchRadius; dx++) {
            for (int dz = -searchRadius; dz <= searchRadius; dz++) {
                double checkX = x + dx;
                double checkZ = z + dz;
                double checkY = y;
                
                BlockPos posBelow = BlockPos.containing(checkX, checkY - 1, checkZ);
                BlockState stateBelow = level.getBlockState(posBelow);
                
                if (!stateBelow.isAir() && stateBelow.getBlock().defaultBlockState().isSolid()) {
                    BlockPos pos = BlockPos.containing(checkX, checkY, checkZ);
                    BlockState state = level.getBlockState(pos);
                    
                    if (state.isAir()) {
                        return new double[] { checkX, checkY, checkZ };
                    }
                }
            }
        }
        
        // Null sends the caller to its one-block-ahead fallback.
        return null; // No safe position found
    }

    /**
     * Unlike isRidableOwnTarget, ownership here always compares an owner UUID. SmallSlimeEntity
     * uses its own owner field. BoulderGolem and all other mobs need a StaffOwnerUUID tag equal to
     * the player's UUID.
     */
    private static boolean isOwnSummon(Mob mob, java.util.UUID playerUuid) {
        if (mob instanceof SmallSlimeEntity ce) {
            java.util.UUID o = ce.getOwnerUUID();
            return o != null && o.equals(playerUuid);
        }
        if (mob instanceof BoulderGolem bg) {
            net.minecraft.nbt.CompoundTag pd = bg.getPersistentData();
            if (pd.hasUUID("StaffOwnerUUID")) {
                java.util.UUID o = pd.getUUID("StaffOwnerUUID");
                return o != null && o.equals(playerUuid);
            }
            return false;
        }
        // Generic fallback: persistent staff markers
        net.minecraft.nbt.CompoundTag pd = mob.getPersistentData();
        if (pd.hasUUID("StaffOwnerUUID")) {
            java.util.UUID o = pd.getUUID("StaffOwnerUUID");
            return o != null && o.equals(playerUuid);
        }
        if (pd.getBoolean("IsStaffSummoned")) {
            java.util.UUID o = pd.hasUUID("StaffOwnerUUID") ? pd.getUUID("StaffOwnerUUID") : null;
            return o != null && o.equals(playerUuid);
        }
        return false;
    }
}
