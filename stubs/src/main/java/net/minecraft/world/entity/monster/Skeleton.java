// Stand-in for the host class net.minecraft.world.entity.monster.Skeleton: the skeleton, a plain ranged monster.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Extends Monster directly; Minecraft's Skeleton is an AbstractSkeleton.
 */
public class Skeleton extends Monster implements RangedAttackMob {
    public Skeleton(EntityType<? extends Skeleton> type, Level level) { super(type, level); }
}
