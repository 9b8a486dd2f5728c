// Stand-in for the host class net.minecraft.world.entity.monster.RangedAttackMob: marker of mobs that attack from range.
package net.minecraft.world.entity.monster;

/**
 * Lacks Minecraft's performRangedAttack method.
 */
public interface RangedAttackMob {
}
