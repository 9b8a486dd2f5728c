// Stand-in for the host class net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent: mod-bus event filling the particle provider registry.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.neoforged.bus.api.Event;

public class RegisterParticleProvidersEvent extends Event {
    /** Providers by particle type; each sprite set is plain: one sprite for every frame. */
    public static final Map<ParticleType<?>, ParticleProvider<?>> PROVIDERS = new LinkedHashMap<>();

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** The type's {@code particles/<id>.json} must be on the classpath (only its presence is checked). */
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        if (RegisterParticleProvidersEvent.class.getClassLoader().getResource(path) == null) throw new IllegalStateException("Unable to find " + path);
        // A blank sprite stands in for every frame here, where NeoForge gives sprites stitched
        // from the textures the particle JSON lists.
        TextureAtlasSprite sprite = new TextureAtlasSprite();
        PROVIDERS.put(type, registration.create(new SpriteSet() {
            public TextureAtlasSprite get(int age, int lifetime) { return sprite; }

            public TextureAtlasSprite get(RandomSource random) { return sprite; }
        }));
    }
}
