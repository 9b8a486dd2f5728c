/*
 * Writes a common config file that turns global PvP on before any test, and deletes it after all
 * tests. One test checks that a server start copies that value into the overworld's PvP flag, and
 * that a later start restores it after it was switched off in game. The other test confirms that,
 * with Patchouli not loaded, a joining player is given no guide book and gets no received-book
 * marker.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import com.w.cryptidcove.item.AmethystStaffItem;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.HostStart;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J09: a server start sets global PvP from the config; J10: without Patchouli no guide book. */
class ServerStartTest {
    /**
     * The config file sits under the host's game directory, in config/.
     */
    static final Path FILE = HostStart.GAME_DIR.resolve("config").resolve("wcryptidcovemod-common.toml");

    @BeforeAll
    static void writeConfig() throws Exception {
        Files.createDirectories(FILE.getParent());
        // This runs before any server starts, so every start in this class reads this file; any
        // existing file is overwritten.
        Files.writeString(FILE, "[global_pvp]\ndefaultGlobalPvpEnabled = true\n");
    }

    @AfterAll
    static void removeFile() throws Exception {
        Files.deleteIfExists(FILE);
    }

    @Test
    void serverStartSetsGlobalPvpFromConfig() {
        HostStart host = HostStart.startServer();
        assertTrue(AmethystStaffItem.isGlobalPvpEnabled(host.server.overworld()));
        // Turned off in game, the next server start puts the configured value back.
        AmethystStaffItem.setGlobalPvpEnabled(host.server.overworld(), false);
        assertTrue(AmethystStaffItem.isGlobalPvpEnabled(HostStart.startServer().server.overworld()));
    }

    @Test
    void noGuideBookWithoutPatchouli() {
        HostStart host = HostStart.startServer();
        assertFalse(ModList.get().isLoaded("patchouli"));
        ServerPlayer player = host.joinPlayer("Reader");
        // 60 ticks leave join handling time to hand out a book if it were going to.
        host.tick(60);
        assertTrue(WCryptidcoveMod.getPatchouliBookIfAvailable().isEmpty());
        // On failure, the message names the registry key of whatever item filled the slot.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            assertTrue(player.getInventory().getItem(i).isEmpty(), "slot " + i + ": " + BuiltInRegistries.ITEM.getKey(player.getInventory().getItem(i).getItem()));
        assertFalse(player.getPersistentData().getBoolean("wcryptidcovemod_received_guide_book"));
    }
}
