/*
 * Client-side particle that rises briefly, growing, then shrinking and fading over 10 to 19 ticks.
 * Its size is multiplied by a factor chosen from the spawn's vertical speed, so callers pick a
 * small, normal or large variant through vy. The constructor randomizes drift, lifetime and base
 * size. tick animates from that stored base size by the fraction of life elapsed, and provider
 * hands the constructor to the particle engine.
 */
package com.w.cryptidcove.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

@OnlyIn(Dist.CLIENT)
public class TauntParticle extends TextureSheetParticle {

    private final SpriteSet spriteSet;
    private final float baseSize;

    protected TauntParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet spriteSet) {
        super(level, x, y, z, vx, vy, vz);
        this.spriteSet = spriteSet;
        this.gravity = 0.0F;

        // Size variant (0.6 and 2.0 multipliers) selected by the incoming vertical speed
        float sizeMul = 1.0f;
        // A vy of 0.01 falls in the first window and gives 0.6, and a vy of 0.03 falls in the
        // second and gives 2.0. Any other vy keeps 1.0, and the same vy is still added to the
        // upward speed below.
        if (vy > 0.0095 && vy < 0.0103) {
            sizeMul = 0.6f; // small
        } else if (vy > 0.0297 && vy < 0.0305) {
            sizeMul = 2.0f; // large
        }

        // Direction/motion: mostly upward with slight lateral drift
        this.xd = vx + (this.random.nextDouble() - 0.5) * 0.02;
        this.yd = vy + 0.015 + this.random.nextDouble() * 0.015;
        this.zd = vz + (this.random.nextDouble() - 0.5) * 0.02;

        this.lifetime = 10 + this.random.nextInt(10);
        // The base size is 0.20 to 0.30 before the multiplier; for example, 0.25 with vy 0.03
        // becomes 0.5.
        this.quadSize = (0.20f + this.random.nextFloat() * 0.10f) * sizeMul;
        this.baseSize = this.quadSize;
        this.hasPhysics = false;

        setSpriteFromAge();
    }

    private void setSpriteFromAge() {
        try {
            // The frame is picked by age over lifetime. If a lookup throws, a random frame is
            // used, and if that also throws the sprite is left unchanged.
            this.setSprite(spriteSet.get(this.age, Math.max(1, this.lifetime)));
        } catch (Throwable ignore) {
            try {
                this.setSprite(spriteSet.get(this.random));
            } catch (Throwable ignored) {
                // Keep the current sprite.
            }
        }
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Because of the pre-increment check, the last tick runs with age equal to lifetime, so t
        // reaches 1 and alpha reaches 0 before removal.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        this.move(this.xd, this.yd, this.zd);
        // Sideways drag of 0.9 per tick begins after half the lifetime, rounded down by integer
        // division.
        if (this.age > this.lifetime / 2) {
            this.xd *= 0.9;
            this.zd *= 0.9;
        }
        // Grow then shrink a little; fade towards end
        float t = (float) this.age / this.lifetime;
        if (t < 0.6f) {
            float g = t / 0.6f;
            // With a base size of 0.25, the size peaks at about 0.34 at t 0.6 and ends at 0.1.
            this.quadSize = Mth.lerp(g, baseSize, baseSize * 1.35f);
        } else {
            float s = (t - 0.6f) / 0.4f;
            this.quadSize = Mth.lerp(s, baseSize * 1.35f, baseSize * 0.4f);
        }
        if (t > 0.75f) {
            // At t 0.875 the alpha is 0.5.
            this.alpha = Mth.clamp((1.0f - t) / 0.25f, 0.0f, 1.0f);
        } else {
            this.alpha = 1.0f;
        }
        setSpriteFromAge();
    }

    @Override
    public @NotNull ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @OnlyIn(Dist.CLIENT)
    public static ParticleProvider<SimpleParticleType> provider(SpriteSet spriteSet) {
        return new ParticleProvider<>() {
            @Override
            public Particle createParticle(@NotNull SimpleParticleType type, @NotNull ClientLevel level,
                                           double x, double y, double z,
                                           double vx, double vy, double vz) {
                return new TauntParticle(level, x, y, z, vx, vy, vz, spriteSet);
            }
        };
    }
}
