/*
 * Handles a payload-free client request that flips the player's command wand between two modes,
 * stored as an int in the server player's persistent NBT. The work runs through enqueueWork. It
 * first checks that the sender is a server player holding a CommandWandItem in either hand. It
 * then toggles CmdWandMode, resets the range-selection keys, and shows an action-bar message for
 * the new mode that includes the toggle keybind.
 */
package com.w.cryptidcove.network;

import com.w.cryptidcove.item.CommandWandItem;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CommandWandModePacket() implements CustomPacketPayload {
    public static final Type<CommandWandModePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "cmd_wand_mode")
    );
    /**
     * A unit codec writes no bytes, and decoding always returns this one shared instance. That is
     * fine because the record has no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CommandWandModePacket> STREAM_CODEC =
            StreamCodec.unit(new CommandWandModePacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CommandWandModePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer sp)) {
                return;
            }

            // 后端校验：玩家手持命令魔杖才允许操作
            boolean holding = false;
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack stack = sp.getItemInHand(hand);
                if (stack.getItem() instanceof CommandWandItem) {
                    holding = true;
                    break;
                }
            }
            if (!holding) {
                return;
            }

            // getInt returns 0 for a missing key, so a player who has never toggled starts in mode
            // 0 and the first toggle gives 1.
            int cur = sp.getPersistentData().getInt("CmdWandMode"); // 0: Single, 1: Range
            // Any stored value other than 0 becomes 0, so an unexpected value falls back to Single
            // mode.
            int next = (cur == 0) ? 1 : 0;

            sp.getPersistentData().putInt("CmdWandMode", next);
            // 切换模式时喵，重置范围选点状态哦
            sp.getPersistentData().putInt("CmdWandStep", 0);
            // The step counter and the four stored selection keys are cleared together, so a
            // half-finished range pick cannot carry over into the other mode.
            sp.getPersistentData().remove("CmdWandSelEMost");
            sp.getPersistentData().remove("CmdWandSelELeast");
            sp.getPersistentData().remove("CmdWandSelCMost");
            sp.getPersistentData().remove("CmdWandSelCLeast");

            Component keyComp = Component.keybind("key.wcryptidcovemod.cmd_wand_toggle_mode");
            String key = (next == 1)
                    ? "message.wcryptidcovemod.cmd_wand_mode.range"
                    : "message.wcryptidcovemod.cmd_wand_mode.single";
            // Passing true puts the message in the action bar instead of chat.
            sp.displayClientMessage(Component.translatable(key, keyComp), true);
        });
    }
}
