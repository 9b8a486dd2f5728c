package com.w.cryptidcove.menu;

import com.w.cryptidcove.WCryptidcoveMod;
import com.w.cryptidcove.item.AmethystStaffItem;

import java.util.function.BiPredicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

/**
 * Staff inventory menu: 4 staff slots followed by the player inventory.
 *
 * Layout:
 *   slot 0          (32, 29)
 *   slots 1, 2, 3   (89, 29) / (135, 29) / (181, 29) - ability slots
 *   then player inventory grid, hotbar, and off-screen armor and offhand slots
 *
 * Ability slots (1–3) accept any stack except one already placed in another ability slot.
 * The contents are stored in the staff's custom data under "StaffInventory".
 */
public class StaffMenu extends AbstractContainerMenu {
    private final Container container;
    private static final int CONTAINER_SIZE = 4;
    public static final String STAFF_INVENTORY_TAG = "StaffInventory";
    public static final int SLOT0_X = 32; public static final int SLOT0_Y = 29;
    public static final int SLOT1_X = 89; public static final int SLOT1_Y = 29;
    public static final int SLOT2_X = 135; public static final int SLOT2_Y = 29;
    public static final int SLOT3_X = 181; public static final int SLOT3_Y = 29;
    public static final int[] COL_XS = {11, 34, 57, 80, 103, 126, 149, 172, 195};
    public static final int INV_ROW0_Y = 108;
    public static final int INV_ROW1_Y = 129;
    public static final int INV_ROW2_Y = 150;
    public static final int HOTBAR_Y   = 178;
    public static final int STAFF_AREA_HEIGHT = 203;

    private final Player staffOwner;
    private final InteractionHand staffHand;
    /**
     * Copy of the staff taken when the menu opens. It is used to recognise the staff by item and
     * components wherever the staff sits.
     */
    @Nullable
    private final ItemStack staffStackCached;
    /**
     * Menu slot index used to lock the staff: 31 + selected hotbar column for the main hand, 44 for the offhand.
     */
    private final int staffInventorySlotIndex;

    /**
     * Picks the hand holding an AmethystStaffItem and loads the slots from that stack.
     */
    public StaffMenu(int pContainerId, Inventory pPlayerInventory) {
        this(pContainerId, pPlayerInventory, findStaffHand(pPlayerInventory.player));
    }

    public StaffMenu(int pContainerId, Inventory pPlayerInventory, InteractionHand staffHand) {
        this(pContainerId, pPlayerInventory, staffHand,
                loadFromStaff(pPlayerInventory.player.getItemInHand(staffHand),
                        pPlayerInventory.player.level().registryAccess()));
    }

    /**
     * The main hand is checked before the off hand. If neither holds a staff, the main hand is
     * used anyway.
     */
    private static InteractionHand findStaffHand(Player player) {
        for (InteractionHand h : InteractionHand.values()) {
            if (player.getItemInHand(h).getItem() instanceof AmethystStaffItem) return h;
        }
        return InteractionHand.MAIN_HAND;
    }

    /**
     * extraData is not read; the hand is found again from what the player holds.
     */
    public StaffMenu(int pContainerId, Inventory pPlayerInventory, RegistryFriendlyByteBuf extraData) {
        this(pContainerId, pPlayerInventory, findStaffHand(pPlayerInventory.player));
    }

