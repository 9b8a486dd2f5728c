// Stand-in for the host class net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer: base of custom item renderers; draws nothing.
package net.minecraft.client.renderer;

public class BlockEntityWithoutLevelRenderer {
}
