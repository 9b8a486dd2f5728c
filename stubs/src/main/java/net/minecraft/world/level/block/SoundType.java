// Stand-in for the host class net.minecraft.world.level.block.SoundType: a block's sound set (named only; no sounds play here).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType();
    public static final SoundType GLASS = new SoundType();
    public static final SoundType SLIME_BLOCK = new SoundType();
    public static final SoundType AMETHYST = new SoundType();

    private SoundType() {}
}