    private StaffMenu(int pContainerId, Inventory pPlayerInventory, InteractionHand staffHand,
                       SimpleContainer initial) {
        super(WCryptidcoveMod.STAFF_MENU.get(), pContainerId);
        this.staffOwner = pPlayerInventory.player;
        this.staffHand = staffHand;
        // copy() keeps this reference unchanged when the held stack changes while the menu is
        // open.
        this.staffStackCached = pPlayerInventory.player.getItemInHand(staffHand).copy();
        // menu index: main hand: 31 + selected hotbar column; off hand: 44
        if (staffHand == InteractionHand.MAIN_HAND) {
            this.staffInventorySlotIndex = 31 + pPlayerInventory.selected;
        } else {
            this.staffInventorySlotIndex = 44;
        }
        this.container = initial;
        // Throws if the container has fewer than four slots.
        checkContainerSize(this.container, CONTAINER_SIZE);
        // Paired with stopOpen in removed.
        this.container.startOpen(this.staffOwner);

        // staff slots first, so quickMoveStack treats indices below the container size as staff slots
        this.addSlot(new LockableStaffSlot(container, 0, SLOT0_X, SLOT0_Y, this::isTheStaffItself));
        // slots 1–3: no item may appear in two of them
        this.addSlot(new AbilitySlot(container, 1, SLOT1_X, SLOT1_Y));
        this.addSlot(new AbilitySlot(container, 2, SLOT2_X, SLOT2_Y));
        this.addSlot(new AbilitySlot(container, 3, SLOT3_X, SLOT3_Y));

        // Menu indices: 0–3 staff, 4–30 this grid, 31–39 hotbar, 40–43 armor, 44 offhand.
        int[] ROW_YS = {INV_ROW0_Y, INV_ROW1_Y, INV_ROW2_Y};
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int slotIdx = col + row * 9 + 9; // 9 → 35
                this.addSlot(new LockableStaffSlot(pPlayerInventory, slotIdx,
                        COL_XS[col], ROW_YS[row],
                        this::isTheStaffItself));
            }
        }
        for (int col = 0; col < 9; col++) {
            int slotIdx = col; // 0→8
            this.addSlot(new LockableStaffSlot(pPlayerInventory, slotIdx,
                    COL_XS[col], HOTBAR_Y, this::isTheStaffItself));
        }

        // armor slots 36–39, placed off-screen
        for (int i = 0; i < 4; i++) {
            int armorIdx = Inventory.INVENTORY_SIZE + i; // 36–39
            // -999 keeps these slots off-screen, but they stay in the slot list; shift-clicks out
            // of the staff slots pass them by.
            this.addSlot(new LockableStaffSlot(pPlayerInventory, armorIdx, -999, -999,
                    this::isTheStaffItself));
        }
        // offhand is slot 40 of the player inventory, also off-screen
        int offHandIdx = Inventory.SLOT_OFFHAND;
        this.addSlot(new LockableStaffSlot(pPlayerInventory, offHandIdx, -999, -999,
                this::isTheStaffItself));
    }

    /** True if the stack in this player slot is the staff itself */
    private boolean isTheStaffItself(int inventorySlot, ItemStack stackInSlot) {
        // Empty or non-staff stacks are never locked.
        if (stackInSlot == null || stackInSlot.isEmpty()) return false;
        if (!(stackInSlot.getItem() instanceof AmethystStaffItem)) return false;
        if (inventorySlot == staffInventorySlotIndex) return true;
        // Any stack with the same item and components as the opening copy counts as the staff,
        // wherever it is. An identical second staff is therefore locked too.
        if (staffStackCached != null && !staffStackCached.isEmpty()
                && ItemStack.isSameItemSameComponents(staffStackCached, stackInSlot)) return true;
        return false;
    }

    /**
     * Player inventory slot (and staff slot 0) that refuses to give up or accept the staff.
     * static — safe to construct inside the constructor
     */
    private static class LockableStaffSlot extends Slot {
        private final BiPredicate<Integer, ItemStack> lockPredicate;
        LockableStaffSlot(Container inv, int idx, int x, int y,
                          BiPredicate<Integer, ItemStack> lockPredicate) {
            super(inv, idx, x, y);
            this.lockPredicate = lockPredicate;
        }
        /**
         * A locked stack can be neither taken out nor put in, so the staff stays where it was.
         */
        @Override public boolean mayPickup(Player pPlayer) {
            if (lockPredicate.test(this.index, this.getItem())) return false; // staff can never leave its slot
            return super.mayPickup(pPlayer);
        }
        /**
         * Rejects placing the staff into this slot.
         */
        @Override public boolean mayPlace(ItemStack pStack) {
            if (lockPredicate.test(this.index, pStack)) return false;
            return super.mayPlace(pStack);
        }
    }

    /** Ability slot (1–3): any item except one already placed in another ability slot */
    private class AbilitySlot extends Slot {
        AbilitySlot(Container inv, int idx, int x, int y) {
            super(inv, idx, x, y);
        }
        @Override
        public boolean mayPlace(ItemStack pStack) {
            // Empty stacks skip the duplicate check. this.index is the menu position, which equals
            // the container index only because the staff slots are added first.
            if (pStack == null || pStack.isEmpty()) return super.mayPlace(pStack);
            if (isTheStaffItself(this.index, pStack)) return false; // the staff never goes into its own slots
            // AbilitySlot.index is the container-relative index within this menu
            for (int i = 1; i <= 3; i++) {
                if (i == this.index) continue; // skip self
                ItemStack other = container.getItem(i);
                // isSameItem compares item type only, so stacks differing in count or components
                // still count as duplicates. Slot 0 is never checked.
                if (other != null && !other.isEmpty() && ItemStack.isSameItem(other, pStack)) {
                    return false; // can't duplicate the same item across ability slots
                }
            }
            return super.mayPlace(pStack);
        }
    }

    /**
     * Returns an empty four-slot container when the stack is empty or has no StaffInventory list.
     */
    public static SimpleContainer loadFromStaff(ItemStack staffStack, RegistryAccess regAccess) {
        SimpleContainer c = new SimpleContainer(CONTAINER_SIZE);
        if (staffStack.isEmpty()) return c;
        CustomData cd = staffStack.get(DataComponents.CUSTOM_DATA);
        if (cd == null) return c;
        CompoundTag tag = cd.copyTag();
        if (!tag.contains(STAFF_INVENTORY_TAG, Tag.TAG_LIST)) return c;
        ListTag list = tag.getList(STAFF_INVENTORY_TAG, Tag.TAG_COMPOUND);
        // Only the first four list entries are read. Entries without Slot, or with Slot 4 or
        // above, are skipped. A later entry for the same slot overwrites an earlier one.
        for (int i = 0; i < Math.min(list.size(), CONTAINER_SIZE); i++) {
            CompoundTag s = list.getCompound(i);
            if (!s.contains("Slot") || s.getInt("Slot") >= CONTAINER_SIZE) continue;
            int idx = s.getInt("Slot");
            // parseOptional yields an empty stack for an empty tag or one that fails to parse.
            ItemStack stack = ItemStack.parseOptional(regAccess, s);
            c.setItem(idx, stack);
        }
        return c;
    }

    public static void saveToStaff(ItemStack staffStack, Container container, RegistryAccess regAccess) {
        if (staffStack.isEmpty()) return;
        CompoundTag outer = new CompoundTag();
        ListTag list = new ListTag();
        // Only non-empty stacks are written, each tagged with its slot, so gaps survive a reload.
        // An all-empty container writes an empty list.
        for (int i = 0; i < CONTAINER_SIZE; i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) {
                CompoundTag s = (CompoundTag) stack.save(regAccess);
                s.putInt("Slot", i);
                list.add(s);
            }
        }
        outer.put(STAFF_INVENTORY_TAG, list);
        // The old value is ignored, so the staff's custom data is replaced by just this list.
        staffStack.update(DataComponents.CUSTOM_DATA, CustomData.EMPTY, old -> CustomData.of(outer));
    }

    @Override
    public ItemStack quickMoveStack(Player pPlayer, int pIndex) {
        ItemStack copy = ItemStack.EMPTY;
        Slot slot = this.slots.get(pIndex);
        if (slot == null || !slot.hasItem()) return copy;
        ItemStack slotStack = slot.getItem();
        copy = slotStack.copy();
        // the staff itself can never be shift-clicked out
        if (slotStack.getItem() instanceof AmethystStaffItem) {
            if (staffStackCached != null && !staffStackCached.isEmpty()
                    && ItemStack.isSameItemSameComponents(slotStack, staffStackCached)) return ItemStack.EMPTY;
            if (pIndex == this.staffInventorySlotIndex) return ItemStack.EMPTY;
        }
        // Indices 0–3 are staff slots; their stacks go to the 36 inventory and hotbar slots (not
        // the off-screen armor and offhand ones), filling from the hotbar end down. Anything else
        // goes into slots 0–3 in order, subject to each slot's mayPlace.
        if (pIndex < this.container.getContainerSize()) {
            if (!this.moveItemStackTo(slotStack, this.container.getContainerSize(), this.container.getContainerSize() + Inventory.INVENTORY_SIZE, true))
                return ItemStack.EMPTY;
        } else {
            if (!this.moveItemStackTo(slotStack, 0, this.container.getContainerSize(), false)) return ItemStack.EMPTY;
        }
        // moveItemStackTo shrinks slotStack in place. Returning the copy reports that something
        // moved, while EMPTY ends the shift-click.
        if (slotStack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override public boolean stillValid(Player pPlayer) { return true; }

    @Override
    public void removed(Player pPlayer) {
        super.removed(pPlayer);
        // Saved on the server only, into the stack now in the hand recorded at open. An empty hand
        // saves nothing.
        if (!pPlayer.level().isClientSide)
            saveToStaff(pPlayer.getItemInHand(this.staffHand), this.container, pPlayer.level().registryAccess());
        // stopOpen comes after the save, matching startOpen in the constructor.
        this.container.stopOpen(pPlayer);
    }

    public Container getContainer() { return container; }
    public InteractionHand getStaffHand() { return staffHand; }
    public Player getOwner() { return staffOwner; }
}
