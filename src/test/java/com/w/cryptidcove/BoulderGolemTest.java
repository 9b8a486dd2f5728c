/*
 * Exercises the boulder golem and its thrown boulder in the shared test overworld, spawning
 * through the Creatures helper and advancing time with TestWorld.tick. The long test wakes the
 * golem, checks that its state survives saving and loading, then steps tick by tick, keeping the
 * target alive and placed at a set distance, until every attack effect has been seen, all while
 * asserting a minimum gap between attacks. The other tests cover damage immunities, drops of
 * staff-summoned golems, block breaking under the mobGriefing rule, and the boulder's hit and
 * explosion. After each test the creatures are cleared and mobGriefing is switched back on.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.w.cryptidcove.entity.BoulderGolem;
import com.w.cryptidcove.event.StaffSummonedEntityHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J11 boulder golem and J12 its boulder. */
class BoulderGolemTest {

    static BoulderGolem spawn(ServerLevel level, int x, int z) {
        return Creatures.spawn(WCryptidcoveMod.BOULDER_GOLEM.get(), level, x, z);
    }

    @AfterEach
    void clear() {
        Creatures.clear(TestWorld.overworld());
        // golemBreaksTreesOnlyWithMobGriefing turns the rule off part way through, so it is
        // restored here even if that test fails early.
        TestWorld.overworld().getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(true, null);
    }

