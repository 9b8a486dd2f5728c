// Stand-in for the host class net.minecraft.client.particle.ParticleRenderType: how a particle sheet is blended.
package net.minecraft.client.particle;

public enum ParticleRenderType {
    PARTICLE_SHEET_TRANSLUCENT
}
