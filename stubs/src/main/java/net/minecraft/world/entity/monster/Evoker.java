// Stand-in for the host class net.minecraft.world.entity.monster.Evoker: the evoker, a plain spellcaster.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Casts no spells; Minecraft's evoker summons fangs and vexes.
 */
public class Evoker extends SpellcasterIllager {
    public Evoker(EntityType<? extends Evoker> type, Level level) { super(type, level); }
}
