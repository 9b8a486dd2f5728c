// Stand-in for the host class net.minecraft.world.level.storage.loot.parameters.LootContextParamSet: the parameters a loot kind takes.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSet {
    private final Set<LootContextParam<?>> allowed;

    public LootContextParamSet(Set<LootContextParam<?>> allowed) { this.allowed = allowed; }
}
