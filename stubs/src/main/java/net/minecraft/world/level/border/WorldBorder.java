// Stand-in for the host class net.minecraft.world.level.border.WorldBorder: a square border around a centre.
package net.minecraft.world.level.border;

public class WorldBorder {
    /**
     * These values are fixed here, unlike the game's border, which can move and resize.
     */
    private final double centerX = 0, centerZ = 0, size = 5.9999968E7;

    public double getMinX() { return centerX - size / 2; }
    public double getMaxX() { return centerX + size / 2; }
    public double getMinZ() { return centerZ - size / 2; }
    public double getMaxZ() { return centerZ + size / 2; }
}
