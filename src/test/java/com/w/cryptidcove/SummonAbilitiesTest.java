/*
 * Checks what each ability item on a staff summon does, one test per kind. Each test summons a
 * pillager, or another mob, carrying the items, stands vindicators at known spots on the stone
 * floor, then checks health, fire ticks, effects, positions or particles after hits or ticks.
 * setUp gives every test the shared overworld, a floor and an owner. clear runs after every test
 * so its creatures are gone before the next one. Some tests write persistent-data tags (dodge
 * chance, regen chance, lifespan) to force a chance roll, or to put a timed effect one tick before
 * it runs.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import com.w.cryptidcove.item.AmethystStaffItem;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 21: what the ability items on a staff summon do (event/StaffSummonedEntityHandler), one test per kind. */
class SummonAbilitiesTest {
    /**
     * Set again by setUp before every test; overworld() always returns the same shared level.
     */
    ServerLevel level;
    ServerPlayer owner;

    @BeforeEach
    void setUp() {
        level = TestWorld.overworld();
        // Stone over x and z from -16 to 16, with its top at y = 64.
        TestWorld.floor(level, 16);
        owner = TestWorld.player("Abilities");
    }

    @AfterEach
    void clear() {
        // Removes this test's summons and vindicators so they cannot hit or be targeted in the
        // next test.
        Creatures.clear(level);
    }

    /** A summoned pillager carrying these items, moved to (5.5, 64, 5.5). */
    LivingEntity pillager(ServerPlayer p, Item... abilities) {
        // Summons through the staff path for p, then fixes the position so distances to the
        // vindicators are known: one at (7, 5) stands 1.5 blocks away on x.
        LivingEntity s = StaffSummonTest.summon(p, "minecraft:pillager", abilities);
        s.moveTo(5.5, 64, 5.5, 0, 0);
        return s;
    }

    /** attacker hits target with a fresh invulnerability window (and the target at full health). */
    static boolean hit(LivingEntity attacker, LivingEntity target) {
        // Without this reset, a second hit in the same invulnerability window would not count, and
        // back-to-back hits in the loops below would do nothing.
        target.invulnerableTime = 0;
        // Full health makes each hit start from the same value, so health loss equals the damage
        // of that one hit.
        target.setHealth(target.getMaxHealth());
        // The cast needs attacker to be a Mob; any other LivingEntity throws ClassCastException.
        return ((Mob) attacker).doHurtTarget(target);
    }

    @Test
    void enderDodgeTeleportsAndCounters() {
        LivingEntity s = pillager(owner, Items.ENDER_PEARL, Items.ENDER_EYE);
        Vindicator v = StaffSummonTest.vindicator(8, 5);
        // A chance of 1.0 makes every incoming attack a dodge.
        s.getPersistentData().putFloat(AmethystStaffItem.TAG_STAFF_DODGE_CHANCE, 1.0F);
        // Takes 5 health from the summon first; the last assertion expects each counter to deal
        // 10% of that lost health, so 0.5 per dodge.
        s.hurt(level.damageSources().generic(), 5.0F);
        float hp = s.getHealth();
        boolean moved = false;
        for (int i = 0; i < 5; i++) {
            Vec3 at = s.position();
            s.invulnerableTime = 0;
            v.invulnerableTime = 0;
            // false means the attack was dodged and did no damage.
            assertFalse(v.doHurtTarget(s));
            moved |= s.position().distanceTo(at) > 0;
            // Each dodge teleport stays within 3 blocks on x and on z.
            assertTrue(Math.abs(s.getX() - at.x) <= 3 && Math.abs(s.getZ() - at.z) <= 3);
        }
        assertEquals(hp, s.getHealth());
        assertTrue(moved);
        // Five dodges at 0.5 each: the vindicator ends 2.5 below its max health.
        assertEquals(v.getMaxHealth() - 5 * 0.5F, v.getHealth(), 1e-4, "10% of the 5 health it lost, each time");
    }

    @Test
    void featherSummonTakesNoFallDamage() {
        LivingEntity s = pillager(owner, Items.FEATHER);
        // Ten blocks above the floor top at y = 64, high enough that a fall would normally hurt.
        s.teleportTo(5.5, 74, 5.5);
        TestWorld.tick(40);
        assertTrue(s.onGround());
        // Full health after landing means the fall did no damage.
        assertEquals(s.getMaxHealth(), s.getHealth());
    }

