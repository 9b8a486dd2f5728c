// Stand-in for the host class net.minecraft.world.level.storage.loot.parameters.LootContextParamSets: the loot parameter sets the mod names.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSets {
    public static final LootContextParamSet ENTITY = new LootContextParamSet(Set.of(LootContextParams.THIS_ENTITY, LootContextParams.ORIGIN,
            LootContextParams.DAMAGE_SOURCE, LootContextParams.LAST_DAMAGE_PLAYER));

    private LootContextParamSets() {}
}
