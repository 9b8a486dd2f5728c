// Stand-in for the host class net.neoforged.neoforge.registries.DeferredHolder: a registry entry known by id now and bound to its value at registration.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    void bind(T value) { this.value = value; }

    @Override
    public T get() {
        // The value comes only from bind when this register's entries are added, while the real
        // holder looks its key up in the registry.
        if (value == null) throw new IllegalStateException("Registry entry not present yet: " + key.location());
        return value;
    }

    @Override
    public R value() { return get(); }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    public ResourceLocation getId() { return key.location(); }

    @Override
    public String toString() { return "DeferredHolder{" + key + "}"; }
}
