/*
 * Checks how summon credit survives logout, death and server-side corrections. A staff filled with
 * a small slime core is used to summon, costing 5 credit, which the summon's death refunds once.
 * The starting credit comes out as 50: 25 after spending 20 and 5. A second pair of methods forces
 * the stored running cost out of step with the credit, rejoins, and checks the login correction,
 * which counts live summons and also keeps the cost of those whose chunk is not loaded.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import com.w.cryptidcove.entity.SmallSlimeEntity;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import com.w.cryptidcove.item.AmethystStaffItem;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** J21: the credit survives logout and login and the player's death, and a summon's death refunds its cost once. */
class CreditTest {

    @Test
    void creditKeptOverLoginAndRefundedOnceOnDeath() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 16);
        ServerPlayer p = TestWorld.player("Keeper");
        // Spends 20 before summoning; the summon costs 5, so the credit drops from 50 to 25.
        AmethystStaffItem.addPlayerCredit(p, -20);
        ItemStack staff = StaffSummonTest.filledStaff(new ItemStack(WCryptidcoveMod.SMALL_SLIME_CORE.get()));
        p.setItemInHand(InteractionHand.MAIN_HAND, staff);
        staff.use(level, p, InteractionHand.MAIN_HAND);
        assertEquals(25, AmethystStaffItem.getPlayerCredit(p));

        TestWorld.host().leavePlayer(p);
        ServerPlayer back = TestWorld.host().joinPlayer("Keeper");
        assertNotSame(p, back);
        assertEquals(25, AmethystStaffItem.getPlayerCredit(back));
        // The LUCK base value mirrors the credit after rejoining.
        assertEquals(25.0, back.getAttribute(Attributes.LUCK).getBaseValue());

        SmallSlimeEntity slime = level.getEntitiesOfClass(SmallSlimeEntity.class, new AABB(-20, 50, -20, 20, 80, 20)).get(0);
        slime.hurt(level.damageSources().generic(), 10000);
        // The refund happens at death, before removal: 25 + 5 = 30.
        assertEquals(30, AmethystStaffItem.getPlayerCredit(back));
        assertTrue(StaffSummonTest.lastMessage(back).contains("+5"), StaffSummonTest.lastMessage(back));
        // Thirty ticks let the dead slime be removed; that removal must not refund again.
        TestWorld.tick(30);
        assertTrue(slime.isRemoved());
        assertEquals(30, AmethystStaffItem.getPlayerCredit(back), "leaving after death refunds nothing more");

        // Issue 16: the player's own death keeps the credit.
        back.hurt(level.damageSources().generic(), 10000);
        // Respawning gives a new player object, and the credit must follow it.
        ServerPlayer reborn = TestWorld.host().respawnPlayer(back);
        TestWorld.tick(10);
        assertEquals(30, AmethystStaffItem.getPlayerCredit(reborn));
    }

    /** A player who summoned a small slime with the staff, spent 10 more credit, has the given running cost stored, and left. */
    static ServerPlayer summonedAndLeft(ServerLevel level, String name, int storedCost) {
        TestWorld.floor(level, 16);
        ServerPlayer p = TestWorld.player(name);
        ItemStack staff = StaffSummonTest.filledStaff(new ItemStack(WCryptidcoveMod.SMALL_SLIME_CORE.get()));
        p.setItemInHand(InteractionHand.MAIN_HAND, staff);
        staff.use(level, p, InteractionHand.MAIN_HAND);
        AmethystStaffItem.addPlayerCredit(p, -10);
        // Overwrites the running cost the staff stored, so the next login sees a mismatch.
        p.getPersistentData().putInt("StaffActiveSumCost", storedCost);
        TestWorld.host().leavePlayer(p);
        return p;
    }

    /** Issue 16: a login whose stored summon cost disagrees with the credit counts the live summons, corrects the credit and logs each value under its name. */
    @Test
    void loginCorrectsAMismatchedCredit() {
        ServerLevel level = TestWorld.overworld();
        // Credit is 50 - 5 - 10 = 35 with a stored cost of 0. One live slime costs 5, so the
        // correction sets 50 - 5 = 45 and takes the 10 spent outside summoning back.
        ServerPlayer p = summonedAndLeft(level, "Mismatch", 0);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures standard error during the join so the correction line can be searched; the
        // finally block always restores it.
        System.setErr(new PrintStream(log, true));
        try {
            p = TestWorld.host().joinPlayer("Mismatch");
        } finally {
            System.setErr(err);
        }
        assertEquals(45, AmethystStaffItem.getPlayerCredit(p));
        assertTrue(log.toString().contains("stored=35, activeSummons=0 (count=1, totalCost=5), correcting to 45"), log.toString());
        // Discards the slime so later methods in this level do not count it.
        level.getEntitiesOfClass(SmallSlimeEntity.class, new AABB(-20, 50, -20, 20, 80, 20)).forEach(SmallSlimeEntity::discard);
    }

    /** Issue 27 #22: a summon whose chunk is not loaded at login keeps its cost in the login correction. */
    @Test
    void loginCorrectionKeepsTheCostOfSummonsNotLoaded() {
        ServerLevel level = TestWorld.overworld();
        ServerPlayer p = summonedAndLeft(level, "Away", 5);
        java.util.UUID id = p.getUUID();
        // Removing with UNLOADED_TO_CHUNK stands in for a summon whose chunk is not loaded when
        // the player rejoins.
        level.getEntitiesOfClass(SmallSlimeEntity.class, new AABB(-20, 50, -20, 20, 80, 20), s -> id.equals(s.getOwnerUUID()))
                .forEach(s -> s.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK));
        // One tick lets the removal take effect before the player rejoins.
        TestWorld.tick(1);
        p = TestWorld.host().joinPlayer("Away");
        // The stored cost 5 is kept even though the slime is not loaded, so the credit is still
        // corrected to 45.
        assertEquals(45, AmethystStaffItem.getPlayerCredit(p));
    }
}
