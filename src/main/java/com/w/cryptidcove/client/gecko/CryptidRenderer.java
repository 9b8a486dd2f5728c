/*
 * Draws SmallSlimeEntity through GeckoLib with CryptidModel and a 0.6 shadow radius. The
 * getRenderType methods repeat the model's translucent type. getTextureLocation just defers to the
 * parent, which asks the model, so the texture always comes from CryptidModel's fixed slime1 path.
 */
package com.w.cryptidcove.client.gecko;

import com.w.cryptidcove.entity.SmallSlimeEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class CryptidRenderer extends GeoEntityRenderer<SmallSlimeEntity> {
    public CryptidRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new CryptidModel());
        this.shadowRadius = 0.6F;
    }

    public RenderType getRenderType(SmallSlimeEntity animatable, ResourceLocation texture, boolean isReRender, float partialTick, int packedLight) {
        return RenderType.entityTranslucent(texture);
    }
    
    public RenderType getRenderType(SmallSlimeEntity animatable, ResourceLocation texture) {
        return RenderType.entityTranslucent(texture);
    }

    @Override
    public ResourceLocation getTextureLocation(SmallSlimeEntity instance) {
        return super.getTextureLocation(instance);
    }
}
