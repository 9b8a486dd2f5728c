/*
 * Defines the mod's client key mappings and turns fresh presses into actions once per client tick.
 * Opening the staff UI, toggling PvP mode, switching command wand mode and switching the ride
 * staff skill each send a packet to the server, but only when the matching item is in either hand.
 * The bestiary key opens a screen locally. The caller must pass the key-mapping registration event
 * to register and must call registerEventListeners. Static lastPressed flags carry each key's
 * result from one tick to the next. While the player rides certain mounts in a detached camera,
 * the tick also pushes the camera's private distance field outward.
 */
package com.w.cryptidcove.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.w.cryptidcove.WCryptidcoveMod;
import com.w.cryptidcove.entity.BoulderGolem;
import com.w.cryptidcove.entity.SmallSlimeEntity;
import com.w.cryptidcove.item.AmethystStaffItem;
import com.w.cryptidcove.item.CommandWandItem;
import com.w.cryptidcove.network.CommandWandModePacket;
import com.w.cryptidcove.network.OpenStaffUIPacket;
import com.w.cryptidcove.network.StaffRideSwitchSkillPacket;
import com.w.cryptidcove.network.TogglePvpModePacket;

import java.lang.reflect.Field;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

@OnlyIn(Dist.CLIENT)
public class StaffKeyBindings {
    /**
     * The category string groups all seven mappings under one heading in the controls screen. Each
     * KEY_ string is a translation key and also serves as that mapping's name.
     */
    public static final String CATEGORY_STAFF = "key.categories.wcryptidcovemod";
    public static final String KEY_OPEN_STAFF_UI = "key.wcryptidcovemod.open_staff_ui";
    public static final String KEY_TOGGLE_PVP_MODE = "key.wcryptidcovemod.toggle_pvp_mode";
    public static final String KEY_CMD_WAND_TOGGLE_MODE = "key.wcryptidcovemod.cmd_wand_toggle_mode";
    public static final String KEY_RIDE_STAFF_SWITCH_SKILL = "key.wcryptidcovemod.ride_staff_switch_skill";
    public static final String KEY_RIDE_FLY_UP = "key.wcryptidcovemod.ride_fly_up";
    public static final String KEY_RIDE_FLY_DOWN = "key.wcryptidcovemod.ride_fly_down";
    public static final String KEY_OPEN_BESTIARY = "key.wcryptidcovemod.open_bestiary";

    /**
     * The default keys are C, X, V, J, space, left control and B. Players can rebind them, so the
     * tick code polls these mapping objects rather than raw key codes.
     */
    public static KeyMapping openStaffUI = new KeyMapping(
            KEY_OPEN_STAFF_UI,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_C,
            CATEGORY_STAFF
    );

    public static KeyMapping togglePvpMode = new KeyMapping(
            KEY_TOGGLE_PVP_MODE,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_X,
            CATEGORY_STAFF
    );

    public static KeyMapping toggleCmdWandMode = new KeyMapping(
            KEY_CMD_WAND_TOGGLE_MODE,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_V,
            CATEGORY_STAFF
    );
    public static KeyMapping rideStaffSwitchSkill = new KeyMapping(
        KEY_RIDE_STAFF_SWITCH_SKILL,
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_J,
        CATEGORY_STAFF
    );
    public static KeyMapping rideFlyUp = new KeyMapping(
        KEY_RIDE_FLY_UP,
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_SPACE,
        CATEGORY_STAFF
    );
    public static KeyMapping rideFlyDown = new KeyMapping(
        KEY_RIDE_FLY_DOWN,
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_LEFT_CONTROL,
        CATEGORY_STAFF
    );
    public static KeyMapping openBestiary = new KeyMapping(
        KEY_OPEN_BESTIARY,
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_B,
        CATEGORY_STAFF
    );

