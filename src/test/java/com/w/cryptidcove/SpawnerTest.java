/*
 * Exercises the tree ent, giant spider and meat patch spawners in the shared overworld. The tests
 * run in a fixed order, with the tree ent test first. oakFloor lays a stone floor with oak logs
 * under it only once, then clears every mob on each call. The ent and meat tests seed the level's
 * random just before a spawner check so the result can be repeated. Each test removes its player
 * afterwards so that player does not drive the spawners in later tests.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.w.cryptidcove.entity.GiantSpiderEntity;
import com.w.cryptidcove.entity.TreeEntEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** J05-J07: the server-tick spawners of tree ents, giant spiders and meat patches. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SpawnerTest {
    /**
     * Spans the whole used area and the full -64 to 320 build height, so it catches every entity
     * the tests could spawn.
     */
    private static final AABB ALL = new AABB(-30000, -64, -30000, 30000, 320, 30000);

    /** Stone floor (top y = 64) around the origin, with oak logs under it every 10 blocks. */
    private static ServerLevel oakFloor() {
        ServerLevel level = TestWorld.overworld();
        // An air block at y 63 means the floor was never laid, so the floor and logs are built
        // only on the first call.
        if (level.getBlockState(new BlockPos(0, 63, 0)).isAir()) {
            TestWorld.floor(level, 100);
            for (int x = -100; x <= 100; x += 10)
                for (int z = -100; z <= 100; z += 10) level.setBlock(new BlockPos(x, 62, z), Blocks.OAK_LOG.defaultBlockState(), 2);
        }
        // Every mob is discarded on each call, then one tick lets the removals take effect before
        // the test counts entities.
        for (var e : level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class, ALL)) e.discard();
        TestWorld.tick(1);
        return level;
    }

    private static TreeEntEntity ent(ServerLevel level, double x, double z, MobSpawnType type) {
        TreeEntEntity ent = new TreeEntEntity(WCryptidcoveMod.TREE_ENT.get(), level);
        ent.setPos(x, 64, z);
        // The spawn type goes through finalizeSpawn, because the join check treats NATURAL and
        // SPAWN_EGG ents differently.
        ent.finalizeSpawn(level, level.getCurrentDifficultyAt(ent.blockPosition()), type, null);
        return ent;
    }

    // First, while no other test has left its creatures or seeded randoms behind.
    @Test
    @Order(1)
    void treeEntSpawnsNearOakAndSecondWithin72IsRefused() {
        ServerLevel level = oakFloor();
        ServerPlayer player = TestWorld.player("Ent");
        // The seed is set before ticking so the spawner's rolls, and so the single ent, repeat.
        level.getRandom().setSeed(1);
        // Ticks to the next multiple of 100. For example, at game time 250 it ticks 50 to reach
        // 300, and at 300 it ticks a full 100.
        TestWorld.tick(100 - (int) (level.getGameTime() % 100));
        List<TreeEntEntity> ents = level.getEntitiesOfClass(TreeEntEntity.class, ALL);
        assertEquals(1, ents.size());
        // The player's point takes the ent's own Y, so only the horizontal distance is measured.
        double d = Math.sqrt(ents.get(0).distanceToSqr(player.getX(), ents.get(0).getY(), player.getZ()));
        assertTrue(d >= 46 && d <= 98, "distance " + d);

        // The 72-block cap on join: a natural ent near the first is refused, a spawn-egg one is not.
        TreeEntEntity first = ents.get(0);
        // 30 blocks is inside the 72-block cap, so a natural ent is refused.
        assertFalse(level.addFreshEntity(ent(level, first.getX() + 30, first.getZ(), MobSpawnType.NATURAL)));
        assertTrue(level.addFreshEntity(ent(level, first.getX() + 30, first.getZ(), MobSpawnType.SPAWN_EGG)));
        // 200 blocks is outside the cap, so even a natural ent joins.
        assertTrue(level.addFreshEntity(ent(level, first.getX() + 200, first.getZ(), MobSpawnType.NATURAL)));
        // Three ents: the first, the spawn-egg ent and the far natural ent.
        assertEquals(3, level.getEntitiesOfClass(TreeEntEntity.class, ALL).size());
        // Only living ents count: once they are gone, a natural ent may join beside the first.
        level.getEntitiesOfClass(TreeEntEntity.class, ALL).forEach(TreeEntEntity::discard);
        TreeEntEntity late = ent(level, first.getX() + 30, first.getZ(), MobSpawnType.NATURAL);
        assertTrue(level.addFreshEntity(late));
        late.discard();
        TestWorld.host().leavePlayer(player);
    }

    @Test
    void giantSpiderSpawnsInDesertAtNightOnly() {
        ServerLevel level = oakFloor();
        ServerPlayer player = TestWorld.player("Spider");
        // The plains key is kept to restore the default biome later in this test.
        ResourceKey<net.minecraft.world.level.biome.Biome> plains = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("plains"));
        level.setDefaultBiome(ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("desert")));
        // 1000 is daytime in the 24000-tick day cycle, and 14000 below is night.
        level.setDayTime(1000);
        TestWorld.tick(60);
        assertTrue(level.getEntitiesOfClass(GiantSpiderEntity.class, ALL).isEmpty(), "no spider by day");

        level.setDefaultBiome(plains);
        level.setDayTime(14000);
        TestWorld.tick(60);
        assertTrue(level.getEntitiesOfClass(GiantSpiderEntity.class, ALL).isEmpty(), "no spider outside a desert");

        level.setDefaultBiome(ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("desert")));
        TestWorld.tick(60);
        List<GiantSpiderEntity> spiders = level.getEntitiesOfClass(GiantSpiderEntity.class, ALL);
        assertFalse(spiders.isEmpty(), "a spider at night in a desert");
        for (GiantSpiderEntity s : spiders) {
            double d = Math.sqrt(s.distanceToSqr(player.getX(), s.getY(), player.getZ()));
            assertTrue(d >= 46 && d <= 98, "distance " + d);
        }
        // A spider 80 blocks out, as far as they are spawned, keeps the next one from spawning.
        spiders.forEach(GiantSpiderEntity::discard);
        GiantSpiderEntity far = new GiantSpiderEntity(WCryptidcoveMod.GIANT_SPIDER.get(), level);
        far.setPos(80.5, 64, 0.5);
        level.addFreshEntity(far);
        TestWorld.tick(40);
        // The list must equal exactly the far spider, so no new spider joined while it stood 80
        // blocks out.
        assertEquals(List.of(far), level.getEntitiesOfClass(GiantSpiderEntity.class, ALL));

        // Plains and time 0 are restored so later tests do not start in a desert at night.
        level.setDefaultBiome(plains);
        level.setDayTime(0);
        TestWorld.host().leavePlayer(player);
    }

    @Test
    void meatPatchAppearsAtTheCheckWhenChanceAllows() {
        ServerLevel level = TestWorld.overworld();
        // Mobs are cleared directly, because this test builds its own floor far from the oak
        // floor.
        for (var e : level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class, ALL)) e.discard();
        // A 561 × 561 stone floor at y 63 is centred on x 10000, so the 100 to 290 block ring
        // around the player lies on it.
        int cx = 10000, half = 280;
        for (int x = cx - half; x <= cx + half; x++)
            for (int z = -half; z <= half; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 2);
        ServerPlayer player = TestWorld.player("Meat");
        player.teleportTo(cx + 0.5, 64, 0.5);
        level.setDayTime(0);
        // Seed 1 fails the 3% roll at a check, seed 0 passes it.
        assertEquals(0, meatAfterCheck(level, 1, cx, half));
        // The passing seed must produce a sizeable patch, more than 20 meat blocks.
        assertTrue(meatAfterCheck(level, 0, cx, half) > 20);
        TestWorld.host().leavePlayer(player);
    }

    /** Ticks through the next 5000-tick check with the level's random seeded; counts the meat blocks (all 100-290 blocks out). */
    private static int meatAfterCheck(ServerLevel level, long seed, int cx, int half) {
        // Ticks to one before the next multiple of 5000. For example, at time 12000 it ticks 4999
        // - 2000 = 2999 to reach 14999. Seeding after that makes the single check tick at 15000
        // use this seed rather than a state left by earlier ticks.
        TestWorld.tick(4999 - (int) (level.getGameTime() % 5000));
        level.getRandom().setSeed(seed);
        TestWorld.tick(1);
        int meat = 0;
        for (int x = cx - half; x <= cx + half; x++)
            for (int z = -half; z <= half; z++)
                for (int y = 63; y <= 67; y++) {
                    // Scans y 63 to 67 so meat placed in the floor layer or too high is also
                    // caught by the assertion below.
                    if (!level.getBlockState(new BlockPos(x, y, z)).is(WCryptidcoveMod.MEAT_BLOCK.get())) continue;
                    meat++;
                    // The horizontal distance from the player's column at (cx, 0).
                    double d = Math.hypot(x - cx, z);
                    // Every meat block must sit on the floor, at y 64 to 66, and strictly between
                    // 100 and 290 blocks out.
                    assertTrue(y >= 64 && y <= 66 && d > 100 && d < 290, "meat at " + x + "," + y + "," + z);
                }
        return meat;
    }
}
