// Stand-in for the host class net.minecraft.world.item.enchantment.ItemEnchantments: enchantment ids and levels on a stack.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    public static final Codec<ItemEnchantments> CODEC = Codec.of(e -> {
        CompoundTag t = new CompoundTag();
        e.levels.forEach((id, lvl) -> t.putInt(id.toString(), lvl));
        return t;
    }, t -> {
        Map<ResourceLocation, Integer> m = new LinkedHashMap<>();
        CompoundTag c = (CompoundTag) t;
        for (String k : c.getAllKeys()) m.put(ResourceLocation.parse(k), c.getInt(k));
        return new ItemEnchantments(m);
    });

    /**
     * Keyed by id here; the real class keys levels by enchantment holder and also stores whether
     * they show in tooltips.
     */
    private final Map<ResourceLocation, Integer> levels;

    public ItemEnchantments(Map<ResourceLocation, Integer> levels) { this.levels = Map.copyOf(levels); }

    public int getLevel(ResourceLocation id) { return levels.getOrDefault(id, 0); }
    public boolean isEmpty() { return levels.isEmpty(); }
    public int size() { return levels.size(); }

    @Override public boolean equals(Object o) { return o instanceof ItemEnchantments e && e.levels.equals(levels); }
    @Override public int hashCode() { return levels.hashCode(); }
}