    /** J11: crouched until a target comes within 16 blocks, then grab (stun, bite), throw (boulder) and roll (hit, pushed away);
     *  attacks are spaced by their cooldowns; BG_State survives save/load; death drops 64 cobblestone and the core. */
    @Test
    void golemWakesAttacksKeepsStateAndDrops() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 48);
        ServerPlayer p = TestWorld.player("Target");
        // A large maximum health keeps the target alive through repeated bites and rolls; the loop
        // below also refills it between attacks.
        p.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        BoulderGolem g = spawn(level, 0, 10);
        // About 20 blocks from a golem spawned at z 10, which is inside its targeting range but
        // beyond the 16-block wake distance.
        p.teleportTo(0.5, 64, -9.5);
        TestWorld.tick(60);
        assertSame(p, g.getTarget());
        assertEquals(BoulderGolem.STATE_IDLE_CROUCHED, g.getState(), "a target 20 blocks away does not wake it");
        // About 14 blocks away now, within 16, so two ticks are enough for it to begin standing
        // up.
        p.teleportTo(0.5, 64, -3.5);
        TestWorld.tick(2);
        assertEquals(BoulderGolem.STATE_STANDING_UP, g.getState());

        // A round trip through NBT on a fresh instance; the out-of-range BG_State value 12 must
        // then fall back to crouched.
        CompoundTag tag = g.saveWithoutId(new CompoundTag());
        BoulderGolem copy = WCryptidcoveMod.BOULDER_GOLEM.get().create(level);
        copy.load(tag);
        assertEquals(BoulderGolem.STATE_STANDING_UP, copy.getState());
        tag.putInt("BG_State", 12);
        copy.load(tag);
        assertEquals(BoulderGolem.STATE_IDLE_CROUCHED, copy.getState(), "an unknown state loads crouched");

        boolean stun = false, bite = false, thrown = false, rolled = false;
        // Starting at -1000 lets the first attack pass the 40-tick gap check whenever it begins.
        int lastEnd = -1000;
        boolean wasAttacking = false;
        for (int i = 0; i < 4000 && !(stun && bite && thrown && rolled); i++) {
            int s = g.getState();
            if (s == BoulderGolem.STATE_IDLE_STAND || s == BoulderGolem.STATE_RUN) {
                p.setHealth(p.getMaxHealth());
                // Between attacks the target is healed and put 12 blocks from the golem along z,
                // on the side toward z 0 (a golem at z 5 gives signum(5.1) = 1 and a target at z
                // -7), or 2 blocks once a throw has been seen.
                p.teleportTo(g.getX(), 64, g.getZ() - Math.signum(g.getZ() + 0.1) * (thrown ? 2 : 12));
            }
            float hp = p.getHealth();
            TestWorld.tick(1);
            s = g.getState();
            // Damage taken in this single tick: the bite is recognised only as exactly 30 and the
            // roll's hit only as exactly 20.
            float lost = hp - p.getHealth();
            // Attack states are numbered at or above STATE_ATTACK_GRAB, and this comparison relies
            // on that ordering.
            boolean attacking = s >= BoulderGolem.STATE_ATTACK_GRAB;
            // Each new attack must begin at least 40 ticks after the previous one ended.
            if (attacking && !wasAttacking) assertTrue(i - lastEnd >= 40, "attack " + s + " only " + (i - lastEnd) + " ticks after the last");
            if (!attacking && wasAttacking) lastEnd = i;
            wasAttacking = attacking;
            if (s == BoulderGolem.STATE_ATTACK_GRAB) {
                stun |= p.hasEffect(WCryptidcoveMod.STUN_EFFECT);
                bite |= lost == 30.0F;
            }
            // A throw counts once any boulder exists within 20 blocks of the golem while it is in
            // the throw state.
            thrown |= s == BoulderGolem.STATE_ATTACK_THROW && !level.getEntitiesOfClass(BoulderGolem.BoulderProjectile.class, g.getBoundingBox().inflate(20)).isEmpty();
            if (s == BoulderGolem.STATE_ATTACK_ROLL && lost == 20.0F) {
                rolled = true;
                net.minecraft.world.phys.Vec3 v = p.getDeltaMovement();
                // Dot product of the target's velocity with the golem-to-target vector on x and z;
                // a positive value means it is moving away from the golem.
                assertTrue(v.x * (p.getX() - g.getX()) + v.z * (p.getZ() - g.getZ()) > 0, "the roll's first hit pushes away: " + v);
            }
        }
        assertTrue(stun && bite && thrown && rolled, "stun " + stun + " bite " + bite + " throw " + thrown + " roll " + rolled);

        while (g.getState() == BoulderGolem.STATE_ATTACK_ROLL) TestWorld.tick(1);
        // 5000 is far above its 200 maximum health, so one hit kills it; drops are counted around
        // the position where it died.
        assertTrue(g.hurt(level.damageSources().playerAttack(p), 5000.0F));
        assertFalse(g.isAlive());
        assertEquals(64, Creatures.dropped(level, g.position(), Items.COBBLESTONE));
        assertEquals(1, Creatures.dropped(level, g.position(), WCryptidcoveMod.BOULDER_GOLEM_CORE.get()));
    }

    /** J11 rules: falls, walls and water never hurt it and nothing does while it rolls; a staff summon (tracked UUID
     *  and IsStaffSummoned) drops nothing, while the flag alone still drops. */
    @Test
    void golemImmunitiesAndStaffSummonDrops() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 8);
        BoulderGolem g = spawn(level, 0, 0);
        for (DamageSource src : List.of(level.damageSources().fall(), level.damageSources().inWall(), level.damageSources().drown()))
            assertFalse(g.hurt(src, 10.0F), src.toString());
        // Only the state is set, with no tick, so the immunity follows from the state alone.
        g.setState(BoulderGolem.STATE_ATTACK_ROLL);
        assertFalse(g.hurt(level.damageSources().generic(), 10.0F));
        g.setState(BoulderGolem.STATE_IDLE_STAND);
        assertTrue(g.hurt(level.damageSources().generic(), 10.0F));

        // The golem with both the tracked UUID and the flag drops no cobblestone, while the one
        // with the flag alone drops the full 64, so the flag without the UUID is not enough.
        BoulderGolem summoned = spawn(level, 4, 0);
        summoned.getPersistentData().putBoolean("IsStaffSummoned", true);
        StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.add(summoned.getUUID());
        summoned.hurt(level.damageSources().genericKill(), 5000.0F);
        assertEquals(0, Creatures.dropped(level, summoned.position(), Items.COBBLESTONE));
        BoulderGolem flagged = spawn(level, -4, 0);
        flagged.getPersistentData().putBoolean("IsStaffSummoned", true);
        flagged.hurt(level.damageSources().genericKill(), 5000.0F);
        assertEquals(64, Creatures.dropped(level, flagged.position(), Items.COBBLESTONE));
    }

    /** Issue 26 (J11): running, it breaks the log in its body only while the mobGriefing game rule is on. */
    @Test
    void golemBreaksTreesOnlyWithMobGriefing() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 8);
        ServerPlayer p = TestWorld.player("Target");
        p.teleportTo(0.5, 64, 7.5);
        BoulderGolem g = spawn(level, 0, 0);
        g.setTarget(p);
        // The log goes at y 65, one above the golem's feet at y 64 in its own column, inside its
        // body.
        BlockPos log = BlockPos.containing(g.getX(), 65, g.getZ());
        level.setBlock(log, Blocks.OAK_LOG.defaultBlockState(), 3);
        level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false, level.getServer());
        // The run state is set again before each single tick, so each check follows exactly one
        // running tick.
        g.setState(BoulderGolem.STATE_RUN);
        TestWorld.tick(1);
        assertTrue(level.getBlockState(log).is(Blocks.OAK_LOG), "mobGriefing off");
        level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(true, level.getServer());
        g.setState(BoulderGolem.STATE_RUN);
        TestWorld.tick(1);
        assertTrue(level.getBlockState(log).isAir(), "mobGriefing on");
    }

    /** J12: a boulder hurts (10) and stuns the living thing it hits (its AI off), and explodes where it hits a block. */
    @Test
    void boulderHurtsStunsAndExplodes() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 12);
        BoulderGolem g = spawn(level, 0, -8);
        // With its AI off it only serves as the boulder's owner and cannot attack the villager.
        g.setNoAi(true);
        Villager v = EntityType.VILLAGER.spawn(level, null, null, new BlockPos(0, 63, 0), MobSpawnType.COMMAND, true, false);
        BoulderGolem.BoulderProjectile shot = BoulderGolem.BoulderProjectile.create(level, g);
        // Starting 3.5 blocks north of the villager and moving 1.1 per tick along +z, the boulder
        // reaches it well within the 5 ticks run.
        shot.setPos(0.5, 65, -3.5);
        shot.setDeltaMovement(0, 0, 1.1);
        level.addFreshEntity(shot);
        float hp = v.getHealth();
        TestWorld.tick(5);
        assertEquals(hp - 10.0F, v.getHealth(), 0.01F);
        assertTrue(v.hasEffect(WCryptidcoveMod.STUN_EFFECT));
        assertTrue(v.isNoAi());
        assertTrue(shot.isRemoved());

        BlockPos log = new BlockPos(6, 63, 6);
        level.setBlock(log, Blocks.OAK_LOG.defaultBlockState(), 3);
        BoulderGolem.BoulderProjectile drop = BoulderGolem.BoulderProjectile.create(level, g);
        // Released 4 blocks above the log and moving 1 block per tick downward, it hits the log
        // within the 5 ticks.
        drop.setPos(6.5, 67, 6.5);
        drop.setDeltaMovement(0, -1, 0);
        level.addFreshEntity(drop);
        TestWorld.tick(5);
        assertTrue(drop.isRemoved());
        assertTrue(level.getBlockState(log).isAir(), "the explosion breaks the block it hit");
    }
}
