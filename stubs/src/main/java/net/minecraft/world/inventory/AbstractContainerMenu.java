// Stand-in for the host class net.minecraft.world.inventory.AbstractContainerMenu: a menu with a slot list, a carried stack and clicks.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    @Nullable private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected static void checkContainerSize(Container container, int minSize) {
        if (container.getContainerSize() < minSize) throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minSize);
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }

    public void slotsChanged(Container container) {}

    /** Gives a still-carried stack back to the player when the menu closes. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    /** Handles a click: PICKUP swaps/merges with the carried stack, QUICK_MOVE shift-moves, SWAP trades with a hotbar slot, THROW drops. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (slotId < 0 || slotId >= slots.size()) {
            if (slotId == -999 && type == ClickType.PICKUP && !carried.isEmpty()) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) carried = ItemStack.EMPTY;
            }
            return;
        }
        Slot slot = slots.get(slotId);
        switch (type) {
            case QUICK_MOVE -> {
                if (!slot.mayPickup(player)) return;
                for (ItemStack moved = quickMoveStack(player, slotId); !moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved); moved = quickMoveStack(player, slotId)) {}
            }
            case PICKUP -> {
                ItemStack here = slot.getItem();
                if (carried.isEmpty()) {
                    if (!here.isEmpty()) carried = slot.safeTake(button == 0 ? here.getCount() : (here.getCount() + 1) / 2, player);
                } else if (slot.mayPlace(carried)) {
                    if (here.isEmpty() || ItemStack.isSameItemSameComponents(here, carried)) carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                    else if (slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) { ItemStack old = here; slot.set(carried); carried = old; }
                } else if (ItemStack.isSameItemSameComponents(here, carried) && slot.mayPickup(player)) {
                    ItemStack taken = slot.safeTake(Math.min(here.getCount(), carried.getMaxStackSize() - carried.getCount()), player);
                    carried.grow(taken.getCount());
                }
            }
            case SWAP -> {
                ItemStack hotbar = player.getInventory().getItem(button);
                ItemStack here = slot.getItem();
                if (!slot.mayPickup(player) || !hotbar.isEmpty() && !slot.mayPlace(hotbar)) return;
                player.getInventory().setItem(button, here);
                slot.set(hotbar);
            }
            case THROW -> {
                if (carried.isEmpty() && slot.hasItem()) player.drop(slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), player), true);
            }
            // QUICK_CRAFT dragging, CLONE and PICKUP_ALL do nothing here, while the game spreads,
            // copies or gathers stacks for them.
            default -> {}
        }
        slot.setChanged();
    }

    /** Moves the stack into slots [start, end) (backwards when reverse), merging first; true if anything moved. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot s = slots.get(i);
                ItemStack here = s.getItem();
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int n = Math.min(stack.getCount(), s.getMaxStackSize(here) - here.getCount());
                    if (n > 0) { stack.shrink(n); here.grow(n); s.setChanged(); moved = true; }
                }
            }
        }
        for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot s = slots.get(i);
            if (s.getItem().isEmpty() && s.mayPlace(stack)) {
                s.setByPlayer(stack.split(Math.min(stack.getCount(), s.getMaxStackSize(stack))));
                moved = true;
                break;
            }
        }
        return moved;
    }
}
