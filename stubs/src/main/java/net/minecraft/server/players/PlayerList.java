// Stand-in for the host class net.minecraft.server.players.PlayerList: the players on the server, with their saved data.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** Player data written by save(), by UUID. */
    public final Map<UUID, CompoundTag> savedPlayers = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }
    @Nullable public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    /** Adds the player to the list and to its level. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
    }

    /** Saves the player, takes it off the list and out of its level. */
    public void remove(ServerPlayer player) {
        save(player);
        players.remove(player);
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    protected void save(ServerPlayer player) { savedPlayers.put(player.getUUID(), player.saveWithoutId(new CompoundTag())); }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        // The overlay flag is ignored, unlike the real list, which passes it on to each player.
        for (ServerPlayer p : players) p.sendSystemMessage(message);
    }
}
