/*
 * Draws boulder golem entities through GeckoLib with a fresh BoulderGolemModel and a 1.2 shadow
 * radius. Both getRenderType methods match the model's cutout no-cull choice, so the golem looks
 * the same whichever one is asked.
 */
package com.w.cryptidcove.client.gecko;

import com.w.cryptidcove.entity.BoulderGolem;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BoulderGolemRenderer extends GeoEntityRenderer<BoulderGolem> {
    public BoulderGolemRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new BoulderGolemModel());
        this.shadowRadius = 1.2f;
    }

    public RenderType getRenderType(BoulderGolem animatable, ResourceLocation texture, boolean isReRender, float partialTick, int packedLight) {
        return RenderType.entityCutoutNoCull(texture);
    }

    public RenderType getRenderType(BoulderGolem animatable, ResourceLocation texture) {
        return RenderType.entityCutoutNoCull(texture);
    }
}
