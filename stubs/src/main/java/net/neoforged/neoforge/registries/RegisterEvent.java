// Stand-in for the host class net.neoforged.neoforge.registries.RegisterEvent: mod-bus event posted once per registry so entries get added.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }

    /** Adds the supplied value under {@code id} when this event is for {@code key}; returns the value (null otherwise). */
    @SuppressWarnings("unchecked")
    public <T> T register(ResourceKey<? extends Registry<T>> key, ResourceLocation id, Supplier<? extends T> value) {
        if (!key.equals(registryKey)) return null;
        // Returns the added value, which DeferredRegister uses to bind its holders, while the real
        // register returns nothing.
        return ((MappedRegistry<T>) registry).register(id, value.get());
    }
}
