/*
 * Places a size-8 slime, a small slime and a spider on a floor. The slime is then hurt by each of
 * the two others in turn. A hit from the spider must leave the slime without a target, while a hit
 * from the small slime must make it the target. The slime must then hurt the small slime by
 * contact within 200 ticks, for more than 7 health.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import com.w.cryptidcove.entity.SmallSlimeEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Spider;
import org.junit.jupiter.api.Test;

/** J08: a slime hurt by a small slime targets it and hurts it on contact. */
class SlimeRetaliationTest {

    @Test
    void slimeTargetsTheSmallSlimeThatHurtItAndHurtsItOnContact() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 60);
        Slime slime = new Slime(EntityType.SLIME, level);
        // The true argument resets health to match the size. Full knockback resistance keeps the
        // test's hits from pushing the slime away from the small slime.
        slime.setSize(8, true);
        slime.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0);
        // This puts the slime 7.5 blocks along x from the small slime and 14 blocks from the
        // spider.
        slime.setPos(8, 64, 0.5);
        level.addFreshEntity(slime);
        SmallSlimeEntity small = new SmallSlimeEntity(WCryptidcoveMod.SMALLSLIME.get(), level);
        small.setPos(0.5, 64, 0.5);
        level.addFreshEntity(small);
        Spider spider = new Spider(EntityType.SPIDER, level);
        spider.setPos(-6, 64, 0.5);
        level.addFreshEntity(spider);

        // Hurt by something other than a small slime: no target.
        slime.hurt(level.damageSources().mobAttack(spider), 0.5F);
        // 20 ticks give a target time to appear if the spider's hit were going to set one.
        TestWorld.tick(20);
        assertNull(slime.getTarget());

        spider.discard();
        // 2.5 blocks from the slime's centre is close enough that hopping brings the two into
        // contact.
        small.setPos(slime.getX() - 2.5, 64, 0.5);
        // Slowed so it stays put (it panics and hops away when hurt otherwise).
        small.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 400, 9));
        slime.hurt(level.damageSources().mobAttack(small), 0.5F);
        TestWorld.tick(2);
        assertSame(small, slime.getTarget());
        float before = small.getHealth();
        // Polls one tick at a time for up to 200 ticks and stops at the first contact hit from the
        // slime.
        for (int i = 0; i < 200 && small.getLastHurtByMob() != slime; i++) TestWorld.tick(1);
        assertSame(slime, small.getLastHurtByMob());
        assertTrue(small.getHealth() < before - 7.0F, "a size-8 slime deals 16 less armour: " + small.getHealth());
    }
}
