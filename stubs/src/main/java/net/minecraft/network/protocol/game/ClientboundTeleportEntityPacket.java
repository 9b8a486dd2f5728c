// Stand-in for the host class net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket: an entity's position for clients.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundTeleportEntityPacket implements Packet<ClientGamePacketListener> {
    public final int id;
    public final double x, y, z;
    /**
     * Kept as floats here; the real packet packs both rotations into bytes and also carries
     * onGround.
     */
    public final float yRot, xRot;

    public ClientboundTeleportEntityPacket(Entity e) {
        id = e.getId(); x = e.getX(); y = e.getY(); z = e.getZ(); yRot = e.getYRot(); xRot = e.getXRot();
    }
}
