/*
 * Handles an empty client request on the server to open the staff menu. It looks for an
 * AmethystStaffItem in the player's hands and opens a StaffMenu bound to the hand that holds it.
 * If neither hand holds a staff, nothing happens.
 */
package com.w.cryptidcove.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 客户端请求服务端打开法杖 GUI
 */
public class OpenStaffUIPacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenStaffUIPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "open_staff_ui"));
    /**
     * The encoder writes nothing and the decoder builds a fresh instance, because the packet has
     * no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenStaffUIPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {}, buf -> new OpenStaffUIPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenStaffUIPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player contextPlayer = ctx.player();
            if (!(contextPlayer instanceof ServerPlayer serverPlayer)) return;

            net.minecraft.world.InteractionHand staffHand = null;
            // values() lists the main hand before the off hand, so with a staff in both hands the
            // main hand is chosen.
            for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
                net.minecraft.world.item.ItemStack stack = serverPlayer.getItemInHand(hand);
                if (stack.getItem() instanceof com.w.cryptidcove.item.AmethystStaffItem) {
                    staffHand = hand;
                    break;
                }
            }

            if (staffHand != null) {
                // The lambda cannot capture staffHand because the loop reassigns it, so this
                // effectively final copy is captured instead.
                final net.minecraft.world.InteractionHand heldHand = staffHand;
                // The menu provider's factory runs when the menu opens and passes the held hand,
                // so the menu knows which stack it belongs to.
                serverPlayer.openMenu(new net.minecraft.world.SimpleMenuProvider(
                        (id, inv, player) -> new com.w.cryptidcove.menu.StaffMenu(id, inv, heldHand),
                        net.minecraft.network.chat.Component.translatable("container.wcryptidcovemod.staff")
                ));
            }
        });
    }
}
