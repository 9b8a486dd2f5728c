/*
 * Tests summoning with the amethyst staff. filledStaff builds a staff by opening its menu as the
 * local player, writing items into the slots and closing, so the menu saves them. summon and
 * summonAll place a bead with cost 1 in slot 0 and ability items after it. They use the staff and
 * collect the owner's summons that have not ticked yet. The tests check the credit charge and
 * refund, cooldown, refusal, cost trimming, ability sets, lifespan, follow teleport, slime damage
 * and TNT deaths. After each test, every non-player entity is discarded and the floor is laid
 * again.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.w.cryptidcove.entity.SmallSlimeEntity;
import com.w.cryptidcove.event.StaffSummonedEntityHandler;
import com.w.cryptidcove.item.AmethystStaffItem;
import com.w.cryptidcove.item.BindingBeadItem;
import com.w.cryptidcove.network.OpenStaffUIPacket;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.HostStart;
import net.neoforged.neoforge.network.PacketDistributor;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J19: the amethyst staff summons what its slot 0 holds, charging credit and setting a cooldown. */
class StaffSummonTest {

    /** A staff whose slots 0.. the local player filled through its menu (C key payload). */
    static ItemStack filledStaff(ItemStack... items) {
        // The payload always opens the menu for the host's local player, so that player must hold
        // the new staff while the menu is open.
        ServerPlayer local = HostStart.localPlayer();
        ItemStack held = local.getMainHandItem(), staff = new ItemStack(WCryptidcoveMod.AMETHYST_STAFF.get());
        local.setItemInHand(InteractionHand.MAIN_HAND, staff);
        PacketDistributor.sendToServer(new OpenStaffUIPacket());
        // Slots are written with set, which skips the click rules such as the duplicate refusal.
        for (int i = 0; i < items.length; i++) local.containerMenu.getSlot(i).set(items[i]);
        // Closing saves the slots into the staff, which is then taken out of the hand and
        // returned.
        local.closeContainer();
        // The previous main-hand item is put back, so the local player's hand is unchanged.
        local.setItemInHand(InteractionHand.MAIN_HAND, held);
        return staff;
    }

    /**
     * Created once, on first use, and shared by the tests.
     */
    static ServerPlayer local;

    static ServerPlayer local() {
        if (local == null) {
            // The floor is laid before the first player joins so the player has ground.
            TestWorld.floor(TestWorld.overworld(), 16);
            local = TestWorld.player("Summoner");
        }
        return local;
    }

    /** p summons one creature of this id through a staff holding a bead of it and these ability items; returns it. */
    static LivingEntity summon(ServerPlayer p, String id, Item... abilities) {
        return summonAll(p, id, abilities).get(0);
    }

