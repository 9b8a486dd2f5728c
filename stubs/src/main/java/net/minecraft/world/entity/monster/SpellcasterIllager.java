// Stand-in for the host class net.minecraft.world.entity.monster.SpellcasterIllager: base of spell-casting illagers.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Extends Monster directly; Minecraft's SpellcasterIllager is an AbstractIllager.
 */
public abstract class SpellcasterIllager extends Monster {
    protected SpellcasterIllager(EntityType<? extends SpellcasterIllager> type, Level level) { super(type, level); }
}
