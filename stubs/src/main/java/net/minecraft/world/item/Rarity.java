// Stand-in for the host class net.minecraft.world.item.Rarity: item rarity levels.
package net.minecraft.world.item;

public enum Rarity { COMMON, UNCOMMON, RARE, EPIC }
