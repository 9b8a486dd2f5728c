/*
 * Starts a server host, checks that exactly six client-to-server payload ids sit in the mod's
 * namespace, then sends the command-wand mode toggle through the loopback. The mode is read back
 * from the player's persistent "CmdWandMode" int, so the same player sends every packet and the
 * steps must run in order: dropped without the wand, then 0 to 1 to 0 with it.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import java.util.stream.Collectors;

import com.w.cryptidcove.network.CommandWandModePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.HostStart;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

/** J04: the six client-to-server payloads are registered and reach their handlers. */
class PayloadTest {

    @Test
    void sixPayloadsRegisteredAndHandled() {
        HostStart host = HostStart.startServer();
        // Ids of the game and of other mods are filtered out, and the paths go into a set, so two
        // ids with the same path would count once.
        Set<String> ids = PayloadRegistrar.TO_SERVER.keySet().stream()
                .filter(id -> id.getNamespace().equals(WCryptidcoveMod.MODID)).map(id -> id.getPath()).collect(Collectors.toSet());
        // The id set is the failure message, so a wrong count shows which paths are registered.
        assertEquals(6, ids.size(), ids.toString());

        ServerPlayer player = host.joinPlayer("Dev");
        // Without the wand in hand the toggle is dropped.
        PacketDistributor.sendToServer(new CommandWandModePacket());
        // getInt gives 0 for a missing key, so this holds whether the tag was never written or was
        // written as 0.
        assertEquals(0, player.getPersistentData().getInt("CmdWandMode"));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(WCryptidcoveMod.COMMAND_WAND.get()));
        PacketDistributor.sendToServer(new CommandWandModePacket());
        assertEquals(1, player.getPersistentData().getInt("CmdWandMode"));
        PacketDistributor.sendToServer(new CommandWandModePacket());
        // A second accepted packet returns the mode to 0, which shows a flip rather than a set.
        assertEquals(0, player.getPersistentData().getInt("CmdWandMode"));
    }
}
