/*
 * Client-side particle that drifts slowly upward with slight sideways spread, swelling, then
 * shrinking and fading over 22 to 29 ticks. The constructor randomizes motion, lifetime and size
 * and stores the starting size. tick rescales from that stored size by the fraction of life
 * elapsed, and setSpriteFromAge advances the frame along with age.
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
public class MarkParticle extends TextureSheetParticle {

    private final SpriteSet spriteSet;
    private final float baseSize;

    protected MarkParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet spriteSet) {
        super(level, x, y, z, vx, vy, vz);
        this.spriteSet = spriteSet;
        // With no gravity and no block collision, the particle follows only its own velocity.
        this.gravity = 0.0F;
        // Slight spread and upward drift
        this.xd = vx + (this.random.nextDouble() - 0.5) * 0.04;
        this.yd = vy + 0.01 + this.random.nextDouble() * 0.02;
        this.zd = vz + (this.random.nextDouble() - 0.5) * 0.04;
        this.lifetime = 22 + this.random.nextInt(8);
        // Randomized base size
        this.quadSize = 0.42f + this.random.nextFloat() * 0.18f;
        // Growth and shrink are computed from this start size each tick, so they never compound on
        // the previous tick's size.
        this.baseSize = this.quadSize;
        this.hasPhysics = false;
        setSpriteFromAge();
    }

    private void setSpriteFromAge() {
        try {
            // The frame is chosen from age over lifetime, and max(1, ...) keeps that divisor
            // positive. If the lookup throws, a random frame is used instead, and if that also
            // throws the sprite stays as it is.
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
        // Age is compared before it is incremented. With lifetime 25, the particle ticks with ages
        // 1 to 25 and is removed on the next call.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        this.move(this.xd, this.yd, this.zd);
        // Slight drag
        if (this.age > this.lifetime / 2) {
            this.xd *= 0.92;
            this.zd *= 0.92;
        }
        // Animate size and alpha: mild growth then shrink
        float lifeT = (float) this.age / this.lifetime;
        if (lifeT < 0.55f) {
            float growT = lifeT / 0.55f;
            // With a base size of 0.5, the size peaks at 0.725 at lifeT 0.55 and falls to 0.25
            // when lifeT reaches 1.
            this.quadSize = Mth.lerp(growT, baseSize, baseSize * 1.45f);
        } else {
            float shrinkT = (lifeT - 0.55f) / 0.45f;
            this.quadSize = Mth.lerp(shrinkT, baseSize * 1.45f, baseSize * 0.5f);
        }
        if (lifeT > 0.78f) {
            // Alpha falls linearly from 1 at lifeT 0.78 to 0 at lifeT 1, so lifeT 0.89 gives 0.5.
            this.alpha = Mth.clamp((1.0f - lifeT) / 0.22f, 0.0f, 1.0f);
        } else {
            this.alpha = 1.0f;
        }
        setSpriteFromAge();
    }

    @Override
    public @NotNull ParticleRenderType getRenderType() {
        // The translucent sheet blends the alpha fade instead of cutting it off.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @OnlyIn(Dist.CLIENT)
    public static ParticleProvider<SimpleParticleType> provider(SpriteSet spriteSet) {
        return new ParticleProvider<>() {
            @Override
            public Particle createParticle(@NotNull SimpleParticleType type, @NotNull ClientLevel level,
                                           double x, double y, double z,
                                           double vx, double vy, double vz) {
                return new MarkParticle(level, x, y, z, vx, vy, vz, spriteSet);
            }
        };
    }
}
