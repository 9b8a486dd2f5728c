// Stand-in for the host class net.minecraft.world.level.block.piston.PistonBaseBlock: a piston that pushes (and, sticky, pulls) blocks plainly.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.fml.loading.MixinHeads;

public class PistonBaseBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty EXTENDED = BlockStateProperties.EXTENDED;
    private static final int MAX_PUSH = 12, MOVE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_MOVE_BY_PISTON;
    private final boolean isSticky;

    public PistonBaseBlock(boolean isSticky, BlockBehaviour.Properties properties) {
        super(properties);
        this.isSticky = isSticky;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(EXTENDED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, EXTENDED); }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (!level.isClientSide) checkIfExtend(level, pos, state);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!oldState.is(state.getBlock()) && !level.isClientSide) checkIfExtend(level, pos, state);
    }

    /** Mixin target: extends when powered and retracted, retracts when unpowered and extended. */
    private void checkIfExtend(Level level, BlockPos pos, BlockState state) {
        MixinHeads.run(PistonBaseBlock.class, "checkIfExtend", this, level, pos, state);
        Direction dir = state.getValue(FACING);
        boolean powered = false;
        // Only the piston's own neighbours count here, leaving out the facing side, while the game
        // also counts signals that reach the block above the piston.
        for (Direction d : Direction.values()) if (d != dir && level.getSignal(pos.relative(d), d) > 0) powered = true;
        boolean extended = state.getValue(EXTENDED);
        List<BlockPos> changed = new ArrayList<>();
        if (powered && !extended) {
            List<BlockPos> line = new ArrayList<>();
            BlockPos p = pos.relative(dir), destroy = null;
            while (true) {
                BlockState s = level.getBlockState(p);
                // Only a straight line of blocks is pushed here, while the game's structure
                // resolver also drags blocks that stick to slime or honey.
                if (s.isAir() || s.getPistonPushReaction() == PushReaction.IGNORE) break;
                if (s.getPistonPushReaction() == PushReaction.DESTROY) { destroy = p; break; }
                if (s.getPistonPushReaction() == PushReaction.BLOCK || s.getDestroySpeed(level, p) < 0 || line.size() >= MAX_PUSH
                        || level.isOutsideBuildHeight(p.relative(dir))) return;
                line.add(p);
                p = p.relative(dir);
            }
            // The move happens at once here, while the game schedules a block event and animates
            // the move through moving-piston block entities over later ticks.
            level.setBlock(pos, state.setValue(EXTENDED, true), MOVE_FLAGS);
            if (destroy != null) level.destroyBlock(destroy, true);
            moveAll(level, line, dir, changed);
            level.setBlock(pos.relative(dir), Blocks.PISTON_HEAD.defaultBlockState().setValue(PistonHeadBlock.FACING, dir), MOVE_FLAGS);
            changed.add(pos.relative(dir));
        } else if (!powered && extended) {
            level.setBlock(pos, state.setValue(EXTENDED, false), MOVE_FLAGS);
            BlockPos head = pos.relative(dir);
            if (level.getBlockState(head).getBlock() instanceof PistonHeadBlock) level.setBlock(head, Blocks.AIR.defaultBlockState(), MOVE_FLAGS);
            changed.add(head);
            BlockPos pulled = head.relative(dir);
            BlockState s = level.getBlockState(pulled);
            if (isSticky && !s.isAir() && s.getPistonPushReaction() == PushReaction.NORMAL && s.getDestroySpeed(level, pulled) >= 0
                    && !(s.getBlock() instanceof PistonBaseBlock && s.getValue(EXTENDED))) {
                moveAll(level, List.of(pulled), dir.getOpposite(), changed);
            }
        } else return;
        changed.add(pos);
        for (BlockPos c : changed) level.updateNeighborsAt(c, this);
    }

    /** Takes every block of the line out (a piston move), then sets each one step along dir. */
    private static void moveAll(Level level, List<BlockPos> line, Direction dir, List<BlockPos> changed) {
        List<BlockState> states = new ArrayList<>();
        for (BlockPos p : line) states.add(level.getBlockState(p));
        for (BlockPos p : line) { level.setBlock(p, Blocks.AIR.defaultBlockState(), MOVE_FLAGS); changed.add(p); }
        for (int i = 0; i < line.size(); i++) {
            BlockPos to = line.get(i).relative(dir);
            level.setBlock(to, states.get(i), MOVE_FLAGS);
            changed.add(to);
        }
    }
}
