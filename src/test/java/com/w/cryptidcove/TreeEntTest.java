/*
 * Checks the tree ent and its two projectiles: the ent's rise from tree to alert, its three
 * skills, the gap between skills, its fire rules, save and load of its state, its drops, what
 * counts as wild, and the spawn cap, then the vine and the wood spike alone. Most tests step the
 * server one tick at a time and read getState() and stateTick. Between skills they put the target
 * back and heal it, so every skill starts from the same place. clear removes the creatures after
 * every test.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import com.w.cryptidcove.entity.TreeEntEntity;
import com.w.cryptidcove.entity.TreeVineEntity;
import com.w.cryptidcove.entity.WoodSpikeEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J14 tree ent, J15 its vine, J16 its wood spike. */
class TreeEntTest {

    @AfterEach
    void clear() {
        Creatures.clear(TestWorld.overworld());
    }

    static TreeEntEntity ent(ServerLevel level, int x, int z) {
        return Creatures.spawn(WCryptidcoveMod.TREE_ENT.get(), level, x, z);
    }

    static Villager villager(ServerLevel level, int x, int z) {
        // Spawns at the floor block y = 63 with the Y offset on, so the villager stands on top of
        // it.
        return EntityType.VILLAGER.spawn(level, null, null, new BlockPos(x, 63, z), MobSpawnType.COMMAND, true, false);
    }

