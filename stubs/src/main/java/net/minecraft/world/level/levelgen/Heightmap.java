// Stand-in for the host class net.minecraft.world.level.levelgen.Heightmap: the kinds of column height a level answers.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    /**
     * Only two of the game's height types are present here.
     */
    public enum Types { WORLD_SURFACE, MOTION_BLOCKING }
}
