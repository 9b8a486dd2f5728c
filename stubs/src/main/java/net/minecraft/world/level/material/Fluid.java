// Stand-in for the host class net.minecraft.world.level.material.Fluid: a fluid kind with its source state and tags.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.TagKey;

public class Fluid {
    private final FluidState defaultState;
    private final Set<TagKey<Fluid>> tags;

    Fluid(boolean empty, Set<TagKey<Fluid>> tags) { this.tags = tags; this.defaultState = new FluidState(this, !empty); }

    public FluidState defaultFluidState() { return defaultState; }
    public boolean is(TagKey<Fluid> tag) { return tags.contains(tag); }
}
