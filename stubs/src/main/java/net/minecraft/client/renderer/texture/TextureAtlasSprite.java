// Stand-in for the host class net.minecraft.client.renderer.texture.TextureAtlasSprite: a sprite handle with no pixels.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
