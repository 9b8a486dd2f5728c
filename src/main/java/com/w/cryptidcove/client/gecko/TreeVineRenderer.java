/*
 * Draws a vine entity as one GeckoLib cube stretched from the owner's right hand to one of three
 * ends: a hooked target, the owner's skill target, or a point past the vine's tip. applyRotations
 * does all the placement by moving, turning and scaling the pose. scaleModelForRender stays empty
 * so no other scale step alters that result.
 */
package com.w.cryptidcove.client.gecko;

import com.mojang.blaze3d.vertex.PoseStack;
import com.w.cryptidcove.entity.TreeEntEntity;
import com.w.cryptidcove.entity.TreeVineEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class TreeVineRenderer extends GeoEntityRenderer<TreeVineEntity> {
    public TreeVineRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new TreeVineModel());
        this.shadowRadius = 0f;
    }

    @Override
    protected void applyRotations(TreeVineEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick, float scale) {
        TreeEntEntity owner = entity.getOwner();
        Vec3 start;
        Vec3 end;
        if (owner != null && owner.isAlive()) {
            // A hand position cached for this owner is preferred; when none is stored, it is
            // computed from the owner directly.
            Vec3 cached = TreeEntRenderer.RIGHT_HAND_LOCATOR_CACHE.get(owner);
            start = cached != null ? cached : owner.getRightHandLocatorWorldPos();
            LivingEntity hooked = entity.getHookedTarget();
            LivingEntity skillTarget = owner.getSkillTarget();
            if (hooked != null && hooked.isAlive()) {
                // A living hooked target takes priority over the skill target, and the end sits at
                // mid-height of its bounding box.
                end = hooked.position().add(0, hooked.getBbHeight() * 0.5, 0);
            } else if (skillTarget != null && skillTarget.isAlive()) {
                // Aim toward the current skill target.
                end = skillTarget.position().add(0, skillTarget.getBbHeight() * 0.5, 0);
            } else {
                // Fallback for pre-contact extension beyond current tip.
                Vec3 tip = entity.getCurrentTip();
                Vec3 v = entity.getDeltaMovement();
                if (v.lengthSqr() > 1.0e-6) {
                    // A moving tip leads by up to 2 blocks along its heading, scaled by
                    // partialTick; at partialTick 0.5 the lead is 1 block.
                    end = tip.add(v.normalize().scale(2.0 * partialTick));
                } else {
                    end = tip;
                }
                // If extremely close to start, bias the end upward to avoid a degenerate vector
                if (end.distanceToSqr(start) < 0.01) {
                    end = start.add(0, 1.0, 0);
                }
            }
        } else {
            // Without a living owner, the segment is a fixed 1-block vertical run starting 1 block
            // above the entity.
            start = entity.position().add(0, 1.0, 0);
            end = entity.position().add(0, 2.0, 0);
        }

        // Compute direction and length
        Vec3 origin = entity.position();
        double tx = start.x - origin.x, ty = start.y - origin.y, tz = start.z - origin.z;
        // The pose starts at the entity position, so shifting by start minus that position puts
        // the cube's base on the start point.
        poseStack.translate(tx, ty, tz);
        Vec3 d = end.subtract(start);
        float dist = (float) d.length();
        float hDist = Mth.sqrt((float) (d.x * d.x + d.z * d.z));
        float yawDeg = (float) Math.toDegrees(Math.atan2(d.x, d.z));
        // Pitch is measured from straight up. For d = (0,0,1), yaw is 0 and pitch is 90°, and the
        // X rotation after Y then turns the model's +Y onto +Z, toward the end.
        float pitchDeg = (float) Math.toDegrees(Math.atan2(hDist, d.y));
        poseStack.mulPose(new Quaternionf().rotateY((float) Math.toRadians(yawDeg)));
        poseStack.mulPose(new Quaternionf().rotateX((float) Math.toRadians(pitchDeg)));

        // Vine cube is ~0.75m long along Y before scaling
        float cubeLengthMeters = 0.75f;
        // Length along Y becomes dist / 0.75, so a 3-block gap gives sy 4. The 0.05 floor stops
        // the cube from collapsing when start and end meet.
        float sy = Math.max(0.05f, dist / cubeLengthMeters);
        float sx = 3.0f;
        float sz = 3.0f;
        poseStack.scale(sx, sy, sz);
    }

    @Override
    public void scaleModelForRender(float widthScale, float heightScale, PoseStack poseStack, TreeVineEntity animatable, BakedGeoModel model, boolean isReRender, float partialTick, int packedLight, int packedOverlay) {
        // no-op: we scale after rotations to align a cube to the segment
    }

    @Override
    public void render(TreeVineEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Let GeckoLib render the vine model/animation
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
