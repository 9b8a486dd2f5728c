// Stand-in for the host class net.minecraft.world.entity.monster.CrossbowAttackMob: marker of mobs that shoot crossbows.
package net.minecraft.world.entity.monster;

/**
 * Declares none of Minecraft's crossbow methods.
 */
public interface CrossbowAttackMob extends RangedAttackMob {
}
