// Stand-in for the host class net.minecraft.client.multiplayer.ClientLevel: the client's view of the level its player is in (reads go to that level).
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    /**
     * Reads go straight to the server-side level, so the client sees server entities and block
     * states directly, with no syncing.
     */
    private final Level source;

    public ClientLevel(Level source) {
        super(source.dimension(), true);
        this.source = source;
    }

    /** The level this view reads. */
    public Level source() { return source; }

    @Override public long getGameTime() { return source.getGameTime(); }
    @Override public long getDayTime() { return source.getDayTime(); }
    @Override public RegistryAccess registryAccess() { return source.registryAccess(); }
    @Override public BlockState getBlockState(BlockPos pos) { return source.getBlockState(pos); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return source.getBlockEntity(pos); }
    @Override public Entity getEntity(int id) { return source.getEntity(id); }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> filter) {
        return source.getEntitiesOfClass(clazz, box, filter);
    }
}
