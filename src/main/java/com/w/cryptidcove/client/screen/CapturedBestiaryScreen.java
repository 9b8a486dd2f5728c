/*
 * Lists, one row per binding, what the client player's persistent data holds under
 * "StaffCaptureMap": a compound whose keys are item ids and whose values are lists of compounds
 * carrying "entity", "name" and "cost". Each time init runs, it clears the row list and rebuilds
 * it through collectEntries. render then draws the header and as many rows as fit above the bottom
 * margin. The screen only reads the tag, never writes it, and does not pause the game.
 */
package com.w.cryptidcove.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * [中文]已捕获生物图鉴 UI — 显示所有道具的绑定关系（item → entity name → 额度）。
 *   数据源：玩家 persistentData 中的 "StaffCaptureMap"
 *     { 道具_id: [ { entity, name, cost }, ... ] }，本 UI 只读不写。
 */
public class CapturedBestiaryScreen extends Screen {

    /**
     * Used as the left edge of every column and as both the top and the bottom margin, so rows
     * start at MARGIN + HEADER_HEIGHT = 48.
     */
    private static final int MARGIN = 20;
    /**
     * Each entry moves down by this much: entry 2 is drawn at y = 48 + 2 * 22 = 92.
     */
    private static final int ROW_HEIGHT = 22;
    private static final int HEADER_HEIGHT = 28;

    /** 单条记录（按列拆开展示） */
    private static class RowEntry {
        String boundItemKey;      // 道具 id（显示用）
        /**
         * Every row built from one item key shares this same ItemStack instance.
         */
        ItemStack boundItem;      // 渲染用 ItemStack
        String itemDisplayName;   // 道具本地化名

        /**
         * drawRow shows values below 1 as "?", and a missing "cost" tag reads as 0, so it shows as
         * "?" too.
         */
        int cost;                 // 额度

        String entityKey;         // 生物 id
        String entityDisplayName; // 生物显示名（缺省为生物 id）
    }

    /**
     * Filled in init and read by render in insertion order: the compound's key iteration order
     * first, then each list's own order.
     */
    private final List<RowEntry> entries = new ArrayList<>();

    public CapturedBestiaryScreen() {
        super(Component.translatable("screen.wcryptidcovemod.captured_bestiary.title"));
    }

    @Override
    protected void init() {
        // Clearing first keeps repeated init calls from adding the same rows twice.
        this.entries.clear();
        this.collectEntries(Minecraft.getInstance().player);
        super.init();
    }

    private void collectEntries(@Nullable Player player) {
        // With no client player the list stays empty, so only the header, reporting 0 bindings, is
        // drawn.
        if (player == null) return;
        CompoundTag pd = player.getPersistentData();
        if (!pd.contains("StaffCaptureMap")) return;
        CompoundTag map = pd.getCompound("StaffCaptureMap");

        // getAllKeys() 返回 Set<String>，无需 CompoundTag.TYPE_STRING
        Set<String> allKeys = map.getAllKeys();
        for (String itemKeyStr : allKeys) {
            // getList with TAG_COMPOUND yields an empty list when the key holds another tag type,
            // so such keys add no rows.
            ListTag list = map.getList(itemKeyStr, Tag.TAG_COMPOUND); // 10 = Compound
            if (list == null) continue;

            // 解析道具为 ItemStack（用于 renderItem）和显示名
            Item item = null;
            try {
                // tryParse gives null for a string that is not a valid resource location. That
                // case, and ids missing from the registry, fall through to AIR, so the row still
                // appears, with an empty icon and the raw key as text.
                ResourceLocation rl = ResourceLocation.tryParse(itemKeyStr);
                if (rl != null) {
                    item = BuiltInRegistries.ITEM.getOptional(rl).orElse(null);
                }
            } catch (Throwable ignored) {}
            if (item == null) item = Items.AIR;
            ItemStack itemStack = new ItemStack(item, 1);
            String itemName = "";
            try {
                itemName = itemStack.getHoverName().getString();
            } catch (Throwable ignored) {
                // If the name lookup throws, the raw item key is shown instead.
                itemName = itemKeyStr;
            }

            for (int i = 0; i < list.size(); i++) {
                CompoundTag c = list.getCompound(i);
                String entity = c.getString("entity");
                int cost = c.getInt("cost");
                // A missing "name" falls back to the entity id. An entry without "entity" gets an
                // empty id string.
                String entityName = c.contains("name") ? c.getString("name") : entity;

                RowEntry row = new RowEntry();
                row.boundItemKey = itemKeyStr;
                row.boundItem = itemStack;
                row.itemDisplayName = itemName;
                row.cost = cost;
                row.entityKey = entity;
                row.entityDisplayName = entityName;
                this.entries.add(row);
            }
        }
    }

