/*
 * Checks the activator against a 3x3x3 cobblestone cube: clicking the top face of the block above
 * the centre turns the whole cube into one boulder golem, while a corner click or an incomplete
 * cube is refused and leaves the blocks alone. Helpers build the cube, put the activator in a
 * player's hand and use it on a chosen face, and count the cobblestone that remains.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import com.w.cryptidcove.entity.BoulderGolem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** J33: the activator turns a full 3x3x3 cobblestone cube into a boulder golem. */
class ActivatorTest {

    /**
     * Fills the 27 positions within one block of center on each axis, and flag 3 updates
     * neighbours and sends the change to clients.
     */
    static void cube(ServerLevel level, BlockPos center) {
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-1, -1, -1), center.offset(1, 1, 1)))
            level.setBlock(p, Blocks.COBBLESTONE.defaultBlockState(), 3);
    }

    static InteractionResult activate(ServerPlayer p, BlockPos pos, Direction face) {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(WCryptidcoveMod.ACTIVATOR.get()));
        // The hit lands at the block centre on the given face and is marked as not inside the
        // block.
        return p.getMainHandItem().useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false)));
    }

    static int cobble(ServerLevel level, BlockPos center) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-1, -1, -1), center.offset(1, 1, 1)))
            if (level.getBlockState(p).is(Blocks.COBBLESTONE)) n++;
        return n;
    }

    @Test
    void fullCubeBecomesGolem() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 10);
        ServerPlayer p = TestWorld.player("Maker");
        BlockPos center = new BlockPos(5, 65, 5);
        cube(level, center);
        assertTrue(activate(p, center.above(), Direction.UP).consumesAction());
        // All 27 blocks must be gone, and exactly one golem must appear within four blocks of the
        // centre block.
        assertEquals(0, cobble(level, center));
        assertEquals(1, level.getEntitiesOfClass(BoulderGolem.class, new AABB(center).inflate(4)).size());
    }

    /** Refusals: a cube missing one block, and a click on a corner (no centre behind it). */
    @Test
    void incompleteCubeOrCornerClickRefused() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 10);
        ServerPlayer p = TestWorld.player("Fumbler");
        BlockPos center = new BlockPos(-5, 65, -5);
        cube(level, center);
        // The corner is clicked while the cube is still complete, so only the click position is at
        // fault.
        assertEquals(InteractionResult.PASS, activate(p, center.offset(1, 1, 1), Direction.UP));
        level.setBlock(center.offset(-1, -1, 1), Blocks.AIR.defaultBlockState(), 3);
        assertEquals(InteractionResult.PASS, activate(p, center.above(), Direction.UP));
        // Neither refusal may remove blocks: 27 minus the one cleared leaves 26.
        assertEquals(26, cobble(level, center));
        assertTrue(level.getEntitiesOfClass(BoulderGolem.class, new AABB(center).inflate(4)).isEmpty());
    }
}
