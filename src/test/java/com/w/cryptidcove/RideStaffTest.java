/*
 * Tests the ride staff and rider steering on one shared world: a stone floor laid once and a
 * static RIDER who must be the first player joined, since sendToServer sends as that player.
 * summon places a mob with the staff-summon keys and the owner's team, ridden uses the staff and
 * waits until the mount is done, and drive sends one StaffRiderInputPacket and then ticks once,
 * per tick. After each test clear dismounts the rider and discards every entity but players; tests
 * that ride two mobs call it themselves between them. The tick counts waited before each check
 * come from the mount delay, the pin and the golem standing up.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import com.w.cryptidcove.entity.BoulderGolem;
import com.w.cryptidcove.entity.GiantSpiderEntity;
import com.w.cryptidcove.entity.SmallSlimeEntity;
import com.w.cryptidcove.event.CryptidRideEventHandler;
import com.w.cryptidcove.item.AmethystStaffItem;
import com.w.cryptidcove.network.StaffRideSwitchSkillPacket;
import com.w.cryptidcove.network.StaffRiderInputPacket;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J30 (issue 6): the ride staff brings the nearest own summon and mounts it; J switches the skill; ridden attacks; rider input steers. */
class RideStaffTest {
    /**
     * The class-load order matters: RIDER joins when the class is loaded, before any player a test
     * adds.
     */
    static final ServerLevel LEVEL = TestWorld.overworld();
    /** The first joined player: the local one that PacketDistributor.sendToServer sends from. */
    static final ServerPlayer RIDER = TestWorld.player("Rider");

    static {
        // A 40-block floor reaches the summon placed 33 blocks out.
        TestWorld.floor(LEVEL, 40);
    }

    /** The owner's summon at block x, z, with the keys and the team the amethyst staff gives it before it joins the level. */
    static <T extends Mob> T summon(EntityType<T> type, ServerPlayer owner, int x, int z) {
        T m = type.create(LEVEL);
        // The +0.5 puts the mob at the centre of block x, z.
        m.moveTo(x + 0.5, 64, z + 0.5, 0F, 0F);
        m.getPersistentData().putBoolean(AmethystStaffItem.TAG_STAFF_SUMMONED, true);
        m.getPersistentData().putUUID(AmethystStaffItem.TAG_STAFF_OWNER, owner.getUUID());
        Scoreboard sb = LEVEL.getScoreboard();
        // The team name is "sp_" plus the first 14 hex digits of the owner's UUID without dashes,
        // so 17 characters; an existing team is reused, and all of one owner's summons share it.
        String name = "sp_" + owner.getUUID().toString().replace("-", "").substring(0, 14);
        PlayerTeam team = sb.getPlayerTeam(name) != null ? sb.getPlayerTeam(name) : sb.addPlayerTeam(name);
        // The owner joins by scoreboard name and the mob by its UUID string.
        sb.addPlayerToTeam(owner.getScoreboardName(), team);
        sb.addPlayerToTeam(m.getStringUUID(), team);
        // The keys and the team are set before the mob joins the level, so anything that runs on
        // its arrival already sees them.
        LEVEL.addFreshEntity(m);
        return m;
    }

    /** The rider at the origin facing east (+X), a ride staff in hand, used once. */
    static ItemStack useStaff() {
        RIDER.teleportTo(0.5, 64, 0.5);
        // Yaw -90 faces east (+X) and pitch 0 is level.
        RIDER.setYRot(-90F);
        RIDER.setXRot(0F);
        ItemStack staff = new ItemStack(WCryptidcoveMod.RIDE_STAFF.get());
        RIDER.setItemInHand(InteractionHand.MAIN_HAND, staff);
        staff.use(LEVEL, RIDER, InteractionHand.MAIN_HAND);
        return staff;
    }

    /** Brought and mounted by the staff at the origin, and past the post-mount pin. */
    static <T extends Mob> T ridden(EntityType<T> type) {
        // Placed at block (5, 5), about 7 blocks from the origin, in the staff's range.
        T m = summon(type, RIDER, 5, 5);
        useStaff();
        // 13 ticks covers the mount and the pin after it.
        TestWorld.tick(13);
        assertSame(m, RIDER.getVehicle());
        return m;
    }

    /** The rider's client sends these keys (fwd, yaw east, up/down, jump charge) each tick. */
    static void drive(float fwd, float upDown, float jump, int ticks) {
        drive(fwd, 0F, upDown, jump, ticks);
    }

