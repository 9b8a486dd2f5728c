/*
 * Renders wood spike entities through GeckoLib using WoodSpikeModel, with a small shadow of radius
 * 0.1 beneath each spike.
 */
package com.w.cryptidcove.client.gecko;

import com.w.cryptidcove.entity.WoodSpikeEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class WoodSpikeRenderer extends GeoEntityRenderer<WoodSpikeEntity> {
	 public WoodSpikeRenderer(EntityRendererProvider.Context renderManager) {
		 super(renderManager, new WoodSpikeModel());
		 this.shadowRadius = 0.1f;
	 }
}
