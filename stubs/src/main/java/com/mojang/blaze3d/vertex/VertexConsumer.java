// Stand-in for the host class com.mojang.blaze3d.vertex.VertexConsumer: a vertex sink type; nothing is drawn.
package com.mojang.blaze3d.vertex;

/**
 * Empty, unlike Minecraft's.
 */
public interface VertexConsumer {
}
