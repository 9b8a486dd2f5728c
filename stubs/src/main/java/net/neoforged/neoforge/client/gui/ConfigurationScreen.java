// Stand-in for the host class net.neoforged.neoforge.client.gui.ConfigurationScreen: the generic config screen of a mod; draws nothing.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;

public class ConfigurationScreen extends Screen {
    /**
     * The parent is dropped, so this screen cannot return to it, unlike NeoForge's, which goes
     * back to the parent on close.
     */
    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
    }
}
