// Stand-in for the host class net.minecraft.world.entity.monster.WitherSkeleton: the wither skeleton, a plain monster.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Extends Monster directly here, while the game's wither skeleton extends AbstractSkeleton.
 */
public class WitherSkeleton extends Monster implements RangedAttackMob {
    public WitherSkeleton(EntityType<? extends WitherSkeleton> type, Level level) { super(type, level); }
}
