// Stand-in for the host class net.neoforged.neoforge.network.handling.IPayloadContext: who sent a payload, and a way to run its work.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    /** Runs the work at once: the loopback has one thread. */
    default void enqueueWork(Runnable work) { work.run(); }
}
