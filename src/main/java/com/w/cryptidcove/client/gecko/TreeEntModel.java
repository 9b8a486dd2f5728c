/*
 * Points GeckoLib at the tree ent's geometry, texture and animation files, kept in tree_ent
 * subfolders. It renders with entityCutout, which drops transparent texture pixels. Unlike the
 * no-cull cutout used for the golem and spider, this type keeps back-face culling.
 */
package com.w.cryptidcove.client.gecko;

import com.w.cryptidcove.entity.TreeEntEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class TreeEntModel extends GeoModel<TreeEntEntity> {
    @Override
    public ResourceLocation getModelResource(TreeEntEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "geo/tree_ent/tree_ent.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(TreeEntEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "textures/entity/tree_ent/tree_ent.png");
    }

    @Override
    public ResourceLocation getAnimationResource(TreeEntEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "animations/tree_ent/tree_ent.animation.json");
    }

    @Override
    public RenderType getRenderType(TreeEntEntity animatable, ResourceLocation texture) {
        return RenderType.entityCutout(texture);
    }
}
