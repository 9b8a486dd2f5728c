// Stand-in for the host class net.minecraft.client.renderer.MultiBufferSource: the buffer source type renderers receive; nothing is drawn.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
