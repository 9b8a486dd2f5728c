/*
 * Sends the staff-opening payload as the shared test player and drives the staff menu with clicks.
 * The first test opens the menu only when a staff is in a hand, and refuses a second copy of an
 * ability item. It checks that closing saves the slots into the staff, which reopening shows.
 * Further tests check that shift-clicking out fills the hotbar and not the armour or offhand. They
 * also check that only the held staff's own menu slot is locked, which leaves a spare staff in
 * another hotbar slot free to move.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import com.w.cryptidcove.menu.StaffMenu;
import com.w.cryptidcove.network.OpenStaffUIPacket;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** J20: the C key's payload opens the staff menu; ability slots refuse duplicates; closing saves into the staff. */
class StaffMenuTest {

    /**
     * Created once and reused by every test; local() clears its inventory each time.
     */
    static ServerPlayer player;

    static ServerPlayer local() {
        if (player == null) player = TestWorld.player("MenuUser");
        // Clearing the inventory keeps items from an earlier test out of the slots the shift-click
        // and lock checks inspect.
        player.getInventory().clearContent();
        return player;
    }

    static void place(ServerPlayer p, int slot, ItemStack stack) {
        // Puts the stack on the cursor, then left-clicks (button 0) the slot, as a player dropping
        // a carried stack into it would. If the slot refuses the stack, it stays carried, which
        // the duplicate check reads.
        p.containerMenu.setCarried(stack);
        p.containerMenu.clicked(slot, 0, ClickType.PICKUP, p);
    }

    @Test
    void openFillAndSaveStaff() {
        ServerPlayer p = local();
        // No staff in hand: the payload opens nothing.
        PacketDistributor.sendToServer(new OpenStaffUIPacket());
        assertNull(p.containerMenu);

        ItemStack staff = new ItemStack(WCryptidcoveMod.AMETHYST_STAFF.get());
        p.setItemInHand(InteractionHand.OFF_HAND, staff);
        PacketDistributor.sendToServer(new OpenStaffUIPacket());
        StaffMenu menu = assertInstanceOf(StaffMenu.class, p.containerMenu);
        // The staff was in the off hand, and the menu must record that hand.
        assertEquals(InteractionHand.OFF_HAND, menu.getStaffHand());

        place(p, 0, new ItemStack(WCryptidcoveMod.SMALL_SLIME_CORE.get()));
        place(p, 1, new ItemStack(Items.ENDER_PEARL));
        place(p, 2, new ItemStack(Items.ENDER_PEARL));
        assertTrue(menu.getSlot(2).getItem().isEmpty(), "same ability item refused in a second ability slot");
        assertTrue(menu.getCarried().is(Items.ENDER_PEARL));
        place(p, 2, new ItemStack(Items.BLAZE_ROD));
        assertTrue(menu.getSlot(2).getItem().is(Items.BLAZE_ROD));
        // Closing is the step that saves the menu's slots into the staff.
        p.closeContainer();

        // Reopening shows what closing saved into the staff.
        PacketDistributor.sendToServer(new OpenStaffUIPacket());
        AbstractContainerMenu again = p.containerMenu;
        assertTrue(again.getSlot(0).getItem().is(WCryptidcoveMod.SMALL_SLIME_CORE.get()));
        assertTrue(again.getSlot(1).getItem().is(Items.ENDER_PEARL));
        assertTrue(again.getSlot(2).getItem().is(Items.BLAZE_ROD));
        assertTrue(again.getSlot(3).getItem().isEmpty());
        p.closeContainer();
    }

    /** Issue 27 #18: shift-clicking out of a staff slot fills the hotbar, never the off-screen armor or offhand slots. */
    @Test
    void shiftClickOutOfStaffSlotSkipsArmorAndOffhand() {
        ServerPlayer p = local();
        // Slot 0 is selected, so the staff fills hotbar slot 0.
        p.getInventory().selected = 0;
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(WCryptidcoveMod.AMETHYST_STAFF.get()));
        PacketDistributor.sendToServer(new OpenStaffUIPacket());
        place(p, 1, new ItemStack(Items.ENDER_PEARL));
        // Button 0 with QUICK_MOVE on slot 1 is a shift-click moving the pearl out of the staff
        // slot.
        p.containerMenu.clicked(1, 0, ClickType.QUICK_MOVE, p);
        // Player inventory indices 36 to 39 are the armour slots and 40 is the offhand.
        for (int i = 36; i <= 40; i++) assertTrue(p.getInventory().getItem(i).isEmpty(), "inventory slot " + i);
        // The pearl must land in hotbar slot 8, the last hotbar index.
        assertTrue(p.getInventory().getItem(8).is(Items.ENDER_PEARL));
        p.closeContainer();
    }

    /** Mend 7.4: the lock sits on the held staff's own menu slot (31 + selected), not on hotbar column selected + 5. */
    @Test
    void heldStaffSlotLockedOtherHotbarSlotFree() {
        ServerPlayer p = local();
        // With slot 2 selected, the held staff sits in menu slot 31 + 2 = 33. The wrong lock, at
        // column 2 + 5 = 7, would fall on the spare staff placed below.
        p.getInventory().selected = 2;
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(WCryptidcoveMod.AMETHYST_STAFF.get()));
        ItemStack spare = new ItemStack(WCryptidcoveMod.AMETHYST_STAFF.get());
        spare.set(DataComponents.CUSTOM_NAME, Component.literal("Spare"));
        p.getInventory().setItem(7, spare);
        PacketDistributor.sendToServer(new OpenStaffUIPacket());
        AbstractContainerMenu menu = p.containerMenu;

        // A left click on the held staff's own menu slot must pick nothing up.
        menu.clicked(31 + 2, 0, ClickType.PICKUP, p);
        assertTrue(menu.getCarried().isEmpty(), "held staff stays put");
        assertTrue(p.getInventory().getItem(2).is(WCryptidcoveMod.AMETHYST_STAFF.get()));
        // Issue 16: the number key of the staff's column over an empty staff slot does not move it there.
        for (int staffSlot = 0; staffSlot < 2; staffSlot++) menu.clicked(staffSlot, 2, ClickType.SWAP, p);
        assertTrue(p.getInventory().getItem(2).is(WCryptidcoveMod.AMETHYST_STAFF.get()));
        // Menu slot 31 + 7 = 38 is the spare staff's slot, and it must not be locked.
        menu.clicked(31 + 7, 0, ClickType.PICKUP, p);
        assertEquals("Spare", menu.getCarried().getHoverName().getString(), "another staff in another hotbar slot can be picked up");
        assertTrue(p.getInventory().getItem(7).isEmpty());
        p.closeContainer();
    }
}
