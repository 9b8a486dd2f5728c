// Stand-in for the host class net.minecraft.world.entity.npc.VillagerData: a villager's type, profession and level, saved by registry id.
package net.minecraft.world.entity.npc;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class VillagerData {
    private final VillagerType type;
    private final VillagerProfession profession;
    private final int level;

    public VillagerData(VillagerType type, VillagerProfession profession, int level) {
        this.type = type;
        this.profession = profession;
        this.level = Math.max(1, level);
    }

    public VillagerType getType() { return type; }
    public VillagerProfession getProfession() { return profession; }
    public int getLevel() { return level; }

    public static VillagerData initial() { return new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 1); }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putString("type", BuiltInRegistries.VILLAGER_TYPE.getKey(type).toString());
        t.putString("profession", BuiltInRegistries.VILLAGER_PROFESSION.getKey(profession).toString());
        t.putInt("level", level);
        return t;
    }

    public static VillagerData load(CompoundTag t) {
        VillagerType vt = BuiltInRegistries.VILLAGER_TYPE.get(ResourceLocation.tryParse(t.getString("type")));
        VillagerProfession vp = BuiltInRegistries.VILLAGER_PROFESSION.get(ResourceLocation.tryParse(t.getString("profession")));
        return new VillagerData(vt == null ? VillagerType.PLAINS : vt, vp == null ? VillagerProfession.NONE : vp, t.getInt("level"));
    }
}
