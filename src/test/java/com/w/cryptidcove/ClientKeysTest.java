/*
 * Drives the client key handling end to end on one shared client host with one joined player. Each
 * key is set down through KeyMapping and the host is ticked, so the client tick picks the key up
 * and its payload reaches the server. The result is then checked on the player, the level or the
 * held stack. Both test methods share the host, the player and the level, so the PvP flag, the
 * wand mode, the mount and any open screen carry over from one method to the next. The second
 * method therefore reads the current values instead of assuming defaults.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;
import com.w.cryptidcove.client.screen.StaffScreen;
import com.w.cryptidcove.entity.SmallSlimeEntity;
import com.w.cryptidcove.item.AmethystStaffItem;
import com.w.cryptidcove.menu.StaffMenu;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.HostStart;
import org.junit.jupiter.api.Test;

/** J38: the C, X, V and J key bindings send their payloads from the client tick, and the server acts on them. */
class ClientKeysTest {
    /**
     * Static initialisation runs in this order: the host starts, then the player joins, then the
     * level is taken from the host's server.
     */
    private static final HostStart HOST = HostStart.startClient();
    private static final ServerPlayer PLAYER = HOST.joinPlayer("Dev");
    private static final ServerLevel LEVEL = HOST.server.overworld();

    /** Presses and releases a key over two client ticks, as a player tapping it. */
    private static void press(int key) {
        // The first tick sees the key down and the second sees it up, so two calls in a row count
        // as two separate taps rather than one long hold.
        KeyMapping.set(key, true);
        HOST.tick(1);
        KeyMapping.set(key, false);
        HOST.tick(1);
    }

    private static void hold(ItemStack stack) { PLAYER.setItemInHand(InteractionHand.MAIN_HAND, stack); }

    @Test
    void keysSendTheirPayloads() {
        Minecraft mc = Minecraft.getInstance();
        hold(new ItemStack(WCryptidcoveMod.AMETHYST_STAFF.get()));
        press(InputConstants.KEY_C);
        // One C tap with the staff in hand opens the menu on the server side and the matching
        // screen on the client side.
        assertInstanceOf(StaffMenu.class, PLAYER.containerMenu);
        assertInstanceOf(StaffScreen.class, mc.screen);
        mc.screen.onClose();
        assertNull(mc.screen);

        // X toggles a level-wide flag, so the expected value is the negation of whatever it is
        // now.
        boolean pvp = AmethystStaffItem.isGlobalPvpEnabled(LEVEL);
        press(InputConstants.KEY_X);
        assertEquals(!pvp, AmethystStaffItem.isGlobalPvpEnabled(LEVEL));

        hold(new ItemStack(WCryptidcoveMod.COMMAND_WAND.get()));
        press(InputConstants.KEY_V);
        // Expects mode 1 after a single tap, so this holds only when the player's stored mode
        // starts at 0.
        assertEquals(1, PLAYER.getPersistentData().getInt("CmdWandMode"));

        ItemStack rideStaff = new ItemStack(WCryptidcoveMod.RIDE_STAFF.get());
        hold(rideStaff);
        SmallSlimeEntity mount = new SmallSlimeEntity(WCryptidcoveMod.SMALLSLIME.get(), LEVEL);
        mount.setPos(0.5, 64, 0.5);
        LEVEL.addFreshEntity(mount);
        // The player is mounted before J is pressed, and the result is read from the ride staff
        // stack's own custom data, not from player data.
        PLAYER.startRiding(mount, true);
        press(InputConstants.KEY_J);
        assertEquals(1, rideStaff.get(DataComponents.CUSTOM_DATA).copyTag().getInt("CC_RideSkillMode"));
    }

    @Test
    void nothingSentWithoutItemOrWhileScreenOpen() {
        Minecraft mc = Minecraft.getInstance();
        // Undoes the riding left over from the other method, since both methods share one player.
        PLAYER.stopRiding();
        hold(ItemStack.EMPTY);
        boolean pvp = AmethystStaffItem.isGlobalPvpEnabled(LEVEL);
        int mode = PLAYER.getPersistentData().getInt("CmdWandMode");
        // Wrong item (or none) in hand: the keys send nothing.
        press(InputConstants.KEY_C);
        press(InputConstants.KEY_X);
        press(InputConstants.KEY_V);
        assertNull(mc.screen);
        assertFalse(PLAYER.containerMenu instanceof StaffMenu);
        assertEquals(pvp, AmethystStaffItem.isGlobalPvpEnabled(LEVEL));
        assertEquals(mode, PLAYER.getPersistentData().getInt("CmdWandMode"));

        // With the staff menu open, X is swallowed even with the staff in hand.
        hold(new ItemStack(WCryptidcoveMod.AMETHYST_STAFF.get()));
        press(InputConstants.KEY_C);
        assertInstanceOf(StaffScreen.class, mc.screen);
        // The staff is in hand here, and only the open screen tells this X tap apart from the
        // earlier one that toggled the flag.
        press(InputConstants.KEY_X);
        assertEquals(pvp, AmethystStaffItem.isGlobalPvpEnabled(LEVEL));
        mc.screen.onClose();
    }
}
