// Stand-in for the host class net.minecraft.world.item.component.Tool: mining rules of a tool item.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/**
 * Blocks are ids here; real rules hold holder sets.
 */
public record Tool(List<Tool.Rule> rules, float defaultMiningSpeed, int damagePerBlock) {
    /** A mining speed and drop rule for the blocks with these ids. */
    public record Rule(Set<ResourceLocation> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {}
}
