/*
 * Maps every SmallSlimeEntity to one fixed set of GeckoLib assets: the smallslime geometry, the
 * slime1 texture and the smallslime animation. Both render type methods return entityTranslucent.
 * That type blends partly transparent texture pixels instead of cutting them out, so the slime's
 * body can show what lies behind it.
 */
package com.w.cryptidcove.client.gecko;

import com.w.cryptidcove.entity.SmallSlimeEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class CryptidModel extends GeoModel<SmallSlimeEntity> {
    @Override
    public ResourceLocation getModelResource(SmallSlimeEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "geo/smallslime.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SmallSlimeEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "textures/entity/slime1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SmallSlimeEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "animations/smallslime/smallslime.animation.json");
    }

    public RenderType getRenderType(SmallSlimeEntity animatable, ResourceLocation texture, boolean isReRender, float partialTick, int packedLight) {
        return RenderType.entityTranslucent(texture);
    }

    @Override
    public RenderType getRenderType(SmallSlimeEntity animatable, ResourceLocation texture) {
        return RenderType.entityTranslucent(texture);
    }
}
