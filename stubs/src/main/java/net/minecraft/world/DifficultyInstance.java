// Stand-in for the host class net.minecraft.world.DifficultyInstance: the difficulty at a place and time.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final long dayTime;

    /**
     * Unlike the host, takes no chunk inhabited time or moon brightness and works out no effective
     * difficulty.
     */
    public DifficultyInstance(Difficulty base, long dayTime) { this.base = base; this.dayTime = dayTime; }
}
