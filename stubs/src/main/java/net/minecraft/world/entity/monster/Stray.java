// Stand-in for the host class net.minecraft.world.entity.monster.Stray: the stray, a plain ranged monster.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Extends Monster directly; Minecraft's Stray is an AbstractSkeleton.
 */
public class Stray extends Monster implements RangedAttackMob {
    public Stray(EntityType<? extends Stray> type, Level level) { super(type, level); }
}