    @Override
    public void render(GuiGraphics pGuiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        this.renderBackground(pGuiGraphics, pMouseX, pMouseY, pPartialTick);
        super.render(pGuiGraphics, pMouseX, pMouseY, pPartialTick);

        // 标题
        this.drawHeader(pGuiGraphics);

        // 行
        int rowStartY = MARGIN + HEADER_HEIGHT;
        for (int idx = 0; idx < entries.size(); idx++) {
            int y = rowStartY + idx * ROW_HEIGHT;
            // The first row that would cross the bottom margin ends the loop, and there is no
            // scrolling. With height 240 the limit is 220. idx 6 gives y = 180 and 180 + 22 = 202,
            // so it is drawn. idx 7 gives y = 202 and 224 > 220, so drawing stops.
            if (y + ROW_HEIGHT > this.height - MARGIN) break;   // 防止溢出屏幕
            this.drawRow(pGuiGraphics, entries.get(idx), y);
        }
    }

    private void drawHeader(GuiGraphics g) {
        int x = MARGIN;
        int y = MARGIN;
        // 标题
        String title = this.title.getString() + "（共 " + entries.size() + " 条绑定）";
        // "§l" is the bold formatting code. The count in the title includes entries that did not
        // fit on screen.
        g.drawString(this.font, Component.literal("§l" + title), x, y, 0xFFFFFF, false);

        // 列头
        g.drawString(this.font, Component.literal(
                "§7材料物品                                    §7额度 §7生物名 (entity key)"),
                x, y + 14, 0xAAAAAA, false);
    }

    /**
     * Columns sit at fixed offsets from MARGIN: icon at x, item text at x + 20, cost at x + 240
     * and entity text at x + 296. Text is drawn 6 pixels below the row top and the icon 2 pixels
     * below it.
     */
    private void drawRow(GuiGraphics g, RowEntry row, int y) {
        int x = MARGIN;
        // 1) 道具图标
        g.renderItem(row.boundItem, x, y + 2);
        // 2) 道具名 + key
        String itemLabel = truncate(row.itemDisplayName + "  (" + row.boundItemKey + ")", 42);
        g.drawString(this.font, Component.literal(itemLabel), x + 20, y + 6, 0xFFFFFF, false);
        // 3) 额度
        int costX = x + 240;
        // Prepending "" turns either the int or the "?" string into text for the label.
        String costTxt = "" + (row.cost >= 1 ? row.cost : "?");
        g.drawString(this.font, Component.literal("§e" + costTxt + "§7 点"), costX, y + 6, 0xFFFFFF, false);
        // 4) 生物名 + key
        int entityX = costX + 56;
        // The "§7" colour code is counted toward the 55-character limit applied by truncate.
        String label = row.entityDisplayName + "  §7(" + row.entityKey + ")";
        g.drawString(this.font, Component.literal(truncate(label, 55)), entityX, y + 6, 0xD9D9D9, false);
    }

    private static String truncate(String s, int maxChars) {
        if (s == null) return "";
        // Keeps the first maxChars characters and appends an ellipsis, so a 50-character label cut
        // at 42 becomes 42 characters plus "…". A null string becomes empty.
        return s.length() <= maxChars ? s : s.substring(0, maxChars) + "…";
    }

    // 打开界面时不暂停游戏
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
