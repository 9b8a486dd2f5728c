/*
 * Starts a dedicated-server host once for the class and checks what the mod registered. During
 * HostStart.startServer, start sends both System.out and System.err into one in-memory buffer, and
 * its finally block restores both streams even if startup throws. The captured text is kept in out
 * for the log checks. Registry counts keep only ids in the mod's namespace. The creative tab test
 * builds the tab's contents against the running overworld's registries and compares the item ids
 * in order.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.HostStart;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J01: the @Mod class loads through the start and fills every registry. */
class LoadTest {
    static String out;
    static HostStart host;

    @BeforeAll
    static void start() {
        PrintStream old = System.out, oldErr = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush makes each println reach buf at once. Because stdout and stderr share the
        // buffer, their lines stay in the order they were written.
        PrintStream tee = new PrintStream(buf, true);
        System.setOut(tee);
        System.setErr(tee);
        try {
            host = HostStart.startServer();
        } finally {
            System.setOut(old);
            System.setErr(oldErr);
        }
        out = buf.toString();
    }

    static long count(Registry<?> registry) {
        // Counts only ids whose namespace equals MODID, so vanilla entries and other mods' entries
        // are never included; 0 means nothing was registered.
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(WCryptidcoveMod.MODID)).count();
    }

    @Test
    void bannerRegistriesAndCommonSetup() {
        // The whole log is the failure message, so a mismatch prints the full startup output.
        assertTrue(out.contains("[CC-MOD-LOADED] v1.0.5 (modid=wcryptidcovemod) loader=SERVER"), out);
        // These are exact counts, so adding or dropping one registration makes the matching line
        // fail.
        assertEquals(32, count(BuiltInRegistries.ITEM));
        assertEquals(10, count(BuiltInRegistries.BLOCK));
        assertEquals(7, count(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(2, count(BuiltInRegistries.MENU));
        assertEquals(5, count(BuiltInRegistries.MOB_EFFECT));
        assertEquals(2, count(BuiltInRegistries.PARTICLE_TYPE));
        assertEquals(3, count(NeoForgeRegistries.ATTACHMENT_TYPES));
        assertEquals(1, count(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        // common setup logged the config values it read
        assertTrue(out.contains("Common setup started. Mod config loaded — Credit=50/50"), out);
    }

    @Test
    void creativeTabListsTheItemsInOrder() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath(WCryptidcoveMod.MODID, "example_tab"));
        // Contents must be built before getDisplayItems is read. The false argument is the
        // operator-permission flag.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false, host.server.overworld().registryAccess()));
        List<String> ids = tab.getDisplayItems().stream().map(ItemStack::getItem)
                .map(i -> BuiltInRegistries.ITEM.getKey(i).getPath()).toList();
        // List equality compares position by position, so any change of order in the tab fails.
        // The list has 32 ids, matching the item count above.
        assertEquals(List.of("smallslime_spawn_egg", "boulder_golem_spawn_egg", "tree_ent_spawn_egg", "giant_spider_spawn_egg",
                "activator", "amethyst_staff", "small_slime_core", "command_wand", "recall_wand", "capture_staff",
                "creative_capture_staff", "binding_bead", "adjustment_wrench", "ride_staff", "core_belt", "boulder_golem_core",
                "wood_wand", "stone_wand", "iron_wand", "diamond_wand", "netherite_wand", "tree_ent_core", "giant_spider_core",
                "meat_block", "meat_stairs", "meat_slab", "meat_wall", "cooked_meat_block", "cooked_meat_stairs",
                "cooked_meat_slab", "cooked_meat_wall", "bead_on_glass"), ids);
    }
}
