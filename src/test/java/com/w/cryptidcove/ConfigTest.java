/*
 * Writes a COMMON config file into the game directory, then starts the server so the file is read
 * on load. The getters are then checked: values in range come from the file, a value out of range
 * falls back to its default, and keys absent from the file keep their defaults.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.HostStart;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J02: the COMMON config is read from its file; values out of range keep their defaults. */
class ConfigTest {

    static final Path FILE = HostStart.GAME_DIR.resolve("config").resolve("wcryptidcovemod-common.toml");

    @BeforeAll
    static void start() throws Exception {
        Path file = FILE;
        Files.createDirectories(file.getParent());
        // Text block: summonRadius is deliberately out of range, and the other two keys are in
        // range.
        Files.writeString(file, """
                [summon_credit]
                defaultCredit = 70
                [amethyst_staff]
                summonRadius = 500.0
                [command_wand]
                glowDurationTicks = 100
                """);
        // The server must start after the file is written, or the defaults would be loaded
        // instead.
        HostStart.startServer();
    }

    @AfterAll
    static void removeFile() throws Exception {
        // Removing the file keeps these values out of later server starts that use the same game
        // directory.
        Files.deleteIfExists(FILE);
    }

    @Test
    void gettersReadTheFileWithinRangesAndDefaultsOtherwise() {
        assertEquals(70, Config.defaultCredit());
        assertEquals(100, Config.cmdWandGlowDurationTicks());
        assertEquals(10.0, Config.summonRadius());      // 500 is outside 1..64
        assertEquals(50, Config.maxCredit());           // absent: default
        assertFalse(Config.defaultGlobalPvpEnabled());
        assertEquals(64.0, Config.cmdWandRaycastDistance());
    }
}
