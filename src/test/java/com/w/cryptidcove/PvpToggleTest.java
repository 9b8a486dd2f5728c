/*
 * Checks the PvP toggle payload and the target rules in AmethystStaffItem. Both tests share the
 * static sender and other players, which setUp creates only once because the world and its players
 * outlive a single test. sender must be the host's local player, since sendToServer sends as that
 * player, and its permission level is set directly to pick a refused or an accepted toggle. Global
 * PvP is read through isGlobalPvpEnabled and is also mirrored into each online player's
 * "StaffGlobalPvpEnabled" flag. Test order is not fixed, so the rules test first forces PvP off
 * and switches it back off at the end.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import com.w.cryptidcove.entity.SmallSlimeEntity;
import com.w.cryptidcove.item.AmethystStaffItem;
import com.w.cryptidcove.network.TogglePvpModePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.loading.HostStart;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** J22: the X key's payload toggles global PvP for an op only; ally and PvP target rules. */
class PvpToggleTest {

    /** The loopback sends as the host's local (first joined) player. */
    static ServerPlayer sender;
    static ServerPlayer other;

    /**
     * The fields are null only on the first call, so the floor and the two players are made once
     * and reused afterwards.
     */
    static ServerLevel setUp() {
        ServerLevel level = TestWorld.overworld();
        if (sender == null) {
            TestWorld.floor(level, 16);
            sender = TestWorld.player("Admin");
            other = TestWorld.player("Other");
            // Fails early if the join order ever made "Other" the local player, since every packet
            // below would then come from the wrong sender.
            assertSame(sender, HostStart.localPlayer());
        }
        return level;
    }

    @Test
    void opTogglesPlainPlayerRefused() {
        ServerLevel level = setUp();
        SmallSlimeEntity slime = WandTest.summonAhead(level, sender, 3.5);
        // With level 0 the toggle is refused: PvP stays off and sender gets the refusal text.
        sender.permissionLevel = 0;
        PacketDistributor.sendToServer(new TogglePvpModePacket());
        assertFalse(AmethystStaffItem.isGlobalPvpEnabled(level));
        assertTrue(StaffSummonTest.lastMessage(sender).contains("只有房主/OP"));

        // Level 4 is accepted and turns PvP on for everyone online.
        sender.permissionLevel = 4;
        PacketDistributor.sendToServer(new TogglePvpModePacket());
        assertTrue(AmethystStaffItem.isGlobalPvpEnabled(level));
        assertTrue(other.getPersistentData().getBoolean("StaffGlobalPvpEnabled"), "every online player told");
        assertTrue(StaffSummonTest.lastMessage(other).contains("已开启"));

        // The slime targets the other player so that switching PvP off can be seen dropping that
        // target.
        slime.setTarget(other);
        PacketDistributor.sendToServer(new TogglePvpModePacket());
        assertFalse(AmethystStaffItem.isGlobalPvpEnabled(level));
        assertFalse(other.getPersistentData().getBoolean("StaffGlobalPvpEnabled"));
        assertNull(slime.getTarget(), "summons drop player-camp targets when PvP goes off");
    }

    @Test
    void allyAndPvpTargetRules() {
        ServerLevel level = setUp();
        SmallSlimeEntity mine = WandTest.summonAhead(level, sender, 3.5);
        SmallSlimeEntity theirs = WandTest.summonAhead(level, other, 4.5);
        LivingEntity creeper = EntityType.CREEPER.create(level);
        LivingEntity villager = EntityType.VILLAGER.create(level);
        level.addFreshEntity(creeper);
        level.addFreshEntity(villager);
        sender.permissionLevel = 4;
        // The packet flips the state, so it is sent only when PvP is on, leaving it off whichever
        // test ran first.
        if (AmethystStaffItem.isGlobalPvpEnabled(level)) PacketDistributor.sendToServer(new TogglePvpModePacket());

        assertFalse(AmethystStaffItem.isTargetAllowed(sender, sender));
        assertFalse(AmethystStaffItem.isTargetAllowed(mine, sender), "own summon");
        assertTrue(AmethystStaffItem.isTargetAllowed(creeper, sender), "wild hostile");
        assertFalse(AmethystStaffItem.isTargetAllowed(villager, sender), "villagers off by default");
        assertFalse(AmethystStaffItem.isTargetAllowed(other, sender), "other player without PvP");
        assertFalse(AmethystStaffItem.isTargetAllowed(theirs, sender), "other's summon without PvP");
        // isOtherPlayerCamp splits another player's summon from one's own; the PvP checks below
        // rest on that split.
        assertTrue(AmethystStaffItem.isOtherPlayerCamp(theirs, sender));
        assertFalse(AmethystStaffItem.isOtherPlayerCamp(mine, sender));

        PacketDistributor.sendToServer(new TogglePvpModePacket());
        assertTrue(AmethystStaffItem.isTargetAllowed(other, sender), "other player with PvP");
        assertTrue(AmethystStaffItem.isTargetAllowed(theirs, sender), "other's summon with PvP");
        // PvP never makes one's own summon a valid target.
        assertFalse(AmethystStaffItem.isTargetAllowed(mine, sender), "own summon even with PvP");
        // Flips PvP back off so the shared world ends in its default state.
        PacketDistributor.sendToServer(new TogglePvpModePacket());
    }
}
