// Stand-in for the host class net.minecraft.world.entity.animal.Animal: base of land animals.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Extends PathfinderMob directly; Minecraft's Animal sits under AgeableMob and can breed.
 */
public abstract class Animal extends PathfinderMob {
    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }
}
