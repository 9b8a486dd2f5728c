/*
 * Renders the client HUD on a shared client host and collects the text it draws, to check when the
 * credit line appears. Each call ticks once and keeps only the text draw calls. Both methods share
 * one player, so each one restores what it changes: the held item, the riding state and hideGui.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.HostStart;
import org.junit.jupiter.api.Test;

/** J40: the credit HUD layer draws the player's credit over the maximum while a staff is held. */
class CreditHudTest {
    private static final HostStart HOST = HostStart.startClient();
    private static final ServerPlayer PLAYER = HOST.joinPlayer("Dev");

    private static List<Object> texts() {
        // One tick renders a frame; its recorded draw calls are then filtered down to text.
        HOST.tick(1);
        return Minecraft.getInstance().render().drawn.stream().filter(d -> d.kind().equals("text")).map(GuiGraphics.Drawn::what).toList();
    }

    @Test
    void hudShowsCreditWhileStaffHeld() {
        // The credit is read from the player's LUCK base value, so setting it to 12 makes the HUD
        // show 12.
        PLAYER.getAttribute(Attributes.LUCK).setBaseValue(12);
        assertEquals(List.of(), texts());
        // A staff in the off hand is enough to show the line.
        PLAYER.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(WCryptidcoveMod.AMETHYST_STAFF.get()));
        assertEquals(List.of("召唤额度: 12 / " + Config.maxCredit()), texts());
        PLAYER.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        assertEquals(List.of(), texts());
    }

    @Test
    void hudFollowsRidingAndHideGui() {
        Minecraft mc = Minecraft.getInstance();
        ServerLevel level = HOST.server.overworld();
        var golem = EntityType.IRON_GOLEM.create(level);
        golem.setPos(0.5, 64, 0.5);
        level.addFreshEntity(golem);
        PLAYER.startRiding(golem, true);
        // Riding any living entity shows it without a staff; hiding the GUI hides it.
        assertEquals(1, texts().size());
        mc.options.hideGui = true;
        assertEquals(List.of(), texts());
        mc.options.hideGui = false;
        PLAYER.stopRiding();
    }
}
