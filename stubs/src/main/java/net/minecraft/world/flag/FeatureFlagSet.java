// Stand-in for the host class net.minecraft.world.flag.FeatureFlagSet: a set of enabled feature flags.
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlagSet {
    /**
     * Holds flag names as strings; the game's set is a bit mask over registered FeatureFlag
     * objects, and its contains takes a FeatureFlag.
     */
    private final Set<String> flags;

    FeatureFlagSet(Set<String> flags) { this.flags = Set.copyOf(flags); }

    public boolean contains(String flag) { return flags.contains(flag); }
    @Override public String toString() { return "FeatureFlagSet" + flags; }
}
