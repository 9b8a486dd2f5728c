/*
 * Starts a client host and checks the client side of riding: the mount turns to the rider's
 * facing, and movement keys held on the client reach the server and move it. A 41 by 41 stone
 * floor at y 63 is laid once in the static block. mount seats the player facing west, and each
 * test dismounts the player and discards its mount when done. The first test presses the key
 * binding directly; the second sends a real key press to the game window with xdotool and is
 * skipped without a display.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import com.w.cryptidcove.entity.GiantSpiderEntity;
import com.w.cryptidcove.entity.SmallSlimeEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.HostStart;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** J39: while riding, the client tick turns the mount to the rider and sends the held movement keys to the server each tick. */
class RiderInputTest {
    private static final HostStart HOST = HostStart.startClient();
    private static final ServerPlayer PLAYER = HOST.joinPlayer("Dev");
    private static final ServerLevel LEVEL = HOST.server.overworld();

    static {
        // x and z both run from -20 to 20 inclusive, 41 blocks each way.
        for (int x = -20; x <= 20; x++) for (int z = -20; z <= 20; z++) LEVEL.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
    }

    /** Spawns the mount on the floor at the origin, seats the player facing west (yaw 90, pitch 40) and settles it. */
    private static <T extends Mob> T mount(T mob) {
        mob.setPos(0.5, 64, 0.5);
        LEVEL.addFreshEntity(mob);
        // The player is seated first, then turned, and two ticks settle the mount.
        PLAYER.startRiding(mob, true);
        PLAYER.setYRot(90F);
        PLAYER.setXRot(40F);
        HOST.tick(2);
        return mob;
    }

    @Test
    void heldKeysSteerTheMount() {
        Minecraft mc = Minecraft.getInstance();
        SmallSlimeEntity slime = mount(new SmallSlimeEntity(WCryptidcoveMod.SMALLSLIME.get(), LEVEL));
        assertEquals(90F, slime.getYRot());
        // For a rider pitch of 40 the mount's pitch reads 20.
        assertEquals(20F, slime.getXRot());
        // No key is held yet, so the mount has not moved.
        assertEquals(0.5, slime.getX(), 1e-6);
        mc.options.keyUp.setDown(true);
        // Forward is held for 10 ticks, then released.
        HOST.tick(10);
        mc.options.keyUp.setDown(false);
        // The server hopped the slime along the sent yaw: west (-X), not along Z.
        assertTrue(slime.getX() < 0.0, "x=" + slime.getX());
        // Only x changes; z stays at 0.5 within 0.01.
        assertEquals(0.5, slime.getZ(), 0.01);
        PLAYER.stopRiding();
        slime.discard();
    }

    @Test
    void climbingMountReadsThePhysicalKeys() throws Exception {
        // Without a DISPLAY variable the test is skipped, not failed.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs a display (Xvfb) for GLFW key reads");
        GiantSpiderEntity spider = mount(new GiantSpiderEntity(WCryptidcoveMod.GIANT_SPIDER.get(), LEVEL));
        xdotool("keydown", "w");
        HOST.tick(10);
        xdotool("keyup", "w");
        HOST.tick(1);
        assertTrue(spider.getX() < 0.0, "x=" + spider.getX());
        PLAYER.stopRiding();
        spider.discard();
    }

    private static void xdotool(String action, String key) throws Exception {
        // xdotool picks this process's window titled "Cryptid Cove", focuses it and waits for the
        // focus (--sync) before sending the key action; the tool's output goes to the test's
        // console.
        Process p = new ProcessBuilder("xdotool", "search", "--pid", String.valueOf(ProcessHandle.current().pid()), "--name", "Cryptid Cove", "windowfocus", "--sync", action, key).inheritIO().start();
        // A nonzero exit code from xdotool fails the test.
        assertEquals(0, p.waitFor());
    }
}
