/*
 * Spawns a small slime on a floor and checks its behaviour. It must attack a player who is 6
 * blocks off, dealing 4 damage per hit at least 20 ticks apart, and drop 1 to 2 slime balls. It
 * must ignore fall damage and not hurt a creative player. When flagged as staff-summoned, it must
 * drop nothing. Creatures are cleared after each test so none carry into the next.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import com.w.cryptidcove.entity.SmallSlimeEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J17 small slime. */
class SmallSlimeTest {

    @AfterEach
    void clear() {
        Creatures.clear(TestWorld.overworld());
    }

    /** J17: hops at its target 6 blocks off and hurts it (4) on contact; staying in contact, it hurts again only after
     *  20 ticks; drops 1-2 slime balls. */
    @Test
    void slimeHopsAtItsTargetHurtsItAndDrops() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 16);
        SmallSlimeEntity slime = Creatures.spawn(WCryptidcoveMod.SMALLSLIME.get(), level, 0, 0);
        ServerPlayer p = TestWorld.player("Prey");
        // The player starts 6 blocks along z from the slime's spawn column, so the first hit can
        // only follow a hop.
        p.teleportTo(0.5, 64, 6.5);
        int hits = 0, lastHit = -100;
        // Runs for at most 400 ticks and stops once three hits are seen.
        for (int i = 0; i < 400 && hits < 3; i++) {
            if (hits > 0) {
                // After the first hit, the player is kept inside the slime with no velocity. This
                // keeps contact constant, so the gap between hits shows the slime's own delay and
                // not knockback.
                p.teleportTo(slime.getX(), slime.getY(), slime.getZ());
                p.setDeltaMovement(Vec3.ZERO);
            }
            float hp = p.getHealth();
            TestWorld.tick(1);
            if (p.getHealth() < hp) {
                assertEquals(4.0F, hp - p.getHealth(), 0.001F);
                // lastHit starts at -100, so the first hit always passes this check.
                assertTrue(i - lastHit >= 20, "hit " + (i - lastHit) + " ticks after the last");
                lastHit = i;
                hits++;
                // Healing back to full after each hit keeps the player alive, so every hit is
                // measured from the same health.
                p.setHealth(p.getMaxHealth());
            }
        }
        assertEquals(3, hits);
        assertSame(p, slime.getTarget());
        // 500 damage kills the slime; hurt returns true only when the damage was applied.
        assertTrue(slime.hurt(level.damageSources().playerAttack(p), 500.0F));
        int balls = Creatures.dropped(level, slime.position(), Items.SLIME_BALL);
        assertTrue(balls >= 1 && balls <= 2, "slime balls " + balls);
    }

    /** J17 rules: a staff-summoned slime drops nothing; falls never hurt it; a creative player inside it is not hurt. */
    @Test
    void slimeSummonFallAndCreativeRules() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 8);
        SmallSlimeEntity slime = Creatures.spawn(WCryptidcoveMod.SMALLSLIME.get(), level, 0, 0);
        // The slime must refuse fall damage: hurt returns false.
        assertFalse(slime.hurt(level.damageSources().fall(), 10.0F));
        ServerPlayer p = TestWorld.player("Builder");
        // instabuild is the creative-mode ability flag the slime must respect.
        p.getAbilities().instabuild = true;
        slime.setTarget(p);
        TestWorld.tick(40);
        assertEquals(p.getMaxHealth(), p.getHealth());
        // The flag is set before the killing blow, so the death sees it and drops nothing.
        slime.getPersistentData().putBoolean("IsStaffSummoned", true);
        slime.hurt(level.damageSources().genericKill(), 500.0F);
        assertEquals(0, Creatures.dropped(level, slime.position(), Items.SLIME_BALL));
    }
}
