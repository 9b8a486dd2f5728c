/*
 * A meat block that tries to open a meat portal when used with an empty hand, but only if
 * MeatPortalBlock finds it at the bottom middle of a frame along the X or the Z axis. Otherwise
 * the use passes on. The spawn attempt runs on both client and server, and the result reports
 * success whatever the attempt did.
 */
package com.w.cryptidcove.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * 肉块方块：传送门框架的材料。使用框架底边的肉块即尝试打开肉之传送门。
 */
public class MeatBlock extends Block {

    public MeatBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!MeatPortalBlock.isBottomMiddle(level, pos, Direction.Axis.X) && !MeatPortalBlock.isBottomMiddle(level, pos, Direction.Axis.Z)) {
            return InteractionResult.PASS;
        }
        MeatPortalBlock.trySpawnPortal(level, pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
