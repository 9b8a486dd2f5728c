/*
 * Tests the mod's custom mob effects on live entities, advancing the server with TestWorld.tick
 * and reading state between steps. The first test stuns a spider and expects its AI flag to be set
 * within two ticks and its x to hold still. It then expects the flag to clear both when the
 * 20-tick stun runs out and when the stun is removed early. The second test checks that poison
 * resistance strips poison, that big stomach changes speed and toughness only while it lasts, and
 * that flammable and volatile change neither health nor those attributes.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Spider;
import org.junit.jupiter.api.Test;

/** J37: stun, poison resistance, big stomach, flammable and volatile. */
class EffectsTest {

    /**
     * Places a vanilla spider at the given x, y 64, z 0.5 and adds it to the level so ticking runs
     * it; callers discard it when done.
     */
    private static Spider spider(ServerLevel level, double x) {
        Spider s = new Spider(EntityType.SPIDER, level);
        s.setPos(x, 64, 0.5);
        level.addFreshEntity(s);
        return s;
    }

    @Test
    void stunFreezesAMobAndGivesItsAiBackWhenItEnds() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 20);
        TestWorld.player("Bait");
        Spider spider = spider(level, 8.5);
        // Lasts 20 ticks: the 2 + 15 ticks below leave it running, and the further 5 bring the
        // total to 22, past its end.
        spider.addEffect(new MobEffectInstance(WCryptidcoveMod.STUN_EFFECT, 20, 0));
        TestWorld.tick(2);
        assertTrue(spider.isNoAi());
        double x = spider.getX();
        TestWorld.tick(15);
        // A tolerance of 1e-6 allows only float noise, so even one walking step fails the check.
        assertEquals(x, spider.getX(), 1e-6, "frozen while stunned");
        TestWorld.tick(5);
        assertFalse(spider.hasEffect(WCryptidcoveMod.STUN_EFFECT));
        assertFalse(spider.isNoAi(), "AI back when the stun expires");
        // With AI back for 60 ticks, the spider must move more than 2 blocks toward lower x.
        TestWorld.tick(60);
        assertTrue(spider.getX() < x - 2, "walks to the player again");

        // Removed before it expires: AI back as well.
        spider.addEffect(new MobEffectInstance(WCryptidcoveMod.STUN_EFFECT, 100, 0));
        TestWorld.tick(2);
        assertTrue(spider.isNoAi());
        // There is no tick between removal and the check, so the AI must come back on removal
        // itself.
        spider.removeEffect(WCryptidcoveMod.STUN_EFFECT);
        assertFalse(spider.isNoAi());
        spider.discard();
    }

    @Test
    void poisonResistanceBigStomachFlammableAndVolatile() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 20);
        Spider spider = spider(level, -8.5);
        // Duration -1 makes the effect infinite in MobEffectInstance, so it cannot lapse during
        // the test.
        spider.addEffect(new MobEffectInstance(WCryptidcoveMod.POISON_RESISTANCE_EFFECT, -1, 0));
        spider.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 1));
        TestWorld.tick(2);
        assertFalse(spider.hasEffect(MobEffects.POISON));
        // Full health after two ticks shows that the amplifier 1 poison did no damage before it
        // was stripped.
        assertEquals(spider.getMaxHealth(), spider.getHealth());
        spider.discard();

        ServerPlayer player = TestWorld.player("Eater");
        double speed = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        double tough = player.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        player.addEffect(new MobEffectInstance(WCryptidcoveMod.BIG_STOMACH, 40, 0));
        // No tick has passed, so the modifiers apply as soon as the effect is added. Speed is
        // multiplied by 0.9 (0.1 becomes 0.09) and toughness gains a flat 2.
        assertEquals(speed * 0.9, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        assertEquals(tough + 2.0, player.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1e-6);
        // 45 ticks outlast the 40-tick duration, so both attributes must return to their starting
        // values.
        TestWorld.tick(45);
        assertEquals(speed, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        assertEquals(tough, player.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1e-6);

        // Flammable and volatile carry no modifiers and no tick of their own.
        player.addEffect(new MobEffectInstance(WCryptidcoveMod.FLAMMABLE_EFFECT, 40, 0));
        player.addEffect(new MobEffectInstance(WCryptidcoveMod.VOLATILE_EFFECT, 40, 0));
        // Health is read after both effects are added and must be unchanged 20 ticks later.
        float health = player.getHealth();
        TestWorld.tick(20);
        assertEquals(health, player.getHealth());
        assertEquals(speed, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        assertEquals(tough, player.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1e-6);
    }
}
