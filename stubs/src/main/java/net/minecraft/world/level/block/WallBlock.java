// Stand-in for the host class net.minecraft.world.level.block.WallBlock: a wall post (connections not modelled).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WallBlock extends Block {
    private static final VoxelShape POST = Block.box(4, 0, 4, 12, 16, 12);

    public WallBlock(BlockBehaviour.Properties properties) { super(properties); }

    /**
     * Every state gets the bare post, also as its collision shape; Minecraft adds connection arms
     * and collides 24 pixels high.
     */
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return POST; }
}
