// Stand-in for the host class net.minecraft.world.level.storage.loot.LootTable: a fixed list of drops (no pools or conditions here).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<ItemStack> drops;

    public LootTable(List<ItemStack> drops) { this.drops = List.copyOf(drops); }

    /** Copies of every drop of the table. */
    public List<ItemStack> getRandomItems(LootParams params) {
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack s : drops) out.add(s.copy());
        return out;
    }
}
