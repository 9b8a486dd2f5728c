// Stand-in for the host class net.minecraft.server.level.ServerPlayer: the server's player: its server, level, op level, menus, dimension changes.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.OptionalInt;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    // Operator permission level (0 = none, 4 = owner); hasPermissions reads it.
    public int permissionLevel;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        this(server, level, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public MinecraftServer getServer() { return server; }
    /**
     * Reads the field, while the real method asks the server for the profile's permission level.
     */
    public boolean hasPermissions(int level) { return permissionLevel >= level; }
    /**
     * Reads instabuild, while the real method checks the player's game mode.
     */
    @Override public boolean isCreative() { return getAbilities().instabuild; }
    /**
     * Always false here, while the real method checks for spectator game mode.
     */
    @Override public boolean isSpectator() { return false; }

    // Switches between survival (false) and creative (true), with the abilities that go with it.
    public void setCreative(boolean creative) {
        getAbilities().instabuild = creative;
        getAbilities().invulnerable = creative;
        getAbilities().mayfly = creative;
    }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        Minecraft.onMenuOpened(menu, provider.getDisplayName());
        return OptionalInt.of(containerCounter);
    }

    public void teleportTo(ServerLevel to, double x, double y, double z, float yRot, float xRot) {
        if (to != level()) changeDimension(new DimensionTransition(to, new net.minecraft.world.phys.Vec3(x, y, z), net.minecraft.world.phys.Vec3.ZERO, yRot, xRot, false, e -> {}));
        else moveTo(x, y, z, yRot, xRot);
    }

    @Override
    public Entity changeDimension(DimensionTransition transition) {
        ServerLevel to = transition.newLevel();
        ServerLevel from = serverLevel();
        if (to == from) {
            moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
            return this;
        }
        ejectPassengers();
        stopRiding();
        ResourceKey<Level> fromKey = from.dimension();
        from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
        unsetRemoved();
        setLevel(to);
        moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.speed());
        to.addDuringTeleport(this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, to.dimension()));
        transition.postDimensionTransition().onTransition(this);
        return this;
    }
}
