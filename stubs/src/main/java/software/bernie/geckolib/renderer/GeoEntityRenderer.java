// Stand-in for the host class software.bernie.geckolib.renderer.GeoEntityRenderer: loads the model's files at the first render, runs the entity's controllers, render-type and pose hooks; draws nothing.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    private static final BakedGeoModel BAKED = new BakedGeoModel();
    protected final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public GeoModel<T> getGeoModel() { return model; }

    @Override
    public ResourceLocation getTextureLocation(T animatable) { return model.getTextureResource(animatable); }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        model.loadFiles(entity);
        entity.getAnimatableInstanceCache().getManagerForId(entity.getId()).process();
        RenderType renderType = getRenderType(entity, getTextureLocation(entity), bufferSource, partialTick);
        if (bufferSource != null) bufferSource.getBuffer(renderType);
        poseStack.pushPose();
        applyRotations(entity, poseStack, entity.tickCount + partialTick, entityYaw, partialTick, 1.0F);
        // The scale is fixed at 1, while the real renderer passes the values set through
        // withScale.
        scaleModelForRender(1.0F, 1.0F, poseStack, entity, BAKED, false, partialTick, packedLight, 0);
        poseStack.popPose();
    }

    /** The render type the model is drawn with; the model's by default. */
    public RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return model.getRenderType(animatable, texture);
    }

    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        // Only turns by yaw, while the real hook also tilts dying entities and handles sleeping
        // ones and those named upside down.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - rotationYaw));
    }

    public void scaleModelForRender(float widthScale, float heightScale, PoseStack poseStack, T animatable, BakedGeoModel model, boolean isReRender, float partialTick, int packedLight, int packedOverlay) {
        poseStack.scale(widthScale, heightScale, widthScale);
    }
}
