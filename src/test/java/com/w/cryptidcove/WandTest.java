/*
 * Tests the recall wand and the laser wands in one shared overworld. world() builds the floor and
 * the owning player once and keeps the owner in a static field that every test reuses, so a test
 * sees earlier tests' entities unless they were discarded. summonAhead has a player use a staff
 * filled with a small slime core, then freezes and places that player's newest slime. creeperAhead
 * adds a still creeper 8 blocks ahead. Each test uses a wand through CaptureTest.use, then checks
 * credit, cooldowns, targets and the mark data saved on entities.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Comparator;

import com.w.cryptidcove.entity.SmallSlimeEntity;
import com.w.cryptidcove.item.AmethystStaffItem;
import com.w.cryptidcove.item.WoodWandItem;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** J27: the recall wand takes back an own summon with one refund; J28: the laser wands mark what they hit. */
class WandTest {
    /**
     * Null until the first world() call, the only place that sets it; shared by every test in this
     * class.
     */
    static ServerPlayer owner;

    static ServerLevel world() {
        ServerLevel level = TestWorld.overworld();
        if (owner == null) {
            TestWorld.floor(level, 16);
            owner = TestWorld.player("Wielder");
        }
        return level;
    }

    /** p summons a small slime (AI off), which is then set at eye height at z on the players' line of sight (+z). */
    static SmallSlimeEntity summonAhead(ServerLevel level, ServerPlayer p, double z) {
        while (p.getCooldowns().isOnCooldown(WCryptidcoveMod.AMETHYST_STAFF.get())) TestWorld.tick(1);
        ItemStack staff = StaffSummonTest.filledStaff(new ItemStack(WCryptidcoveMod.SMALL_SLIME_CORE.get()));
        CaptureTest.use(p, staff);
        // The wide box finds the slime wherever it spawned. Of this player's live slimes, the one
        // with the highest entity id is taken, because Minecraft gives new entities rising ids and
        // older summons may still be alive. get() throws if the staff summoned nothing.
        SmallSlimeEntity s = level.getEntitiesOfClass(SmallSlimeEntity.class, new AABB(-99, -99, -99, 99, 199, 99),
                e -> p.getUUID().equals(e.getOwnerUUID()) && e.isAlive()).stream().max(Comparator.comparingInt(e -> e.getId())).get();
        // With AI off, the slime stays where moveTo puts it, on the wand's line of sight.
        s.setNoAi(true);
        s.moveTo(0.5, 65, z, 0, 0);
        return s;
    }

    /** A still creeper on the players' line of sight, 8 blocks ahead. */
    static Creeper creeperAhead(ServerLevel level) {
        Creeper creeper = EntityType.CREEPER.create(level);
        creeper.moveTo(0.5, 64, 8.5, 0, 0);
        creeper.setNoAi(true);
        level.addFreshEntity(creeper);
        return creeper;
    }

    @Test
    void recallWandTakesBackOwnSummonOnce() {
        ServerLevel level = world();
        TestWorld.tick(1); // earlier tests' summons leave
        ServerPlayer stranger = TestWorld.player("Stranger");
        // The stranger's slime at z 5.5 lies on the owner's line of sight, and the stranger then
        // moves away. Only ownership can keep the owner's recall from taking it.
        SmallSlimeEntity theirs = summonAhead(level, stranger, 5.5);
        stranger.moveTo(9.5, 64, -9.5, 0, 0);
        CaptureTest.use(owner, new ItemStack(WCryptidcoveMod.RECALL_WAND.get()));
        assertTrue(theirs.isAlive(), "another player's summon stays");
        // The owner's recall leaves the stranger's credit untouched.
        assertEquals(45, AmethystStaffItem.getPlayerCredit(stranger));
        theirs.discard();

        AmethystStaffItem.addPlayerCredit(owner, -10);
        SmallSlimeEntity mine = summonAhead(level, owner, 5.5);
        // Read after the summon, so the +5 checked below is the recall refund alone.
        int credit = AmethystStaffItem.getPlayerCredit(owner);
        ItemStack wand = CaptureTest.use(owner, new ItemStack(WCryptidcoveMod.RECALL_WAND.get()));
        assertTrue(mine.isRemoved());
        assertEquals(credit + 5, AmethystStaffItem.getPlayerCredit(owner));
        assertTrue(owner.getCooldowns().isOnCooldown(wand.getItem()));
        // Two more ticks must not pay the refund a second time.
        TestWorld.tick(2);
        assertEquals(credit + 5, AmethystStaffItem.getPlayerCredit(owner), "refunded once");
    }

    @Test
    void eachWandMarksWithItsBonus() {
        ServerLevel level = world();
        SmallSlimeEntity pet = summonAhead(level, owner, -3.5);
        Creeper creeper = creeperAhead(level);
        Item[] wands = {WCryptidcoveMod.WOOD_WAND.get(), WCryptidcoveMod.STONE_WAND.get(), WCryptidcoveMod.IRON_WAND.get(),
                WCryptidcoveMod.DIAMOND_WAND.get(), WCryptidcoveMod.NETHERITE_WAND.get()};
        // The expected mark bonus for each wand, in the same order as wands.
        float[] bonus = {0.5F, 1.0F, 2.0F, 3.0F, 5.0F};
        for (int i = 0; i < wands.length; i++) {
            ItemStack wand = CaptureTest.use(owner, new ItemStack(wands[i]));
            // Each shot overwrites the creeper's bonus, so the value read is always the latest
            // wand's.
            assertEquals(bonus[i], creeper.getPersistentData().getFloat(WoodWandItem.TAG_WAND_MARK_BONUS), wand.toString());
            // The mark ends 200 ticks after the current game time.
            assertEquals(level.getGameTime() + 200, creeper.getPersistentData().getLong(WoodWandItem.TAG_WOOD_WAND_MARK_UNTIL));
            assertTrue(owner.getCooldowns().isOnCooldown(wands[i]));
        }
        assertSame(creeper, pet.getTarget(), "own summons turn on the marked entity");
        creeper.discard();
        pet.discard();
    }

    /** The laser stops at blocks and never marks an own summon in its way. */
    @Test
    void laserStopsAtBlocksAndSkipsAllies() {
        ServerLevel level = world();
        SmallSlimeEntity pet = summonAhead(level, owner, -3.5);
        Creeper creeper = creeperAhead(level);
        // Stone between the player and the creeper at z 8.5. Flag 3 updates neighbours and sends
        // the change to clients.
        level.setBlock(new BlockPos(0, 65, 4), Blocks.STONE.defaultBlockState(), 3);
        CaptureTest.use(owner, new ItemStack(WCryptidcoveMod.WOOD_WAND.get()));
        assertFalse(creeper.getPersistentData().contains(WoodWandItem.TAG_WAND_MARK_BONUS), "behind a wall");
        // The wall is removed so the next shot tests the ally alone.
        level.setBlock(new BlockPos(0, 65, 4), Blocks.AIR.defaultBlockState(), 3);

        // The pet now sits between the player and the creeper, where the wall was.
        pet.moveTo(0.5, 65, 3.5, 0, 0);
        // The stone wand is used because the first shot put the wood wand on cooldown.
        CaptureTest.use(owner, new ItemStack(WCryptidcoveMod.STONE_WAND.get()));
        assertFalse(pet.getPersistentData().contains(WoodWandItem.TAG_WAND_MARK_BONUS));
        assertFalse(creeper.getPersistentData().contains(WoodWandItem.TAG_WAND_MARK_BONUS), "the ally stops the laser");
        creeper.discard();
        pet.discard();
    }
}
