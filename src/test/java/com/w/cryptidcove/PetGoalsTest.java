/*
 * Checks that a mob summoned with the amethyst staff keeps to its owner: it does not target the
 * owner, it closes in when the owner moves away, and it turns on whatever damaged the owner.
 * summon fills a staff's summon slot with a binding bead, uses the staff and finds the new mob by
 * its "IsStaffSummoned" flag. The test then moves the world forward a set number of ticks between
 * checks and reads the pet's position and target.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import com.w.cryptidcove.item.BindingBeadItem;
import com.w.cryptidcove.menu.StaffMenu;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** J18: a staff summon finds its owner (StaffOwnerUUID), follows it and attacks what hurt it. */
class PetGoalsTest {

    /** Summons one spider with the amethyst staff, a spider bead in its summon slot. */
    static Spider summonSpider(ServerLevel level, ServerPlayer player) {
        return summon(level, player, "minecraft:spider", Spider.class);
    }

    /** Summons one creature of this entity key with the amethyst staff, its bead in the summon slot. */
    static <T extends Mob> T summon(ServerLevel level, ServerPlayer player, String key, Class<T> type) {
        ItemStack staff = new ItemStack(WCryptidcoveMod.AMETHYST_STAFF.get());
        // Four slots are built, but only slot 0, the summon slot, gets a bead.
        SimpleContainer slots = new SimpleContainer(4);
        slots.setItem(0, BindingBeadItem.createBead(level.registryAccess(), key, key, 1, null));
        // The slots are written into the staff before it is used; an unsaved container leaves the
        // staff with no bead to summon from.
        StaffMenu.saveToStaff(staff, slots, level.registryAccess());
        player.setItemInHand(InteractionHand.MAIN_HAND, staff);
        staff.use(level, player, InteractionHand.MAIN_HAND);
        // The hand is emptied so later steps see no staff in it.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Searches 20 blocks around the player; findFirst takes any one flagged mob if several
        // match, and orElseThrow fails the test if none does.
        return level.getEntitiesOfClass(type, player.getBoundingBox().inflate(20)).stream()
                .filter(s -> s.getPersistentData().getBoolean("IsStaffSummoned")).findFirst().orElseThrow();
    }

    @Test
    void summonFollowsItsOwnerAndAttacksWhatHurtIt() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 40);
        ServerPlayer owner = TestWorld.player("Owner");
        Spider pet = summonSpider(level, owner);
        TestWorld.tick(5);
        assertNull(pet.getTarget(), "its owner is not a target");

        // The owner jumps about 25 blocks east, so the pet starts far behind.
        owner.teleportTo(25.5, 64, 0.5);
        double far = pet.distanceTo(owner);
        TestWorld.tick(60);
        // In 60 ticks the pet must have closed at least 5 blocks of the gap.
        assertTrue(pet.distanceTo(owner) < far - 5, "follows: " + far + " -> " + pet.distanceTo(owner));

        Slime slime = new Slime(EntityType.SLIME, level);
        slime.setSize(4, true);
        slime.setPos(owner.getX() + 3, 64, owner.getZ() + 3);
        level.addFreshEntity(slime);
        // The damage source names the slime as the attacker, and one tick later the pet must have
        // taken that slime as its target.
        owner.hurt(level.damageSources().mobAttack(slime), 1.0F);
        TestWorld.tick(1);
        assertSame(slime, pet.getTarget());
        float before = slime.getHealth();
        TestWorld.tick(60);
        // A dead slime also passes, since a kill within 60 ticks is still a hit.
        assertTrue(slime.getHealth() < before || !slime.isAlive(), "the pet hurts the attacker");
        // Spiders in a 200 by 200 block area are discarded so the pet does not linger into later
        // tests on the same world.
        level.getEntitiesOfClass(Spider.class, new AABB(-100, 0, -100, 100, 200, 100)).forEach(s -> s.discard());
    }
}