    /** As summon, for kinds that come several at a time. */
    static List<LivingEntity> summonAll(ServerPlayer p, String id, Item... abilities) {
        ServerLevel level = TestWorld.overworld();
        CompoundTag inner = new CompoundTag();
        inner.putString("entity", id);
        // A bead cost of 1 keeps the charge small, so several summons fit in one player's credit.
        inner.putInt("cost", 1);
        ItemStack[] items = new ItemStack[1 + abilities.length];
        items[0] = BindingBeadItem.createBeadFromInner(level.registryAccess(), inner);
        for (int i = 0; i < abilities.length; i++) items[i + 1] = new ItemStack(abilities[i]);
        ItemStack staff = filledStaff(items);
        p.setItemInHand(InteractionHand.MAIN_HAND, staff);
        // On failure, the message is the player's last chat line, which says why the staff
        // refused.
        assertTrue(staff.use(level, p, InteractionHand.MAIN_HAND).getResult().consumesAction(), lastMessage(p));
        // tickCount == 0 picks out entities spawned by this use and not yet ticked, so earlier
        // summons of the same owner within 30 blocks are excluded.
        return level.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(30),
                e -> e.tickCount == 0 && p.getUUID().equals(StaffSummonedEntityHandler.getOwnerUUID(e)));
    }

    /** A still vindicator standing on the floor at block x, z. */
    static Vindicator vindicator(int x, int z) {
        Vindicator v = Creatures.spawn(EntityType.VINDICATOR, TestWorld.overworld(), x, z);
        // With no AI the vindicator stays where it was put, serving as a still bystander for
        // damage checks.
        v.setNoAi(true);
        return v;
    }

    /** Creatures go, and the floor a blast broke is laid again. */
    @AfterEach
    void clearCreatures() {
        // Players are kept across tests, and everything else is discarded.
        for (Entity e : TestWorld.overworld().getAllEntities()) if (!(e instanceof ServerPlayer)) e.discard();
        // The floor is laid again because a TNT summon's blast can break it; one tick lets the
        // removals take effect.
        TestWorld.floor(TestWorld.overworld(), 16);
        TestWorld.tick(1);
    }

    static String lastMessage(ServerPlayer p) {
        // Throws IndexOutOfBoundsException when the player has received no message.
        return p.receivedMessages.get(p.receivedMessages.size() - 1).getString();
    }

    @Test
    void smallSlimeCoreSummonsOwnedSlime() {
        ServerLevel level = TestWorld.overworld();
        ServerPlayer p = local();
        ItemStack staff = filledStaff(new ItemStack(WCryptidcoveMod.SMALL_SLIME_CORE.get()));
        p.setItemInHand(InteractionHand.MAIN_HAND, staff);
        int before = AmethystStaffItem.getPlayerCredit(p);

        assertTrue(staff.use(level, p, InteractionHand.MAIN_HAND).getResult().consumesAction());
        List<SmallSlimeEntity> slimes = level.getEntitiesOfClass(SmallSlimeEntity.class, new AABB(-20, 50, -20, 20, 80, 20),
                e -> e.getPersistentData().getBoolean(AmethystStaffItem.TAG_STAFF_SUMMONED) && p.getUUID().equals(e.getOwnerUUID()));
        assertEquals(1, slimes.size());
        SmallSlimeEntity s = slimes.get(0);
        // The slime must appear within 12 blocks of the player.
        assertTrue(s.distanceTo(p) <= 12, "near the player");
        assertEquals(p.getUUID(), s.getPersistentData().getUUID(AmethystStaffItem.TAG_STAFF_OWNER));
        assertTrue(s.isAlliedTo(p), "in the player's team");
        // A small slime core charges 5 credit, and the player's base luck attribute must track the
        // credit.
        assertEquals(before - 5, AmethystStaffItem.getPlayerCredit(p));
        assertEquals(before - 5, (int) p.getAttribute(Attributes.LUCK).getBaseValue());
        // Cooldown 5 credit x 20 ticks: a second use is refused and reports 5 seconds left.
        assertEquals(InteractionResult.FAIL, staff.use(level, p, InteractionHand.MAIN_HAND).getResult());
        assertTrue(lastMessage(p).contains("剩余 5 秒"), lastMessage(p));
        TestWorld.tick(1);
        // The cooldown is 5 × 20 = 100 ticks, so after one tick 99 of 100 are left, which is 0.99.
        assertEquals(0.99F, p.getCooldowns().getCooldownPercent(staff.getItem(), 0.0F), 1e-4);

        // Too little credit: refused with a message, nothing spawned, nothing charged.
        ServerPlayer poor = TestWorld.player("Poor");
        // A fresh player starts with 50 credit, and subtracting 46 leaves 4, one short of the
        // core's cost of 5. The assertion below shows that nothing was charged.
        AmethystStaffItem.addPlayerCredit(poor, -46);
        ItemStack staff2 = filledStaff(new ItemStack(WCryptidcoveMod.SMALL_SLIME_CORE.get()));
        poor.setItemInHand(InteractionHand.MAIN_HAND, staff2);
        assertEquals(InteractionResult.FAIL, staff2.use(level, poor, InteractionHand.MAIN_HAND).getResult());
        assertTrue(lastMessage(poor).contains("召唤额度不足"), lastMessage(poor));
        assertEquals(4, AmethystStaffItem.getPlayerCredit(poor));
        assertFalse(poor.getCooldowns().isOnCooldown(staff2.getItem()));
        assertTrue(level.getEntitiesOfClass(SmallSlimeEntity.class, new AABB(-99, -99, -99, 99, 199, 99), e -> poor.getUUID().equals(e.getOwnerUUID())).isEmpty());
    }

    /** Cost trimming over the cap keeps the base per unit; three of a kind (workbench only as a wildcard). */
    @Test
    void costTrimmedAndThreeOfAKind() {
        ServerLevel level = TestWorld.overworld();
        local();
        CompoundTag bee = new CompoundTag();
        bee.putString("entity", "minecraft:bee");
        bee.putInt("cost", 10);
        ItemStack beeBead = BindingBeadItem.createBeadFromInner(level.registryAccess(), bee);
        ServerPlayer p = TestWorld.player("Trimmer");
        // 3 bees x (10 + eye 3 + pearl 2 + rod 2) = 51 > 50: each unit trimmed to max(10, 50 / 3) = 16.
        ItemStack staff = filledStaff(beeBead, new ItemStack(Items.ENDER_EYE), new ItemStack(Items.ENDER_PEARL), new ItemStack(Items.BLAZE_ROD));
        p.setItemInHand(InteractionHand.MAIN_HAND, staff);
        assertTrue(staff.use(level, p, InteractionHand.MAIN_HAND).getResult().consumesAction(), lastMessage(p));
        // 3 × 16 = 48 of the 50 credit is charged, leaving 2.
        assertEquals(2, AmethystStaffItem.getPlayerCredit(p));
        // The message must report the three trimmed units.
        assertTrue(lastMessage(p).contains("截断 3"), lastMessage(p));
        assertEquals(3, level.getEntitiesOfClass(LivingEntity.class, new AABB(-20, 50, -20, 20, 80, 20),
                e -> e.getType() == EntityType.BEE && p.getUUID().equals(e.getPersistentData().getUUID(AmethystStaffItem.TAG_STAFF_OWNER))).size());

        // Blaze powder, a blaze rod and magma cream together must set the infinite fire flag.
        assertTrue(summonWith("Blazer", Items.BLAZE_POWDER, Items.BLAZE_ROD, Items.MAGMA_CREAM).getBoolean(AmethystStaffItem.TAG_STAFF_BLAZE_TRIPLE_INFINITE_FIRE));
        // A workbench beside two unrelated items must complete no set.
        CompoundTag mixed = summonWith("Mixer", Items.BLAZE_ROD, Items.ENDER_PEARL, Items.CRAFTING_TABLE);
        assertFalse(mixed.getBoolean(AmethystStaffItem.TAG_STAFF_BLAZE_TRIPLE_INFINITE_FIRE));
        assertTrue(mixed.getFloat(AmethystStaffItem.TAG_STAFF_DODGE_CHANCE) < 0.5F);
        CompoundTag ender = summonWith("Ender", Items.ENDER_EYE, Items.CRAFTING_TABLE, Items.ENDER_PEARL);
        assertEquals(0.5F, ender.getFloat(AmethystStaffItem.TAG_STAFF_DODGE_CHANCE), "two ender items and a workbench are a set");
        // Discards every summon here, so the next tests in this method's class start empty even
        // before the cleanup runs.
        level.getEntitiesOfClass(LivingEntity.class, new AABB(-99, -99, -99, 99, 199, 99), e -> e.getPersistentData().getBoolean(AmethystStaffItem.TAG_STAFF_SUMMONED)).forEach(e -> e.discard());
    }

    /** Issue 20.1: the lifespan counts on the summon; at its end the summon leaves with its credit back and no blast. */
    @Test
    void summonExpiresAtItsLifespanWithItsCreditBackAndNoExplosion() {
        ServerLevel level = TestWorld.overworld();
        local();
        ServerPlayer p = TestWorld.player("Expiring");
        int before = AmethystStaffItem.getPlayerCredit(p);
        LivingEntity s = summon(p, "minecraft:pillager", Items.TNT);
        assertTrue(AmethystStaffItem.getPlayerCredit(p) < before);
        // A still vindicator 3 blocks off shows whether the expiry causes any blast.
        Vindicator near = vindicator(3, 3);
        TestWorld.tick(5);
        // The lifespan counter rises by one per tick from 0, so it reads 5 after 5 ticks.
        assertEquals(5, s.getPersistentData().getInt(AmethystStaffItem.TAG_STAFF_LIFESPAN));
        // As a summon reloaded near the end of its time carries it.
        s.getPersistentData().putInt(AmethystStaffItem.TAG_STAFF_LIFESPAN, Config.summonLifespanTicks() - 2);
        // After one tick the counter is at the limit minus 1, and the summon is still alive.
        TestWorld.tick(1);
        assertTrue(s.isAlive());
        // Within the next two ticks the counter reaches the limit and the summon is removed.
        TestWorld.tick(2);
        assertTrue(s.isRemoved());
        assertFalse(StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.contains(s.getUUID()));
        assertTrue(s.getPersistentData().getBoolean(AmethystStaffItem.TAG_STAFF_EXPIRED_NO_EXPLOSION));
        assertEquals(before, AmethystStaffItem.getPlayerCredit(p));
        // Expiry must leave the recall wand's cooldown untouched.
        assertFalse(p.getCooldowns().isOnCooldown(WCryptidcoveMod.RECALL_WAND.get()));
        assertEquals(near.getMaxHealth(), near.getHealth());
        TestWorld.tick(2);
        // Two more ticks with no change show that the refund is paid once.
        assertEquals(before, AmethystStaffItem.getPlayerCredit(p), "refunded once");
    }

    /** Issue 20.2: a summon left far behind is brought to its owner, at most once per cooldown. */
    @Test
    void farSummonIsBroughtToItsOwnerOncePerCooldown() {
        ServerLevel level = TestWorld.overworld();
        local();
        // A 3 × 3 stone pad around x 60 gives the player and the teleported summon ground there.
        for (int x = 59; x <= 61; x++) for (int z = -1; z <= 1; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer p = TestWorld.player("Wanderer");
        LivingEntity s = summon(p, "minecraft:pillager");
        // The player moves 60 blocks away, and one tick later the summon must be beside them.
        p.teleportTo(60.5, 64, 0.5);
        TestWorld.tick(1);
        assertTrue(s.distanceTo(p) < 2, "distance " + s.distanceTo(p));
        p.teleportTo(0.5, 64, 0.5);
        // The first teleport happened during the single tick above. After the cooldown minus 2
        // more ticks, the cooldown has not yet run out, so the summon stays behind.
        TestWorld.tick(Config.followTeleportCdTicks() - 2);
        assertTrue(s.distanceTo(p) > Config.followTeleportDistance(), "not again within the cooldown");
        // Two more ticks end the cooldown, and the summon is brought back.
        TestWorld.tick(2);
        assertTrue(s.distanceTo(p) < 2, "distance " + s.distanceTo(p));
    }

    /** Issue 20.3: a summoned slime's hits do no damage. */
    @Test
    void summonedSlimeDoesNoDamage() {
        local();
        LivingEntity slime = summon(TestWorld.player("Slimer"), "minecraft:slime");
        Vindicator v = vindicator(4, 4);
        // doHurtTarget must report no hit, and the vindicator's health must stay full.
        assertFalse(((Mob) slime).doHurtTarget(v));
        assertEquals(v.getMaxHealth(), v.getHealth());
    }

    /** Issue 27 #8: a slime summon keeps the health an earlier ability slot gave it. */
    @Test
    void slimeKeepsEarlierSlotBuffs() {
        local();
        LivingEntity slime = summon(TestWorld.player("Feeder"), "minecraft:slime", Items.GHAST_TEAR);
        // Expects a base of 2 × 2 × the configured slime multiplier, plus 6 added by the ghast
        // tear slot.
        assertEquals(2 * 2 * Config.slimeHpMul() + 6.0, slime.getMaxHealth(), 1e-4);
    }

    /** Issue 20.4: a TNT summon's death explodes once, at the end of the tick; a recalled one never does. */
    @Test
    void tntSummonExplodesOnceAtDeathButNotWhenRecalled() {
        ServerLevel level = TestWorld.overworld();
        local();
        ServerPlayer p = TestWorld.player("Bomber");
        LivingEntity tnt = summon(p, "minecraft:pillager", Items.TNT);
        // The TNT summon is moved near the vindicator spawned at block 10, 8, inside the blast's
        // reach.
        tnt.moveTo(8.5, 64, 8.5, 0, 0);
        Vindicator near = vindicator(10, 8);
        tnt.hurt(level.damageSources().generic(), 1000.0F);
        assertEquals(near.getMaxHealth(), near.getHealth(), "pending until the end of the tick");
        TestWorld.tick(1);
        assertTrue(near.getHealth() < near.getMaxHealth());
        assertTrue(tnt.getPersistentData().getBoolean(AmethystStaffItem.TAG_STAFF_DEATH_EXPLOSION_FIRED));
        float after = near.getHealth();
        // 30 more ticks with the health unchanged show that the death explodes only once.
        TestWorld.tick(30);
        assertEquals(after, near.getHealth(), "once");

        ServerPlayer q = TestWorld.player("Recaller");
        LivingEntity recalled = summon(q, "minecraft:pillager", Items.TNT);
        q.teleportTo(-5.5, 64, -5.5);
        // The recalled summon stands 3 blocks from its owner, near the vindicator at block -4, -2.
        recalled.moveTo(-5.5, 64, -2.5, 0, 0);
        Vindicator other = vindicator(-4, -2);
        // The owner uses the recall wand, which must remove the summon at once.
        CaptureTest.use(q, new ItemStack(WCryptidcoveMod.RECALL_WAND.get()));
        assertTrue(recalled.isRemoved());
        // Two ticks give any pending blast its chance to fire.
        TestWorld.tick(2);
        assertEquals(other.getMaxHealth(), other.getHealth());
        assertFalse(recalled.getPersistentData().getBoolean(AmethystStaffItem.TAG_STAFF_DEATH_EXPLOSION_FIRED));
    }

    /** A new player summons a small slime with these ability items; returns the slime's data. */
    static CompoundTag summonWith(String name, Item... abilities) {
        ServerLevel level = TestWorld.overworld();
        ServerPlayer p = TestWorld.player(name);
        // Slot 0 holds a small slime core and slots 1 to 3 hold abilities. The method needs at
        // least three ability items and ignores any beyond three.
        ItemStack[] items = new ItemStack[4];
        items[0] = new ItemStack(WCryptidcoveMod.SMALL_SLIME_CORE.get());
        for (int i = 0; i < 3; i++) items[i + 1] = new ItemStack(abilities[i]);
        ItemStack staff = filledStaff(items);
        p.setItemInHand(InteractionHand.MAIN_HAND, staff);
        // The use result is not checked. A refused use shows up as an IndexOutOfBoundsException
        // from get(0) below.
        staff.use(level, p, InteractionHand.MAIN_HAND);
        return level.getEntitiesOfClass(SmallSlimeEntity.class, new AABB(-20, 50, -20, 20, 80, 20),
                s -> p.getUUID().equals(s.getOwnerUUID())).get(0).getPersistentData();
    }
}
