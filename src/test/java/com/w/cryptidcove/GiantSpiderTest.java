/*
 * Drives a giant spider through its states (buried, emerging, walking, stabbing and charging) in
 * the shared overworld, reading getState and getTarget after ticks. In loops of up to 3000 ticks,
 * the tests teleport the player next to the spider while it walks and refill the player's health
 * before each tick, so any loss measured afterwards is that one tick's damage. The tests also
 * check save and load of the state, drop counts, what does and does not make the spider emerge,
 * and its immunities. Creatures.clear runs after every test because all tests share the one
 * overworld.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import com.w.cryptidcove.entity.GiantSpiderEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J13 giant spider. */
class GiantSpiderTest {

    @AfterEach
    void clear() {
        Creatures.clear(TestWorld.overworld());
    }

    /**
     * Asserts lo <= n <= hi, both ends included, and returns n. The message names the value and
     * the range, such as "3 not in 5..15".
     */
    static int between(int lo, int n, int hi) {
        assertTrue(n >= lo && n <= hi, n + " not in " + lo + ".." + hi);
        return n;
    }

    /** J13: buried until a target stands above it, emerges, its stab (20) poisons, GS_State survives save/load,
     *  and it drops string, cobwebs, spider eyes and its core. */
    @Test
    void spiderEmergesStabsKeepsStateAndDrops() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 16);
        GiantSpiderEntity s = Creatures.spawn(WCryptidcoveMod.GIANT_SPIDER.get(), level, 0, 0);
        // For 30 ticks nobody is near, so the spider must stay buried.
        TestWorld.tick(30);
        assertEquals(GiantSpiderEntity.STATE_BURIED, s.getState());
        assertFalse(s.isPickable(), "buried: not pickable");
        ServerPlayer p = TestWorld.player("Prey");
        // Max health of 1000 lets the player live through every hit taken in the loop below.
        p.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        p.setHealth(1000);
        TestWorld.tick(3);
        assertEquals(GiantSpiderEntity.STATE_EMERGING, s.getState());
        assertSame(p, s.getTarget());

        // Saved before any further tick, so the copy loads exactly the emerging state.
        CompoundTag tag = s.saveWithoutId(new CompoundTag());
        GiantSpiderEntity copy = WCryptidcoveMod.GIANT_SPIDER.get().create(level);
        copy.load(tag);
        assertEquals(GiantSpiderEntity.STATE_EMERGING, copy.getState());

        boolean stabbed = false;
        for (int i = 0; i < 3000 && !stabbed; i++) {
            // Poison is cleared on every tick except a stab tick, so poison seen during a stab
            // came from that stab and must have amplifier 1.
            if (s.getState() != GiantSpiderEntity.STATE_STAB) p.removeEffect(MobEffects.POISON);
            // While the spider walks, the player is put 2 blocks from it in z, toward z 0.
            // signum(z + 0.1) is 1 for z >= -0.1, so z 3 gives 1 and z 0 gives -2; at z -3 it is
            // -1, giving -1.
            if (s.getState() == GiantSpiderEntity.STATE_WALK) p.teleportTo(s.getX(), 64, s.getZ() - Math.signum(s.getZ() + 0.1) * 2);
            p.setHealth(p.getMaxHealth());
            TestWorld.tick(1);
            // A loss of 20 or more on a tick spent in STATE_STAB counts as the stab.
            if (s.getState() == GiantSpiderEntity.STATE_STAB && p.getHealth() <= p.getMaxHealth() - 20.0F) {
                stabbed = true;
                assertEquals(1, p.getEffect(MobEffects.POISON).getAmplifier());
            }
        }
        assertTrue(stabbed, "no stab landed");

        // 5000 damage kills the spider outright, and its drops are counted around the position
        // where it died.
        assertTrue(s.hurt(level.damageSources().playerAttack(p), 5000.0F));
        Vec3 at = s.position();
        // Both ends are inclusive: 5 to 15 string and cobwebs, 2 to 4 spider eyes, and exactly one
        // core.
        between(5, Creatures.dropped(level, at, Items.STRING), 15);
        between(5, Creatures.dropped(level, at, Items.COBWEB), 15);
        between(2, Creatures.dropped(level, at, Items.SPIDER_EYE), 4);
        assertEquals(1, Creatures.dropped(level, at, WCryptidcoveMod.GIANT_SPIDER_CORE.get()));
    }

    /** Issue 26: emerging lasts its 16 game ticks, and the stab and the charge's landing (a block or more off) push what they hit away from the spider. */
    @Test
    void spiderEmergesOnTimeAndItsStabAndChargePushAway() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 24);
        GiantSpiderEntity s = Creatures.spawn(WCryptidcoveMod.GIANT_SPIDER.get(), level, 0, 0);
        TestWorld.tick(30);
        ServerPlayer p = TestWorld.player("Prey");
        p.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        TestWorld.tick(3);
        assertEquals(GiantSpiderEntity.STATE_EMERGING, s.getState());
        // After the 3 ticks that started emerging, 16 more ticks must leave that state.
        TestWorld.tick(16);
        assertNotEquals(GiantSpiderEntity.STATE_EMERGING, s.getState());

        boolean stab = false, charge = false;
        for (int i = 0; i < 3000 && !(stab && charge); i++) {
            // The player stands 2 blocks off until a stab lands and 7 blocks off afterwards, so
            // later hits come from farther away.
            if (s.getState() == GiantSpiderEntity.STATE_WALK) p.teleportTo(s.getX(), 64, s.getZ() - Math.signum(s.getZ() + 0.1) * (stab ? 7 : 2));
            p.setHealth(p.getMaxHealth());
            TestWorld.tick(1);
            // lost is this tick's damage. away points from the spider to the player, so a positive
            // horizontal dot product with the player's motion means the player is moving away:
            // away (2,0,0) with motion (0.5,0,0) gives 1.
            float lost = p.getMaxHealth() - p.getHealth();
            Vec3 away = p.position().subtract(s.position()), v = p.getDeltaMovement();
            boolean pushedAway = v.x * away.x + v.z * away.z > 0;
            if (s.getState() == GiantSpiderEntity.STATE_STAB && lost >= 20.0F) {
                stab = true;
                assertTrue(pushedAway, "stab pulls: " + v + " away " + away);
            }
            // A hit counts as a charge only with 15 or more damage and a squared horizontal
            // distance above 1, meaning the spider landed more than a block off.
            if (s.getState() == GiantSpiderEntity.STATE_CHARGE && lost >= 15.0F && away.x * away.x + away.z * away.z > 1.0) {
                charge = true;
                assertTrue(pushedAway, "charge pulls: " + v + " away " + away);
            }
        }
        assertTrue(stab && charge, "stab " + stab + ", charge left it a block or more off " + charge);
    }

    /** J13 rules: a target off to the side or a staff summon standing on it leaves it buried, and buried it takes no
     *  damage; any other living thing above brings it out; out, walls, water and falls still do not hurt it. */
    @Test
    void spiderEmergesOnlyUnderAFittingTargetAndItsImmunities() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 16);
        GiantSpiderEntity s = Creatures.spawn(WCryptidcoveMod.GIANT_SPIDER.get(), level, 0, 0);
        ServerPlayer p = TestWorld.player("Aside");
        p.teleportTo(10.5, 64, 0.5);
        // Spawned with MobSpawnType.COMMAND at (1,63,0) and flagged IsStaffSummoned in its
        // persistent data, so it must not draw the spider out.
        Villager summon = EntityType.VILLAGER.spawn(level, null, null, new BlockPos(1, 63, 0), MobSpawnType.COMMAND, true, false);
        summon.getPersistentData().putBoolean("IsStaffSummoned", true);
        TestWorld.tick(60);
        assertSame(p, s.getTarget());
        assertEquals(GiantSpiderEntity.STATE_BURIED, s.getState());
        // The player 10 blocks off to the side is the target, yet a 5-damage player attack fails
        // while the spider is buried.
        assertFalse(s.hurt(level.damageSources().playerAttack(p), 5.0F));
        Villager v = EntityType.VILLAGER.spawn(level, null, null, new BlockPos(0, 63, 1), MobSpawnType.COMMAND, true, false);
        // A plain villager at (0,63,1) must bring the spider out within 21 ticks and become its
        // target.
        TestWorld.tick(21);
        assertNotEquals(GiantSpiderEntity.STATE_BURIED, s.getState());
        assertSame(v, s.getTarget());
        assertFalse(s.hurt(level.damageSources().inWall(), 5.0F));
        assertFalse(s.hurt(level.damageSources().drown(), 5.0F));
        // Once out, wall, drowning and a 30-block fall all fail and health stays full, but a
        // player attack still lands.
        assertFalse(s.causeFallDamage(30.0F, 1.0F, level.damageSources().fall()));
        assertEquals(s.getMaxHealth(), s.getHealth());
        assertTrue(s.hurt(level.damageSources().playerAttack(p), 5.0F));
    }

    /** Issue 16: the buried scan of a staff-summoned spider skips its allies: its owner standing over it is not picked. */
    @Test
    void summonedSpiderLeavesItsOwnerAlone() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 16);
        ServerPlayer owner = TestWorld.player("Owner");
        // The spider is summoned for the owner, who then stands on its spot; 60 ticks later it
        // must still be buried with no target.
        GiantSpiderEntity s = PetGoalsTest.summon(level, owner, "wcryptidcovemod:giant_spider", GiantSpiderEntity.class);
        owner.teleportTo(s.getX(), 64, s.getZ());
        TestWorld.tick(60);
        assertEquals(GiantSpiderEntity.STATE_BURIED, s.getState());
        assertNull(s.getTarget());
    }
}
