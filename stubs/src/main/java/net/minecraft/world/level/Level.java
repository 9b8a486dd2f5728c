// Stand-in for the host class net.minecraft.world.level.Level: a dimension with its block map, block entities, entities, time and random.
package net.minecraft.world.level;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    private static final Map<ResourceKey<Biome>, Holder<Biome>> BIOMES = new ConcurrentHashMap<>();

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Long, Integer> heights = new HashMap<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    protected final Map<Integer, Entity> entitiesById = new HashMap<>();
    private final Map<BlockPos, ResourceKey<Biome>> biomeOverrides = new HashMap<>();
    private ResourceKey<Biome> defaultBiome = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("plains"));
    protected final RandomSource random = RandomSource.create();
    private final WorldBorder worldBorder = new WorldBorder();
    private final Scoreboard ownScoreboard = new Scoreboard();
    private final GameRules ownGameRules = new GameRules();
    private DamageSources damageSources;
    protected long gameTime, dayTime;
    /** Every sound played in this level, in order (read by tests). */
    public final List<RecordedSound> recordedSounds = new ArrayList<>();
    /** Every particle sent or added in this level, in order (read by tests). */
    public final List<RecordedParticle> recordedParticles = new ArrayList<>();

    public record RecordedSound(@Nullable Player except, SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) {}
    public record RecordedParticle(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {}

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) { this.dimension = dimension; this.isClientSide = isClientSide; }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    @Override @Nullable public MinecraftServer getServer() { return null; }
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public DamageSources damageSources() { return damageSources == null ? damageSources = new DamageSources() : damageSources; }
    public WorldBorder getWorldBorder() { return worldBorder; }
    public Scoreboard getScoreboard() { return ownScoreboard; }
    public GameRules getGameRules() { return ownGameRules; }
    @Override public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }

    // ---- blocks ----
    @Override public int getMinBuildHeight() { return -64; }
    /**
     * Fixed to the overworld's range here; the real level reads both bounds from its dimension
     * type.
     */
    @Override public int getMaxBuildHeight() { return 320; }
    /**
     * Every chunk counts as loaded here, so isLoaded only checks build height; the real level asks
     * its chunk source.
     */
    @Override public boolean hasChunk(int chunkX, int chunkZ) { return true; }
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }

    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        // Positions outside the build height also give air here, where the real level gives void
        // air.
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }
    @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /** Top non-air block y + 1 of the column, or the min build height when the column is empty. */
    @Override public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored: every type reads the same top-block column height here,
        // unlike the real per-type heightmaps.
        Integer h = heights.get(BlockPos.asLong(x, 0, z));
        return h != null ? h : getMinBuildHeight();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    /** Sets the block; runs onRemove/onPlace, keeps block entities, and with UPDATE_NEIGHBORS tells the six neighbours. */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        updateHeight(pos, state);
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        old.onRemove(this, pos, state, moved);
        BlockEntity be = blockEntities.get(pos);
        if (be != null && !(state.getBlock() instanceof EntityBlock && old.is(state.getBlock()))) removeBlockEntity(pos);
        else if (be != null) be.setBlockState(state);
        if (!isClientSide) state.onPlace(this, pos, old, moved);
        if (state.getBlock() instanceof EntityBlock eb && !blockEntities.containsKey(pos) && getBlockState(pos) == state) {
            BlockEntity nbe = eb.newBlockEntity(pos, state);
            if (nbe != null) { nbe.setLevel(this); blockEntities.put(pos, nbe); nbe.onLoad(); }
        }
        // Only neighbour-changed calls go out here; the real level also runs neighbour shape
        // updates unless UPDATE_KNOWN_SHAPE is set.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, old.getBlock());
        return true;
    }

    private void updateHeight(BlockPos pos, BlockState state) {
        long col = BlockPos.asLong(pos.getX(), 0, pos.getZ());
        int top = getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
        if (!state.isAir()) { if (pos.getY() >= top) heights.put(col, pos.getY() + 1); return; }
        if (pos.getY() != top - 1) return;
        int y = pos.getY() - 1;
        while (y >= getMinBuildHeight() && !blocks.containsKey(new BlockPos(pos.getX(), y, pos.getZ()))) y--;
        if (y < getMinBuildHeight()) heights.remove(col); else heights.put(col, y + 1);
    }

    @Override public boolean removeBlock(BlockPos pos, boolean isMoving) {
        FluidState f = getFluidState(pos);
        // Only fluids that are Fluids.WATER or Fluids.LAVA stay, and as that fluid's default
        // block; the real level places the fluid state's own legacy block.
        BlockState to = f.is(Fluids.WATER) ? Blocks.WATER.defaultBlockState() : f.is(Fluids.LAVA) ? Blocks.LAVA.defaultBlockState() : Blocks.AIR.defaultBlockState();
        return setBlock(pos, to, Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        // Drops one stack of the block's own item here; the real level drops by loot table, plays
        // the break effect and leaves any fluid in place.
        if (drop && !isClientSide) Block.popResource(this, pos, new net.minecraft.world.item.ItemStack(state.getBlock()));
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Tells the six neighbours of pos that the block there changed. */
    public void updateNeighborsAt(BlockPos pos, Block from) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            getBlockState(n).handleNeighborChanged(this, n, from, pos, false);
        }
    }

    /** No render or network side here: nothing to send. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    /**
     * Empty here; the real level sends level events as sounds and particles to players and passes
     * game events to listeners.
     */
    public void levelEvent(int type, BlockPos pos, int data) {}
    public void gameEvent(@Nullable Entity entity, Holder<GameEvent> event, BlockPos pos) {}

    // ---- redstone (direct signals only) ----
    public int getSignal(BlockPos pos, Direction dir) { return getBlockState(pos).getSignal(this, pos, dir); }
    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) if (getSignal(pos.relative(d), d) > 0) return true;
        return false;
    }

    // ---- block entities ----
    @Override @Nullable public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    @SuppressWarnings("unchecked")
    protected void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved() || !(be.getBlockState().getBlock() instanceof EntityBlock eb)) continue;
            BlockEntityTicker<BlockEntity> t = eb.getTicker(this, be.getBlockState(), (net.minecraft.world.level.block.entity.BlockEntityType<BlockEntity>) be.getType());
            if (t != null) t.tick(this, be.getBlockPos(), be.getBlockState(), be);
        }
    }

    // ---- biomes ----
    @Override public Holder<Biome> getBiome(BlockPos pos) {
        ResourceKey<Biome> key = biomeOverrides.getOrDefault(pos, defaultBiome);
        return BIOMES.computeIfAbsent(key, k -> new Holder.Reference<>(k, new Biome()));
    }
    public void setDefaultBiome(ResourceKey<Biome> key) { defaultBiome = key; }
    public void setBiome(BlockPos pos, ResourceKey<Biome> key) { biomeOverrides.put(pos.immutable(), key); }

    // ---- entities ----
    /** Posts EntityJoinLevelEvent; when not canceled the entity is added. */
    @Override public boolean addFreshEntity(Entity e) {
        if (e.level() != this) e.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this)).isCanceled()) return false;
        // A UUID already present replaces the old entity here; the real server level refuses it
        // and returns false.
        entities.put(e.getUUID(), e);
        entitiesById.put(e.getId(), e);
        e.onAddedToLevel();
        return true;
    }

    @Nullable public Entity getEntity(int id) { return entitiesById.get(id); }
    public Iterable<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }
    public List<? extends Player> players() {
        List<Player> l = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p) l.add(p);
        return l;
    }
    @Nullable public Player getPlayerByUUID(UUID id) { return entities.get(id) instanceof Player p ? p : null; }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values())
            if (!e.isRemoved() && clazz.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(clazz.cast(e))) out.add(clazz.cast(e));
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box) { return getEntitiesOfClass(clazz, box, e -> true); }
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && filter.test(e));
    }
    public List<Entity> getEntities(@Nullable Entity except, AABB box) { return getEntities(except, box, e -> true); }

    @Nullable public <T extends LivingEntity> T getNearestEntity(Class<? extends T> clazz, TargetingConditions cond, @Nullable LivingEntity source, double x, double y, double z, AABB box) {
        T best = null; double bestD = Double.MAX_VALUE;
        for (T e : getEntitiesOfClass(clazz, box, e -> true)) {
            double d = e.distanceToSqr(x, y, z);
            if (d < bestD && cond.test(source, e)) { best = e; bestD = d; }
        }
        return best;
    }

    // ---- sounds and particles (recorded) ----
    @Override public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        recordedSounds.add(new RecordedSound(except, sound, source, x, y, z, volume, pitch));
    }
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        recordedParticles.add(new RecordedParticle(particle, x, y, z, 0, dx, dy, dz, 0));
    }

    // ---- ray march ----
    /** Walks the voxels along from..to and returns the first block (or matching fluid) face hit, or a miss. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        double[] o = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
        int[] cell = new int[3], step = new int[3];
        double[] tMax = new double[3], tDelta = new double[3];
        for (int i = 0; i < 3; i++) {
            cell[i] = (int) Math.floor(o[i]);
            step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
            tDelta[i] = step[i] == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d[i]);
            tMax[i] = step[i] > 0 ? (cell[i] + 1 - o[i]) * tDelta[i] : step[i] < 0 ? (o[i] - cell[i]) * tDelta[i] : Double.MAX_VALUE;
        }
        for (int n = 0; n < 10000; n++) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            BlockHitResult hit = clipBlock(ctx, pos, from, to);
            if (hit != null) return hit;
            int a = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            if (tMax[a] > 1.0) break;
            cell[a] += step[a];
            tMax[a] += tDelta[a];
        }
        Vec3 back = from.subtract(to);
        return BlockHitResult.miss(to, Direction.getNearest(back.x, back.y, back.z), BlockPos.containing(to));
    }

    @Nullable private BlockHitResult clipBlock(ClipContext ctx, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = getBlockState(pos);
        List<AABB> boxes = new ArrayList<>();
        VoxelShape shape = ctx.getBlockShape(state, this, pos);
        for (AABB b : shape.toAabbs()) boxes.add(b.move(pos.getX(), pos.getY(), pos.getZ()));
        // A stopping fluid counts as a full cube here; the real clip tests the fluid's own shape.
        if (ctx.stopsAt(state.getFluidState())) boxes.add(new AABB(pos));
        Vec3 best = null; AABB bestBox = null;
        for (AABB b : boxes) {
            Optional<Vec3> p = b.contains(from) ? Optional.of(from) : b.clip(from, to);
            if (p.isPresent() && (best == null || p.get().distanceToSqr(from) < best.distanceToSqr(from))) { best = p.get(); bestBox = b; }
        }
        if (best == null) return null;
        return new BlockHitResult(best, faceOf(bestBox, best), pos, bestBox.contains(from));
    }

    private static Direction faceOf(AABB b, Vec3 p) {
        double[] dist = {Math.abs(p.x - b.minX), Math.abs(p.x - b.maxX), Math.abs(p.y - b.minY), Math.abs(p.y - b.maxY), Math.abs(p.z - b.minZ), Math.abs(p.z - b.maxZ)};
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        int k = 0;
        for (int i = 1; i < 6; i++) if (dist[i] < dist[k]) k = i;
        return faces[k];
    }

    // ---- explosions ----
    /** Damages entities within twice the radius (after ExplosionEvent.Detonate) and, unless NONE or MOB with mobGriefing off, removes weak blocks in the radius. */
    public Explosion explode(@Nullable Entity source, @Nullable DamageSource damageSource, @Nullable ExplosionDamageCalculator calc,
                             double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // The calculator and fire flag go unused here; in the real explosion the calculator can
        // change block resistance and fire is placed when asked.
        DamageSource ds = damageSource != null ? damageSource : damageSources().explosion(source, source);
        Explosion ex = new Explosion(source, ds, new Vec3(x, y, z), radius);
        if (isClientSide) return ex;
        double q = radius * 2.0;
        Vec3 c = new Vec3(x, y, z);
        List<Entity> affected = getEntities(null, new AABB(x - q - 1, y - q - 1, z - q - 1, x + q + 1, y + q + 1, z + q + 1),
                e -> Math.sqrt(e.distanceToSqr(c)) / q <= 1.0);
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, ex, affected));
        for (Entity e : affected) {
            double dist = Math.sqrt(e.distanceToSqr(c)) / q;
            if (dist > 1.0) continue;
            // Exposure is taken as full: the real explosion also scales impact by the share of
            // rays from the centre that reach the entity, so walls shield.
            double impact = 1.0 - dist;
            e.hurt(ds, (float) ((impact * impact + impact) / 2.0 * 7.0 * q + 1.0));
            Vec3 push = e.position().subtract(c).normalize().scale(impact);
            e.setDeltaMovement(e.getDeltaMovement().add(push));
        }
        if (interaction != ExplosionInteraction.NONE && interaction != ExplosionInteraction.TRIGGER
                && (interaction != ExplosionInteraction.MOB || getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING))) {
            int r = (int) Math.ceil(radius);
            BlockPos center = BlockPos.containing(x, y, z);
            // Each block is tested alone by distance and resistance; the real explosion casts rays
            // whose strength is spent by the blocks they pass.
            for (BlockPos p : BlockPos.betweenClosed(center.offset(-r, -r, -r), center.offset(r, r, r))) {
                BlockState s = getBlockState(p);
                double dist = Math.sqrt(p.getCenter().distanceToSqr(c));
                float res = s.getBlock().getExplosionResistance();
                if (!s.isAir() && dist <= radius && s.getDestroySpeed(this, p) >= 0 && radius * (1.0 - dist / radius) > (res + 0.3) * 0.3)
                    destroyBlock(p.immutable(), true, source);
            }
        }
        return ex;
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }
}
