/*
 * Client-side wiring for the mod: it registers renderers for entities, a block entity, menu
 * screens, particles and a HUD layer, and adds game-bus listeners during client setup. Each client
 * tick, while the local player rides a living entity, the tick handler turns the mount to the
 * player's view, reads movement keys and sends a StaffRiderInputPacket to the server. Flying,
 * winged and climbing mob types get raw GLFW key polling plus a vertical input; all others use the
 * player's keybinds. A HUD layer above the experience bar shows the player's summon credit while a
 * staff is held or a mount is ridden.
 */
package com.w.cryptidcove;

import com.w.cryptidcove.client.StaffKeyBindings;
import com.w.cryptidcove.client.gecko.BoulderGolemRenderer;
import com.w.cryptidcove.client.gecko.BoulderProjectileRenderer;
import com.w.cryptidcove.client.gecko.CryptidRenderer;
import com.w.cryptidcove.client.gecko.GiantSpiderRenderer;
import com.w.cryptidcove.client.gecko.TreeEntRenderer;
import com.w.cryptidcove.client.gecko.TreeVineRenderer;
import com.w.cryptidcove.client.gecko.WoodSpikeRenderer;
import com.w.cryptidcove.client.particle.TauntParticle;
import com.w.cryptidcove.client.renderer.BeadOnGlassRenderer;
import com.w.cryptidcove.client.screen.CoreBeltScreen;
import com.w.cryptidcove.client.screen.StaffScreen;
import com.w.cryptidcove.network.StaffRiderInputPacket;

