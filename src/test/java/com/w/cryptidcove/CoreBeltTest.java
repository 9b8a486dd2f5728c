/*
 * Checks the core belt menu, its slot rules and where its cores are kept. The menu puts 6 core
 * slots first (menu 0 to 5), then backpack slots 9 to 35 as menu 6 to 32, then hotbar 0 to 8 as
 * menu 33 to 41. So hotbar 0 is menu 33, hotbar 3 is menu 36 and backpack 10 is menu 7. Helpers
 * open the belt held in hotbar 0, click a stack from backpack 9 into a core slot, and read a slot
 * back by reopening the menu.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import com.w.cryptidcove.menu.CoreBeltMenu;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.fml.loading.HostStart;
import org.junit.jupiter.api.Test;

/** J31 core belt: its menu, slot rules, and the cores kept across logout, death and restart. */
class CoreBeltTest {

    /** Holds a belt in hotbar slot 0 and opens its menu by using it. */
    static CoreBeltMenu openBelt(ServerPlayer p) {
        // Selecting hotbar 0 makes the held belt sit in menu slot 33.
        p.getInventory().selected = 0;
        // An existing belt is kept, so cores stored through it are read back rather than replaced
        // by a new stack.
        if (!(p.getMainHandItem().getItem() == WCryptidcoveMod.CORE_BELT.get()))
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(WCryptidcoveMod.CORE_BELT.get()));
        p.getMainHandItem().use(p.level(), p, InteractionHand.MAIN_HAND);
        return (CoreBeltMenu) p.containerMenu;
    }

    /** Puts the stack in backpack slot 9 (menu slot 6) and clicks it into menu slot `to`; returns what is still carried. */
    static ItemStack clickInto(ServerPlayer p, CoreBeltMenu menu, ItemStack stack, int to) {
        p.getInventory().setItem(9, stack);
        // Two PICKUP clicks: the first lifts the stack from menu 6 and the second drops it on the
        // target. An empty carried stack means the slot took it; anything left means it was
        // refused.
        menu.clicked(6, 0, ClickType.PICKUP, p);
        menu.clicked(to, 0, ClickType.PICKUP, p);
        return menu.getCarried();
    }

    static ItemStack core(ServerPlayer p, int slot) {
        CoreBeltMenu menu = openBelt(p);
        // Copied before closing the menu, so the returned stack does not depend on what closing
        // does to the slot.
        ItemStack s = menu.getSlot(slot).getItem().copy();
        p.closeContainer();
        return s;
    }

    /** J31: 6 core slots; a core put in stays after logout, death and a server restart. */
    @Test
    void coresKeptAcrossLogoutDeathAndRestart() {
        HostStart host = TestWorld.host();
        TestWorld.floor(TestWorld.overworld(), 4);
        ServerPlayer p = TestWorld.player("Belter");
        CoreBeltMenu menu = openBelt(p);
        assertEquals(6 + 36, menu.slots.size());
        assertTrue(clickInto(p, menu, new ItemStack(WCryptidcoveMod.SMALL_SLIME_CORE.get()), 2).isEmpty());
        p.closeContainer();

        // Leaving and rejoining gives a new player object, so the core must come from stored data.
        host.leavePlayer(p);
        p = host.joinPlayer("Belter");
        assertTrue(core(p, 2).is(WCryptidcoveMod.SMALL_SLIME_CORE.get()));

        // 1000 damage is far beyond 20 health, so the player dies before respawning.
        p.hurt(p.damageSources().generic(), 1000f);
        assertTrue(p.isDeadOrDying());
        p = host.respawnPlayer(p);
        assertTrue(core(p, 2).is(WCryptidcoveMod.SMALL_SLIME_CORE.get()));

        host.stop();
        // A new host started from the same game directory, so the core must come back from saved
        // data.
        HostStart again = HostStart.startServer();
        p = again.joinPlayer("Belter");
        assertTrue(core(p, 2).is(WCryptidcoveMod.SMALL_SLIME_CORE.get()));
    }

    /** Slot rules: only cores, no two alike; the held belt's own hotbar slot is locked, another belt's is not (issue 7 item 4). */
    @Test
    void onlyCoresNoTwoAlikeAndHeldBeltLocked() {
        TestWorld.host();
        ServerPlayer p = TestWorld.player("Slots");
        ItemStack other = new ItemStack(WCryptidcoveMod.CORE_BELT.get());
        other.set(DataComponents.CUSTOM_NAME, Component.literal("Spare"));
        p.getInventory().setItem(3, other);
        CoreBeltMenu menu = openBelt(p);
        // Cobblestone is refused and stays carried with count 1; clearing the carried stack makes
        // the next click start empty-handed.
        assertEquals(1, clickInto(p, menu, new ItemStack(Items.COBBLESTONE), 0).getCount());
        menu.setCarried(ItemStack.EMPTY);
        assertTrue(clickInto(p, menu, new ItemStack(WCryptidcoveMod.SMALL_SLIME_CORE.get()), 0).isEmpty());
        // A second small slime core is refused for slot 1 because slot 0 already holds one.
        assertFalse(clickInto(p, menu, new ItemStack(WCryptidcoveMod.SMALL_SLIME_CORE.get()), 1).isEmpty());
        menu.setCarried(ItemStack.EMPTY);
        assertTrue(clickInto(p, menu, new ItemStack(WCryptidcoveMod.BOULDER_GOLEM_CORE.get()), 1).isEmpty());
        // shift-click moves a core from the backpack into a free core slot
        p.getInventory().setItem(9, new ItemStack(WCryptidcoveMod.TREE_ENT_CORE.get()));
        // QUICK_MOVE on menu 6 puts the core in the first free core slot, which is 2 once 0 and 1
        // are filled.
        menu.clicked(6, 0, ClickType.QUICK_MOVE, p);
        assertTrue(menu.getSlot(2).getItem().is(WCryptidcoveMod.TREE_ENT_CORE.get()));

        // hotbar slot 0 holds the used belt: menu slot 33 is locked; the spare belt in menu slot 36 is not
        menu.clicked(33, 0, ClickType.PICKUP, p);
        assertTrue(menu.getCarried().isEmpty());
        assertSame(WCryptidcoveMod.CORE_BELT.get(), p.getInventory().getItem(0).getItem());
        // Issue 27 #9: the menu rewrote the held belt's data, yet its number key over a free backpack slot leaves it put
        menu.clicked(7, 0, ClickType.SWAP, p);
        assertSame(WCryptidcoveMod.CORE_BELT.get(), p.getInventory().getItem(0).getItem());
        // Menu 36 is hotbar 3, the spare belt, which can still be picked up.
        menu.clicked(36, 0, ClickType.PICKUP, p);
        assertEquals("Spare", menu.getCarried().getHoverName().getString());
    }

    /** Issue 27 #17: a forced save with no cached cores (a second one) leaves the stored cores alone. */
    @Test
    void secondForcedSaveKeepsCores() {
        ServerPlayer p = TestWorld.player("Twice");
        clickInto(p, openBelt(p), new ItemStack(WCryptidcoveMod.BOULDER_GOLEM_CORE.get()), 4);
        p.closeContainer();
        CoreBeltMenu.forceSaveAndClearCache(p);
        // The second save finds nothing cached, yet the core saved by the first must still be
        // there.
        CoreBeltMenu.forceSaveAndClearCache(p);
        assertTrue(core(p, 4).is(WCryptidcoveMod.BOULDER_GOLEM_CORE.get()));
    }

    /** Issue 27 #23: a belt handed to another player brings that player none of the giver's cores. */
    @Test
    void handedOverBeltBringsNoCores() {
        ServerPlayer giver = TestWorld.player("Giver");
        clickInto(giver, openBelt(giver), new ItemStack(WCryptidcoveMod.TREE_ENT_CORE.get()), 5);
        giver.closeContainer();
        ServerPlayer taker = TestWorld.player("Taker");
        taker.getInventory().selected = 0;
        // The very stack is handed over and the giver's hand is emptied, so only the taker holds
        // it.
        taker.setItemInHand(InteractionHand.MAIN_HAND, giver.getMainHandItem());
        giver.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(core(taker, 5).isEmpty());
    }

    /** Issue 7 item 7: the 20-tick belt sync also runs on ticks divisible by 60. */
    @Test
    void beltSyncRunsOnSixtiethTick() {
        TestWorld.host();
        ServerPlayer p = TestWorld.player("Syncer");
        CoreBeltMenu menu = openBelt(p);
        clickInto(p, menu, new ItemStack(WCryptidcoveMod.GIANT_SPIDER_CORE.get()), 0);
        p.closeContainer();
        while (p.tickCount % 60 != 41) TestWorld.tick(1);
        ItemStack fresh = new ItemStack(WCryptidcoveMod.CORE_BELT.get());
        p.getInventory().setItem(5, fresh);
        TestWorld.tick(18);
        assertNull(fresh.get(DataComponents.CUSTOM_DATA));
        TestWorld.tick(1);
        assertEquals(0, p.tickCount % 60);
        CustomData data = fresh.get(DataComponents.CUSTOM_DATA);
        assertNotNull(data);
        // The synced cores are stored under the belt's own data key, and the giant spider core put
        // in earlier shows up there.
        assertTrue(data.copyTag().getCompound(CoreBeltMenu.BELT_ITEM_DATA_KEY).toString().contains("giant_spider_core"));
    }
}
