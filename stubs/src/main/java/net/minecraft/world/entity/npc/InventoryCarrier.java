// Stand-in for the host class net.minecraft.world.entity.npc.InventoryCarrier: a mob that carries a small inventory.
package net.minecraft.world.entity.npc;

import net.minecraft.world.SimpleContainer;

public interface InventoryCarrier {
    SimpleContainer getInventory();
}
