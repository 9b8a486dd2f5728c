// Stand-in for the host class net.neoforged.neoforge.event.entity.EntityMountEvent: posted when an entity mounts or dismounts; cancellable.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.ICancellableEvent;

public class EntityMountEvent extends EntityEvent implements ICancellableEvent {
    private final LevelAccessor level;
    private final boolean mounting;

    /**
     * The mounted entity is dropped here, while NeoForge's event also returns it.
     */
    public EntityMountEvent(Entity mounting, Entity mounted, LevelAccessor level, boolean isMounting) {
        super(mounting);
        this.level = level;
        this.mounting = isMounting;
    }

    public boolean isMounting() { return mounting; }

    public LevelAccessor getLevel() { return level; }
}
