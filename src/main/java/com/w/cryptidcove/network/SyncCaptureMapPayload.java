/*
 * Syncs a capture map compound tag from the server to the client. The client stores it in the
 * local player's persistent data under StaffCaptureMap. The handler uses the client's Minecraft
 * singleton, so it can only run on the client side.
 */
package com.w.cryptidcove.network;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncCaptureMapPayload(CompoundTag map) implements CustomPacketPayload {
    public static final Type<SyncCaptureMapPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "sync_capture_map")
    );

    /**
     * The whole compound is sent as NBT, and readNbt can produce null, which the handler checks
     * for.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncCaptureMapPayload> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> buf.writeNbt(msg.map()),
            buf -> new SyncCaptureMapPayload(buf.readNbt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncCaptureMapPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // If the local player does not exist yet, the map is dropped with no retry.
            if (mc.player != null && payload.map() != null) {
                mc.player.getPersistentData().put("StaffCaptureMap", payload.map());
            }
        });
    }
}
