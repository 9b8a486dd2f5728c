// Stand-in for the host class net.minecraft.client.gui.screens.MenuScreens: menu type -> screen constructor registry.
package net.minecraft.client.gui.screens;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    /** Filled by RegisterMenuScreensEvent. */
    public static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }

    /** The screen registered for the menu's type, or null when none is. */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> Screen create(T menu, Inventory inventory, Component title) {
        // The real MenuScreens logs a warning for an unregistered type; here null comes back
        // silently.
        ScreenConstructor<T, ?> ctor = (ScreenConstructor<T, ?>) SCREENS.get(menu.getType());
        return ctor == null ? null : ctor.create(menu, inventory, title);
    }
}
