/*
 * Draws tree ents through GeckoLib and, after each client-side draw, records where the right-hand
 * item locator sits in the world. That point is the entity's position plus a fixed offset rotated
 * by its yaw, and it is stored in the public RIGHT_HAND_LOCATOR_CACHE. The map holds entities
 * weakly, so entries drop out once an entity is otherwise unreachable. Each get and put is
 * synchronized on the map.
 */
package com.w.cryptidcove.client.gecko;

import com.mojang.blaze3d.vertex.PoseStack;
import com.w.cryptidcove.entity.TreeEntEntity;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class TreeEntRenderer extends GeoEntityRenderer<TreeEntEntity> {
    public static final Map<TreeEntEntity, Vec3> RIGHT_HAND_LOCATOR_CACHE = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Offset in blocks from the entity's origin to the right-hand item locator,
     * before the entity's yaw is applied.
     */
    private static final Vec3 LOCATOR_ROOT_OFFSET_METERS = new Vec3(-1.625D, 1.125D, 1.9375D);

    private final TreeEntModel treeEntModel;

    public TreeEntRenderer(EntityRendererProvider.Context renderManager) {
        this(new TreeEntModel(), renderManager);
    }

    /**
     * Lets one TreeEntModel instance be both handed to GeckoLib and kept in treeEntModel.
     */
    private TreeEntRenderer(TreeEntModel sharedModel, EntityRendererProvider.Context renderManager) {
        super(renderManager, sharedModel);
        this.treeEntModel = sharedModel;
        this.shadowRadius = 1.2F;
    }

    @Override
    public void render(TreeEntEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);

        // Cache the locator's world position, rotated by the entity's yaw
        if (entity.level().isClientSide()) {
            double ox = LOCATOR_ROOT_OFFSET_METERS.x;
            double oy = LOCATOR_ROOT_OFFSET_METERS.y;
            double oz = LOCATOR_ROOT_OFFSET_METERS.z;
            float yawRad = (float) Math.toRadians(entity.getYRot());
            float sinY = (float) Math.sin(yawRad);
            float cosY = (float) Math.cos(yawRad);
            // Rotates the offset about the vertical axis. Example: at yaw 0 the cached point is
            // position + (-1.625, 1.125, 1.9375). At yaw 90, sin is 1 and cos is 0, giving x =
            // -1.9375 and z = -1.625.
            double rx = ox * cosY - oz * sinY;
            double rz = ox * sinY + oz * cosY;
            double ry = oy;
            RIGHT_HAND_LOCATOR_CACHE.put(entity, entity.position().add(rx, ry, rz));
        }
    }
}
