// Stand-in for the host class net.minecraft.network.protocol.Packet: a game packet for one kind of listener.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/**
 * Declares no methods, unlike the real interface, which has type and handle.
 */
public interface Packet<T extends PacketListener> {
}
