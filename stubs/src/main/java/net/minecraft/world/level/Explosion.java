// Stand-in for the host class net.minecraft.world.level.Explosion: one explosion (its effects are applied by Level.explode).
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    @Nullable private final Entity source;
    private final DamageSource damageSource;
    private final Vec3 center;
    private final float radius;

    /**
     * Only stores its arguments; the real class also runs the blast.
     */
    public Explosion(@Nullable Entity source, DamageSource damageSource, Vec3 center, float radius) {
        this.source = source; this.damageSource = damageSource; this.center = center; this.radius = radius;
    }
}