    /**
     * Each flag holds the previous tick's consumeClick result for its key. A press acts only when
     * the flag was false, so a click on the tick directly after another consumed click is ignored.
     */
    private static boolean lastPressedUI = false;
    private static boolean lastPressedPvp = false;
    private static boolean lastPressedCmd = false;
    private static boolean lastPressedRideSkill = false;
    private static boolean lastPressedBestiary = false;
    // cached reflection for camera distance modifications
    private static Field CAMERA_DISTANCE_FIELD;
    static {
        // Looks up Camera's private field named distance once, at class load. If the lookup or
        // setAccessible throws, the field stays null and the camera step in onClientTick is
        // skipped for the whole session.
        try {
            CAMERA_DISTANCE_FIELD = Camera.class.getDeclaredField("distance");
            CAMERA_DISTANCE_FIELD.setAccessible(true);
        } catch (Throwable ignore) {
            CAMERA_DISTANCE_FIELD = null;
        }
    }

    /**
     * Adds all seven mappings so they appear in the controls screen. It does nothing unless the
     * caller routes the registration event here.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(openStaffUI);
        event.register(togglePvpMode);
        event.register(toggleCmdWandMode);
        event.register(rideStaffSwitchSkill);
        event.register(rideFlyUp);
        event.register(rideFlyDown);
        event.register(openBestiary);
    }

    /**
     * Subscribes onClientTick to the game event bus. Without this call no key is ever polled.
     */
    public static void registerEventListeners() {
        NeoForge.EVENT_BUS.addListener(StaffKeyBindings::onClientTick);
    }

    /**
     * Returns a multiple of the 4.0 base camera distance. BoulderGolem gets 2.6 and
     * SmallSlimeEntity gets 1.6. Any other living vehicle gets 1.8 if its persistent data has
     * IsStaffSummoned set. Everything else gets 1.0, including null, non-living vehicles, a
     * missing tag, or a read that throws.
     */
    private static float getRideCameraMultiplier(Entity veh) {
        if (veh == null) return 1.0F;
        // stylized per-entity camera offsets
        if (veh instanceof BoulderGolem) {
            return 2.6F; // large creatures require substantially more distance
        }
        if (veh instanceof SmallSlimeEntity) {
            return 1.6F; // medium-to-large
        }
        // other living mounts only get extra distance when summoned by a staff
        if (veh instanceof LivingEntity lv) {
            try {
                CompoundTag pd = lv.getPersistentData();
                if (!pd.getBoolean("IsStaffSummoned")) return 1.0F;
                return 1.8F;
            } catch (Throwable e) {
                return 1.0F;
            }
        }
        return 1.0F;
    }

