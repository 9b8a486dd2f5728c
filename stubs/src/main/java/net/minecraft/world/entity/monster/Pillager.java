// Stand-in for the host class net.minecraft.world.entity.monster.Pillager: the pillager, a plain crossbow monster.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Extends Monster directly; Minecraft's Pillager is an AbstractIllager.
 */
public class Pillager extends Monster implements CrossbowAttackMob {
    public Pillager(EntityType<? extends Pillager> type, Level level) { super(type, level); }
}
