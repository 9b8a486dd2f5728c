/*
 * Carries a rider's movement input from client to server. The handler stamps it with the level's
 * game time. For any living vehicle it caches the full input in CryptidRideEventHandler, keyed by
 * the vehicle's UUID. For three specific entity types it also pushes forward, strafe, yaw and jump
 * charge into the entity's own setter. The shared cache is the only place that receives pitch and
 * upDown.
 */
package com.w.cryptidcove.network;

import com.w.cryptidcove.entity.BoulderGolem;
import com.w.cryptidcove.entity.GiantSpiderEntity;
import com.w.cryptidcove.entity.SmallSlimeEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record StaffRiderInputPacket(float fwd, float stra, float yaw, float pitch, boolean onGround, float jumpCharge01, float upDown) implements CustomPacketPayload {
    public static final Type<StaffRiderInputPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "staff_rider_input")
    );

    /**
     * The fields are written as four floats, a boolean, then two floats. The decoder must read
     * them back in exactly that order, since Java evaluates constructor arguments left to right;
     * reordering either side would shift every value.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StaffRiderInputPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> {
                        buf.writeFloat(msg.fwd);
                        buf.writeFloat(msg.stra);
                        buf.writeFloat(msg.yaw);
                        buf.writeFloat(msg.pitch);
                        buf.writeBoolean(msg.onGround);
                        buf.writeFloat(msg.jumpCharge01);
                        buf.writeFloat(msg.upDown);
                    },
                    buf -> new StaffRiderInputPacket(
                            buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                            buf.readBoolean(), buf.readFloat(), buf.readFloat()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(StaffRiderInputPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player contextPlayer = ctx.player();
            // ctx.player() is already a Player, so this only rejects null.
            if (!(contextPlayer instanceof Player rider)) return;
            Entity vehicle = rider.getVehicle();
            if (vehicle == null) return;

            // Both the cache and the entity setters get the same tick, so input can be matched to
            // the game time it arrived on.
            long now = rider.level().getGameTime();
            
            // Cache input for any living vehicle
            if (vehicle instanceof LivingEntity le) {
                // The cache is keyed by the vehicle's UUID, not the rider's.
                com.w.cryptidcove.event.CryptidRideEventHandler.saveRiderInputForServer(
                    le.getUUID(),
                    packet.fwd(), packet.stra(), packet.yaw(), packet.pitch(),
                    packet.jumpCharge01(), packet.upDown(), now
                );
            }

            // This is an exclusive else-if chain; a living vehicle that matches none of these
            // types still has its input in the shared cache.
            if (vehicle instanceof SmallSlimeEntity ce) {
                ce.setRiderInputForServer(packet.fwd(), packet.stra(), packet.yaw(), packet.jumpCharge01(), now);
            } else if (vehicle instanceof BoulderGolem bg) {
                bg.setRiderInputForServer(packet.fwd(), packet.stra(), packet.yaw(), packet.jumpCharge01(), now);
            } else if (vehicle instanceof GiantSpiderEntity gs) {
                gs.setRiderInputForServer(packet.fwd(), packet.stra(), packet.yaw(), packet.jumpCharge01(), now);
            }
        });
    }
}
