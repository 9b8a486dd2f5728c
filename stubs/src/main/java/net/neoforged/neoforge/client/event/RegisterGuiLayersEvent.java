// Stand-in for the host class net.neoforged.neoforge.client.event.RegisterGuiLayersEvent: mod-bus event ordering HUD layers.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public class RegisterGuiLayersEvent extends Event {
    public record Entry(ResourceLocation id, LayeredDraw.Layer layer) {}

    /** HUD layers in draw order; the vanilla ones draw nothing. */
    public static final List<Entry> LAYERS = new ArrayList<>(List.of(new Entry(VanillaGuiLayers.EXPERIENCE_BAR, (g, t) -> {})));

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        int at = LAYERS.size();
        for (int i = 0; i < LAYERS.size(); i++) if (LAYERS.get(i).id().equals(other)) at = i + 1;
        LAYERS.add(at, new Entry(id, layer));
    }
}
