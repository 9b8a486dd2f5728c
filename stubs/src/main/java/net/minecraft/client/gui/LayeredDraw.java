// Stand-in for the host class net.minecraft.client.gui.LayeredDraw: the HUD layer callback type.
package net.minecraft.client.gui;

public class LayeredDraw {
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics guiGraphics, float partialTick);
    }
}
