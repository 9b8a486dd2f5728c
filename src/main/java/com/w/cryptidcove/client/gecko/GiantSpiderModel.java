/*
 * Supplies the giant spider's GeckoLib geometry, texture and animation locations, the same for
 * every spider. The two-argument render type is entityCutoutNoCull: texture pixels are shown fully
 * or dropped, and back faces stay visible. It differs from the translucent type
 * GiantSpiderRenderer picks in some states.
 */
package com.w.cryptidcove.client.gecko;

import com.w.cryptidcove.entity.GiantSpiderEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GiantSpiderModel extends GeoModel<GiantSpiderEntity> {
    @Override
    public ResourceLocation getModelResource(GiantSpiderEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "geo/giant_spider.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GiantSpiderEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "textures/entity/giant_spider.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GiantSpiderEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "animations/giant_spider.animation.json");
    }

    @Override
    public RenderType getRenderType(GiantSpiderEntity animatable, ResourceLocation texture) {
        return RenderType.entityCutoutNoCull(texture);
    }
}
