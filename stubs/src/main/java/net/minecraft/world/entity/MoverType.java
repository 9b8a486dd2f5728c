// Stand-in for the host class net.minecraft.world.entity.MoverType: what caused an entity move.
package net.minecraft.world.entity;

public enum MoverType { SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER }
