/*
 * Runs on a client host that is started once, with the player "Dev" joined, and shared by the
 * whole class. The test opens the staff menu with a one-tick C key press while a staff is held. It
 * checks that the screen wraps the player's open container menu and blits the staff panel, then
 * closes it from the client. It then opens the core belt menu by using the belt item and closes
 * that menu from the server side. The belt's screen must be gone one client tick later.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;
import com.w.cryptidcove.client.screen.CoreBeltScreen;
import com.w.cryptidcove.client.screen.StaffScreen;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.HostStart;
import org.junit.jupiter.api.Test;

/** J41: opening the staff menu and the core belt menu shows their screens, which draw their panel. */
class ScreensTest {
    /**
     * Static, so the client starts at class load, before any test runs.
     */
    private static final HostStart HOST = HostStart.startClient();
    private static final ServerPlayer PLAYER = HOST.joinPlayer("Dev");

    /** The panel texture the open screen blits, centred on the 427 x 240 GUI. */
    private static GuiGraphics.Drawn panel() {
        // Takes the first blit recorded in the latest render. It throws NoSuchElementException
        // when nothing was blitted, so a screen that draws no panel fails the test here.
        return Minecraft.getInstance().render().drawn.stream().filter(d -> d.kind().equals("blit")).findFirst().orElseThrow();
    }

    @Test
    void menusShowTheirScreens() {
        Minecraft mc = Minecraft.getInstance();
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(WCryptidcoveMod.AMETHYST_STAFF.get()));
        // The key is held for exactly one tick so the press registers once; releasing it right
        // after keeps later ticks from opening the menu again.
        KeyMapping.set(InputConstants.KEY_C, true);
        HOST.tick(1);
        KeyMapping.set(InputConstants.KEY_C, false);
        StaffScreen staff = assertInstanceOf(StaffScreen.class, mc.screen);
        assertSame(PLAYER.containerMenu, staff.getMenu());
        // The position is the panel centred with integer division: (427 - 223) / 2 = 102 across
        // and (240 - 203) / 2 = 18.5, which truncates to 18, down.
        assertEquals(new GuiGraphics.Drawn("blit", ResourceLocation.fromNamespaceAndPath(WCryptidcoveMod.MODID, "textures/gui/staff_ui.png"), 102, 18, 223, 203, 0), panel());
        // Closing on the client must also clear the server-side menu, which the next assertion
        // checks.
        mc.screen.onClose();
        assertNull(PLAYER.containerMenu);

        ItemStack belt = new ItemStack(WCryptidcoveMod.CORE_BELT.get());
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, belt);
        // The belt opens its menu on a plain item use, with no key press, and the screen must
        // appear without a tick.
        belt.use(PLAYER.level(), PLAYER, InteractionHand.MAIN_HAND);
        CoreBeltScreen screen = assertInstanceOf(CoreBeltScreen.class, mc.screen);
        assertSame(PLAYER.containerMenu, screen.getMenu());
        assertEquals(ResourceLocation.fromNamespaceAndPath(WCryptidcoveMod.MODID, "textures/gui/core_belt_ui.png"), panel().what());
        // The server closing the menu takes the screen down on the next client tick.
        PLAYER.closeContainer();
        HOST.tick(1);
        assertNull(mc.screen);
    }
}
