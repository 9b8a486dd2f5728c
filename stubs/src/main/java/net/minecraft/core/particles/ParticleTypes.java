// Stand-in for the host class net.minecraft.core.particles.ParticleTypes: the vanilla particle types the mod names.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /**
     * These types are not put into BuiltInRegistries.PARTICLE_TYPE in this stub, unlike the game,
     * which registers each under its name.
     */
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>(false);
    public static final ParticleType<DustParticleOptions> DUST = new ParticleType<>(false);
    public static final SimpleParticleType CLOUD = new SimpleParticleType(false);
    public static final SimpleParticleType CRIT = new SimpleParticleType(false);
    public static final SimpleParticleType ENCHANT = new SimpleParticleType(false);
    public static final SimpleParticleType ENCHANTED_HIT = new SimpleParticleType(false);
    public static final SimpleParticleType END_ROD = new SimpleParticleType(false);
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType(true);
    public static final SimpleParticleType FALLING_WATER = new SimpleParticleType(false);
    public static final SimpleParticleType FLAME = new SimpleParticleType(false);
    public static final SimpleParticleType ITEM_COBWEB = new SimpleParticleType(false);
    public static final SimpleParticleType ITEM_SLIME = new SimpleParticleType(false);
    public static final SimpleParticleType PORTAL = new SimpleParticleType(false);
    public static final SimpleParticleType SPLASH = new SimpleParticleType(false);

    private ParticleTypes() {}
}
