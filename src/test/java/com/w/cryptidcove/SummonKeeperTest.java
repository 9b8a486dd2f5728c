/*
 * Checks how StaffSummonedEntityHandler keeps track of staff summons and of wood wand marks. The
 * first test rebuilds a summon from its saved NBT after taking its UUID out of the in-memory set,
 * and shows that rejoining the level puts it back in the set, restores its owner and makes it
 * follow that owner again. The second uses the wand on a creeper and checks the extra damage and
 * the particle while the mark lasts, then that both are gone after MARK_DURATION_TICKS.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import com.w.cryptidcove.event.StaffSummonedEntityHandler;
import com.w.cryptidcove.item.WoodWandItem;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Issue 5: the keeper of staff summons and wand marks (StaffSummonedEntityHandler). */
class SummonKeeperTest {

    @Test
    void summonReloadedFromSavedDataIsTrackedAndLedAgain() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 24);
        ServerPlayer owner = TestWorld.player("Keeper");
        Skeleton first = EntityType.SKELETON.create(level);
        // Both tags go in persistent data, which saveWithoutId writes with the entity.
        first.getPersistentData().putBoolean("IsStaffSummoned", true);
        first.getPersistentData().putUUID("StaffOwnerUUID", owner.getUUID());
        first.moveTo(2.5, 64, 0.5, 0, 0);
        level.addFreshEntity(first);
        // Saved before discard so the tag holds the summon exactly as it was added.
        CompoundTag saved = first.saveWithoutId(new CompoundTag());
        first.discard();
        // Lets the level process the discard before the UUID is taken out of the set.
        TestWorld.tick(1);
        // A new run of the server: the in-memory set no longer knows the summon.
        StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.remove(first.getUUID());

        Skeleton back = EntityType.SKELETON.create(level);
        // Loading restores the saved UUID, so back has the same UUID as first.
        back.load(saved);
        level.addFreshEntity(back);
        assertTrue(StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.contains(back.getUUID()));
        assertEquals(owner.getUUID(), StaffSummonedEntityHandler.getOwnerUUID(back));
        // Its pet goals came back with it: it follows its owner.
        owner.teleportTo(20.5, 64, 0.5);
        // 100 ticks (5 s) give it time to walk after the owner, now 18 blocks away.
        TestWorld.tick(100);
        assertTrue(back.distanceTo(owner) < 8, "distance " + back.distanceTo(owner));
    }

    @Test
    void wandMarkRaisesDamageAndShowsItsParticleUntilItEnds() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 8);
        ServerPlayer player = TestWorld.player("Marker");
        Creeper creeper = EntityType.CREEPER.create(level);
        // With no AI the creeper stays 5 blocks along +z from the player at (0.5, 64, 0.5).
        creeper.setNoAi(true);
        creeper.moveTo(0.5, 64, 5.5, 0, 0);
        level.addFreshEntity(creeper);
        // Using the wand must mark the creeper, which shows as the mark-until tag in its
        // persistent data.
        CaptureTest.use(player, new ItemStack(WCryptidcoveMod.WOOD_WAND.get()));
        assertTrue(creeper.getPersistentData().contains(WoodWandItem.TAG_WOOD_WAND_MARK_UNTIL));

        float before = creeper.getHealth();
        creeper.hurt(level.damageSources().generic(), 4.0f);
        // A hit of 4 takes 4.5 while marked: 0.5 more.
        assertEquals(4.5f, before - creeper.getHealth(), 1e-4);
        level.recordedParticles.clear();
        // Eight ticks give the mark time to show its particle at least once.
        TestWorld.tick(8);
        assertTrue(level.recordedParticles.stream().anyMatch(p -> p.particle() == WCryptidcoveMod.MARK_PARTICLE.get()));

        // Running the full mark duration lets the mark run out and its tag be removed.
        TestWorld.tick(WoodWandItem.MARK_DURATION_TICKS);
        assertFalse(creeper.getPersistentData().contains(WoodWandItem.TAG_WOOD_WAND_MARK_UNTIL));
        level.recordedParticles.clear();
        TestWorld.tick(8);
        assertTrue(level.recordedParticles.stream().noneMatch(p -> p.particle() == WCryptidcoveMod.MARK_PARTICLE.get()));
        before = creeper.getHealth();
        creeper.hurt(level.damageSources().generic(), 4.0f);
        // Unmarked, the same hit takes exactly 4.
        assertEquals(4.0f, before - creeper.getHealth(), 1e-4);
    }
}
