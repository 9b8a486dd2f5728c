/*
 * Handles an empty client request to cycle the ride staff's skill mode. The server player must be
 * a passenger, and the exact RIDE_STAFF item must be in one of the hands. That stack is then
 * passed to CryptidRideEventHandler.cycleSkillMode.
 */
package com.w.cryptidcove.network;

import com.w.cryptidcove.WCryptidcoveMod;
import com.w.cryptidcove.event.CryptidRideEventHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record StaffRideSwitchSkillPacket() implements CustomPacketPayload {
    public static final Type<StaffRideSwitchSkillPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "ride_switch_skill")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, StaffRideSwitchSkillPacket> STREAM_CODEC =
            StreamCodec.unit(new StaffRideSwitchSkillPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(StaffRideSwitchSkillPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer sp)) return;
            // isPassenger is true for any vehicle, so the staff check below is the only other
            // gate.
            if (!sp.isPassenger()) return;

            ItemStack staff = null;
            // The hands are scanned main hand first, so with a staff in both hands the main-hand
            // stack is the one cycled.
            for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
                ItemStack s = sp.getItemInHand(hand);
                if (s == null) continue;
                // This compares against the registered item instance itself rather than using
                // instanceof, so only that exact item matches.
                if (s.getItem() == WCryptidcoveMod.RIDE_STAFF.get()) { staff = s; break; }
            }
            if (staff == null) return;

            CryptidRideEventHandler.cycleSkillMode(staff, sp);
        });
    }
}
