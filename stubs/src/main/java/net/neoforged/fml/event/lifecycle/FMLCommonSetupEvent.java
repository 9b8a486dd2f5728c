// Stand-in for the host class net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent: mod-bus setup event for both sides.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
