// Stand-in for the host class net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent: mod-bus event posted for each creative tab.
package net.neoforged.neoforge.event;

import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    /**
     * The tab is dropped and no entries can be added, unlike NeoForge, where listeners get the tab
     * and add items through this event.
     */
    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab) {}
}
