/*
 * Starts a client host once for the class and joins a player so Minecraft.getInstance().level
 * exists. Particles are built directly from the providers stored in
 * RegisterParticleProvidersEvent.PROVIDERS. The test checks that each mod particle type yields its
 * own particle class. It then ticks a taunt particle until it dies, reading quadSize and alpha by
 * reflection after every tick to check the size peak, the final shrink and fade, and the size
 * picked by the starting upward speed.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import com.w.cryptidcove.client.particle.MarkParticle;
import com.w.cryptidcove.client.particle.TauntParticle;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.neoforged.fml.loading.HostStart;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import org.junit.jupiter.api.Test;

/** J44: the taunt and mark particle types get their providers; a taunt particle grows, then shrinks and fades over its life. */
class ParticlesTest {
    private static final HostStart HOST = HostStart.startClient();

    static {
        // Runs once at class load, after the client has started; spawn passes the client level,
        // which must exist by then.
        HOST.joinPlayer("Dev");
    }

    @SuppressWarnings("unchecked")
    private static Particle spawn(SimpleParticleType type, double vy) {
        // Unchecked cast: the provider stored for a SimpleParticleType is taken to accept that
        // same type.
        ParticleProvider<SimpleParticleType> p = (ParticleProvider<SimpleParticleType>) RegisterParticleProvidersEvent.PROVIDERS.get(type);
        return p.createParticle(type, Minecraft.getInstance().level, 0.5, 65, 0.5, 0, vy, 0);
    }

    /**
     * getDeclaredField searches only the named class, so owner must be the class that declares the
     * field: TextureSheetParticle for quadSize, Particle for alpha.
     */
    private static float read(Particle p, Class<?> owner, String field) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        return f.getFloat(p);
    }

    @Test
    void tauntParticleGrowsThenFades() throws ReflectiveOperationException {
        assertInstanceOf(MarkParticle.class, spawn(WCryptidcoveMod.MARK_PARTICLE.get(), 0));
        Particle taunt = assertInstanceOf(TauntParticle.class, spawn(WCryptidcoveMod.TAUNT.get(), 0));
        float base = read(taunt, TextureSheetParticle.class, "quadSize");
        List<Float> sizes = new ArrayList<>(), alphas = new ArrayList<>();
        // At most 40 ticks. The loop stops once the particle dies, and the next assertion requires
        // that to happen within them.
        for (int i = 0; i < 40 && taunt.isAlive(); i++) {
            taunt.tick();
            sizes.add(read(taunt, TextureSheetParticle.class, "quadSize"));
            alphas.add(read(taunt, Particle.class, "alpha"));
        }
        assertFalse(taunt.isAlive());
        float peak = sizes.stream().max(Float::compare).orElseThrow();
        // The peak must be within 10% of base of base * 1.35. For base 0.2 that means near 0.27,
        // between 0.25 and 0.29.
        assertEquals(base * 1.35F, peak, base * 0.1F);
        // The second-last sample, taken on the tick before the one where the particle died, must
        // show size at 0.4 of base and alpha at 0.
        assertEquals(base * 0.4F, sizes.get(sizes.size() - 2), 1e-4);
        assertEquals(1.0F, alphas.get(0));
        assertEquals(0.0F, alphas.get(alphas.size() - 2), 1e-6);
        // An upward speed of 0.03 picks the large variant (twice the 0.2-0.3 size), 0.01 the small one.
        float large = read(spawn(WCryptidcoveMod.TAUNT.get(), 0.03), TextureSheetParticle.class, "quadSize");
        float small = read(spawn(WCryptidcoveMod.TAUNT.get(), 0.01), TextureSheetParticle.class, "quadSize");
        // The small variant must fall between 0.12 and 0.18.
        assertTrue(large >= 0.4F && large <= 0.6F && small >= 0.12F && small <= 0.18F, large + " " + small);
    }
}
