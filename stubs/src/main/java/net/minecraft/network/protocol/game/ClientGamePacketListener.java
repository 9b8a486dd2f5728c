// Stand-in for the host class net.minecraft.network.protocol.game.ClientGamePacketListener: the client's game packet handler.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/**
 * Declares none of the real listener's handle methods.
 */
public interface ClientGamePacketListener extends PacketListener {
}
