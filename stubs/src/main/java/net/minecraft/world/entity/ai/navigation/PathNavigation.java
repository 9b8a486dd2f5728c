// Stand-in for the host class net.minecraft.world.entity.ai.navigation.PathNavigation: steers the mob straight at a point or entity (no path finding).
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable private Entity targetEntity;
    private double targetX, targetY, targetZ, speedModifier;
    private boolean inProgress;
    private int stuckCheckTicks;
    private double lastCheckDist;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        targetEntity = null;
        targetX = x; targetY = y; targetZ = z;
        speedModifier = speed;
        inProgress = true;
        stuckCheckTicks = 0;
        lastCheckDist = Double.MAX_VALUE;
        // Always true, since no path is searched; Minecraft returns false when no path to the
        // point is found.
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
        targetEntity = entity;
        return true;
    }

    public void stop() {
        inProgress = false;
        targetEntity = null;
    }

    public boolean isDone() { return !inProgress; }
    public boolean isInProgress() { return inProgress; }

    // Each tick: follow a moving target, stop when close or stuck, else hand the point to the move control.
    public void tick() {
        if (!inProgress) return;
        double reach = Math.max(0.5, mob.getBbWidth() / 2.0);
        if (targetEntity != null) {
            if (!targetEntity.isAlive() || targetEntity.level() != mob.level()) { stop(); return; }
            targetX = targetEntity.getX(); targetY = targetEntity.getY(); targetZ = targetEntity.getZ();
            reach += targetEntity.getBbWidth() / 2.0;
        }
        double dx = targetX - mob.getX(), dz = targetZ - mob.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist <= reach && Math.abs(targetY - mob.getY()) < 2.0) { stop(); return; }
        if (++stuckCheckTicks >= 40) {
            if (lastCheckDist - dist < 0.5) { stop(); return; }
            stuckCheckTicks = 0;
            lastCheckDist = dist;
        }
        mob.getMoveControl().setWantedPosition(targetX, targetY, targetZ, speedModifier);
    }
}
