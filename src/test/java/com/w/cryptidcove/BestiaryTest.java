/*
 * Runs a client and an integrated server in one process, so a capture made on the server can be
 * checked in the client player's persistent data and in what the bestiary screen draws. A capture
 * spawns a creature ahead of the player and uses the capture staff on it; the screen is opened
 * through its key binding and read back from the renderer's recorded draw calls. Test order is
 * fixed because the second test builds on the captures made in the first, and both share one
 * player and one level.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;
import com.w.cryptidcove.client.screen.CapturedBestiaryScreen;
import com.w.cryptidcove.network.SyncCaptureMapPayload;
import java.util.List;
import java.util.Set;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.HostStart;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** J42: captures are recorded in the capturing player's map, synced to the client, and listed by the bestiary screen (B). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BestiaryTest {
    private static final HostStart HOST = HostStart.startClient();
    /**
     * Joined once and shared by both tests, so its capture map carries over from the first test
     * into the second.
     */
    private static final ServerPlayer PLAYER = HOST.joinPlayer("Dev");
    private static final ServerLevel LEVEL = HOST.server.overworld();

    static {
        // Stone at y 63 from x -5 to 5 and z -5 to 10 lies under every spot used here, so mobs and
        // players stand at y 64.
        for (int x = -5; x <= 5; x++) for (int z = -5; z <= 10; z++) LEVEL.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
    }

    /** Aims the capture staff at a new creature 3 blocks ahead (south, looking 20 degrees down) and uses it. */
    private static void capture(ServerPlayer player, EntityType<? extends Mob> type) {
        Mob mob = type.create(LEVEL);
        mob.setPos(0.5, 64, 3.5);
        LEVEL.addFreshEntity(mob);
        // Every call moves the given player to the same spot, so a second player capturing needs
        // the first one moved away.
        player.teleportTo(0.5, 64, 0.5);
        player.setYRot(0F);
        player.setXRot(20F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(WCryptidcoveMod.CAPTURE_STAFF.get()));
        player.getMainHandItem().use(LEVEL, player, InteractionHand.MAIN_HAND);
        // The mob is removed right after the use, so only the record in the player's map remains.
        mob.discard();
    }

    /** Presses B and returns the texts the opened screen draws. */
    private static List<Object> openBestiary() {
        Minecraft mc = Minecraft.getInstance();
        // The key is held for one client tick so the press is seen, then released.
        KeyMapping.set(InputConstants.KEY_B, true);
        HOST.tick(1);
        KeyMapping.set(InputConstants.KEY_B, false);
        assertInstanceOf(CapturedBestiaryScreen.class, mc.screen);
        // Only draw calls of kind text are kept, as the raw objects passed to the renderer, and
        // are compared against strings.
        List<Object> texts = mc.render().drawn.stream().filter(d -> d.kind().equals("text")).map(d -> d.what()).toList();
        // Closing the screen and ticking once more means the next call starts with no screen open.
        mc.screen.onClose();
        HOST.tick(1);
        return texts;
    }

    /**
     * Reads the client player's copy, not the server's, so it shows what was synced.
     */
    private static CompoundTag clientMap() { return Minecraft.getInstance().player.getPersistentData().getCompound("StaffCaptureMap"); }

    @Test
    @Order(1)
    void capturesListedInBestiary() {
        // The sync payload must be registered for server-to-client sending for captures to reach
        // this client.
        assertTrue(PayloadRegistrar.TO_CLIENT.containsKey(SyncCaptureMapPayload.TYPE.id()));
        // With no captures yet the drawn title carries a count of 0; after two captures it carries
        // 2.
        assertTrue(openBestiary().contains("§lscreen.wcryptidcovemod.captured_bestiary.title（共 0 条绑定）"));
        capture(PLAYER, WCryptidcoveMod.SMALLSLIME.get());
        capture(PLAYER, WCryptidcoveMod.BOULDER_GOLEM.get());
        CompoundTag map = clientMap();
        // Keys are spawn-egg item ids, one per creature type; each value is a list of compound
        // tags (type 10) whose first entry holds the entity id, cost and name.
        assertEquals(Set.of("wcryptidcovemod:smallslime_spawn_egg", "wcryptidcovemod:boulder_golem_spawn_egg"), map.getAllKeys());
        CompoundTag slime = map.getList("wcryptidcovemod:smallslime_spawn_egg", 10).getCompound(0);
        CompoundTag golem = map.getList("wcryptidcovemod:boulder_golem_spawn_egg", 10).getCompound(0);
        assertEquals("wcryptidcovemod:smallslime", slime.getString("entity"));
        assertEquals("wcryptidcovemod:boulder_golem", golem.getString("entity"));

        List<Object> texts = openBestiary();
        assertTrue(texts.contains("§lscreen.wcryptidcovemod.captured_bestiary.title（共 2 条绑定）"), texts.toString());
        for (CompoundTag row : List.of(slime, golem)) {
            // Each row's cost and name, read from the synced map, must both appear among the drawn
            // texts.
            assertTrue(texts.contains("§e" + row.getInt("cost") + "§7 点"), texts.toString());
            assertTrue(texts.stream().anyMatch(t -> t.toString().startsWith(row.getString("name") + "  §7(")), texts.toString());
        }
        // A text starting with the golem's untranslated spawn-egg key shows the item name is drawn
        // as well; only the prefix is matched.
        assertTrue(texts.stream().anyMatch(t -> t.toString().startsWith("item.wcryptidcovemod.boulder_golem_spawn_e")), texts.toString());
    }

    @Test
    @Order(2)
    void recaptureReplacesAndOthersKeepTheirOwn() {
        capture(PLAYER, WCryptidcoveMod.SMALLSLIME.get());
        capture(PLAYER, WCryptidcoveMod.SMALLSLIME.get());
        // Capturing the same type twice leaves a single entry under its key, so a recapture
        // replaces the old entry rather than adding one.
        assertEquals(1, clientMap().getList("wcryptidcovemod:smallslime_spawn_egg", 10).size());
        // Another player's capture goes to that player's map only, never to this client.
        ServerPlayer other = HOST.joinPlayer("Alex");
        // Moves the main player off the shared capture spot so the other player stands there
        // alone.
        PLAYER.teleportTo(4.5, 64, -4.5);
        capture(other, WCryptidcoveMod.GIANT_SPIDER.get());
        assertTrue(other.getPersistentData().getCompound("StaffCaptureMap").contains("wcryptidcovemod:giant_spider_spawn_egg"));
        assertFalse(clientMap().contains("wcryptidcovemod:giant_spider_spawn_egg"));
        HOST.leavePlayer(other);
    }
}
