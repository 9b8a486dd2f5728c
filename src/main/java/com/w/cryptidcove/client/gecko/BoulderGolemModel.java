/*
 * Points GeckoLib at the boulder golem's geometry, texture and animation files, the same for every
 * golem. The golem is drawn with entityCutoutNoCull: texture pixels are either fully shown or
 * dropped, and back faces are drawn as well.
 */
package com.w.cryptidcove.client.gecko;

import com.w.cryptidcove.entity.BoulderGolem;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class BoulderGolemModel extends GeoModel<BoulderGolem> {
    @Override
    public ResourceLocation getModelResource(BoulderGolem animatable) {
        return ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "geo/boulder_golem.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BoulderGolem animatable) {
        return ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "textures/entity/boulder_golem.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BoulderGolem animatable) {
        return ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "animations/boulder_golem.animation.json");
    }

    /**
     * Returns the same type as the two-argument version below, so either call path draws the golem
     * identically.
     */
    public RenderType getRenderType(BoulderGolem animatable, ResourceLocation texture, boolean isReRender, float partialTick, int packedLight) {
        return RenderType.entityCutoutNoCull(texture);
    }

    @Override
    public RenderType getRenderType(BoulderGolem animatable, ResourceLocation texture) {
        return RenderType.entityCutoutNoCull(texture);
    }
}
