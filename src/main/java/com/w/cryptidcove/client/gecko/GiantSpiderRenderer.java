/*
 * Draws giant spiders through GeckoLib with GiantSpiderModel and a 1.5 shadow radius.
 */
package com.w.cryptidcove.client.gecko;

import com.w.cryptidcove.entity.GiantSpiderEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class GiantSpiderRenderer extends GeoEntityRenderer<GiantSpiderEntity> {
    public GiantSpiderRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new GiantSpiderModel());
        this.shadowRadius = 1.5f;
    }

    /**
     * Picks the blend mode from getState. States 0 and 1 get entityTranslucent so partly
     * transparent pixels blend, while any other value, for example 2, gets cutout no-cull. The
     * two-argument overload below always returns cutout no-cull.
     */
    public RenderType getRenderType(GiantSpiderEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        int s = animatable.getState();
        if (s == 0 || s == 1) {
            return RenderType.entityTranslucent(texture);
        }
        return RenderType.entityCutoutNoCull(texture);
    }

    public RenderType getRenderType(GiantSpiderEntity animatable, ResourceLocation texture) {
        return RenderType.entityCutoutNoCull(texture);
    }
}
