/*
 * Exercises the command wand on a server level. Each method gets a cleared level and a new player
 * holding the wand, places skeletons tagged as that player's or a rival's staff summons, aims the
 * view at a mob or a floor block and calls use directly. The wand keeps its two-step state in the
 * player's persistent data: a step number and the selected UUID split into two longs. Each moving
 * summon carries a pending-move tag. The methods check those tags, chat messages, glow, targets,
 * cooldowns and positions after ticking the level.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.w.cryptidcove.item.AmethystStaffItem;
import com.w.cryptidcove.network.CommandWandModePacket;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J29: the command wand selects own staff summons, moves them to a block, and marks attack targets. */
class CommandWandTest {
    /**
     * Shared across methods and reassigned before each one; players only grows, so every method
     * gets a new commander name.
     */
    static ServerLevel level;
    static ServerPlayer p;
    static ItemStack wand;
    static int players;

    @BeforeAll
    static void world() {
        // The floor is built once for the whole class; the per-method clearing removes entities
        // and players, not blocks.
        level = TestWorld.overworld();
        TestWorld.floor(level, 16);
    }

    /** A fresh commander (the local player) with the wand in hand, and no creatures around. */
    @BeforeEach
    void commander() {
        // Clearing must come before the new player is made, because clear also removes every
        // player and would take the commander with it.
        Creatures.clear(level);
        p = TestWorld.player("Commander" + players++);
        wand = new ItemStack(WCryptidcoveMod.COMMAND_WAND.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, wand);
    }

