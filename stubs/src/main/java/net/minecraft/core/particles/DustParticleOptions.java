// Stand-in for the host class net.minecraft.core.particles.DustParticleOptions: a coloured dust particle.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    /**
     * Scale is not clamped here, unlike the game's.
     */
    public DustParticleOptions(Vector3f color, float scale) { this.color = color; this.scale = scale; }

    public Vector3f getColor() { return color; }
    public float getScale() { return scale; }
    @Override public ParticleType<?> getType() { return ParticleTypes.DUST; }
}
