// Stand-in for the host class net.minecraft.core.particles.ParticleOptions: a particle to show, with its type.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
