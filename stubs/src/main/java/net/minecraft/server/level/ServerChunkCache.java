// Stand-in for the host class net.minecraft.server.level.ServerChunkCache: hands packets to the players of its level (kept, not sent).
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    /** Gives the packet to every player's connection in the level (all are taken to track the entity). */
    public void broadcastAndSend(Entity entity, Packet<?> packet) {
        for (ServerPlayer p : level.players()) if (p.connection != null) p.connection.send(packet);
    }
}
