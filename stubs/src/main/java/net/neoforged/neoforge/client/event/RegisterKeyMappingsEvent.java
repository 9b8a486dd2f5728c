// Stand-in for the host class net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent: mod-bus event that makes key mappings receive input.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping key) { KeyMapping.ALL.put(key.getName(), key); }
}
