// Stand-in for the host class net.minecraft.client.Minecraft: the one-JVM client: its player (the joined server player), a client view of its level, screen, keys, tick.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;
    public Player player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final Window window = new Window();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();

    /** Null until the client start. */
    public static Minecraft getInstance() { return instance; }

    /** Client start: makes the client (and its window) once and returns it. */
    public static Minecraft start() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Client start once a player joined: that server player is the client's player, level a client view of its level. */
    public static Minecraft start(Player player) {
        Minecraft mc = start();
        mc.player = player;
        mc.level = player == null ? null : new ClientLevel(player.level());
        return mc;
    }

    public Window getWindow() { return window; }

    public ItemRenderer getItemRenderer() { return itemRenderer; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    /**
     * Unlike the real client, the old screen gets no removed() call. Null simply clears the screen
     * rather than opening a title or death screen.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** One client tick: key events, follow the player's level and container, ClientTickEvent.Pre/Post on NeoForge.EVENT_BUS. */
    public void tick() {
        window.pollEvents();
        if (player != null && (level == null || level.source() != player.level())) level = new ClientLevel(player.level());
        if (screen instanceof AbstractContainerScreen<?> s && (player == null || player.containerMenu != s.getMenu())) setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** One frame: the HUD layers, then the open screen, into a fresh GuiGraphics that records what was drawn. */
    public GuiGraphics render() {
        GuiGraphics g = new GuiGraphics();
        // Layers and the screen always get partial tick 0 and mouse 0,0 here, unlike a real frame.
        for (RegisterGuiLayersEvent.Entry e : RegisterGuiLayersEvent.LAYERS) e.layer().render(g, 0.0F);
        if (screen != null) screen.render(g, 0, 0, 0.0F);
        return g;
    }

    /** Called by Player.openMenu: opens the screen registered for the menu's type when the client's player opened it. */
    public static void onMenuOpened(AbstractContainerMenu menu, Component title) {
        Minecraft mc = instance;
        if (mc == null || mc.player == null || mc.player.containerMenu != menu) return;
        Screen s = MenuScreens.create(menu, mc.player.getInventory(), title);
        if (s != null) mc.setScreen(s);
    }
}
