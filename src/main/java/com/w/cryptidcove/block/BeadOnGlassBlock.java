/*
 * Defines a block that hangs on a floor, ceiling or wall and keeps a block entity holding a stored
 * item. The block entity's bead model is shown or hidden by empty-hand use, and the entity is told
 * the redstone power on each neighbour update. Breaking the block drops the stored item. A piston
 * move does not drop it; instead a pair of static maps keyed by destination position carries a
 * data tag across the move. storePistonData records the tag with the game time, takePistonData
 * removes it and returns it only while fresh, and cleanupExpiredPistonData sweeps out stale
 * entries.
 */
package com.w.cryptidcove.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * 玻璃上的珠子：贴在方块的地面、天花板或墙面上，展示其中的绑定珠与生物。
 * Pistons push it (never pull); PistonMoveMixin keeps its data here, keyed by destination.
 */
public class BeadOnGlassBlock extends Block implements EntityBlock {

    /**
     * FACING only decides the support side for wall mounts; floor and ceiling mounts always look
     * straight down or up.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<AttachFace> FACE = BlockStateProperties.ATTACH_FACE;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /** Piston data older than this (ticks) is dropped. */
    private static final long PISTON_DATA_MAX_AGE = 40L;
    /**
     * Both maps always hold the same keys: every write and removal touches both under the class
     * lock, so a stored tag always has a time.
     */
    private static final Map<BlockPos, CompoundTag> PISTON_DATA = new HashMap<>();
    private static final Map<BlockPos, Long> PISTON_DATA_TIME = new HashMap<>();

    public BeadOnGlassBlock(BlockBehaviour.Properties properties) {
        super(properties.pushReaction(PushReaction.PUSH_ONLY));
        // The default is a dry wall mount facing north.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(FACE, AttachFace.WALL).setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be registered here, or the setValue calls in the constructor
        // would be rejected.
        builder.add(FACING, FACE, WATERLOGGED);
    }

    /** The block it hangs on must offer a sturdy face toward it. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Example: a wall mount facing NORTH looks for support to the SOUTH, and that block must
        // be sturdy on its NORTH face, the one touching this block.
        Direction toSupport = switch (state.getValue(FACE)) {
            case FLOOR -> Direction.DOWN;
            case CEILING -> Direction.UP;
            default -> state.getValue(FACING).getOpposite();
        };
        BlockPos supportPos = pos.relative(toSupport);
        return level.getBlockState(supportPos).isFaceSturdy(level, supportPos, toSupport.getOpposite());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every bead gets this block entity; the other methods look it up with instanceof and do
        // nothing when it is absent.
        return new BeadOnGlassBlockEntity(pos, state);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        // Runs only on the server, and passes the current power on every neighbour update, whether
        // or not it changed.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof BeadOnGlassBlockEntity be) {
            be.setRedstonePowered(level.hasNeighborSignal(pos));
        }
    }

    /** An empty hand shows or hides the bead model. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Any item in the main hand passes, so that item's own use can run; the off hand is not
        // checked.
        if (!player.getMainHandItem().isEmpty() || !(level.getBlockEntity(pos) instanceof BeadOnGlassBlockEntity be)) {
            return InteractionResult.PASS;
        }
        // Only the server flips the flag; sidedSuccess gives SUCCESS on the client and CONSUME on
        // the server.
        if (!level.isClientSide) be.toggleBeadModelVisible();
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Removing the block (not a piston move) drops the stored bead. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A change to the same block, such as a new FACE or WATERLOGGED value, keeps the item, and
        // so does a piston move.
        if (!state.is(newState.getBlock()) && !movedByPiston
                && level.getBlockEntity(pos) instanceof BeadOnGlassBlockEntity be && !be.getStoredItem().isEmpty()) {
            Block.popResource(level, pos, be.getStoredItem());
        }
        // super runs after the drop because it removes the block entity once the block changes,
        // and the item is read from that entity.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    public static synchronized void storePistonData(BlockPos destPos, CompoundTag tag, long gameTime) {
        // A mutable position used as a key could change after insertion and never match again;
        // immutable() gives a fixed key.
        PISTON_DATA.put(destPos.immutable(), tag);
        PISTON_DATA_TIME.put(destPos.immutable(), gameTime);
    }

    /** Takes (and forgets) the data kept for this position, or null when none is fresh. */
    @Nullable
    public static synchronized CompoundTag takePistonData(BlockPos pos, long gameTime) {
        // Both entries are removed even when stale, so the first lookup consumes them. When there
        // is no tag, the time is never unboxed. Example: stored at 1000, a take at 1040 returns
        // the tag (40 ≤ 40) and a take at 1041 returns null.
        CompoundTag tag = PISTON_DATA.remove(pos);
        Long time = PISTON_DATA_TIME.remove(pos);
        return tag != null && gameTime - time <= PISTON_DATA_MAX_AGE ? tag : null;
    }

    public static synchronized void cleanupExpiredPistonData(long gameTime) {
        // Walks the time map and drops the matching tag for each stale key, keeping the two maps
        // aligned. The test is strict, so an entry exactly 40 ticks old stays here and is still
        // accepted by takePistonData.
        PISTON_DATA_TIME.entrySet().removeIf(e -> {
            boolean old = gameTime - e.getValue() > PISTON_DATA_MAX_AGE;
            if (old) PISTON_DATA.remove(e.getKey());
            return old;
        });
    }
}
