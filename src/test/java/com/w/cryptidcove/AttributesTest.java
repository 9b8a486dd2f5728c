/*
 * Starts a server, creates one of each of four creatures in the overworld, and checks the
 * attribute values each reports right after creation, so these numbers must track whatever each
 * creature's attribute builder declares.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.fml.loading.HostStart;
import org.junit.jupiter.api.Test;

/** J03: the creatures get the attributes their createAttributes declare. */
class AttributesTest {

    @Test
    void creaturesCarryTheirAttributes() {
        // create only builds the entity object and none is added to the level, so the values read
        // are the ones present at construction.
        ServerLevel level = HostStart.startServer().server.overworld();
        LivingEntity slime = WCryptidcoveMod.SMALLSLIME.get().create(level);
        LivingEntity golem = WCryptidcoveMod.BOULDER_GOLEM.get().create(level);
        LivingEntity ent = WCryptidcoveMod.TREE_ENT.get().create(level);
        LivingEntity spider = WCryptidcoveMod.GIANT_SPIDER.get().create(level);
        assertEquals(50.0, slime.getAttributeValue(Attributes.MAX_HEALTH));
        assertEquals(4.0, slime.getAttributeValue(Attributes.ATTACK_DAMAGE));
        assertEquals(200.0, golem.getAttributeValue(Attributes.MAX_HEALTH));
        assertEquals(15.0, golem.getAttributeValue(Attributes.ARMOR));
        assertEquals(0.0, ent.getAttributeValue(Attributes.MOVEMENT_SPEED));
        assertEquals(0.95, ent.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        assertEquals(40.0, spider.getAttributeValue(Attributes.FOLLOW_RANGE));
        // For the spider the current health is checked rather than an attribute: a new living
        // entity starts at its maximum health, so this reads the declared maximum.
        assertEquals(200.0, spider.getHealth());
    }
}