    @Test
    void tauntTurnsNearHostilesAndShowsItsParticle() {
        LivingEntity s = pillager(owner, Items.SHIELD);
        Vindicator near = StaffSummonTest.vindicator(7, 5);
        Vindicator far = StaffSummonTest.vindicator(11, 5);
        near.setTarget(owner);
        far.setTarget(owner);
        // Empties the level's recorded particle list so only this interval's particles are
        // checked.
        level.recordedParticles.clear();
        TestWorld.tick(Config.slimeTauntIntervalTicks());
        assertSame(s, near.getTarget());
        // The far vindicator is 5.5 blocks from the summon at x = 5.5; the near one is 1.5 blocks
        // away, inside the radius of 3.
        assertSame(owner, far.getTarget(), "outside its radius of 3");
        assertTrue(level.recordedParticles.stream().anyMatch(p -> p.particle() == WCryptidcoveMod.TAUNT.get()));
    }

    @Test
    void blazeItemsSetFiresAndHurtTheSummon() {
        LivingEntity s = pillager(owner, Items.BLAZE_POWDER, Items.BLAZE_ROD, Items.MAGMA_CREAM);
        Vindicator attacker = StaffSummonTest.vindicator(7, 5);
        Vindicator target = StaffSummonTest.vindicator(5, 7);
        Vindicator far = StaffSummonTest.vindicator(12, 5);
        // The attacker hits the summon, so blaze powder sets the attacker alight: 40 ticks is 2 s.
        hit(attacker, s);
        assertEquals(40, attacker.getRemainingFireTicks(), "powder: its attacker burns 2 s");
        hit(s, target);
        assertEquals(40, target.getRemainingFireTicks(), "rod: what it hits burns 2 s");

        // Clears the powder's fire so the 20 ticks from magma cream can be seen on their own.
        attacker.setRemainingFireTicks(0);
        // Lets the blaze items' self-damage land this tick.
        s.invulnerableTime = 0;
        float hp = s.getHealth();
        // Puts the lifespan counter one tick before the 3-second mark that the single tick below
        // relies on.
        s.getPersistentData().putInt(AmethystStaffItem.TAG_STAFF_LIFESPAN, 59);
        TestWorld.tick(1);
        // A tolerance of 1 allows for one tick of burning; the attacker at (7, 5) is 1.5 blocks
        // away, inside 4, while far at (12, 5) is 6.5 away.
        assertEquals(20, attacker.getRemainingFireTicks(), 1, "magma cream: hostiles within 4 burn 1 s");
        assertEquals(0, far.getRemainingFireTicks());
        // Each blaze item takes max(1, 1% of health). A pillager's health is below 100, so 1% is
        // under 1 and each item takes 1: 3 in all.
        assertEquals(hp - 3 * Math.max(1.0F, hp * 0.01F), s.getHealth(), 1e-4, "three blaze items hurt it every 3 s");
    }

