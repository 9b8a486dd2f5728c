// Stand-in for the host class net.minecraft.world.level.LevelAccessor: reads and writes a level.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    RandomSource getRandom();
    @Nullable MinecraftServer getServer();
    long getGameTime();
    boolean setBlock(BlockPos pos, BlockState state, int flags);
    boolean removeBlock(BlockPos pos, boolean isMoving);
    /**
     * Abstract here; in Minecraft this form is a default that passes a recursion limit of 512 to a
     * four-argument overload.
     */
    boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker);
    boolean addFreshEntity(Entity entity);
    void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    default boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }
}
