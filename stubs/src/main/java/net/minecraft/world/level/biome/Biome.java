// Stand-in for the host class net.minecraft.world.level.biome.Biome: a biome (known by its key; no climate here).
package net.minecraft.world.level.biome;

public class Biome {
}
