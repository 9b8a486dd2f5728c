// Stand-in for the host class net.minecraft.client.renderer.entity.EntityRenderDispatcher: hands an entity to its registered renderer; draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private boolean renderShadow = true;

    public void setRenderShadow(boolean renderShadow) { this.renderShadow = renderShadow; }

    /** The renderer made from the provider registered for the entity's type (made once), or null. */
    @SuppressWarnings("unchecked")
    public <E extends Entity> EntityRenderer<? super E> getRenderer(E entity) {
        EntityRendererProvider<?> provider = EntityRenderers.PROVIDERS.get(entity.getType());
        if (provider == null) return null;
        return (EntityRenderer<? super E>) renderers.computeIfAbsent(entity.getType(), t -> provider.create(new EntityRendererProvider.Context()));
    }

    /**
     * Only translates to the position and calls the renderer, so setRenderShadow has no effect
     * here; Minecraft's dispatcher also applies the render offset and draws the shadow, fire and
     * hit boxes.
     */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }
}
