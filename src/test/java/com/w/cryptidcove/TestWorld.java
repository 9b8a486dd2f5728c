/*
 * Gives every test the same server host, started on first use, so all test classes in a JVM share
 * one server and its overworld. Helpers build a stone floor, join players who stand on it and
 * advance the server by whole ticks.
 */
package com.w.cryptidcove;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.HostStart;

/** Shared test setup: one server host per test JVM, a stone floor whose top is y = 64, players, ticks. */
final class TestWorld {
    /**
     * Null until the first host() call; after that one host is kept for the JVM.
     */
    private static HostStart host;

    private TestWorld() {
    }

    static HostStart host() {
        if (host == null) host = HostStart.startServer();
        return host;
    }

    static ServerLevel overworld() {
        return host().server.overworld();
    }

    /** Stone at y = 63 over x, z in [-half, half]. */
    static void floor(ServerLevel level, int half) {
        for (int x = -half; x <= half; x++) {
            for (int z = -half; z <= half; z++) {
                // Flag 3 updates neighbouring blocks and sends the change to clients.
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
    }

    /** Joins a player standing on the floor at (0.5, 64, 0.5). */
    static ServerPlayer player(String name) {
        ServerPlayer p = host().joinPlayer(name);
        // Moves the player to stand on the floor top at y = 64.
        p.teleportTo(0.5, 64.0, 0.5);
        return p;
    }

    static void tick(int n) {
        host().tick(n);
    }
}