    @Test
    void explosivesGiveBlastImmunityVolatileAndTheFireworkThrow() {
        LivingEntity s = pillager(owner, Items.TNT, Items.GUNPOWDER);
        // A power-3 blast one block from the summon that breaks no blocks; full health afterwards
        // shows the TNT's blast immunity.
        level.explode(null, null, null, 6.5, 64, 5.5, 3.0F, false, Level.ExplosionInteraction.NONE);
        assertEquals(s.getMaxHealth(), s.getHealth());
        Vindicator v = StaffSummonTest.vindicator(7, 5);
        // Volatile is applied by chance, so the loop hits up to 60 times and stops once the effect
        // is on.
        for (int i = 0; i < 60 && !s.hasEffect(WCryptidcoveMod.VOLATILE_EFFECT); i++) hit(v, s);
        assertEquals(40, s.getEffect(WCryptidcoveMod.VOLATILE_EFFECT).getDuration(), "TNT: volatile on itself when hit");
        // Keeps hitting until the target's volatile reaches amplifier 1: first applied by one hit,
        // then raised a level by a later one.
        for (int i = 0; i < 60 && (!v.hasEffect(WCryptidcoveMod.VOLATILE_EFFECT) || v.getEffect(WCryptidcoveMod.VOLATILE_EFFECT).getAmplifier() < 1); i++) hit(s, v);
        assertEquals(1, v.getEffect(WCryptidcoveMod.VOLATILE_EFFECT).getAmplifier(), "gunpowder: volatile on its target, then a level up");

        ServerPlayer thrower = TestWorld.player("Thrower");
        // A summon carrying only the firework rocket, left where the summon helper put it.
        LivingEntity rocket = StaffSummonTest.summon(thrower, "minecraft:pillager", Items.FIREWORK_ROCKET);
        Vindicator t = StaffSummonTest.vindicator(-5, -5);
        // Hits once per tick until the target is flung upward at 0.5 blocks per tick or faster.
        for (int i = 0; i < 60 && t.getDeltaMovement().y < 0.5; i++) {
            hit(rocket, t);
            TestWorld.tick(1);
        }
        float before = t.getHealth();
        // Waits up to 20 ticks for the first health change, which the assertions tie to the top of
        // the throw.
        for (int i = 0; i < 20 && t.getHealth() == before; i++) TestWorld.tick(1);
        // With the floor top at y = 64, a height between 68.5 and 70 is about 5 blocks up.
        assertTrue(t.getY() > 68.5 && t.getY() < 70, "about 5 blocks up: " + t.getY());
        assertEquals(before * 0.9F, t.getHealth(), 1e-3, "10% of its health at the top");
    }

    @Test
    void fruitRegeneratesWhenHitAndResistsFire() {
        LivingEntity s = pillager(owner, Items.ENCHANTED_GOLDEN_APPLE);
        // A chance of 1.0 makes the hit always give regeneration.
        s.getPersistentData().putFloat(AmethystStaffItem.TAG_STAFF_FRUIT_HIT_REGEN_CHANCE, 1.0F);
        hit(StaffSummonTest.vindicator(7, 5), s);
        MobEffectInstance regen = s.getEffect(MobEffects.REGENERATION);
        // 60 ticks is 3 s; amplifier 1 is Regeneration II, and the resistance below is level I.
        assertEquals(60, regen.getDuration());
        assertEquals(1, regen.getAmplifier());
        assertEquals(0, s.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());

        // 200 fire ticks put the summon alight so the fruit's fire resistance starts on the next
        // tick.
        s.setRemainingFireTicks(200);
        TestWorld.tick(1);
        assertTrue(s.hasEffect(MobEffects.FIRE_RESISTANCE));
        // With the effect taken off, 20 more ticks must not bring it back, because 3 s (60 ticks)
        // have not passed.
        s.removeEffect(MobEffects.FIRE_RESISTANCE);
        TestWorld.tick(20);
        assertFalse(s.hasEffect(MobEffects.FIRE_RESISTANCE), "not again before its 3 s run out");
    }

    @Test
    void poisonGoesBothWaysAndPoisonImmuneTargetsTakeMore() {
        LivingEntity s = pillager(owner, Items.SPIDER_EYE, Items.FERMENTED_SPIDER_EYE);
        Vindicator target = StaffSummonTest.vindicator(7, 5);
        // Poison on hit is a chance, so up to 40 hits are tried, stopping as soon as it lands.
        for (int i = 0; i < 40 && !target.hasEffect(MobEffects.POISON); i++) hit(s, target);
        // Poison II (amplifier 1) for 40 ticks on what the summon hits.
        assertEquals(1, target.getEffect(MobEffects.POISON).getAmplifier());
        assertEquals(40, target.getEffect(MobEffects.POISON).getDuration());
        Vindicator attacker = StaffSummonTest.vindicator(3, 5);
        for (int i = 0; i < 40 && !attacker.hasEffect(MobEffects.POISON); i++) hit(attacker, s);
        // Hitting the summon gives the attacker poison for 60 ticks.
        assertEquals(60, attacker.getEffect(MobEffects.POISON).getDuration());

        Vindicator immune = StaffSummonTest.vindicator(5, 3);
        // A duration of -1 makes the effect infinite.
        immune.addEffect(new MobEffectInstance(WCryptidcoveMod.POISON_RESISTANCE_EFFECT, -1, 0));
        hit(s, immune);
        float attack = (float) s.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // One spider eye adds 5% and one fermented eye 10%, so an attack of A deals 1.15 × A from
        // the full health hit() restored.
        assertEquals(attack * 1.15F, immune.getMaxHealth() - immune.getHealth(), 1e-3, "+5% per spider eye, +10% per fermented eye");
    }

