// Stand-in for the host class net.neoforged.neoforge.event.level.ExplosionEvent: posted when an explosion detonates, with the entities it hits.
package net.neoforged.neoforge.event.level;

import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class ExplosionEvent extends Event {
    private final Level level;

    /**
     * The explosion is dropped here, while the real event returns it from getExplosion.
     */
    protected ExplosionEvent(Level level, Explosion explosion) {
        this.level = level;
    }

    public Level getLevel() { return level; }

    public static class Detonate extends ExplosionEvent {
        private final List<Entity> affected;

        public Detonate(Level level, Explosion explosion, List<Entity> affected) {
            super(level, explosion);
            this.affected = affected;
        }

        public List<Entity> getAffectedEntities() { return affected; }
    }
}
