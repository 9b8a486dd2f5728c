// Stand-in for the host class net.minecraft.client.gui.GuiGraphics: draws nothing, records each draw call in a public list.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** One draw call: kind is "fill", "text", "item" or "blit"; what is the text, stack or texture. */
    public record Drawn(String kind, Object what, int x, int y, int width, int height, int color) {}

    public final List<Drawn> drawn = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) { drawn.add(new Drawn("fill", null, x1, y1, x2 - x1, y2 - y1, color)); }

    /**
     * The shadow flag is ignored here.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(new Drawn("text", text, x, y, font.width(text), font.lineHeight, color));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void renderItem(ItemStack stack, int x, int y) { drawn.add(new Drawn("item", stack, x, y, 16, 16, 0)); }

    /**
     * u, v and the texture size are dropped from the record.
     */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        drawn.add(new Drawn("blit", texture, x, y, width, height, 0));
    }
}
