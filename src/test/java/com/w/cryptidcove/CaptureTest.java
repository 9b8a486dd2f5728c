/*
 * Covers the capture staff's two paths. The survival staff tags a mob with capture data and a
 * glow, and the tagged mob's death yields a binding bead only when the marking player or that
 * player's summon kills it; the creative staff puts the bead in the player's inventory at once and
 * starts a cooldown. world() prepares the shared floor, the marker player and a villager loot
 * table on its first call, and removes loose items on every call so bead counts see only the
 * current test. Each test discards the villagers and pets it made.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.w.cryptidcove.entity.SmallSlimeEntity;
import com.w.cryptidcove.item.BindingBeadItem;
import com.w.cryptidcove.item.CaptureStaffItem;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** J23: the capture staff marks a mob and its killer gets a bound bead; J24: the creative capture staff gives it at once. */
class CaptureTest {
    /**
     * Set by the first world() call and reused by every test; null means setup has not run yet.
     */
    static ServerPlayer marker;

    static ServerLevel world() {
        ServerLevel level = TestWorld.overworld();
        if (marker == null) {
            TestWorld.floor(level, 16);
            marker = TestWorld.player("Marker");
            // The server's data: villagers drop string (the capture's binding material).
            TestWorld.host().server.reloadableRegistries().lootTables.put(EntityType.VILLAGER.getDefaultLootTable(),
                    new LootTable(List.of(new ItemStack(Items.STRING))));
        }
        // Loose item entities in a wide box are removed on every call, so drops from an earlier
        // test are never counted.
        level.getEntitiesOfClass(ItemEntity.class, new AABB(-99, -99, -99, 99, 199, 99)).forEach(e -> e.discard());
        return level;
    }

    /** A level-3 villager 5 blocks in front of the players (who look along +z). */
    static Villager villagerAhead(ServerLevel level) {
        Villager v = EntityType.VILLAGER.create(level);
        // Level 3 is carried into the bead as villager_level, which the tests check.
        v.setVillagerData(new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 3));
        v.moveTo(0.5, 64, 5.5, 0, 0);
        level.addFreshEntity(v);
        return v;
    }

    static ItemStack use(ServerPlayer p, ItemStack item) {
        p.setItemInHand(InteractionHand.MAIN_HAND, item);
        // Calls use directly, with no click or tick, so the capture happens inside this call; the
        // same stack is returned for checks after use.
        item.use(p.level(), p, InteractionHand.MAIN_HAND);
        return item;
    }

    static List<ItemEntity> beadsAt(ServerLevel level, Villager v) {
        // Only beads within 1 block of the villager's box are counted.
        return level.getEntitiesOfClass(ItemEntity.class, v.getBoundingBox().inflate(1), e -> e.getItem().is(WCryptidcoveMod.BINDING_BEAD.get()));
    }

    /** Also mend 7.6: the bead carries the villager data the capture recorded. */
    @Test
    void markedMobDropsBoundBeadForItsMarker() {
        ServerLevel level = world();
        Villager v = villagerAhead(level);
        use(marker, new ItemStack(WCryptidcoveMod.CAPTURE_STAFF.get()));
        CompoundTag mark = v.getPersistentData().getCompound(CaptureStaffItem.TAG_MARKED_DATA);
        assertEquals("minecraft:villager", mark.getString("entity"));
        // The cost is max health divided by 10 and rounded up; a villager's maximum health of 20
        // gives 2.
        assertEquals((int) Math.ceil(v.getMaxHealth() / 10), mark.getInt("cost"));
        // The recorded material is string, the only item the replaced villager loot table drops.
        assertEquals("minecraft:string", mark.getString(CaptureStaffItem.TAG_MARKED_DATA_ITEM));
        assertTrue(v.hasGlowingTag());

        // 1000 damage kills outright and is credited to the marker as a player attack.
        v.hurt(level.damageSources().playerAttack(marker), 1000);
        List<ItemEntity> beads = beadsAt(level, v);
        assertEquals(1, beads.size());
        CompoundTag data = BindingBeadItem.getBindingData(beads.get(0).getItem());
        assertEquals("minecraft:villager", data.getString("entity"));
        assertEquals(mark.getInt("cost"), data.getInt("cost"));
        // Level 3, type plains and profession none are exactly what villagerAhead set.
        assertEquals(3, data.getInt("villager_level"));
        assertEquals("plains", data.getString("villager_type"));
        assertEquals("none", data.getString("villager_profession"));
        v.discard();
    }

    /** Mend 7.5: only the marking player or that player's summon gets the bead; others cannot re-mark. */
    @Test
    void beadOnlyForMarkerOrItsSummon() {
        ServerLevel level = world();
        ServerPlayer rival = TestWorld.player("Rival");
        rival.moveTo(0.5, 64, 10.5, 180, 0); // facing the villager from the other side
        Villager v = villagerAhead(level);
        use(marker, new ItemStack(WCryptidcoveMod.CAPTURE_STAFF.get()));
        // The rival aims at the villager that is already marked, and the refusal reaches the rival
        // as a chat message.
        use(rival, new ItemStack(WCryptidcoveMod.CAPTURE_STAFF.get()));
        assertTrue(StaffSummonTest.lastMessage(rival).contains("已被其他玩家标记"));
        v.hurt(level.damageSources().playerAttack(rival), 1000);
        assertTrue(beadsAt(level, v).isEmpty(), "killed by another player: no bead");
        v.discard();

        // A staff already holding a small slime core; using it summons the one slime that becomes
        // the killer below.
        ItemStack staff = StaffSummonTest.filledStaff(new ItemStack(WCryptidcoveMod.SMALL_SLIME_CORE.get()));
        use(marker, staff);
        SmallSlimeEntity pet = level.getEntitiesOfClass(SmallSlimeEntity.class, new AABB(-99, -99, -99, 99, 199, 99)).get(0);
        Villager v2 = villagerAhead(level);
        use(marker, new ItemStack(WCryptidcoveMod.CAPTURE_STAFF.get()));
        // The kill is credited to the summoned slime as a mob attack, not to any player.
        v2.hurt(level.damageSources().mobAttack(pet), 1000);
        assertEquals(1, beadsAt(level, v2).size(), "killed by the marker's summon: bead");
        v2.discard();
        pet.discard();
    }

    @Test
    void creativeCaptureGivesBeadAtOnce() {
        ServerLevel level = world();
        Villager v = villagerAhead(level);
        // The returned stack is the staff that was used, needed for the cooldown check.
        ItemStack staff = use(marker, new ItemStack(WCryptidcoveMod.CREATIVE_CAPTURE_STAFF.get()));
        // orElseThrow fails the test if no bead reached the main inventory.
        ItemStack bead = marker.getInventory().items.stream().filter(s -> s.is(WCryptidcoveMod.BINDING_BEAD.get())).findFirst().orElseThrow();
        CompoundTag data = BindingBeadItem.getBindingData(bead);
        assertEquals("minecraft:villager", data.getString("entity"));
        assertEquals((int) Math.ceil(v.getMaxHealth() / 10), data.getInt("cost"));
        assertEquals(3, data.getInt("villager_level"));
        assertTrue(marker.getCooldowns().isOnCooldown(staff.getItem()));
        assertTrue(v.isAlive(), "the mob is left alone");
        v.discard();
    }
}
