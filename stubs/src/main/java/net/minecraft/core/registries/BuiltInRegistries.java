// Stand-in for the host class net.minecraft.core.registries.BuiltInRegistries: the game's registries, filled with the vanilla entries the mod names.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    /** The registry of registries, by registry id (e.g. minecraft:item). */
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));
    public static final Registry<Item> ITEM = add(Registries.ITEM, "air");
    public static final Registry<Block> BLOCK = add(Registries.BLOCK, "air");
    /**
     * This stub registers entity types with no default id, unlike the game, whose entity-type
     * registry falls back to pig for an unknown id.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE, null);
    public static final Registry<MobEffect> MOB_EFFECT = add(Registries.MOB_EFFECT, null);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(Registries.PARTICLE_TYPE, null);
    public static final Registry<MenuType<?>> MENU = add(Registries.MENU, null);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB, null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<VillagerType> VILLAGER_TYPE = add(Registries.VILLAGER_TYPE, null);
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = add(Registries.VILLAGER_PROFESSION, null);

    static {
        // Vanilla blocks and items register themselves when their holder classes initialise.
        DataComponents.bootstrap((MappedRegistry<DataComponentType<?>>) DATA_COMPONENT_TYPE);
        touch(Blocks.AIR);
        touch(Items.AIR);
        touch(net.minecraft.world.entity.EntityType.PLAYER);
        touch(net.minecraft.world.effect.MobEffects.POISON);
    }

    private BuiltInRegistries() {}

    private static void touch(Object o) {}

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key, String defaultPath) {
        MappedRegistry<T> r = new MappedRegistry<>(key, defaultPath == null ? null : ResourceLocation.withDefaultNamespace(defaultPath));
        ((MappedRegistry<Registry<?>>) REGISTRY).register(key.location(), r);
        return r;
    }
}
