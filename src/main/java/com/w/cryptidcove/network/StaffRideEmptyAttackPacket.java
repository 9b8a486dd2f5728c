/*
 * Handles an empty client request meaning the rider attacked with nothing targeted. If the player
 * rides a Mob and holds a ride staff, it asks CryptidRideEventHandler to trigger the mount's
 * attack with a null target.
 */
package com.w.cryptidcove.network;

import com.w.cryptidcove.event.CryptidRideEventHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record StaffRideEmptyAttackPacket() implements CustomPacketPayload {
    public static final Type<StaffRideEmptyAttackPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "staff_ride_empty_attack")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, StaffRideEmptyAttackPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {}, buf -> new StaffRideEmptyAttackPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(StaffRideEmptyAttackPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player contextPlayer = ctx.player();
            // ctx.player() is already a Player, so this pattern only filters out null and does not
            // require a server player.
            if (!(contextPlayer instanceof Player player)) return;
            Entity veh = player.getVehicle();
            // Only Mob vehicles qualify, so riding something like a boat or a plain LivingEntity
            // does nothing.
            if (!(veh instanceof Mob)) return;
            if (!CryptidRideEventHandler.hasRideStaff(player)) return;

            // hasRideStaff only answers yes or no, so the stack is fetched separately and checked
            // for null or empty before it is used.
            ItemStack staff = CryptidRideEventHandler.getRideStaffStack(player);
            if (staff == null || staff.isEmpty()) return;

            // 无目标时触发坐骑攻击
            CryptidRideEventHandler.tryTriggerRiddenAttack(player, null, staff);
        });
    }
}
