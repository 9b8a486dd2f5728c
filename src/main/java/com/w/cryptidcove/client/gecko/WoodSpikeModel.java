/*
 * Supplies GeckoLib with the wood spike entity's geometry, texture and animation files under the
 * wcryptidcovemod namespace, and WoodSpikeRenderer draws with this model. The paths are fixed, so
 * every spike uses the same assets whatever argument is passed.
 */
package com.w.cryptidcove.client.gecko;

import com.w.cryptidcove.entity.WoodSpikeEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class WoodSpikeModel extends GeoModel<WoodSpikeEntity> {
    /**
     * Each path resolves under assets/wcryptidcovemod/ in the client resources.
     */
    @Override
    public ResourceLocation getModelResource(WoodSpikeEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "geo/wood_spike/wood_spike.geo.json");
    }
    @Override
    public ResourceLocation getTextureResource(WoodSpikeEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "textures/entity/wood_spike/wood_spike.png");
    }
    @Override
    public ResourceLocation getAnimationResource(WoodSpikeEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "animations/wood_spike/wood_spike.animation.json");
    }
	 @Override
	 public RenderType getRenderType(WoodSpikeEntity animatable, ResourceLocation texture) {
        // Use cutout rendering so alpha-cut textures discard transparent texels
		return RenderType.entityCutout(texture);
	 }
}
