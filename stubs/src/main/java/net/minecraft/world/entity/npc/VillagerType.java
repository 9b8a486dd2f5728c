// Stand-in for the host class net.minecraft.world.entity.npc.VillagerType: a villager's biome kind, registered by name.
package net.minecraft.world.entity.npc;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class VillagerType {
    /**
     * Only plains is registered here; the game also registers desert, jungle, savanna, snow, swamp
     * and taiga.
     */
    public static final VillagerType PLAINS = register("plains");

    private final String name;

    private VillagerType(String name) { this.name = name; }

    private static VillagerType register(String name) {
        return Registry.register(BuiltInRegistries.VILLAGER_TYPE, ResourceLocation.withDefaultNamespace(name), new VillagerType(name));
    }

    @Override
    public String toString() { return name; }
}
