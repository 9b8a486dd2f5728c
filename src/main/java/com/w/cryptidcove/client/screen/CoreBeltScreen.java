/*
 * Draws the CoreBeltMenu container as one 223×203 texture centred on screen, with the menu's slots
 * and hover tooltips on top and no title or inventory text. The constructor sets imageWidth and
 * imageHeight, which the parent screen uses to place slots and renderBg uses for centring. render
 * layers the dimmed background, then the parent's panel and slots, then the tooltip.
 */
package com.w.cryptidcove.client.screen;

import com.w.cryptidcove.menu.CoreBeltMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class CoreBeltScreen extends AbstractContainerScreen<CoreBeltMenu> {
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath(
            "wcryptidcovemod",
            "textures/gui/core_belt_ui.png"
    );

    // 显示尺寸
    private static final int DISPLAY_W = 223;
    private static final int DISPLAY_H = 203;
    // 原始图片尺寸（请与实际 core_belt_ui.png 文件像素尺寸一致）
    private static final int TEXTURE_W = 223;
    private static final int TEXTURE_H = 203;

    public CoreBeltScreen(CoreBeltMenu pMenu, Inventory pPlayerInventory, Component pTitle) {
        super(pMenu, pPlayerInventory, pTitle);
        this.imageWidth = DISPLAY_W;
        this.imageHeight = DISPLAY_H;
        // Integer.MIN_VALUE pushes the labels far off screen. renderLabels is also overridden to
        // draw nothing.
        this.inventoryLabelY = Integer.MIN_VALUE;   // 隐藏物品栏标签
        this.titleLabelY = Integer.MIN_VALUE;  // 隐藏标题标签
    }

    @Override
    public void render(GuiGraphics pGuiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        // 1) 画半透明背景
        this.renderBackground(pGuiGraphics, pMouseX, pMouseY, pPartialTick);

        // 2) 画 UI 背景 + 槽位（父类调用 renderBg）
        super.render(pGuiGraphics, pMouseX, pMouseY, pPartialTick);

        // 3) 画悬停提示（最后画，覆盖在最上层）
        this.renderTooltip(pGuiGraphics, pMouseX, pMouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float pPartialTick, int pMouseX, int pMouseY) {
        // Centers the panel. For example, width 427 gives left = (427-223)/2 = 102.
        int left = (this.width - this.imageWidth) / 2;
        // Integer division drops the half pixel, so a height of 250 gives top = (250 - 203) / 2 =
        // 23.
        int top = (this.height - this.imageHeight) / 2;
        // 按原始尺寸绘制，不缩放
        g.blit(BACKGROUND, left, top,
                0.0F, 0.0F,
                this.imageWidth, this.imageHeight,
                TEXTURE_W, TEXTURE_H);
    }

    /**
     * An empty body replaces the default drawing of the title and the player inventory label.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int pMouseX, int pMouseY) {
        // 不绘制任何标签
    }
}