    @Test
    void cobwebUnderTheTargetAndStringLinesHurtFoes() {
        LivingEntity web = pillager(owner, Items.COBWEB);
        Vindicator v = StaffSummonTest.vindicator(7, 5);
        // The first hit places a cobweb in the target's block.
        hit(web, v);
        assertTrue(level.getBlockState(v.blockPosition()).is(Blocks.COBWEB));
        // A second hit gives Slowness I (amplifier 0).
        hit(web, v);
        assertEquals(0, v.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());

        ServerPlayer weaver = TestWorld.player("Weaver");
        // summonAll gives one summon per entity it creates; the test uses the first three bees.
        LivingEntity[] bees = StaffSummonTest.summonAll(weaver, "minecraft:bee", Items.STRING).toArray(LivingEntity[]::new);
        // The first two bees stand on either side of the foe along z, and the third farther out on
        // x.
        bees[0].moveTo(-6.5, 64, -3.5, 0, 0);
        bees[1].moveTo(-6.5, 64, 3.5, 0, 0);
        bees[2].moveTo(-12.5, 64, 0.5, 0, 0);
        // Puts every bee one tick before lifespan 100, the point the single tick below depends on.
        for (LivingEntity b : bees) b.getPersistentData().putInt(AmethystStaffItem.TAG_STAFF_LIFESPAN, 99);
        Vindicator foe = StaffSummonTest.vindicator(-7, 0);
        level.recordedParticles.clear();
        TestWorld.tick(1);
        // The foe takes exactly 1 damage and gets Slowness II from the string line.
        assertEquals(foe.getMaxHealth() - 1.0F, foe.getHealth(), 1e-4);
        assertEquals(1, foe.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        // A dust particle whose colour has a y component of 1.0 is the sign of the line.
        assertTrue(level.recordedParticles.stream().anyMatch(p -> p.particle() instanceof DustParticleOptions d && d.getColor().y == 1.0F));
    }

    @Test
    void elderGuardianTiresFoesAndMagmaCubeBurnsItsAttacker() {
        // Carries no items; the fatigue comes from the summoned kind alone.
        LivingEntity elder = StaffSummonTest.summon(owner, "minecraft:elder_guardian");
        elder.moveTo(5.5, 64, 5.5, 0, 0);
        Vindicator near = StaffSummonTest.vindicator(8, 5);
        Vindicator far = StaffSummonTest.vindicator(14, 5);
        // One tick before the fatigue interval, so the next tick applies it.
        elder.getPersistentData().putInt(AmethystStaffItem.TAG_STAFF_LIFESPAN, Config.elderFatigueIntervalTicks() - 1);
        TestWorld.tick(1);
        MobEffectInstance fatigue = near.getEffect(MobEffects.DIG_SLOWDOWN);
        assertEquals(Config.elderFatigueAmplifier(), fatigue.getAmplifier());
        // A tolerance of 1 allows for a tick of countdown on the duration.
        assertEquals(Config.elderFatigueDurationTicks(), fatigue.getDuration(), 1);
        // The far vindicator is 8.5 blocks away, and the owner is also left untouched.
        assertFalse(far.hasEffect(MobEffects.DIG_SLOWDOWN));
        assertFalse(owner.hasEffect(MobEffects.DIG_SLOWDOWN));

        LivingEntity cube = StaffSummonTest.summon(TestWorld.player("Magma"), "minecraft:magma_cube");
        Vindicator attacker = StaffSummonTest.vindicator(-5, -5);
        hit(attacker, cube);
        // The fire length is set in seconds and checked in ticks, 20 per second.
        assertEquals(Config.magmaCubeFirebackSeconds() * 20, attacker.getRemainingFireTicks());
    }
}
