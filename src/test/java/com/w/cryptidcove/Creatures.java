/*
 * Setup shared by creature tests: spawning as a spawn egg does, counting dropped items near a
 * point, and clearing a level of players and entities between methods.
 */
package com.w.cryptidcove;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Creature tests' setup: spawn as a spawn egg does, count drops, and clear the level between test methods. */
final class Creatures {
    private Creatures() {
    }

    /** Spawns standing on the TestWorld floor (top y = 64) at block x, z, as a spawn egg would. */
    static <T extends Entity> T spawn(EntityType<T> type, ServerLevel level, int x, int z) {
        // The block passed is the floor block at y 63, with the offset flag set, so the entity is
        // lifted onto its top instead of inside it.
        return type.spawn(level, null, null, new BlockPos(x, 63, z), MobSpawnType.SPAWN_EGG, true, false);
    }

    /** Items of one kind lying within 3 blocks of a point. */
    static int dropped(ServerLevel level, Vec3 at, Item item) {
        // The search box reaches 3 blocks along each axis, and the result sums stack counts, not
        // the number of item entities.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(at, at).inflate(3)).stream()
                .filter(e -> e.getItem().is(item)).mapToInt(e -> e.getItem().getCount()).sum();
    }

    /** Removes every entity and player, so test methods in one class do not meet each other's creatures. */
    static void clear(ServerLevel level) {
        // Copied to an array first because leaving removes players from the list being walked.
        for (ServerPlayer p : level.players().toArray(ServerPlayer[]::new)) TestWorld.host().leavePlayer(p);
        for (Entity e : level.getAllEntities()) e.discard();
        // One tick lets the level process the removals before the next method begins.
        TestWorld.tick(1);
    }
}