    /**
     * Each key follows the same steps: take one queued click, act only if the last tick's flag was
     * false, then overwrite the flag even when the item check failed. The hand loops check both
     * the main hand and the off hand.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // If the player isn't in a world, consume clicks and do nothing else.
        if (mc.player == null) {
            // Draining the queued clicks here stops presses made with no world loaded from firing
            // once a world is entered.
            lastPressedUI = openStaffUI.consumeClick();
            lastPressedPvp = togglePvpMode.consumeClick();
            lastPressedCmd = toggleCmdWandMode.consumeClick();
            lastPressedBestiary = openBestiary.consumeClick();
            return;
        }

        // If a GUI/screen is open, we should not process keybindings. Consume
        // events, then return.
        if (mc.screen != null) {
            // Consuming the clicks, rather than leaving them queued, keeps keys typed into a
            // screen from firing after the screen closes.
            lastPressedUI = openStaffUI.consumeClick();
            lastPressedPvp = togglePvpMode.consumeClick();
            lastPressedCmd = toggleCmdWandMode.consumeClick();
            lastPressedRideSkill = rideStaffSwitchSkill.consumeClick();
            lastPressedBestiary = openBestiary.consumeClick();
            return;
        }

        // Example: C is pressed once with the staff in the off hand. consumeClick returns true and
        // lastPressedUI was false, so the loop finds AmethystStaffItem in OFF_HAND and one
        // OpenStaffUIPacket is sent. The flag then becomes true, so a C click queued on the next
        // tick is skipped.
        boolean isDownUI = openStaffUI.consumeClick();
        if (isDownUI && !lastPressedUI) {
            // Check if holding the amethyst staff in either hand
            boolean holdingStaff = false;
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack stack = mc.player.getItemInHand(hand);
                if (stack.getItem() instanceof AmethystStaffItem) {
                    holdingStaff = true;
                    break;
                }
            }
            if (holdingStaff) {
                PacketDistributor.sendToServer(new OpenStaffUIPacket());
            }
        }
        lastPressedUI = isDownUI;

        boolean isDownPvp = togglePvpMode.consumeClick();
        if (isDownPvp && !lastPressedPvp) {
            boolean holdingStaff = false;
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack stack = mc.player.getItemInHand(hand);
                if (stack.getItem() instanceof AmethystStaffItem) {
                    holdingStaff = true;
                    break;
                }
            }
            if (holdingStaff) {
                PacketDistributor.sendToServer(new TogglePvpModePacket());
            }
        }
        lastPressedPvp = isDownPvp;

        // Command wand mode toggle
        boolean isDownCmd = toggleCmdWandMode.consumeClick();
        // This key needs a CommandWandItem in hand rather than the staff.
        if (isDownCmd && !lastPressedCmd) {
            boolean holding = false;
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack stack = mc.player.getItemInHand(hand);
                if (stack.getItem() instanceof CommandWandItem) {
                    holding = true;
                    break;
                }
            }
            if (holding) {
                PacketDistributor.sendToServer(new CommandWandModePacket());
            }
        }
        lastPressedCmd = isDownCmd;

        boolean isDownRide = rideStaffSwitchSkill.consumeClick();
        if (isDownRide && !lastPressedRideSkill) {
            boolean holdingRideStaff = false;
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack stack = mc.player.getItemInHand(hand);
                // The ride staff is matched by identity against the item registered as RIDE_STAFF,
                // not by class.
                if (stack != null && stack.getItem() == WCryptidcoveMod.RIDE_STAFF.get()) {
                    holdingRideStaff = true;
                    break;
                }
            }
            if (holdingRideStaff) {
                PacketDistributor.sendToServer(new StaffRideSwitchSkillPacket());
            }
        }
        lastPressedRideSkill = isDownRide;

        // 打开已捕获生物图鉴
        boolean isDownBestiary = openBestiary.consumeClick();
        // This key needs no held item and sends nothing to the server. Once CapturedBestiaryScreen
        // is open, mc.screen is non-null, so later ticks take the early-return branch until the
        // screen closes.
        if (isDownBestiary && !lastPressedBestiary) {
            mc.setScreen(new com.w.cryptidcove.client.screen.CapturedBestiaryScreen());
        }
        lastPressedBestiary = isDownBestiary;

        // Apply a camera distance multiplier while riding large/cryptid mounts.
        if (CAMERA_DISTANCE_FIELD != null && mc.player != null && mc.player.isPassenger()) {
            Camera camera = mc.gameRenderer.getMainCamera();
            if (camera != null && camera.isDetached()) {
                float mul = getRideCameraMultiplier(mc.player.getVehicle());
                // A multiplier of 1.0 leaves the field untouched, so ordinary mounts keep the
                // game's own distance.
                if (mul > 1.001F) {
                    // Fields are private; use reflection to set distance once per tick.
                    try {
                        // Compute desired target relative to a 4.0 base distance.
                        double baseDist = 4.0;
                        // Example: a BoulderGolem gives 4.0 * 2.6 = 10.4, a SmallSlimeEntity 6.4
                        // and a staff-summoned mount 7.2. The 32.0 cap only bites above a
                        // multiplier of 8. A failing setFloat is swallowed and leaves the camera
                        // as it was.
                        float targetDist = (float) Math.min(32.0, baseDist * mul);
                        CAMERA_DISTANCE_FIELD.setFloat(camera, targetDist);
                    } catch (Throwable ignore) {}
                }
            }
        }
    }
}
