/*
 * Supplies GeckoLib with the geometry, texture and animation files for the tree vine entity, all
 * under the wcryptidcovemod namespace, and TreeVineRenderer builds its renderer on this model.
 * Each getter ignores its argument, so every vine shares one set of assets.
 */
package com.w.cryptidcove.client.gecko;

import com.w.cryptidcove.entity.TreeVineEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class TreeVineModel extends GeoModel<TreeVineEntity> {
    @Override
    public ResourceLocation getModelResource(TreeVineEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "geo/tree_ent_vine/tree_ent_vine.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(TreeVineEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "textures/entity/tree_ent_vine/tree_ent_vine.png");
    }

    @Override
    public ResourceLocation getAnimationResource(TreeVineEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "animations/tree_ent_vine/tree_ent_vine.animation.json");
    }

    /**
     * Cutout rendering discards transparent texels without blending them, so gaps in the vine
     * texture show through the stretched cube.
     */
    @Override
    public RenderType getRenderType(TreeVineEntity animatable, ResourceLocation texture) {
        return RenderType.entityCutout(texture);
    }
}
