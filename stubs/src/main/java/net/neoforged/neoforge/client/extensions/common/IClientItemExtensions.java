// Stand-in for the host class net.neoforged.neoforge.client.extensions.common.IClientItemExtensions: client hooks of an item.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;

public interface IClientItemExtensions {
    /** Each item's extensions, collected from Item.initializeClient at the client start. */
    Map<Item, IClientItemExtensions> BY_ITEM = new HashMap<>();

    /**
     * Null by default in this stub, where NeoForge's default returns the game's shared
     * block-entity-without-level renderer.
     */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }
}
