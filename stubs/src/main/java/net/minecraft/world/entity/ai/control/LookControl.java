// Stand-in for the host class net.minecraft.world.entity.ai.control.LookControl: turns the mob's head toward a wanted point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected float yMaxRotSpeed, xMaxRotAngle;
    protected int lookAtCooldown;
    protected double wantedX, wantedY, wantedZ;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity e, float yMax, float xMax) {
        double y = e instanceof LivingEntity ? e.getEyeY() : (e.getBoundingBox().minY + e.getBoundingBox().maxY) / 2.0;
        setLookAt(e.getX(), y, e.getZ(), yMax, xMax);
    }

    /**
     * A fixed 10-degree yaw speed, while vanilla asks the mob's getHeadRotSpeed.
     */
    public void setLookAt(double x, double y, double z) { setLookAt(x, y, z, 10.0F, mob.getMaxHeadXRot()); }

    public void setLookAt(double x, double y, double z, float yMax, float xMax) {
        wantedX = x; wantedY = y; wantedZ = z;
        yMaxRotSpeed = yMax; xMaxRotAngle = xMax;
        lookAtCooldown = 2;
    }

    public void tick() {
        // With no look target, vanilla turns the head back toward the body and clamps it, but here
        // it stays put.
        if (lookAtCooldown <= 0) return;
        lookAtCooldown--;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getEyeY(), dz = wantedZ - mob.getZ();
        double h = Math.sqrt(dx * dx + dz * dz);
        if (Math.abs(dx) > 1.0E-5 || Math.abs(dz) > 1.0E-5) {
            float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
            mob.setYHeadRot(towards(mob.getYHeadRot(), yaw, yMaxRotSpeed));
        }
        float pitch = (float) -(Math.atan2(dy, h) * 180.0 / Math.PI);
        mob.setXRot(towards(mob.getXRot(), pitch, xMaxRotAngle));
    }

    private static float towards(float from, float to, float max) {
        float d = Mth.wrapDegrees(to - from);
        return from + Math.max(-max, Math.min(max, d));
    }
}
