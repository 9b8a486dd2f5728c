// Stand-in for the host class net.neoforged.neoforge.network.PacketDistributor: a loopback that encodes, decodes and handles payloads in this JVM.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.HostStart;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketDistributor {
    /** Sends from the client: the server handles it as sent by the host's local player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = HostStart.localPlayer();
        if (sender == null) throw new IllegalStateException("No local player to send " + payload.type().id() + " from");
        deliver(PayloadRegistrar.TO_SERVER, sender, payload, true);
        for (CustomPacketPayload p : payloads) deliver(PayloadRegistrar.TO_SERVER, sender, p, true);
    }

    /** Sends to a player's client: handled only when a client runs and that player is its local player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // The real send goes over the player's connection. Here the handler runs only for the
        // local player of a running client, and payloads for any other player are encoded, decoded
        // and then dropped.
        boolean handled = Minecraft.getInstance() != null && player == HostStart.localPlayer();
        deliver(PayloadRegistrar.TO_CLIENT, player, payload, handled);
        for (CustomPacketPayload p : payloads) deliver(PayloadRegistrar.TO_CLIENT, player, p, handled);
    }

    /** Encodes the payload with its registered codec into a fresh buffer, decodes it, and calls the handler with the decoded copy. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<ResourceLocation, PayloadRegistrar.Entry<?>> side, Player player, CustomPacketPayload payload, boolean handle) {
        PayloadRegistrar.Entry<T> entry = (PayloadRegistrar.Entry<T>) side.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Payload not registered for this direction: " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
        entry.codec().encode(buf, (T) payload);
        T decoded = entry.codec().decode(buf);
        // The handler runs at once on the calling thread, while the real handlers run later on the
        // network thread.
        if (handle) entry.handler().handle(decoded, () -> player);
    }
}
