// Stand-in for the host class net.minecraft.world.level.LevelReader: reads a level's blocks, heights, chunks and biomes.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();
    int getMinBuildHeight();
    int getMaxBuildHeight();
    int getHeight(Heightmap.Types type, int x, int z);
    boolean hasChunk(int chunkX, int chunkZ);
    Holder<Biome> getBiome(BlockPos pos);

    default boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }
    default boolean isOutsideBuildHeight(int y) { return y < getMinBuildHeight() || y >= getMaxBuildHeight(); }
    default boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }
}
