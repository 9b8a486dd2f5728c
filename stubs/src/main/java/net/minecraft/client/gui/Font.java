// Stand-in for the host class net.minecraft.client.gui.Font: fixed-width text metrics (6 px a character, 9 px a line).
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    /**
     * Real widths vary by glyph.
     */
    public int width(String text) { return text == null ? 0 : 6 * text.codePointCount(0, text.length()); }
}
