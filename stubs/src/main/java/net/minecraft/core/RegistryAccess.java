// Stand-in for the host class net.minecraft.core.RegistryAccess: the registries a level or buffer sees (here the built-in ones).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The built-in registries. */
    RegistryAccess EMPTY = new RegistryAccess() {};
}
