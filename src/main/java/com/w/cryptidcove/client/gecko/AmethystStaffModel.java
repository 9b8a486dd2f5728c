/*
 * Gives GeckoLib the amethyst staff's geometry, texture and animation files in the wcryptidcovemod
 * namespace. Each method ignores its argument and returns one fixed location, so every staff stack
 * renders with the same assets.
 */
package com.w.cryptidcove.client.gecko;

import com.w.cryptidcove.item.AmethystStaffItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AmethystStaffModel extends GeoModel<AmethystStaffItem> {
    @Override
    public ResourceLocation getModelResource(AmethystStaffItem object) {
        return ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "geo/amethyst_staff.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AmethystStaffItem object) {
        return ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "textures/item/model_textures/amethyst_staff.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AmethystStaffItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "animations/amethyst_staff.animation.json");
    }
}
