// Stand-in for the host class net.minecraft.server.ReloadableServerRegistries: the data-driven registries (loot tables) of a server.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    public static class Holder {
        /** Loaded loot tables; none ship with the stand-in, so an unknown id gives LootTable.EMPTY. */
        public final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

        public LootTable getLootTable(ResourceKey<LootTable> key) { return lootTables.getOrDefault(key, LootTable.EMPTY); }
    }
}
