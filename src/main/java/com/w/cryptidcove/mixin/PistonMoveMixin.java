package com.w.cryptidcove.mixin;

import com.w.cryptidcove.block.BeadOnGlassBlock;
import com.w.cryptidcove.block.BeadOnGlassBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonHeadBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Saves a BeadOnGlassBlockEntity's data before a piston moves it, keyed by
 * the position the block is moved to, so it can be restored there.
 */
@Mixin(PistonBaseBlock.class)
public abstract class PistonMoveMixin {

    private static final Logger LOGGER = LoggerFactory.getLogger("BeadOnGlass");

    /**
     * Runs at the head of checkIfExtend, before the piston moves, each time it checks. Data is
     * keyed by destination and stamped with the game time.
     */
    @Inject(method = "checkIfExtend", at = @At("HEAD"))
    private void captureBeadOnGlassDataOnExtend(Level level, BlockPos pos, BlockState state, CallbackInfo ci) {
        // server only
        if (level.isClientSide) {
            return;
        }
        Direction dir = state.getValue(PistonBaseBlock.FACING);
        boolean extended = state.getValue(PistonBaseBlock.EXTENDED);
        long currentTime = level.getGameTime();

        // Expired entries are dropped before new ones are stored.
        BeadOnGlassBlock.cleanupExpiredPistonData(currentTime);

        // Not yet extended means this check can push; extended means it can pull back.
        if (!extended) {
            // extending: scan up to 12 loaded blocks along the push line
            BlockPos currentPos = pos.relative(dir);
            int iterations = 0;
            // The scan stops after 12 blocks, the vanilla push limit, or at an unloaded chunk.
            while (iterations < 12 && level.hasChunkAt(currentPos)) {
                BlockState blockState = level.getBlockState(currentPos);
                PushReaction reaction = blockState.getPistonPushReaction();
                // Air or a block that won't move with the line ends the scan, so beads beyond it
                // are not saved.
                if (blockState.isAir() || reaction != PushReaction.NORMAL && reaction != PushReaction.PUSH_ONLY) {
                    return;
                }
                if (blockState.getBlock() instanceof BeadOnGlassBlock) {
                    BlockEntity be = level.getBlockEntity(currentPos);
                    if (be instanceof BeadOnGlassBlockEntity beadBE) {
                        // A pushed block lands one step further along the facing.
                        BlockPos destPos = currentPos.relative(dir);
                        CompoundTag tag = beadBE.savePistonData(level.registryAccess());
                        BeadOnGlassBlock.storePistonData(destPos, tag, currentTime);
                        LOGGER.debug("PUSH: saved data from {} to dest {}, item={}", currentPos, destPos, !beadBE.getStoredItem().isEmpty());
                    }
                }
                currentPos = currentPos.relative(dir);
                iterations++;
            }
            return;
        }

        // retracting: skip the piston head and save the bead right past it, the one block a sticky
        // piston pulls back (a plain piston pulls nothing)
        BlockPos currentPos = pos.relative(dir);
        int iterations = 0;
        while (iterations < 2 && state.is(Blocks.STICKY_PISTON) && level.hasChunkAt(currentPos)) {
            BlockState blockState = level.getBlockState(currentPos);
            // The head itself counts toward the 2 steps.
            if (blockState.getBlock() instanceof PistonHeadBlock) {
                currentPos = currentPos.relative(dir);
                iterations++;
                continue;
            }

            PushReaction reaction = blockState.getPistonPushReaction();
            if (reaction != PushReaction.NORMAL && reaction != PushReaction.PUSH_ONLY) {
                break;
            }

            if (blockState.getBlock() instanceof BeadOnGlassBlock) {
                BlockEntity be = level.getBlockEntity(currentPos);
                if (be instanceof BeadOnGlassBlockEntity beadBE) {
                    // A pulled block lands one step back toward the piston.
                    BlockPos destPos = currentPos.relative(dir.getOpposite());
                    CompoundTag tag = beadBE.savePistonData(level.registryAccess());
                    BeadOnGlassBlock.storePistonData(destPos, tag, currentTime);
                    LOGGER.debug("PULL: saved data from {} to dest {}, item={}", currentPos, destPos, !beadBE.getStoredItem().isEmpty());
                    // Only one bead is saved per retraction.
                    break;
                }
            }

            currentPos = currentPos.relative(dir);
            iterations++;
        }
    }
}
