// Stand-in for the host class net.neoforged.neoforge.client.event.RegisterMenuScreensEvent: mod-bus event filling MenuScreens.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;

public class RegisterMenuScreensEvent extends Event {
    public <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> menuType, MenuScreens.ScreenConstructor<M, U> screenConstructor) {
        // A repeated menu type silently replaces its screen here, whereas vanilla MenuScreens
        // throws.
        MenuScreens.SCREENS.put(menuType, screenConstructor);
    }
}
