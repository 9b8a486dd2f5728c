// Stand-in for the host class net.neoforged.neoforge.client.extensions.common.IClientItemExtensions: client hooks of an item.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }
}
