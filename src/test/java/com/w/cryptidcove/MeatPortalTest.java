/*
 * Builds meat frames in the overworld plane z = 5, opens them by using a bottom block, and checks
 * which cells become open meat portal blocks. The helpers build a frame's border, use a block as a
 * player would, and count open portal blocks in a cube of radius r. One test carries a player to
 * meat_land and back through the return portal found there. The others change single blocks to
 * find when a frame opens, stays shut or closes.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import com.w.cryptidcove.block.MeatPortalBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** J36: the meat portal opens, carries a player to meat_land and back, and a return portal is built there. */
class MeatPortalTest {

    /** A meat frame in the plane z = 5: x from x0 to x0 + width - 1, y from 64 to 64 + height - 1. */
    static void frame(ServerLevel level, int x0, int width, int height) {
        BlockState meat = WCryptidcoveMod.MEAT_BLOCK.get().defaultBlockState();
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++)
            if (x == 0 || y == 0 || x == width - 1 || y == height - 1) level.setBlock(new BlockPos(x0 + x, 64 + y, 5), meat, 3);
    }

    static InteractionResult use(ServerPlayer p, BlockPos pos) {
        // The hit is at the block's centre on its north face.
        return p.level().getBlockState(pos).useWithoutItem(p.level(), p, new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
    }

    static boolean open(Level level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        return s.is(WCryptidcoveMod.MEAT_PORTAL.get()) && s.getValue(MeatPortalBlock.OPEN);
    }

    /**
     * Scans the cube from center - r to center + r, whose side is 2r + 1. With r = 2 around
     * (-7,66,5) it covers x -9..-5 and y 64..68, which includes all six cells of a frame at x0 -8.
     */
    static int openCount(Level level, BlockPos center, int r) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-r, -r, -r), center.offset(r, r, r))) if (open(level, p)) n++;
        return n;
    }

    @Test
    void frameOpensAndCarriesPlayerBothWays() {
        ServerLevel overworld = TestWorld.overworld();
        TestWorld.floor(overworld, 8);
        ServerPlayer p = TestWorld.player("Traveller");
        frame(overworld, -2, 4, 5);
        // consumesAction shows the use was handled; every cell of the x -1..0, y 65..67 opening
        // must then be open.
        assertTrue(use(p, new BlockPos(-1, 64, 5)).consumesAction());
        for (int x = -1; x <= 0; x++) for (int y = 65; y <= 67; y++) assertTrue(open(overworld, new BlockPos(x, y, 5)), x + "," + y);

        p.teleportTo(-0.5, 65, 5.5);
        TestWorld.tick(3);
        assertEquals(WCryptidcoveMod.MEAT_LAND_DIMENSION_KEY, p.level().dimension());
        ServerLevel meatLand = (ServerLevel) p.level();
        // Within radius 12 of the arrival point there must be exactly six open blocks, the return
        // portal.
        assertEquals(6, openCount(meatLand, p.blockPosition(), 12));

        BlockPos back = null;
        // The first open block met in the scan becomes the way back.
        for (BlockPos b : BlockPos.betweenClosed(p.blockPosition().offset(-12, -12, -12), p.blockPosition().offset(12, 12, 12)))
            if (back == null && open(meatLand, b)) back = b.immutable();
        p.teleportTo(back.getX() + 0.5, back.getY(), back.getZ() + 0.5);
        TestWorld.tick(3);
        assertSame(overworld, p.level());
        // Back in the overworld, all six cells around the opening's middle at (-1,66,5) are still
        // open.
        assertEquals(6, openCount(overworld, new BlockPos(-1, 66, 5), 2));
    }

    /** Frame rules: a side block does not open it, a frame missing a block or with a filled inside stays shut, breaking the frame closes it. */
    @Test
    void frameValidity() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 10);
        ServerPlayer p = TestWorld.player("Mason");
        BlockPos center = new BlockPos(-7, 66, 5);
        frame(level, -8, 4, 5);
        // Using the side block returns PASS, so the use is not consumed at all.
        assertEquals(InteractionResult.PASS, use(p, new BlockPos(-8, 65, 5)));
        // Removing (-7,68,5) leaves a gap in the top edge, so using the bottom block opens
        // nothing.
        level.setBlock(new BlockPos(-7, 68, 5), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        use(p, new BlockPos(-7, 64, 5));
        assertEquals(0, openCount(level, center, 2));
        frame(level, -8, 4, 5);
        // With the frame rebuilt, cobblestone at (-6,66,5) fills a cell of the opening and keeps
        // the frame shut; once that cell is cleared, the same use opens all six.
        level.setBlock(new BlockPos(-6, 66, 5), net.minecraft.world.level.block.Blocks.COBBLESTONE.defaultBlockState(), 3);
        use(p, new BlockPos(-7, 64, 5));
        assertEquals(0, openCount(level, center, 2));
        level.setBlock(new BlockPos(-6, 66, 5), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        use(p, new BlockPos(-7, 64, 5));
        assertEquals(6, openCount(level, center, 2));
        // Breaking the side block (-8,66,5) closes every open cell.
        level.destroyBlock(new BlockPos(-8, 66, 5), false);
        assertEquals(0, openCount(level, center, 2));
    }

    /** Meat beyond one corner of a frame (on a top corner, under a bottom one) is no part of it: the frame opens and stays open. */
    @Test
    void meatBeyondOneCornerKeepsTheFrame() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 10);
        ServerPlayer p = TestWorld.player("Butcher");
        BlockState meat = WCryptidcoveMod.MEAT_BLOCK.get().defaultBlockState();
        BlockPos center = new BlockPos(5, 66, 5);
        frame(level, 4, 4, 5);
        // The frame spans x 4..7 and y 64..68, so (7,69,5) sits on top of its top-right corner.
        level.setBlock(new BlockPos(7, 69, 5), meat, 3);
        use(p, new BlockPos(5, 64, 5));
        assertEquals(6, openCount(level, center, 2));
        // (4,63,5) sits under the bottom-left corner, and stone at center.north() is off the
        // frame's plane. Neither change closes the frame.
        level.setBlock(new BlockPos(4, 63, 5), meat, 3);
        level.setBlock(center.north(), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
        assertEquals(6, openCount(level, center, 2));
    }
}
