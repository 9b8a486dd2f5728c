// Stand-in for the host class net.minecraft.world.entity.ai.targeting.TargetingConditions: who may be targeted (range, selector, sight, attackable).
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class TargetingConditions {
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    @Nullable private Predicate<LivingEntity> selector;

    private TargetingConditions() {}

    public static TargetingConditions forCombat() { return new TargetingConditions(); }

    public TargetingConditions range(double range) { this.range = range; return this; }
    public TargetingConditions ignoreLineOfSight() { checkLineOfSight = false; return this; }
    public TargetingConditions selector(@Nullable Predicate<LivingEntity> selector) { this.selector = selector; return this; }

    public boolean test(@Nullable LivingEntity source, LivingEntity target) {
        if (target == null || source == target || !target.isAlive() || target.isSpectator()) return false;
        if (selector != null && !selector.test(target)) return false;
        if (source == null) return true;
        if (!source.canAttack(target) || source.isAlliedTo(target)) return false;
        // Plain range check; Minecraft scales the range by the target's visibility, such as
        // sneaking or invisibility, with a floor of 2 blocks.
        if (range > 0.0 && source.distanceToSqr(target.getX(), target.getY(), target.getZ()) > range * range) return false;
        return !checkLineOfSight || !(source instanceof Mob mob) || mob.hasLineOfSight(target);
    }
}
