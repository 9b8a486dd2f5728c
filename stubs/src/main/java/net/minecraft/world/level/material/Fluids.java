// Stand-in for the host class net.minecraft.world.level.material.Fluids: empty, water and lava.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.FluidTags;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(true, Set.of());
    public static final Fluid WATER = new Fluid(false, Set.of(FluidTags.WATER));
    public static final Fluid LAVA = new Fluid(false, Set.of(FluidTags.LAVA));

    private Fluids() {}
}
