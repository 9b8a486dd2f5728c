// Stand-in for the host class net.minecraft.world.entity.monster.Drowned: the drowned, a plain monster.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Extends Monster directly; Minecraft's Drowned is a Zombie.
 */
public class Drowned extends Monster {
    public Drowned(EntityType<? extends Drowned> type, Level level) { super(type, level); }
}
