// Stand-in for the host class net.minecraft.core.particles.ParticleType: a kind of particle.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    /**
     * The flag is dropped in this stub, unlike the game's class, which keeps it for
     * getOverrideLimiter.
     */
    public ParticleType(boolean overrideLimiter) {}
}
