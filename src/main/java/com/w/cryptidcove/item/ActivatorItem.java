/*
 * Turns a solid 3x3x3 cobblestone cube into a boulder golem when the item is used on it. useOn
 * works out the cube's center from the clicked block, and isCobbleCube checks that all 27
 * positions are loaded cobblestone. On the server the cube is then cleared with particles, sounds
 * play, and the golem spawns just above the center with more effects. Both sides run the
 * detection, so the client also reports success whenever a cube is found.
 */
package com.w.cryptidcove.item;

import com.w.cryptidcove.WCryptidcoveMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

public class ActivatorItem extends Item {

    public ActivatorItem(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos clicked = ctx.getClickedPos();
        Direction face = ctx.getClickedFace();

        BlockPos centerA = clicked.immutable();                    // 点到的正方体中心
        // Steps one block against the clicked face, into the cube. Clicking the top face of the
        // top-middle block (face UP) gives the block below it, which is the true center. Clicks on
        // edge or corner blocks match neither candidate and pass.
        BlockPos centerB = clicked.relative(face, -1).immutable(); // 点到外壳，中心在 -1 方向

        BlockPos cubeCenter = null;
        if (isCobbleCube(level, centerA)) cubeCenter = centerA;
        else if (isCobbleCube(level, centerB)) cubeCenter = centerB;

        // If no cube is found, PASS lets other interactions handle the click.
        if (cubeCenter == null) return InteractionResult.PASS;

        // 主逻辑（仅服务端）
        if (level instanceof ServerLevel sl) {
            // 3x3x3 圆石全部替换为空气
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos p = cubeCenter.offset(dx, dy, dz);
                        BlockState s = level.getBlockState(p);
                        // Only cobblestone is replaced; after a successful detection, all 27
                        // positions qualify.
                        if (s.is(Blocks.COBBLESTONE)) {
                            sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, s),
                                    p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5,
                                    2, 0.25, 0.25, 0.25, 0.0);
                            level.setBlock(p, Blocks.AIR.defaultBlockState(), 11);
                            level.gameEvent(ctx.getPlayer(), GameEvent.BLOCK_DESTROY, p);
                        }
                    }
                }
            }

            // 召唤巨石怪
            sl.playSound(null, cubeCenter,
                    SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 1.2f, 0.85f);
            sl.playSound(null, cubeCenter,
                    SoundEvents.IRON_GOLEM_REPAIR, SoundSource.BLOCKS, 1.5f, 0.6f);
            sl.levelEvent(2001, cubeCenter, Block.getId(Blocks.COBBLESTONE.defaultBlockState()));

            EntityType<?> golemType = WCryptidcoveMod.BOULDER_GOLEM.get();
            // Spawns one block above the center, which is air by now because the loop above
            // cleared it.
            golemType.spawn(sl, null, null, cubeCenter.above(),
                    MobSpawnType.TRIGGERED, true, true);

            // 粒子与提示音
            sl.sendParticles(ParticleTypes.EXPLOSION,
                    cubeCenter.getX() + 0.5, cubeCenter.getY() + 1.0, cubeCenter.getZ() + 0.5,
                    1, 0.4, 0.5, 0.4, 0.0);
            sl.sendParticles(ParticleTypes.CLOUD,
                    cubeCenter.getX() + 0.5, cubeCenter.getY() + 1.5, cubeCenter.getZ() + 0.5,
                    20, 1.0, 1.0, 1.0, 0.02);
            sl.playSound(null, cubeCenter,
                    SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.8f, 1.1f);
        }

        // Reached only after a cube was found. On the client it returns success without changing
        // the world.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * 判断 center 是否为「3x3x3 纯圆石」的中心。
     * 要求：中心及 26 个邻格全部已加载且为 COBBLESTONE。
     */
    private static boolean isCobbleCube(Level level, BlockPos center) {
        if (center == null) return false;

        // 高度允许范围内
        int minY = level.getMinBuildHeight() - 1;
        int maxY = level.getMaxBuildHeight() + 1;
        // Rejects centers whose cube would reach past the build range widened by one block on each
        // side. For example, a center at minBuildHeight - 1 has its bottom layer at minBuildHeight
        // - 2, which is below minY, so the result is false.
        if (center.getY() - 1 < minY || center.getY() + 1 > maxY) return false;

        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos p = center.offset(dx, dy, dz);
                    // An unloaded position fails the check before its state is read.
                    if (!level.isLoaded(p)) return false;
                    BlockState s = level.getBlockState(p);
                    if (!s.is(Blocks.COBBLESTONE)) return false;
                }
            }
        }
        return true;
    }
}
