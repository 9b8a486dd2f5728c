// Stand-in for the host class net.minecraft.world.entity.ai.control.MoveControl: turns the mob to its wanted point and sets its forward speed.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ, speedModifier;
    protected boolean hasWanted;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x; wantedY = y; wantedZ = z;
        speedModifier = speed;
        hasWanted = true;
    }

    public double getWantedX() { return wantedX; }
    public double getWantedY() { return wantedY; }
    public double getWantedZ() { return wantedZ; }
    public double getSpeedModifier() { return speedModifier; }
    public boolean hasWanted() { return hasWanted; }

    // A wanted point lasts one tick: face it, walk forward at speed x movement speed, jump when blocked on the ground.
    public void tick() {
        if (!hasWanted) { mob.setZza(0.0F); return; }
        hasWanted = false;
        double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ();
        if (dx * dx + dz * dz < 2.5E-7) { mob.setZza(0.0F); return; }
        float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0F));
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        // Vanilla does not jump on collision: it jumps when the wanted point is above step height
        // and close, or when the mob stands low in a block, and it can also strafe.
        if (mob.horizontalCollision && mob.onGround()) mob.getJumpControl().jump();
    }

    protected float rotlerp(float from, float to, float max) {
        float d = Mth.wrapDegrees(to - from);
        return from + Math.max(-max, Math.min(max, d));
    }
}
