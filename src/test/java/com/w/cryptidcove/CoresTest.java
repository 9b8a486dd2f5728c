/*
 * Checks that each core item's tooltip names it and that a small slime core in a core belt raises
 * a staff summon's max health. The staff is set up through its menu with a small slime core in its
 * summon slot, one summon is measured, then the same core is added to a belt and a second summon
 * is compared with the first.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import com.w.cryptidcove.entity.SmallSlimeEntity;
import com.w.cryptidcove.menu.CoreBeltMenu;
import com.w.cryptidcove.menu.StaffMenu;
import com.w.cryptidcove.network.OpenStaffUIPacket;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** J32 cores: tooltips; the small slime core in the belt raises a summon's max health. */
class CoresTest {

    static String tooltip(ItemLike item) {
        ItemStack stack = new ItemStack(item);
        List<Component> lines = new ArrayList<>();
        // The empty tooltip context and the normal flag collect only the lines the item writes
        // itself.
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return String.join("\n", lines.stream().map(Component::getString).toList());
    }

    /** Uses the staff (a small slime core in its summon slot) and returns the new small slime's max health. */
    static float summonSlimeHealth(ServerPlayer p) {
        ServerLevel level = p.serverLevel();
        // Searches 32 blocks in every direction around the player.
        AABB around = new AABB(p.blockPosition()).inflate(32);
        // A snapshot before use, removed from the list afterwards, so exactly the one new slime is
        // left even if older ones are nearby.
        List<SmallSlimeEntity> before = level.getEntitiesOfClass(SmallSlimeEntity.class, around);
        p.getInventory().selected = 1;
        ItemStack staff = p.getMainHandItem();
        // On failure the assertion shows every message the player received, which carries the
        // staff's refusal reason.
        assertTrue(staff.use(level, p, InteractionHand.MAIN_HAND).getResult().consumesAction(), p.receivedMessages.toString());
        List<SmallSlimeEntity> now = new ArrayList<>(level.getEntitiesOfClass(SmallSlimeEntity.class, around));
        now.removeAll(before);
        assertEquals(1, now.size());
        return now.get(0).getMaxHealth();
    }

    @Test
    void tooltipsAndSmallSlimeCoreBeltHealthBonus() {
        TestWorld.floor(TestWorld.overworld(), 12);
        assertTrue(tooltip(WCryptidcoveMod.SMALL_SLIME_CORE.get()).contains("小史莱姆核心"));
        assertTrue(tooltip(WCryptidcoveMod.BOULDER_GOLEM_CORE.get()).contains("巨石怪核心"));
        assertTrue(tooltip(WCryptidcoveMod.TREE_ENT_CORE.get()).contains("树怪核心"));
        assertTrue(tooltip(WCryptidcoveMod.GIANT_SPIDER_CORE.get()).contains("大蜘蛛怪核心"));
        assertTrue(tooltip(WCryptidcoveMod.CORE_BELT.get()).contains("6 个核心槽"));

        ServerPlayer p = TestWorld.player("Cores");
        // the staff menu (C key payload): a small slime core into its summon slot 0
        p.getInventory().selected = 1;
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(WCryptidcoveMod.AMETHYST_STAFF.get()));
        // The payload the C key sends opens the staff menu for the held staff.
        PacketDistributor.sendToServer(new OpenStaffUIPacket());
        StaffMenu staffMenu = (StaffMenu) p.containerMenu;
        p.getInventory().setItem(9, new ItemStack(WCryptidcoveMod.SMALL_SLIME_CORE.get()));
        // In the staff menu, slot 4 shows backpack slot 9; it is moved into the summon slot 0.
        staffMenu.clicked(4, 0, ClickType.PICKUP, p);
        staffMenu.clicked(0, 0, ClickType.PICKUP, p);
        p.closeContainer();

        float plain = summonSlimeHealth(p);
        TestWorld.tick(400);

        // a belt in the inventory holding a small slime core: +20% of the player's 20 max health
        p.getInventory().selected = 0;
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(WCryptidcoveMod.CORE_BELT.get()));
        p.getMainHandItem().use(p.level(), p, InteractionHand.MAIN_HAND);
        CoreBeltMenu belt = (CoreBeltMenu) p.containerMenu;
        p.getInventory().setItem(9, new ItemStack(WCryptidcoveMod.SMALL_SLIME_CORE.get()));
        belt.clicked(6, 0, ClickType.PICKUP, p);
        belt.clicked(0, 0, ClickType.PICKUP, p);
        p.closeContainer();
        // A 20% bonus on a max health of 20 is 4, added to the first slime's health.
        assertEquals(plain + 4.0f, summonSlimeHealth(p), 1e-4);
    }
}
