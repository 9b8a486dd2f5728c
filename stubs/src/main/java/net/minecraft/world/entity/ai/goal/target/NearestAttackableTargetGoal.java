// Stand-in for the host class net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal: targets the nearest fitting entity of a class.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    @Nullable protected LivingEntity target;
    protected TargetingConditions targetConditions;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach, @Nullable Predicate<LivingEntity> selector) {
        // mustReach is ignored here; Minecraft passes it on to TargetGoal, which then drops
        // targets the mob cannot path to.
        super(mob, mustSee);
        this.targetType = targetType;
        this.randomInterval = reducedTickDelay(randomInterval);
        setFlags(EnumSet.of(Flag.TARGET));
        targetConditions = TargetingConditions.forCombat().range(getFollowDistance()).selector(selector);
        if (!mustSee) targetConditions.ignoreLineOfSight();
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
        findTarget();
        return target != null;
    }

    // Nearest entity of the class within follow range that the conditions (and canAttack) accept.
    protected void findTarget() {
        double d = getFollowDistance();
        targetConditions.range(d);
        AABB box = mob.getBoundingBox().inflate(d, 4.0, d);
        target = null;
        double best = Double.MAX_VALUE;
        for (T e : mob.level().getEntitiesOfClass(targetType, box)) {
            double dist = mob.distanceToSqr(e);
            if (dist < best && canAttack(e, targetConditions)) { best = dist; target = e; }
        }
    }

    @Override
    public void start() {
        mob.setTarget(target);
        super.start();
    }
}
