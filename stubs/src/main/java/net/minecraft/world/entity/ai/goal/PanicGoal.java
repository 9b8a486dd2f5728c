// Stand-in for the host class net.minecraft.world.entity.ai.goal.PanicGoal: runs to a random nearby spot after being hurt or while burning.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;

public class PanicGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected double posX, posY, posZ;

    public PanicGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.getLastHurtByMob() == null && !mob.isOnFire()) return false;
        // Vanilla seeks water when burning and picks a walkable spot, but here x and z just shift
        // by up to 5.
        posX = mob.getX() + mob.getRandom().nextInt(11) - 5;
        posY = mob.getY();
        posZ = mob.getZ() + mob.getRandom().nextInt(11) - 5;
        return true;
    }

    @Override
    public void start() { mob.getNavigation().moveTo(posX, posY, posZ, speedModifier); }

    @Override
    public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }
}
