/*
 * Checks that meat_land gets a return portal only for a player who came through a meat portal. A
 * 4-by-5 meat frame is built and opened in the overworld by using its bottom block. A second
 * player is then teleported straight into meat_land, and the first walks into the opening. After
 * three ticks, open portal blocks are counted in a cube around each player.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import com.w.cryptidcove.block.MeatPortalBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** J47: a player arriving in meat_land through the portal gets a return portal; one sent there otherwise does not. */
class MeatLandArrivalTest {

    /**
     * Counts meat portal blocks whose OPEN is true in the cube from center - 6 to center + 6 on
     * each axis, 13 blocks per side.
     */
    private static int openPortalBlocks(ServerLevel level, BlockPos center) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-6, -6, -6), center.offset(6, 6, 6))) {
            BlockState s = level.getBlockState(p);
            if (s.is(WCryptidcoveMod.MEAT_PORTAL.get()) && s.getValue(MeatPortalBlock.OPEN)) n++;
        }
        return n;
    }

    @Test
    void arrivalThroughThePortalBuildsAReturnPortal() {
        ServerLevel overworld = TestWorld.overworld();
        ServerLevel meatLand = TestWorld.host().server.getLevel(WCryptidcoveMod.MEAT_LAND_DIMENSION_KEY);
        TestWorld.floor(overworld, 8);
        BlockState meat = WCryptidcoveMod.MEAT_BLOCK.get().defaultBlockState();
        // Only border cells get meat (x 0 or 3, y 0 or 4), leaving a 2-wide, 3-tall hole at x
        // -1..0, y 65..67.
        for (int x = 0; x < 4; x++) for (int y = 0; y < 5; y++)
            if (x == 0 || y == 0 || x == 3 || y == 4) overworld.setBlock(new BlockPos(-2 + x, 64 + y, 5), meat, 3);
        ServerPlayer walker = TestWorld.player("Walker");
        BlockPos base = new BlockPos(-1, 64, 5);
        // Using the bottom frame block at (-1,64,5) opens the portal.
        overworld.getBlockState(base).useWithoutItem(overworld, walker, new BlockHitResult(Vec3.atCenterOf(base), Direction.NORTH, base, false));

        // Sent to meat_land without the portal: no portal there.
        ServerPlayer sent = TestWorld.player("Sent");
        sent.teleportTo(meatLand, 40.5, -59, 40.5, 0, 0);
        TestWorld.tick(3);
        // The count is taken 3 ticks after arrival, around the sent player's block position.
        assertEquals(0, openPortalBlocks(meatLand, sent.blockPosition()));

        // This spot is inside the opening, so the walker crosses to meat_land within the next 3
        // ticks.
        walker.teleportTo(-0.5, 65, 5.5);
        TestWorld.tick(3);
        assertSame(meatLand, walker.level());
        // Six open blocks make one 2-by-3 opening. The walker's UUID must also be gone from
        // PENDING_PORTAL_BUILDS afterwards.
        assertEquals(6, openPortalBlocks(meatLand, walker.blockPosition()));
        assertFalse(MeatPortalBlock.PENDING_PORTAL_BUILDS.contains(walker.getUUID()));
    }
}