    /** A skeleton (walking speed 0.25) standing at block x, z, marked as owner's staff summon the way the amethyst staff marks it. */
    static Mob summon(Player owner, int x, int z) {
        Mob m = EntityType.SKELETON.create(level);
        // A fixed walking speed makes the arrival times asserted below predictable.
        m.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.25);
        m.getPersistentData().putBoolean(AmethystStaffItem.TAG_STAFF_SUMMONED, true);
        m.getPersistentData().putUUID(AmethystStaffItem.TAG_STAFF_OWNER, owner.getUUID());
        // Adding 0.5 centres the mob on the block, and y 64 is the top of the floor.
        m.moveTo(x + 0.5, 64.0, z + 0.5, 0.0F, 0.0F);
        level.addFreshEntity(m);
        return m;
    }

    /** A vindicator, a plain hostile mob, at block x, z. */
    static Mob foe(int x, int z) {
        Mob m = EntityType.VINDICATOR.create(level);
        m.moveTo(x + 0.5, 64.0, z + 0.5, 0.0F, 0.0F);
        level.addFreshEntity(m);
        return m;
    }

    /** Another player, standing near enough that its summons stay put. */
    static ServerPlayer rival() {
        // Not incremented, so it takes the number after the current commander's; the different
        // prefix keeps the two names apart anyway.
        ServerPlayer rival = TestWorld.player("Rival" + players);
        rival.teleportTo(6.5, 64.0, -3.5);
        return rival;
    }

    /** Turns the commander so its view ray passes through the point, then uses the wand. */
    static InteractionResult useAt(double x, double y, double z) {
        // Yaw is -atan2(dx, dz) in degrees: a point straight along +x (dx 1, dz 0) gives atan2 =
        // 90, so yaw is -90.
        Vec3 d = new Vec3(x, y, z).subtract(p.getEyePosition());
        p.setYRot((float) -Math.toDegrees(Math.atan2(d.x, d.z)));
        // Pitch is minus the angle above the horizontal: a point 1 below and 1 away gives
        // atan2(-1, 1) = -45, so pitch is 45, looking down.
        p.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.hypot(d.x, d.z))));
        return wand.use(level, p, InteractionHand.MAIN_HAND).getResult();
    }

    /**
     * Aims at the middle of the bounding box so the view ray meets the mob's body rather than its
     * feet.
     */
    static InteractionResult useOn(Mob m) { return useAt(m.getX(), m.getY() + m.getBbHeight() / 2, m.getZ()); }

    /** Aims at the top of the floor block x, z. */
    static InteractionResult useOnFloor(int x, int z) { return useAt(x + 0.5, 63.9, z + 0.5); }

    /**
     * Throws on an empty message list, so it is only called after a use that sends a message.
     */
    static String lastMessage() { return p.receivedMessages.get(p.receivedMessages.size() - 1).getString(); }

    /**
     * Horizontal distance only, so small differences in standing height do not count.
     */
    static double flatDistance(Mob m, double x, double z) { return Math.hypot(m.getX() - x, m.getZ() - z); }

    /** Single mode: the looked-at summon alone glows, then walks to the block; glow and lock end on their own. */
    @Test
    void singleSelectAndMove() {
        Mob a = summon(p, 3, 0), b = summon(p, 3, 2);
        assertTrue(useOn(a).consumesAction());
        CompoundTag pd = p.getPersistentData();
        assertEquals(AmethystStaffItem.CMD_WAND_STEP_SELECTED_WAIT_BLOCK, pd.getInt(AmethystStaffItem.TAG_CMD_WAND_STEP));
        // Single mode stores the chosen summon's UUID as its most and least significant halves.
        assertEquals(a.getUUID().getMostSignificantBits(), pd.getLong(AmethystStaffItem.TAG_CMD_WAND_SEL_ENTITY_MOST));
        assertEquals(a.getUUID().getLeastSignificantBits(), pd.getLong(AmethystStaffItem.TAG_CMD_WAND_SEL_ENTITY_LEAST));
        assertTrue(lastMessage().contains("已选中 1 个"), lastMessage());
        assertTrue(a.hasGlowingTag());
        assertFalse(b.hasGlowingTag());

        // The second use, on a block, ends the selection: the step returns to idle and the stored
        // UUID is removed.
        assertTrue(useOnFloor(0, 6).consumesAction());
        assertEquals(AmethystStaffItem.CMD_WAND_STEP_IDLE, pd.getInt(AmethystStaffItem.TAG_CMD_WAND_STEP));
        assertFalse(pd.contains(AmethystStaffItem.TAG_CMD_WAND_SEL_ENTITY_MOST));
        assertTrue(lastMessage().contains("1 个召唤物正在前往"), lastMessage());
        assertTrue(a.getPersistentData().getBoolean(AmethystStaffItem.TAG_CMD_WAND_MOVE_PENDING));
        // The cooldown is checked one tick after the order, not straight after use.
        TestWorld.tick(1);
        assertTrue(p.getCooldowns().isOnCooldown(wand.getItem()), "single-move cooldown");
        // After 1 + 58 = 59 ticks the 60-tick glow is still on; after 2 more, 61 in all, it is
        // gone and so is the cooldown.
        TestWorld.tick(58);
        assertTrue(a.hasGlowingTag(), "glows for the 60-tick glow duration");
        assertTrue(flatDistance(a, 0.5, 6.5) < 1.5, "arrived at the block");
        assertTrue(flatDistance(b, 3.5, 2.5) < 0.5, "the other summon stays");
        assertFalse(a.getPersistentData().contains(AmethystStaffItem.TAG_CMD_WAND_MOVE_PENDING), "lock ends on arrival");
        TestWorld.tick(2);
        assertFalse(a.hasGlowingTag());
        assertFalse(p.getCooldowns().isOnCooldown(wand.getItem()));
    }

    /** Range mode (V): the looked-at summon and the commander's summons within 3 blocks of it glow and spread around the block. */
    @Test
    void rangeSelectAndMove() {
        // Sends the payload the V key sends, switching this commander to range mode before
        // anything is selected.
        PacketDistributor.sendToServer(new CommandWandModePacket());
        // Measured from c at (3, 0): d at (3, 2) and g at (5, 0) are 2 away and count; far at (3,
        // -5) is 5 away and does not. The rival's summon at (4, 1) is about 1.41 away but is left
        // out by owner, giving 3 selected.
        Mob c = summon(p, 3, 0), d = summon(p, 3, 2), g = summon(p, 5, 0), far = summon(p, 3, -5), other = summon(rival(), 4, 1);
        assertTrue(useOn(c).consumesAction());
        CompoundTag pd = p.getPersistentData();
        // Range mode stores the looked-at summon under the centre keys, not the single-entity
        // keys.
        assertEquals(c.getUUID().getMostSignificantBits(), pd.getLong(AmethystStaffItem.TAG_CMD_WAND_SEL_CENTER_MOST));
        assertEquals(c.getUUID().getLeastSignificantBits(), pd.getLong(AmethystStaffItem.TAG_CMD_WAND_SEL_CENTER_LEAST));
        assertTrue(lastMessage().contains("已选中 3 个"), lastMessage());
        for (Mob m : List.of(c, d, g)) assertTrue(m.hasGlowingTag());
        assertFalse(far.hasGlowingTag());
        assertFalse(other.hasGlowingTag());

        assertTrue(useOnFloor(0, 5).consumesAction());
        assertFalse(pd.contains(AmethystStaffItem.TAG_CMD_WAND_SEL_CENTER_MOST));
        assertTrue(lastMessage().contains("3 个召唤物正在前往"), lastMessage());
        TestWorld.tick(1);
        assertTrue(p.getCooldowns().isOnCooldown(wand.getItem()), "range-move cooldown");
        TestWorld.tick(79);
        for (Mob m : List.of(c, d, g)) {
            // A tolerance of 1.5 around 3.0 accepts any distance from the block centre between 1.5
            // and 4.5.
            assertEquals(3.0, flatDistance(m, 0.5, 5.5), 1.5, "on the spread circle around the block");
            assertFalse(m.getPersistentData().contains(AmethystStaffItem.TAG_CMD_WAND_MOVE_PENDING));
        }
        // Every pair is more than 2 apart, so the three did not stack on one spot.
        assertTrue(c.distanceTo(d) > 2 && d.distanceTo(g) > 2 && g.distanceTo(c) > 2, "spread apart");
        assertTrue(flatDistance(far, 3.5, -4.5) < 0.5 && flatDistance(other, 4.5, 1.5) < 0.5, "the others stay");
    }

    /** A hostile mob looked at becomes the target of every summon of the commander, not of others'; no cooldown by default. */
    @Test
    void attackMark() {
        Mob a = summon(p, -3, 0), b = summon(p, -3, 3), theirs = summon(rival(), 6, -2), foe = foe(3, 3);
        assertTrue(useOn(foe).consumesAction());
        assertTrue(lastMessage().contains("攻击目标"), lastMessage());
        // Targets are checked one tick after the mark.
        TestWorld.tick(1);
        assertSame(foe, a.getTarget());
        assertSame(foe, b.getTarget());
        assertNull(theirs.getTarget());
        assertFalse(p.getCooldowns().isOnCooldown(wand.getItem()));
    }

    /** Another player's summon (PvP off) is neither selected nor marked: refused with a message, nothing changes. */
    @Test
    void othersSummonChangesNothing() {
        Mob theirs = summon(rival(), 3, 0), mine = summon(p, -3, 0);
        // Refusal returns FAIL rather than PASS, and the chat line says why.
        assertEquals(InteractionResult.FAIL, useOn(theirs));
        assertTrue(lastMessage().contains("不能对友方单位"), lastMessage());
        assertFalse(theirs.hasGlowingTag());
        assertEquals(AmethystStaffItem.CMD_WAND_STEP_IDLE, p.getPersistentData().getInt(AmethystStaffItem.TAG_CMD_WAND_STEP));
        assertFalse(p.getPersistentData().contains(AmethystStaffItem.TAG_CMD_WAND_SEL_ENTITY_MOST));
        TestWorld.tick(1);
        assertNull(mine.getTarget());
        assertFalse(p.getCooldowns().isOnCooldown(wand.getItem()));
    }

    /** A block order needs a live selection first: refused while idle or once the selected summon is gone; the sky passes. */
    @Test
    void moveWaitsForASelection() {
        Mob a = summon(p, 3, 0);
        // A block order while idle is refused with a message.
        assertEquals(InteractionResult.FAIL, useOnFloor(0, 5));
        assertTrue(lastMessage().contains("请先用指挥之杖选中"), lastMessage());
        // Looking up at y 90 hits neither a mob nor a block, so use passes without failing.
        assertEquals(InteractionResult.PASS, useAt(0.5, 90, 5.5), "nothing in sight");
        assertTrue(useOn(a).consumesAction());
        // The selection still points at the discarded summon, so the block order fails and the
        // state resets to idle.
        a.discard();
        assertEquals(InteractionResult.FAIL, useOnFloor(0, 5));
        assertTrue(lastMessage().contains("已不存在"), lastMessage());
        assertEquals(AmethystStaffItem.CMD_WAND_STEP_IDLE, p.getPersistentData().getInt(AmethystStaffItem.TAG_CMD_WAND_STEP));
        TestWorld.tick(1);
        assertFalse(p.getCooldowns().isOnCooldown(wand.getItem()));
    }

    /** While the move lock holds, an attack mark does not take the moving summon off its way; the lock ends after 200 ticks when it cannot arrive. */
    @Test
    void moveLockHoldsUntilItEnds() {
        // Builds a three-block stone pillar at x -6, z 6; its top is out of the skeleton's reach.
        for (int y = 64; y <= 66; y++) level.setBlock(new BlockPos(-6, y, 6), Blocks.STONE.defaultBlockState(), 3);
        Mob a = summon(p, 3, 0), b = summon(p, -3, 0), foe = foe(3, 4);
        useOn(a);
        // Aims just under the top of the pillar's highest block, so the move order targets the
        // pillar.
        assertTrue(useAt(-5.5, 66.9, 6.5).consumesAction(), lastMessage());
        useOn(foe);
        TestWorld.tick(1);
        assertNull(a.getTarget(), "the moving summon keeps to its order");
        assertSame(foe, b.getTarget());
        // After 1 + 150 = 151 ticks the summon is still pending; 50 more make 201, past the
        // 200-tick limit, and the tag is gone.
        TestWorld.tick(150);
        assertTrue(a.getPersistentData().getBoolean(AmethystStaffItem.TAG_CMD_WAND_MOVE_PENDING), "the pillar top is out of reach");
        TestWorld.tick(50);
        assertFalse(a.getPersistentData().contains(AmethystStaffItem.TAG_CMD_WAND_MOVE_PENDING));
        // With the lock ended, a fresh mark now reaches the summon that was moving.
        useOn(foe);
        TestWorld.tick(1);
        assertSame(foe, a.getTarget());
    }
}
