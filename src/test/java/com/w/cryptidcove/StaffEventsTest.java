/*
 * Checks how staff summons and binding bead items are treated. A summon killed by a player must
 * drop no equipment and no XP, while a wild spider killed the same way drops both. A summon's kill
 * must count as a player kill for the owner, so drops that need one still appear. A bead item
 * entity must glow, rise in water and survive a blast that removes a plain item. Summoned spiders
 * must ignore their owner and the owner's other summon, yet target a nearby slime.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.w.cryptidcove.item.BindingBeadItem;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** J46: summons drop nothing and give no XP; bead items glow, float and survive explosions; summoned spiders' targets. */
class StaffEventsTest {

    private static List<ItemEntity> itemsNear(ServerLevel level, Spider s) {
        // Counts item entities within 3 blocks of the spider's bounding box, so drops from the
        // other spider are not counted.
        return level.getEntitiesOfClass(ItemEntity.class, s.getBoundingBox().inflate(3));
    }

    @Test
    void summonDeathDropsNothingAndGivesNoXp() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 20);
        ServerPlayer owner = TestWorld.player("Owner");
        Spider wild = new Spider(EntityType.SPIDER, level);
        wild.setPos(-10.5, 64, 10.5);
        level.addFreshEntity(wild);
        // The summon is a spider owned by the owner, built by PetGoalsTest.summonSpider.
        Spider summon = PetGoalsTest.summonSpider(level, owner);
        for (Spider s : new Spider[] {wild, summon}) {
            s.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STRING));
            // A drop chance of 2.0 always beats the random roll below 1, so the held string drops
            // unless the death handling suppresses it.
            s.setDropChance(EquipmentSlot.MAINHAND, 2.0F);
            // 1000 damage kills outright, and the player source makes both deaths player kills.
            s.hurt(level.damageSources().playerAttack(owner), 1000.0F);
        }
        // Two ticks let the death handling finish before drops and XP are checked.
        TestWorld.tick(2);
        assertEquals(1, itemsNear(level, wild).size());
        assertTrue(wild.droppedExperience > 0);
        assertTrue(itemsNear(level, summon).isEmpty());
        assertEquals(0, summon.droppedExperience);
    }

    /** Issue 27 #7: a summon's kill counts as its owner's player kill, so loot that needs one drops. */
    @Test
    void summonKillCountsAsItsOwnersPlayerKill() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 20);
        ServerPlayer owner = TestWorld.player("Hunter");
        Spider summon = PetGoalsTest.summonSpider(level, owner);
        Spider wild = new Spider(EntityType.SPIDER, level);
        wild.setPos(10.5, 64, -10.5);
        level.addFreshEntity(wild);
        wild.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STRING));
        // Unlike 2.0, a chance of exactly 1.0 drops equipment only on a recent player hit. So the
        // string appears only if the summon's kill is credited to its owner.
        wild.setDropChance(EquipmentSlot.MAINHAND, 1.0F);
        wild.hurt(level.damageSources().mobAttack(summon), 1000.0F);
        // This is checked straight away, with no tick, because the drop happens during the killing
        // hurt call.
        assertEquals(1, itemsNear(level, wild).size());
        summon.discard();
        TestWorld.host().leavePlayer(owner);
    }

    @Test
    void beadItemGlowsFloatsAndSurvivesAnExplosion() {
        ServerLevel level = TestWorld.overworld();
        // Fills a 7 × 7 × 10 block of water from y 100 to 109, well above the floor used by other
        // tests.
        for (BlockPos p : BlockPos.betweenClosed(47, 100, 47, 53, 109, 53)) level.setBlock(p, Blocks.WATER.defaultBlockState(), 2);
        ItemStack bead = BindingBeadItem.createBead(level.registryAccess(), "minecraft:spider", "Spider", 1, null);
        // The item starts inside the water at y 101 so any rise comes from the water.
        ItemEntity floating = new ItemEntity(level, 50.5, 101, 50.5, bead.copy());
        level.addFreshEntity(floating);
        assertTrue(floating.hasGlowingTag());
        TestWorld.tick(20);
        // In 20 ticks it must climb more than 0.3 blocks.
        assertTrue(floating.getY() > 101.3, "rises in water: " + floating.getY());

        ItemEntity beadItem = new ItemEntity(level, 80.5, 64, 80.5, bead.copy());
        // A plain string sits one block along z from the bead, so the same blast reaches both.
        ItemEntity plain = new ItemEntity(level, 80.5, 64, 81.5, new ItemStack(Items.STRING));
        level.addFreshEntity(beadItem);
        level.addFreshEntity(plain);
        // A power-3 blast between the two items, without fire and with interaction NONE, so no
        // blocks break.
        level.explode(null, null, null, 80.5, 64, 81, 3.0F, false, Level.ExplosionInteraction.NONE);
        // Removing the plain item proves that the blast reached the spot where the bead lies.
        assertTrue(plain.isRemoved());
        assertFalse(beadItem.isRemoved());
    }

    @Test
    void summonedSpiderTargetsOnlyWhatTheRulesAllow() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 20);
        ServerPlayer owner = TestWorld.player("Boss");
        Spider a = PetGoalsTest.summonSpider(level, owner);
        Spider b = PetGoalsTest.summonSpider(level, owner);
        // 40 ticks let targeting run while the only other candidates are the owner and the owner's
        // second summon.
        TestWorld.tick(40);
        assertNull(a.getTarget(), "neither its owner nor its owner's summon");
        Slime slime = new Slime(EntityType.SLIME, level);
        slime.setSize(4, true);
        // The slime is placed 6 blocks from spider a along x.
        slime.setPos(a.getX() + 6, 64, a.getZ());
        level.addFreshEntity(slime);
        // Polls for up to 60 ticks and stops as soon as a has a target.
        for (int i = 0; i < 60 && a.getTarget() == null; i++) TestWorld.tick(1);
        assertSame(slime, a.getTarget());
        // Only spiders in this box are discarded; the slime is left in place.
        level.getEntitiesOfClass(Spider.class, new AABB(-100, 0, -100, 100, 200, 100)).forEach(s -> s.discard());
    }
}
