// Stand-in for the host class net.minecraft.world.entity.monster.Enemy: marker of hostile creatures.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
