// Stand-in for the host class net.minecraft.world.level.block.state.BlockState: a block with property values; forwards to its block.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) { this.block = block; this.values = values; }

    public Block getBlock() { return block; }

    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block);
        return p.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V v) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + block);
        if (!p.getPossibleValues().contains(v)) throw new IllegalArgumentException("Cannot set property " + p + " to " + v + " on " + block);
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(p, v);
        return block.getStateDefinition().state(m);
    }

    public boolean is(Block b) { return block == b; }
    public boolean is(TagKey<Block> tag) { return block.isIn(tag); }
    public boolean isAir() { return block.properties().isAir; }
    public boolean canOcclude() { return block.properties().canOcclude; }
    public boolean blocksMotion() { return !isAir() && block.properties().hasCollision && getFluidState().isEmpty(); }
    public boolean isSolid() { return blocksMotion() && block.properties().canOcclude; }
    public boolean canBeReplaced() { return isAir() || block.properties().replaceable; }
    public PushReaction getPistonPushReaction() { return block.properties().pushReaction; }
    public boolean hasBlockEntity() { return block instanceof EntityBlock; }
    public FluidState getFluidState() { return block.getFluidState(this); }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.properties().destroyTime; }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return block.getShape(this, level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return block.getCollisionShape(this, level, pos, CollisionContext.empty()); }
    public boolean isSolidRender(BlockGetter level, BlockPos pos) { return canOcclude() && isFullCube(getShape(level, pos)); }
    /** Plain: a face is sturdy when the collision shape is a full cube. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return isFullCube(getCollisionShape(level, pos)); }

    /**
     * A shape counts as a full cube only when one of its boxes covers the whole unit cube on its
     * own. Two half boxes that together fill the block are not full here, unlike the game, which
     * compares the whole shape with a full block.
     */
    private static boolean isFullCube(VoxelShape s) {
        return s.toAabbs().stream().anyMatch(b -> b.minX <= 0 && b.minY <= 0 && b.minZ <= 0 && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1);
    }

    public void entityInside(Level level, BlockPos pos, Entity entity) { block.entityInside(this, level, pos, entity); }
    public void onPlace(Level level, BlockPos pos, BlockState old, boolean movedByPiston) { block.onPlace(this, level, pos, old, movedByPiston); }
    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) { block.onRemove(this, level, pos, newState, movedByPiston); }
    public void handleNeighborChanged(Level level, BlockPos pos, Block from, BlockPos fromPos, boolean movedByPiston) {
        block.neighborChanged(this, level, pos, from, fromPos, movedByPiston);
    }
    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) { return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit); }
    public boolean canSurvive(LevelReader level, BlockPos pos) { return block.canSurvive(this, level, pos); }
    public boolean isSignalSource() { return block.isSignalSource(this); }
    public int getSignal(BlockGetter level, BlockPos pos, Direction dir) { return block.getSignal(this, level, pos, dir); }

    @Override public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