    /** The same with a strafe: D sends +1, A sends -1. */
    static void drive(float fwd, float stra, float upDown, float jump, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The packet takes jump before upDown, the reverse of drive's parameters; yaw is fixed
            // at -90 (east) and pitch at 0.
            PacketDistributor.sendToServer(new StaffRiderInputPacket(fwd, stra, -90F, 0F, true, jump, upDown));
            TestWorld.tick(1);
        }
    }

    static String lastMessage() {
        // Gives "" when no message has arrived yet.
        return RIDER.receivedMessages.isEmpty() ? "" : RIDER.receivedMessages.get(RIDER.receivedMessages.size() - 1).getString();
    }

    @AfterEach
    void clear() {
        // The rider dismounts first, then every non-player entity is discarded and the world ticks
        // once.
        RIDER.stopRiding();
        for (Entity e : LEVEL.getAllEntities()) if (!(e instanceof ServerPlayer)) e.discard();
        TestWorld.tick(1);
    }

    @Test
    void staffBringsOwnSummonAndMountsThePlayer() {
        SmallSlimeEntity slime = summon(WCryptidcoveMod.SMALLSLIME.get(), RIDER, 12, 9);
        useStaff();
        TestWorld.tick(1);
        // One tick after the use the slime has been brought to the rider's x and z.
        assertEquals(0.5, slime.getX(), 1e-6);
        assertEquals(0.5, slime.getZ(), 1e-6);
        assertFalse(RIDER.isPassenger(), "the mount waits a few ticks");
        TestWorld.tick(7);
        // By tick 8 the rider sits on the slime, and the slime still has its AI.
        assertSame(slime, RIDER.getVehicle());
        assertFalse(slime.isNoAi());
    }

    /** RideDelayQueue (issue 7 item 3): a task queued during a pass waits for the next tick, so the pinner keeps the summon at the player each tick until the mount. */
    @Test
    void pinHoldsTheSummonAtThePlayerTickByTick() {
        SmallSlimeEntity slime = summon(WCryptidcoveMod.SMALLSLIME.get(), RIDER, 12, 9);
        useStaff();
        TestWorld.tick(3);
        // The rider moves after 3 ticks; two ticks later the slime is there, so the pin follows
        // the player each tick rather than once.
        RIDER.teleportTo(4.5, 64, 2.5);
        TestWorld.tick(2);
        assertEquals(4.5, slime.getX(), 1e-6);
        assertEquals(2.5, slime.getZ(), 1e-6);
    }

    /** Only the nearest own summon within 32 blocks that carries no rider is brought; with none, a message and nothing moves. */
    @Test
    void staffBringsOnlyAFreeOwnSummonInRange() {
        ServerPlayer other = TestWorld.player("Other");
        // Other is sent well away from the origin.
        other.teleportTo(-20.5, 64, -20.5);
        // Other's summon is the closest at about 3 blocks, but it has the wrong owner; the rider's
        // own one at block 33 lies about 33 blocks out, past the 32-block range.
        SmallSlimeEntity others = summon(WCryptidcoveMod.SMALLSLIME.get(), other, 3, 0);
        SmallSlimeEntity far = summon(WCryptidcoveMod.SMALLSLIME.get(), RIDER, 33, 0);
        useStaff();
        TestWorld.tick(9);
        assertFalse(RIDER.isPassenger());
        assertEquals("item.wcryptidcovemod.ride_staff.no_summon_nearby", lastMessage());
        // Neither summon moved: the far one is still over 20 blocks off and other's still more
        // than 2.
        assertTrue(far.distanceTo(RIDER) > 20 && others.distanceTo(RIDER) > 2);

        SmallSlimeEntity carrying = summon(WCryptidcoveMod.SMALLSLIME.get(), RIDER, 4, 0);
        other.teleportTo(4.5, 64, 0.5);
        // The summon at block 4 now carries a rider, so it is passed over even though it is
        // nearest.
        other.startRiding(carrying, true);
        SmallSlimeEntity near = summon(WCryptidcoveMod.SMALLSLIME.get(), RIDER, 9, 0);
        summon(WCryptidcoveMod.SMALLSLIME.get(), RIDER, 20, 0);
        useStaff();
        TestWorld.tick(9);
        // Of the free own summons at blocks 9 and 20, the nearer one is brought.
        assertSame(near, RIDER.getVehicle());
        other.stopRiding();
        // Other leaves so later tests see only the rider.
        TestWorld.host().leavePlayer(other);
    }

    /** Issue 6: J (StaffRideSwitchSkillPacket) steps the staff's skill mode, and the ridden golem's attack runs it: mode 2 is the boulder throw, toward where the rider looks. */
    @Test
    void switchedSkillRunsAsTheGolemsRiddenAttack() {
        BoulderGolem golem = summon(WCryptidcoveMod.BOULDER_GOLEM.get(), RIDER, 6, 3);
        ItemStack staff = useStaff();
        // 34 ticks covers the mount and the golem standing up, ending in STATE_RUN.
        TestWorld.tick(34);
        assertSame(golem, RIDER.getVehicle());
        assertEquals(BoulderGolem.STATE_RUN, golem.getState());
        PacketDistributor.sendToServer(new StaffRideSwitchSkillPacket());
        // One J press from the starting mode gives mode 2.
        assertEquals("item.wcryptidcovemod.ride_staff.skill_mode(2)", lastMessage());
        assertTrue(staff.use(LEVEL, RIDER, InteractionHand.MAIN_HAND).getResult().consumesAction());
        assertEquals(BoulderGolem.STATE_ATTACK_THROW, golem.getState());
        TestWorld.tick(12);
        List<BoulderGolem.BoulderProjectile> thrown = LEVEL.getEntitiesOfClass(BoulderGolem.BoulderProjectile.class, new AABB(-99, 0, -99, 99, 200, 99));
        assertEquals(1, thrown.size());
        // The boulder flies east, the way the rider faces, at more than 1 block per tick.
        assertTrue(thrown.get(0).getDeltaMovement().x > 1.0, "v=" + thrown.get(0).getDeltaMovement());
    }

    /** Refusals: J only while riding; no ridden attack in the 3 ticks after the mount, nor while the golem still stands up, nor while a ridden attack runs; J steps 3 modes round. */
    @Test
    void riddenAttackAndSkillSwitchRefusals() {
        BoulderGolem golem = summon(WCryptidcoveMod.BOULDER_GOLEM.get(), RIDER, 6, 3);
        ItemStack staff = useStaff();
        // The message count before J is pressed, so any new message would show.
        int told = RIDER.receivedMessages.size();
        PacketDistributor.sendToServer(new StaffRideSwitchSkillPacket());
        assertEquals(told, RIDER.receivedMessages.size(), "not riding yet");
        TestWorld.tick(9);
        assertSame(golem, RIDER.getVehicle());
        // At 9 ticks the rider is mounted but still inside the 3 ticks after the mount, so the use
        // passes.
        assertEquals(InteractionResult.PASS, staff.use(LEVEL, RIDER, InteractionHand.MAIN_HAND).getResult());
        TestWorld.tick(3);
        assertEquals(BoulderGolem.STATE_STANDING_UP, golem.getState());
        staff.use(LEVEL, RIDER, InteractionHand.MAIN_HAND);
        // The golem is still standing up, so this use changes nothing.
        assertEquals(BoulderGolem.STATE_STANDING_UP, golem.getState());
        TestWorld.tick(25);
        // Three presses bring the mode back round to 1, whose ridden attack is the grab.
        for (int i = 0; i < 3; i++) PacketDistributor.sendToServer(new StaffRideSwitchSkillPacket());
        assertEquals("item.wcryptidcovemod.ride_staff.skill_mode(1)", lastMessage());
        staff.use(LEVEL, RIDER, InteractionHand.MAIN_HAND);
        assertEquals(BoulderGolem.STATE_ATTACK_GRAB, golem.getState());
        // The mode changes while the grab runs, yet the next use leaves the grab in place.
        PacketDistributor.sendToServer(new StaffRideSwitchSkillPacket());
        TestWorld.tick(1);
        staff.use(LEVEL, RIDER, InteractionHand.MAIN_HAND);
        assertEquals(BoulderGolem.STATE_ATTACK_GRAB, golem.getState(), "the running attack is not replaced");
    }

    /** Issue 15: facing east, D moves the ridden golem and spider south (the rider's right) and A north; a buried spider emerges under its rider and walks. */
    @Test
    void strafeGoesToTheRidersSideAndABuriedSpiderEmerges() {
        BoulderGolem golem = ridden(WCryptidcoveMod.BOULDER_GOLEM.get());
        // 13 plus 21 ticks matches the 34 after which the golem is up.
        TestWorld.tick(21);
        drive(0F, 1F, 0F, 0F, 10);
        // Starting from z 0.5, D must carry the golem more than 2 blocks south.
        assertTrue(golem.getZ() > 2.5, "z=" + golem.getZ());
        double z = golem.getZ();
        drive(0F, -1F, 0F, 0F, 10);
        assertTrue(golem.getZ() < z - 2, "z=" + golem.getZ());
        clear();

        GiantSpiderEntity spider = ridden(WCryptidcoveMod.GIANT_SPIDER.get());
        // After 17 more ticks the spider is idle, falls under gravity and is wider than 1 block.
        TestWorld.tick(17);
        assertEquals(GiantSpiderEntity.STATE_IDLE, spider.getState());
        assertFalse(spider.isNoGravity());
        assertTrue(spider.getBbWidth() > 1F, "w=" + spider.getBbWidth());
        drive(1F, 1F, 0F, 0F, 15);
        // Forward plus D moves the spider east and south, both past 4.
        assertTrue(spider.getX() > 4 && spider.getZ() > 4, "at " + spider.position());
    }

    /** Issue 6: the ridden small slime's attack jumps at what the rider looks at and hits it. */
    @Test
    void riddenSlimeJumpAttackHitsWhatTheRiderLooksAt() {
        // The villager stands 4 blocks east of the origin with no AI, so it stays put.
        Mob target = EntityType.VILLAGER.spawn(LEVEL, null, null, new BlockPos(4, 63, 0), MobSpawnType.MOB_SUMMONED, true, false);
        target.setNoAi(true);
        SmallSlimeEntity slime = ridden(WCryptidcoveMod.SMALLSLIME.get());
        // Pitch 15 looks down toward the villager ahead.
        RIDER.setXRot(15F);
        assertEquals(target.getMaxHealth(), target.getHealth());
        // The main hand still holds the ride staff from useStaff.
        assertTrue(RIDER.getMainHandItem().use(LEVEL, RIDER, InteractionHand.MAIN_HAND).getResult().consumesAction());
        TestWorld.tick(8);
        assertTrue(slime.getX() > 2.5, "jumped east: x=" + slime.getX());
        assertTrue(target.getHealth() < target.getMaxHealth());
    }

    /** Issue 6: rider input moves a plain ridden summon along the rider's yaw and jumps it; a flying one rises with space and hovers without. */
    @Test
    void riderInputSteersPlainAndFlyingSummons() {
        Mob walker = ridden(EntityType.VILLAGER);
        drive(1F, 0F, 0F, 10);
        assertTrue(walker.getX() > 2.5, "x=" + walker.getX());
        assertEquals(0.5, walker.getZ(), 0.01);
        // The walker stays on the floor while only forward is held.
        assertEquals(64.0, walker.getY(), 1e-6);
        // Here jump is 1 and upDown is 0.
        drive(0F, 0F, 1F, 1);
        assertTrue(walker.getY() > 64.2, "jumped: y=" + walker.getY());
        clear();

        Mob bee = ridden(EntityType.BEE);
        // Forward with upDown 1 makes the bee climb past 64.5 in 5 ticks.
        drive(1F, 1F, 0F, 5);
        double risen = bee.getY();
        assertTrue(risen > 64.5, "y=" + risen);
        drive(1F, 0F, 0F, 5);
        // With upDown 0 the bee's height does not change at all.
        assertEquals(risen, bee.getY(), 1e-6, "hovers");
        assertTrue(bee.getX() > 2.5, "x=" + bee.getX());
    }

    /** Input older than 10 ticks no longer steers; a ridden mob that is not a staff summon is not steered. */
    @Test
    void staleInputAndNonSummonsAreNotSteered() {
        Mob bee = ridden(EntityType.BEE);
        // One input only, with upDown 1, followed by 9 ticks with no new input.
        drive(0F, 1F, 0F, 1);
        TestWorld.tick(9);
        double y = bee.getY();
        assertTrue(y > 66, "the last input still steers for 10 ticks: y=" + y);
        TestWorld.tick(20);
        // Twenty ticks later the input is stale and the bee has dropped.
        assertTrue(bee.getY() < y, "falls once the input is stale");
        clear();

        // A bee spawned in the plain way has no staff keys, so the rider's input leaves it at x
        // 0.5.
        Mob wild = EntityType.BEE.spawn(LEVEL, null, null, new BlockPos(0, 63, 0), MobSpawnType.MOB_SUMMONED, true, false);
        RIDER.startRiding(wild, true);
        drive(1F, 1F, 0F, 5);
        assertEquals(0.5, wild.getX(), 1e-6);
    }

    /** Issue 6: lockTeleportMount holds the mount at its point up to its game time, against the rider's input; then it moves again. */
    @Test
    void lockHoldsTheMountUntilItsTime() {
        Mob walker = ridden(EntityType.VILLAGER);
        // The lock holds the mount at (3.5, 64, 3.5) until 4 game ticks from now.
        CryptidRideEventHandler.lockTeleportMount(walker.getUUID(), 3.5, 64, 3.5, LEVEL.getGameTime() + 4, RIDER);
        // Four ticks of forward input do not move it off the lock point.
        drive(1F, 0F, 0F, 4);
        assertEquals(3.5, walker.getX(), 1e-6);
        assertEquals(3.5, walker.getZ(), 1e-6);
        drive(1F, 0F, 0F, 2);
        // Two ticks after the lock time the mount moves east again.
        assertTrue(walker.getX() > 3.6, "x=" + walker.getX());
    }
}
