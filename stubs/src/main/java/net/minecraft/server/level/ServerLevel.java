// Stand-in for the host class net.minecraft.server.level.ServerLevel: a server dimension that ticks its entities and block entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    @Override public Scoreboard getScoreboard() { return server.getScoreboard(); }
    @Override public GameRules getGameRules() { return server.getGameRules(); }
    /**
     * Ignores pos, while the real method also uses the chunk's inhabited time and moon brightness
     * there.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(server.getDifficulty(), getDayTime()); }

    @Override public List<ServerPlayer> players() {
        // Builds a fresh list on each call, so changing it changes nothing, unlike the real
        // players(), which returns the level's own list.
        List<ServerPlayer> l = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof ServerPlayer p) l.add(p);
        return l;
    }
    @Nullable public Entity getEntity(UUID id) { return entities.get(id); }

    /** Records the particles (nothing is sent); returns the count, as the number of players reached is not modelled. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        recordedParticles.add(new RecordedParticle(type, x, y, z, count, dx, dy, dz, speed));
        return count;
    }

    /** One tick: times advance, live non-passenger entities tick (with their riders), removed ones leave, block entities tick. */
    public void tick() {
        gameTime++;
        // Always advances, while the real level advances day time only when the daylight cycle
        // rule is on.
        dayTime++;
        for (Entity e : new ArrayList<>(entities.values())) {
            if (!e.isRemoved() && !e.isPassenger()) tickEntity(e, null);
        }
        for (Entity e : new ArrayList<>(entities.values())) if (e.isRemoved()) removeEntity(e);
        tickBlockEntities();
    }

    private void tickEntity(Entity e, @Nullable Entity vehicle) {
        if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) return;
        if (e instanceof ServerPlayer p) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
        if (vehicle == null) e.tick(); else e.rideTick();
        touchBlocks(e);
        for (Entity passenger : e.getPassengers()) {
            if (passenger.isRemoved() || passenger.getVehicle() != e) passenger.stopRiding();
            else tickEntity(passenger, e);
        }
        if (e instanceof ServerPlayer p) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
    }

    /** Calls entityInside for each block the entity's box is in. */
    private void touchBlocks(Entity e) {
        AABB b = e.getBoundingBox().deflate(1.0E-5);
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(b.minX, b.minY, b.minZ), BlockPos.containing(b.maxX, b.maxY, b.maxZ))) {
            if (e.isRemoved() || e.level() != this) return;
            getBlockState(p).entityInside(this, p.immutable(), e);
        }
    }

    /** Takes an entity out of this level at once, posting EntityLeaveLevelEvent. */
    public void removeEntity(Entity e) {
        if (entities.get(e.getUUID()) != e) return;
        entities.remove(e.getUUID());
        entitiesById.remove(e.getId());
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
        e.onRemovedFromLevel();
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        removeEntity(player);
    }

    /** Adds an entity arriving from another level (posts EntityJoinLevelEvent like addFreshEntity). */
    public void addDuringTeleport(Entity e) { addFreshEntity(e); }
}
