// Stand-in for the host class net.minecraft.world.entity.npc.VillagerProfession: a villager's job, registered by name.
package net.minecraft.world.entity.npc;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class VillagerProfession {
    /**
     * Only the none profession is registered here; the game also registers farmer, librarian and
     * the other jobs.
     */
    public static final VillagerProfession NONE = register("none");

    private final String name;

    private VillagerProfession(String name) { this.name = name; }

    private static VillagerProfession register(String name) {
        return Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, ResourceLocation.withDefaultNamespace(name), new VillagerProfession(name));
    }

    @Override
    public String toString() { return name; }
}
