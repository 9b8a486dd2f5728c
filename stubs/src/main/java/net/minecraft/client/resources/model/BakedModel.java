// Stand-in for the host class net.minecraft.client.resources.model.BakedModel: an item model handle with no geometry.
package net.minecraft.client.resources.model;

public interface BakedModel {
}
