package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.w.cryptidcove.entity.SmallSlimeEntity;
import com.w.cryptidcove.item.AmethystStaffItem;
import com.w.cryptidcove.item.BindingBeadItem;
import com.w.cryptidcove.network.OpenStaffUIPacket;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.HostStart;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** J19: the amethyst staff summons what its slot 0 holds, charging credit and setting a cooldown. */
class StaffSummonTest {

    /** A staff whose slots 0.. the local player filled through its menu (C key payload). */
    static ItemStack filledStaff(ItemStack... items) {
        ServerPlayer local = HostStart.localPlayer();
        ItemStack held = local.getMainHandItem(), staff = new ItemStack(WCryptidcoveMod.AMETHYST_STAFF.get());
        local.setItemInHand(InteractionHand.MAIN_HAND, staff);
        PacketDistributor.sendToServer(new OpenStaffUIPacket());
        for (int i = 0; i < items.length; i++) local.containerMenu.getSlot(i).set(items[i]);
        local.closeContainer();
        local.setItemInHand(InteractionHand.MAIN_HAND, held);
        return staff;
    }

    static ServerPlayer local;

    static ServerPlayer local() {
        if (local == null) {
            TestWorld.floor(TestWorld.overworld(), 16);
            local = TestWorld.player("Summoner");
        }
        return local;
    }

    static String lastMessage(ServerPlayer p) {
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
        assertTrue(s.distanceTo(p) <= 12, "near the player");
        assertEquals(p.getUUID(), s.getPersistentData().getUUID(AmethystStaffItem.TAG_STAFF_OWNER));
        assertTrue(s.isAlliedTo(p), "in the player's team");
        assertEquals(before - 5, AmethystStaffItem.getPlayerCredit(p));
        assertEquals(before - 5, (int) p.getAttribute(Attributes.LUCK).getBaseValue());
        // Cooldown 5 credit x 20 ticks: a second use is refused and reports 5 seconds left.
        assertEquals(InteractionResult.FAIL, staff.use(level, p, InteractionHand.MAIN_HAND).getResult());
        assertTrue(lastMessage(p).contains("剩余 5 秒"), lastMessage(p));
        TestWorld.tick(1);
        assertEquals(0.99F, p.getCooldowns().getCooldownPercent(staff.getItem(), 0.0F), 1e-4);

        // Too little credit: refused with a message, nothing spawned, nothing charged.
        ServerPlayer poor = TestWorld.player("Poor");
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
        assertEquals(2, AmethystStaffItem.getPlayerCredit(p));
        assertTrue(lastMessage(p).contains("截断 3"), lastMessage(p));
        assertEquals(3, level.getEntitiesOfClass(LivingEntity.class, new AABB(-20, 50, -20, 20, 80, 20),
                e -> e.getType() == EntityType.BEE && p.getUUID().equals(e.getPersistentData().getUUID(AmethystStaffItem.TAG_STAFF_OWNER))).size());

        assertTrue(summonWith("Blazer", Items.BLAZE_POWDER, Items.BLAZE_ROD, Items.MAGMA_CREAM).getBoolean(AmethystStaffItem.TAG_STAFF_BLAZE_TRIPLE_INFINITE_FIRE));
        CompoundTag mixed = summonWith("Mixer", Items.BLAZE_ROD, Items.ENDER_PEARL, Items.CRAFTING_TABLE);
        assertFalse(mixed.getBoolean(AmethystStaffItem.TAG_STAFF_BLAZE_TRIPLE_INFINITE_FIRE));
        assertTrue(mixed.getFloat(AmethystStaffItem.TAG_STAFF_DODGE_CHANCE) < 0.5F);
        CompoundTag ender = summonWith("Ender", Items.ENDER_EYE, Items.CRAFTING_TABLE, Items.ENDER_PEARL);
        assertEquals(0.5F, ender.getFloat(AmethystStaffItem.TAG_STAFF_DODGE_CHANCE), "two ender items and a workbench are a set");
        level.getEntitiesOfClass(LivingEntity.class, new AABB(-99, -99, -99, 99, 199, 99), e -> e.getPersistentData().getBoolean(AmethystStaffItem.TAG_STAFF_SUMMONED)).forEach(e -> e.discard());
    }

    /** A new player summons a small slime with these ability items; returns the slime's data. */
    static CompoundTag summonWith(String name, Item... abilities) {
        ServerLevel level = TestWorld.overworld();
        ServerPlayer p = TestWorld.player(name);
        ItemStack[] items = new ItemStack[4];
        items[0] = new ItemStack(WCryptidcoveMod.SMALL_SLIME_CORE.get());
        for (int i = 0; i < 3; i++) items[i + 1] = new ItemStack(abilities[i]);
        ItemStack staff = filledStaff(items);
        p.setItemInHand(InteractionHand.MAIN_HAND, staff);
        staff.use(level, p, InteractionHand.MAIN_HAND);
        return level.getEntitiesOfClass(SmallSlimeEntity.class, new AABB(-20, 50, -20, 20, 80, 20),
                s -> p.getUUID().equals(s.getOwnerUUID())).get(0).getPersistentData();
    }
}
