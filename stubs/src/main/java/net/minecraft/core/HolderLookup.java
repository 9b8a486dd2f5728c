// Stand-in for the host class net.minecraft.core.HolderLookup: access to registries while saving and loading.
package net.minecraft.core;

public interface HolderLookup {
    /** What item and block-entity saving is given (here only a marker: the registries are the built-in ones). */
    interface Provider {
    }
}
