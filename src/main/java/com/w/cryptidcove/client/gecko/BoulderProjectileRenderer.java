/*
 * Draws BoulderGolem's boulder projectile as a flat thrown-item sprite, the way vanilla thrown
 * items are drawn, enlarged eightfold.
 */
package com.w.cryptidcove.client.gecko;

import com.mojang.blaze3d.vertex.PoseStack;
import com.w.cryptidcove.entity.BoulderGolem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;

public class BoulderProjectileRenderer extends ThrownItemRenderer<BoulderGolem.BoulderProjectile> {
    public BoulderProjectileRenderer(EntityRendererProvider.Context pContext) {
        super(pContext);
    }

 @Override
    public void render(BoulderGolem.BoulderProjectile pEntity, float pEntityYaw, float pPartialTicks, PoseStack pMatrixStack, MultiBufferSource pBuffer, int pPackedLight) {
        // pushPose and popPose bracket the scale, so the eightfold size applies only to this
        // projectile and does not carry into later draws on the same stack.
        pMatrixStack.pushPose();
        pMatrixStack.scale(8.0F, 8.0F, 8.0F);
        super.render(pEntity, pEntityYaw, pPartialTicks, pMatrixStack, pBuffer, pPackedLight);
        pMatrixStack.popPose();
    }
}
