// Stand-in for the host class net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent: posted when an entity leaves a level.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EntityLeaveLevelEvent extends EntityEvent {
    /**
     * Level is dropped; NeoForge's event also returns it.
     */
    public EntityLeaveLevelEvent(Entity entity, Level level) { super(entity); }
}