    /** J14: rises for a monster; grab (vine pulls it in, bite 30), spike ring around it, slam lifts it (20 on landing),
     *  at least 20 ticks between skills; fire hurts 1.5 times; TreeEntState survives save/load; drops 64 oak logs and its core. */
    @Test
    void entRisesRunsItsSkillsBurnsAndDrops() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 32);
        TreeEntEntity ent = ent(level, 0, 0);
        Skeleton m = EntityType.SKELETON.spawn(level, null, null, new BlockPos(0, 63, 6), MobSpawnType.COMMAND, true, false);
        // 1000 health keeps the skeleton alive through every skill so all four can be seen.
        m.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        m.setHealth(1000);
        // After 40 ticks the ent is still a tree: its spawn protection holds even with a monster 6
        // blocks away.
        TestWorld.tick(40);
        assertEquals(TreeEntEntity.STATE_TREE_IDLE, ent.getState(), "spawn protection");
        // the target search rolls a 1 in 5 on every other tick, so it is given time to succeed
        for (int i = 0; i < 200 && ent.getState() < TreeEntEntity.STATE_ALERT_IDLE; i++) TestWorld.tick(1);
        assertTrue(ent.getState() >= TreeEntEntity.STATE_ALERT_IDLE, "risen");
        assertSame(m, ent.getTarget());

        boolean pulled = false, bitten = false, ringed = false, lifted = false, slammed = false;
        // Starts far in the past so the first skill passes the 20-tick gap check.
        int lastEnd = -1000;
        // Runs until pull, bite, ring and slam have all been seen, giving up after 4000 ticks.
        for (int i = 0, prev = ent.getState(); i < 4000 && !(pulled && bitten && ringed && slammed); i++) {
            // Whenever the ent is back in alert idle, the target returns to 6 blocks away at full
            // health.
            if (prev == TreeEntEntity.STATE_ALERT_IDLE) { m.teleportTo(0.5, 64, 6.5); m.setHealth(1000); }
            float hp = m.getHealth();
            TestWorld.tick(1);
            int s = ent.getState();
            float lost = hp - m.getHealth();
            // A skill entered from alert idle must begin at least 20 ticks after the previous one
            // ended.
            if (s > TreeEntEntity.STATE_TRANSFORM_ALERT && prev == TreeEntEntity.STATE_ALERT_IDLE) assertTrue(i - lastEnd >= 20, "skill after " + (i - lastEnd));
            // Records the tick a skill ended, when the state falls back to alert idle.
            if (s == TreeEntEntity.STATE_ALERT_IDLE && prev > TreeEntEntity.STATE_TRANSFORM_ALERT) lastEnd = i;
            if (s == TreeEntEntity.STATE_SKILL1_GRAB) {
                // The pull counts at stateTick 19 only if the target is within 2 blocks and a vine
                // is within 4 of the ent.
                pulled |= ent.stateTick == 19 && ent.distanceTo(m) < 2.0F && !level.getEntitiesOfClass(TreeVineEntity.class, ent.getBoundingBox().inflate(4)).isEmpty();
                // The bite shows as exactly 30 health lost in one tick.
                bitten |= lost == 30.0F;
            }
            // A ring means at least 10 spikes within 2.5 blocks of the target.
            ringed |= s == TreeEntEntity.STATE_SKILL2_SPIKE && level.getEntitiesOfClass(WoodSpikeEntity.class, m.getBoundingBox().inflate(2.5)).size() >= 10;
            if (s == TreeEntEntity.STATE_SKILL3_SLAM) {
                // Above y = 68 is more than 4 blocks over the floor top.
                lifted |= m.getY() > 68.0;
                // A slam needs the lift first, then at least 20 lost in one tick.
                slammed |= lifted && lost >= 20.0F;
            } else lifted = false;
            prev = s;
        }
        assertTrue(pulled && bitten && ringed && slammed, "pull " + pulled + " bite " + bitten + " ring " + ringed + " slam " + slammed);

        CompoundTag tag = ent.saveWithoutId(new CompoundTag());
        TreeEntEntity copy = WCryptidcoveMod.TREE_ENT.get().create(level);
        copy.load(tag);
        // Makes sure the compared state is not simply the idle tree state.
        assertNotEquals(TreeEntEntity.STATE_TREE_IDLE, ent.getState());
        assertEquals(ent.getState(), copy.getState());

        ent.invulnerableTime = 0;
        float hp = ent.getHealth();
        assertTrue(ent.hurt(level.damageSources().onFire(), 2.0F));
        // Fire damage of 2 becomes 3: 1.5 times.
        assertEquals(hp - 3.0F, ent.getHealth(), 0.001F);
        assertTrue(ent.hurt(level.damageSources().genericKill(), 5000.0F));
        // A kill drops 64 oak logs and one core near where the ent died.
        assertEquals(64, Creatures.dropped(level, ent.position(), Items.OAK_LOG));
        assertEquals(1, Creatures.dropped(level, ent.position(), WCryptidcoveMod.TREE_ENT_CORE.get()));
    }

    /** Issue 26 (J14): a tree and the target its slam holds (no gravity) saved mid-hold and loaded again: the tree gives
     *  the target its gravity back. */
    @Test
    void targetHeldBySlamWhenSavedGetsItsGravityBack() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 32);
        TreeEntEntity ent = ent(level, 0, 0);
        Skeleton m = EntityType.SKELETON.spawn(level, null, null, new BlockPos(0, 63, 6), MobSpawnType.COMMAND, true, false);
        m.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        // Steps until the slam holds the target with gravity off.
        for (int i = 0; i < 4000 && !(ent.getState() == TreeEntEntity.STATE_SKILL3_SLAM && m.isNoGravity()); i++) {
            if (ent.getState() == TreeEntEntity.STATE_ALERT_IDLE) { m.teleportTo(0.5, 64, 6.5); m.setHealth(1000); }
            TestWorld.tick(1);
        }
        assertTrue(m.isNoGravity(), "held by the slam");
        CompoundTag entTag = ent.saveWithoutId(new CompoundTag()), mTag = m.saveWithoutId(new CompoundTag());
        ent.discard();
        m.discard();
        // Lets the discards take effect before both are loaded again.
        TestWorld.tick(1);

        TreeEntEntity ent2 = WCryptidcoveMod.TREE_ENT.get().create(level);
        ent2.load(entTag);
        level.addFreshEntity(ent2);
        Skeleton m2 = EntityType.SKELETON.create(level);
        m2.load(mTag);
        level.addFreshEntity(m2);
        assertTrue(m2.isNoGravity(), "saved with the hold on");
        // Two ticks after loading, the ent gives the target its gravity back.
        TestWorld.tick(2);
        assertFalse(m2.isNoGravity());
    }

    /** J14 rules: fire from outside burns it on for 40 ticks (1.5 a second), being set alight lasts twice as long,
     *  and water puts it out. */
    @Test
    void entFireRules() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 8);
        TreeEntEntity ent = ent(level, 0, 0);
        float hp = ent.getHealth();
        // The outside fire hit takes 3 and starts the ent's own 40-tick burn.
        ent.hurt(level.damageSources().onFire(), 2.0F);
        TestWorld.tick(80);
        // 3 from the hit, then 1.5 at tick 20 and at tick 40: 6 in all.
        assertEquals(hp - 6.0F, ent.getHealth(), 0.001F, "3 from the hit, then 1.5 at 20 and 40 ticks");
        // Thirty fire ticks last 60 for the ent: burns at 20, 40 and 60 take 4.5 more, 10.5 in
        // all.
        ent.setRemainingFireTicks(30);
        TestWorld.tick(80);
        assertEquals(hp - 10.5F, ent.getHealth(), 0.001F, "30 fire ticks burn 60: three more burns");
        // Water in the ent's block puts out the new fire before it burns.
        level.setBlock(BlockPos.containing(ent.position()), Blocks.WATER.defaultBlockState(), 3);
        ent.setRemainingFireTicks(30);
        TestWorld.tick(80);
        assertEquals(hp - 10.5F, ent.getHealth(), 0.001F, "water puts it out");
    }

    /** J14 rules: a wild ent stays a tree beside villagers and players, but rises against a player who hurts it. */
    @Test
    void wildEntIgnoresNonMonstersUntilHurt() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 8);
        TreeEntEntity ent = ent(level, 0, 0);
        // The villager stands 4 blocks away, and the player is 3 blocks away.
        villager(level, 0, 4);
        ServerPlayer p = TestWorld.player("Woodcutter");
        p.teleportTo(3.5, 64, 0.5);
        TestWorld.tick(100);
        assertEquals(TreeEntEntity.STATE_TREE_IDLE, ent.getState());
        assertTrue(ent.hurt(level.damageSources().playerAttack(p), 1.0F));
        // Hurt by the player, it reaches alert idle within 15 ticks and targets that player.
        TestWorld.tick(15);
        assertEquals(TreeEntEntity.STATE_ALERT_IDLE, ent.getState());
        assertSame(p, ent.getTarget());
    }

    /** Issue 7 item 1 (J05/J14): an ent whose saved IsStaffSummoned flag is set (its UUID not in the in-memory set)
     *  counts as summoned: not wild, and not refused by the 72-block cap; a natural one beside it is refused. */
    @Test
    void savedStaffFlagCountsAsSummoned() {
        ServerLevel level = TestWorld.overworld();
        // This first ent at the origin puts the two below, 10 blocks away, inside the 72-block
        // cap.
        ent(level, 0, 0);
        TreeEntEntity summoned = WCryptidcoveMod.TREE_ENT.get().create(level);
        CompoundTag tag = summoned.saveWithoutId(new CompoundTag());
        CompoundTag neo = new CompoundTag();
        neo.putBoolean("IsStaffSummoned", true);
        // Persistent data is loaded from the NeoForgeData compound, so the flag is set while the
        // in-memory UUID set does not hold this ent.
        tag.put("NeoForgeData", neo);
        summoned.load(tag);
        TreeEntEntity wild = WCryptidcoveMod.TREE_ENT.get().create(level);
        for (TreeEntEntity e : new TreeEntEntity[] {summoned, wild}) {
            e.moveTo(10.5, 64, 0.5);
            // Both are finalized as natural spawns, where wildness is decided.
            e.finalizeSpawn(level, level.getCurrentDifficultyAt(e.blockPosition()), MobSpawnType.NATURAL, null);
        }
        assertFalse(summoned.isWildTreeEnt());
        assertTrue(wild.isWildTreeEnt());
        assertTrue(level.addFreshEntity(summoned));
        // Only the natural ent is refused by the cap.
        assertFalse(level.addFreshEntity(wild));
    }

    /** J15: the vine's tip hooks the first living thing it reaches (not its owner), stuns it and pulls it toward the ent;
     *  it fades 30 ticks after the ent is out of a skill. */
    @Test
    void vineHooksAndPulls() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 8);
        TreeEntEntity ent = ent(level, 0, 0);
        Villager v = villager(level, 0, 4);
        TreeVineEntity vine = WCryptidcoveMod.TREE_ENT_VINE.get().create(level);
        // Setting the owner keeps the ent from being hooked.
        vine.setOwner(ent);
        Vec3 hand = ent.getRightHandLocatorWorldPos();
        vine.setPos(hand.x, hand.y, hand.z);
        // Aims from the ent's right hand at a point one block above the villager's feet, with unit
        // speed.
        vine.setDeltaMovement(v.position().add(0, 1, 0).subtract(hand).normalize());
        level.addFreshEntity(vine);
        float far = ent.distanceTo(v);
        TestWorld.tick(6);
        assertTrue(vine.isHooked());
        assertSame(v, vine.getHookedTarget());
        assertTrue(v.hasEffect(WCryptidcoveMod.STUN_EFFECT));
        assertTrue(ent.distanceTo(v) < far - 1.0F, "pulled in");
        // The ent was never in a skill, so the vine fades within these 30 ticks.
        TestWorld.tick(30);
        assertTrue(vine.isRemoved());
    }

    /** J16: a spike hurts (2) and slows what stands on it from its 10th tick, spares its owner, and is gone after 15. */
    @Test
    void spikeHurtsAndSlowsAfterTick10() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 8);
        TreeEntEntity ent = ent(level, 0, 0);
        Villager v = villager(level, 4, 0);
        WoodSpikeEntity[] spikes = new WoodSpikeEntity[2];
        for (int i = 0; i < 2; i++) {
            spikes[i] = WCryptidcoveMod.WOOD_SPIKE.get().create(level);
            spikes[i].setOwner(ent);
            // One spike under the villager and one under the owning ent, to show the owner is
            // spared.
            spikes[i].setPos(i == 0 ? v.position() : ent.position());
            level.addFreshEntity(spikes[i]);
        }
        float hp = v.getHealth();
        // Nothing happens in the first 9 ticks.
        TestWorld.tick(9);
        assertEquals(hp, v.getHealth());
        TestWorld.tick(1);
        assertEquals(hp - 2.0F, v.getHealth(), 0.001F);
        assertTrue(v.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertEquals(ent.getMaxHealth(), ent.getHealth());
        // After 16 ticks in all, both spikes are gone.
        TestWorld.tick(6);
        assertTrue(spikes[0].isRemoved() && spikes[1].isRemoved());
    }
}
