// Stand-in for the host class net.minecraft.core.component.DataComponents: the item data component types the mod uses.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.MappedRegistry;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    private static final Map<String, DataComponentType<?>> NAMES = new LinkedHashMap<>();
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", CustomData.CODEC);
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", ComponentSerialization.CODEC);
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override", Codec.BOOL);
    public static final DataComponentType<Integer> DAMAGE = register("damage", Codec.INT);
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", ItemEnchantments.CODEC);
    /**
     * Tool and food are given no codec here, so they are transient and dropped when a stack is
     * saved; in Minecraft both components have codecs and are saved.
     */
    public static final DataComponentType<Tool> TOOL = register("tool", null);
    public static final DataComponentType<FoodProperties> FOOD = register("food", null);

    private DataComponents() {}

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        DataComponentType<T> type = new DataComponentType<>(codec);
        NAMES.put(name, type);
        return type;
    }

    /** Called by BuiltInRegistries once its registries exist. */
    public static void bootstrap(MappedRegistry<DataComponentType<?>> registry) {
        NAMES.forEach((name, type) -> registry.register(ResourceLocation.withDefaultNamespace(name), type));
    }
}
