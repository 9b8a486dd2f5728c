// Stand-in for the host class net.minecraft.world.entity.npc.AbstractVillager: base of villagers and traders.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.PathfinderMob;

/**
 * The game's AbstractVillager extends AgeableMob and also implements InventoryCarrier and
 * Merchant.
 */
public abstract class AbstractVillager extends PathfinderMob implements Npc {
    public AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) { super(type, level); }
}
