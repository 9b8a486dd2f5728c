// Stand-in for the host class net.minecraft.client.renderer.MultiBufferSource: the buffer source renderers take a buffer from per render type; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);
}