import java.util.HashSet;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public class WCryptidcoveModClient {
    /**
     * UUIDs of BoulderGolem and SmallSlimeEntity instances seen joining a client level; entries
     * are only removed by the bulk clear when the player stops being a passenger, so the set grows
     * while riding.
     */
    private static final HashSet<UUID> CLIENT_RIDING_STAFF_SUMMONS = new HashSet<>();

    /**
     * Tick and entity-join listeners go on NeoForge.EVENT_BUS because those are game events, not
     * mod-lifecycle events; key binding listeners are handed off to StaffKeyBindings.
     */
    public static void onClientSetup(FMLClientSetupEvent event) {
        NeoForge.EVENT_BUS.addListener(WCryptidcoveModClient::onClientTick);
        // 監聽實體加入世界：客戶端把 BoulderGolem / SmallSlimeEntity 記錄為 staff summon
        NeoForge.EVENT_BUS.addListener(WCryptidcoveModClient::onEntityJoinLevel);
        // ItemTooltipEvent on Client
        NeoForge.EVENT_BUS.addListener(WCryptidcoveModClient::onTooltip);
// register staff key bindings / listeners
        StaffKeyBindings.registerEventListeners();
    }

    public static void registerEntityRenderers(FMLClientSetupEvent event) {
        // Registration is queued with enqueueWork because client setup handlers run in parallel,
        // and the renderer registries need main-thread access.
        event.enqueueWork(() -> {

            EntityRenderers.register(WCryptidcoveMod.SMALLSLIME.get(), CryptidRenderer::new);
            EntityRenderers.register(WCryptidcoveMod.BOULDER_GOLEM.get(), BoulderGolemRenderer::new);
            EntityRenderers.register(WCryptidcoveMod.BOULDER_PROJECTILE.get(), BoulderProjectileRenderer::new);
            EntityRenderers.register(WCryptidcoveMod.TREE_ENT.get(), TreeEntRenderer::new);
            EntityRenderers.register(WCryptidcoveMod.GIANT_SPIDER.get(), GiantSpiderRenderer::new);
            EntityRenderers.register(WCryptidcoveMod.TREE_ENT_VINE.get(), TreeVineRenderer::new);
            EntityRenderers.register(WCryptidcoveMod.WOOD_SPIKE.get(), WoodSpikeRenderer::new);

            BlockEntityRenderers.register(
                    WCryptidcoveMod.BEAD_ON_GLASS_ENTITY.get(),
                    BeadOnGlassRenderer::new
            );
        });
    }

    public static void registerClientExtensions(FMLClientSetupEvent event) {
    }

    public static void registerKeyMappings(FMLClientSetupEvent event) {
    }

    // -- Register MenuScreens for staff and core belt

    @SubscribeEvent
    public static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        // Binds each menu type to a screen factory so that when the server opens that menu, the
        // client builds the matching screen.
        event.register(WCryptidcoveMod.STAFF_MENU.get(), (menu, inventory, title) -> new StaffScreen(menu, inventory, title));
        event.register(WCryptidcoveMod.CORE_BELT_MENU.get(), (menu, inventory, title) -> new CoreBeltScreen(menu, inventory, title));
    }

    public static void registerParticleFactories(FMLClientSetupEvent event) {
    }

    /**
     * Runs in the Post phase, after the client has finished its own tick work.
     */
    private static void onClientTick(ClientTickEvent.Post event) {
        onClientTick_summonSteerClient(event);
    }

    private static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // The join event fires for server levels as well, so only client-level joins are recorded.
        if (event.getLevel().isClientSide()) {
            Entity e = event.getEntity();
            if (e instanceof com.w.cryptidcove.entity.BoulderGolem || e instanceof com.w.cryptidcove.entity.SmallSlimeEntity) {
                CLIENT_RIDING_STAFF_SUMMONS.add(e.getUUID());
            }
        }
    }

    private static void onTooltip(ItemTooltipEvent event) {
    }

    // 目前任何被騎乘的 LivingEntity 都視為 staff summon
    private static boolean isClientSideStaffSummon(LivingEntity summon) {
        if (summon instanceof com.w.cryptidcove.entity.SmallSlimeEntity) return true;
        if (summon instanceof com.w.cryptidcove.entity.BoulderGolem) return true;
        return true;
    }

    static void onClientTick_summonSteerClient(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // There is no player before a world is joined, and nothing to steer then.
        if (mc.player == null) return;
        Player player = mc.player;

        if (!player.isPassenger()) {
            // Dismounting from anything empties the whole summon set.
            CLIENT_RIDING_STAFF_SUMMONS.clear();
            return;
        }

        Entity vehicle = player.getVehicle();
        // Non-living vehicles such as boats and minecarts are left alone.
        if (!(vehicle instanceof LivingEntity summon)) return;

        // 僅處理 staff summon（先判斷避免對其他騎乘實體亂修改）
        if (!isClientSideStaffSummon(summon)) return;

        // client 本地先把 summon 對齊（互動平滑）
        summon.setYRot(player.getYRot());
        summon.setYBodyRot(player.getYRot());
        summon.setYHeadRot(player.getYRot());
        // The mount's pitch is half the player's; for example, looking 60 degrees down tilts the
        // mount 30 degrees.
        summon.setXRot(player.getXRot() * 0.5f);

        // 判斷生物類型是否為飛行/需要上下輸入
        var type = summon.getType();
        // The type checks are identity comparisons against registered EntityType instances, so
        // subclasses or other mods' fliers do not match.
        boolean isFlyCreature = (type == net.minecraft.world.entity.EntityType.BAT
                || type == net.minecraft.world.entity.EntityType.PARROT
                || type == net.minecraft.world.entity.EntityType.ALLAY
                || type == net.minecraft.world.entity.EntityType.BEE
                || type == net.minecraft.world.entity.EntityType.VEX
                || type == net.minecraft.world.entity.EntityType.BLAZE
                || type == net.minecraft.world.entity.EntityType.WITHER);
        boolean isWingedCreature = (type == net.minecraft.world.entity.EntityType.PHANTOM
                || type == net.minecraft.world.entity.EntityType.ENDER_DRAGON);
        // The mod's own GIANT_SPIDER counts as a climber next to the vanilla spiders.
        boolean isClimbCreature = (type == net.minecraft.world.entity.EntityType.SPIDER
                || type == net.minecraft.world.entity.EntityType.CAVE_SPIDER
                || type == com.w.cryptidcove.WCryptidcoveMod.GIANT_SPIDER.get());

        // 若為飛行/需要多軸輸入或需要攀爬支持的生物，使用 GLFW 直接讀取 WASD + 空格 + 左Ctrl
        boolean useGLFW = isFlyCreature || isWingedCreature || isClimbCreature;

        // The native window handle is needed for the glfwGetKey polls below.
        long glfwWindow = mc.getWindow().getWindow();

        boolean wDown, sDown, aDown, dDown;
        if (useGLFW) {
            // GLFW polls the physical W/A/S/D keys and ignores the player's rebinding; the else
            // branch follows the configured keybinds instead.
            wDown = GLFW.glfwGetKey(glfwWindow, GLFW.GLFW_KEY_W) == GLFW.GLFW_PRESS;
            sDown = GLFW.glfwGetKey(glfwWindow, GLFW.GLFW_KEY_S) == GLFW.GLFW_PRESS;
            aDown = GLFW.glfwGetKey(glfwWindow, GLFW.GLFW_KEY_A) == GLFW.GLFW_PRESS;
            dDown = GLFW.glfwGetKey(glfwWindow, GLFW.GLFW_KEY_D) == GLFW.GLFW_PRESS;
        } else {
            wDown = mc.options.keyUp.isDown();
            sDown = mc.options.keyDown.isDown();
            aDown = mc.options.keyLeft.isDown();
            dDown = mc.options.keyRight.isDown();
        }

        // Each axis is -1, 0 or 1, and opposite keys cancel; for example, W plus A gives fwd 1 and
        // stra -1, while W plus S gives fwd 0.
        float fwd = (wDown ? 1f : 0f) - (sDown ? 1f : 0f);
        float stra = (dDown ? 1f : 0f) - (aDown ? 1f : 0f);

        float yaw = player.getYRot();
        boolean onGround = summon.onGround();
        // Always 0 or 1 here; there is no charge buildup on the client side.
        float jumpCharge;
        if (useGLFW) {
            // read the space key directly through GLFW (0 or 1)
            jumpCharge = (GLFW.glfwGetKey(glfwWindow, GLFW.GLFW_KEY_SPACE) == GLFW.GLFW_PRESS) ? 1f : 0f;
        } else {
            // use client Minecraft keybind for the jump key
            jumpCharge = mc.options.keyJump.isDown() ? 1f : 0f;
        }

        // pitch — include player's pitch for vertical control
        float pitch = mc.player.getXRot();

        // up/down input (GLFW creatures only): Space = up, LeftCtrl = down
        float upDown = 0f;
        if (useGLFW) {
            // Space is read a second time here, so for GLFW mounts one Space press sends both
            // jumpCharge 1 and upDown 1.
            boolean spaceDown = (GLFW.glfwGetKey(glfwWindow, GLFW.GLFW_KEY_SPACE) == GLFW.GLFW_PRESS);
            boolean ctrlDown = (GLFW.glfwGetKey(glfwWindow, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS);

            // Holding Space and Left Ctrl together cancels to 0, as does holding neither; the
            // player's own jump is then cleared so the rider does not hop locally.
            if (spaceDown && !ctrlDown) upDown = 1f;
            else if (!spaceDown && ctrlDown) upDown = -1f;
            else upDown = 0f;

            // suppress the player's local jump
            mc.player.setJumping(false);
        }

        // Always send the steer packet, including the upDown input
        try {
            // The packet goes out every tick while riding, even with no keys held, so the server
            // also sees idle input. Any send failure is swallowed to keep the client tick alive.
            PacketDistributor.sendToServer(new StaffRiderInputPacket(fwd, stra, yaw, pitch, onGround, jumpCharge, upDown));
        } catch (Throwable ignored) {}

        // client-local in-fluid rise mimic
        if (summon.isInWater() || summon.isInLava()) {
            net.minecraft.world.phys.Vec3 cur = summon.getDeltaMovement();
            // Adds 0.025 upward per tick, capped at 0.18. For example, y of -0.1 becomes -0.075,
            // and y of 0.17 becomes 0.18. Any value already above 0.18 is pulled down to 0.18.
            summon.setDeltaMovement(cur.x, Math.min(cur.y + 0.025, 0.18), cur.z);
        }
    }

    // Register GUI overlay on client
    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // 注册到经验条之上
        event.registerAbove(VanillaGuiLayers.EXPERIENCE_BAR, ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "staff_credit_hud"), (guiGraphics, partialTick) -> {
            // The layer callback ignores partialTick; the HUD draws the same text every frame.
            renderStaffCreditHud(guiGraphics);
        });
    }

    private static void renderStaffCreditHud(GuiGraphics guiGraphics) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) return;
        // hideGui is the F1 toggle; the credit box hides with the rest of the HUD.
        if (mc.options.hideGui) return;

        boolean holdingStaff = false;
        // Both hands are checked, so an off-hand staff also shows the HUD.
        for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
            if (player.getItemInHand(hand).getItem() instanceof com.w.cryptidcove.item.AmethystStaffItem) {
                holdingStaff = true;
                break;
            }
        }

        // Riding any living entity shows the credit, whether or not a staff is held.
        boolean ridingSummon = player.getVehicle() instanceof LivingEntity;

        if (!holdingStaff && !ridingSummon) return;

        // Credit comes from AmethystStaffItem's per-player value, and the maximum comes from
        // Config.
        int credit = com.w.cryptidcove.item.AmethystStaffItem.getPlayerCredit(player);
        int maxCredit = Config.maxCredit();

        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int x = screenWidth / 2;
        int y = 20; // near the top of the screen, horizontally centered
        String text = "召唤额度: " + credit + " / " + maxCredit;

        int textWidth = mc.font.width(text);
        // The background pads the text by 4px on each side and 2px vertically. For example, with x
        // 240 and textWidth 100, it spans 186 to 294. The colour 0x90000000 is semi-transparent
        // black; the text is then drawn with a shadow.
        guiGraphics.fill(x - textWidth / 2 - 4, y - 2, x + textWidth / 2 + 4, y + mc.font.lineHeight + 2, 0x90000000);
        // draw text with font pass in
        guiGraphics.drawString(mc.font, text, x - textWidth / 2, y, 0xFFD700, true);
    }

    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // Each particle type is given a provider built from its sprite set, so the particle
        // textures are loaded before the provider creates particles.
        event.registerSpriteSet(WCryptidcoveMod.TAUNT.get(), TauntParticle::provider);
        event.registerSpriteSet(WCryptidcoveMod.MARK_PARTICLE.get(), com.w.cryptidcove.client.particle.MarkParticle::provider);
    }
}
