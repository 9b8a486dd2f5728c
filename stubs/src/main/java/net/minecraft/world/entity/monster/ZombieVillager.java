// Stand-in for the host class net.minecraft.world.entity.monster.ZombieVillager: a zombie villager holding its villager data.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.level.Level;

/**
 * Extends Monster here; the game's ZombieVillager extends Zombie and also saves its trades and
 * conversion state.
 */
public class ZombieVillager extends Monster {
    private VillagerData villagerData = VillagerData.initial();

    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) { super(type, level); }

    public VillagerData getVillagerData() { return villagerData; }
    public void setVillagerData(VillagerData data) { villagerData = data; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("VillagerData", villagerData.save());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("VillagerData")) villagerData = VillagerData.load(tag.getCompound("VillagerData"));
    }
}
