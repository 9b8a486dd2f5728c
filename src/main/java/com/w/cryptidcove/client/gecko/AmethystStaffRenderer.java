/*
 * Renders the amethyst staff item through GeckoLib with AmethystStaffModel. Before each draw,
 * preRender nudges the pose stack and then hands control to GeckoLib's own preRender. Skipping the
 * nudge when isReRender is true keeps extra render passes from adding the offset a second time.
 */
package com.w.cryptidcove.client.gecko;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.w.cryptidcove.item.AmethystStaffItem;

import net.minecraft.client.renderer.MultiBufferSource;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class AmethystStaffRenderer extends GeoItemRenderer<AmethystStaffItem> {
    public AmethystStaffRenderer() {
        super(new AmethystStaffModel());
    }
    
    @Override
	public void preRender(PoseStack poseStack, AmethystStaffItem animatable, BakedGeoModel bakedModel, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int color) {
		// Apply a small translation to adjust how the staff is centered in the
		// player's hands.
		if (!isReRender) {
			// Moves the model 0.05 units toward negative z in its local space. The y term is zero,
			// so only depth changes.
			poseStack.translate(0.0f, -0.0f, -0.05f);
		}
		super.preRender(poseStack, animatable, bakedModel, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, color);
	}
}
