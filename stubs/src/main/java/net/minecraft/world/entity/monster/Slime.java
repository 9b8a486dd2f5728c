// Stand-in for the host class net.minecraft.world.entity.monster.Slime: a sized slime (size sets box, health, speed, damage) that chases its target.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Dying does not split it into smaller slimes as Minecraft's slime does.
 */
public class Slime extends Mob implements Enemy {
    private int size = 1;

    public Slime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
        setSize(1, true);
    }

    @Override
    protected void registerGoals() {
        // Only chasing is registered; Minecraft's slime also floats, turns in random directions
        // and moves by jumping through its own move control.
        goalSelector.addGoal(2, new ChaseTargetGoal(this));
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, p -> Math.abs(p.getY() - getY()) <= 4.0));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    public int getSize() { return size; }

    public void setSize(int size, boolean resetHealth) {
        this.size = Math.max(1, Math.min(127, size));
        refreshDimensions();
        // Experience reward is left at its default; Minecraft's setSize also sets xpReward to the
        // size.
        setBase(Attributes.MAX_HEALTH, this.size * this.size);
        setBase(Attributes.MOVEMENT_SPEED, 0.2F + 0.1F * this.size);
        setBase(Attributes.ATTACK_DAMAGE, this.size);
        if (resetHealth) setHealth(getMaxHealth());
    }

    private void setBase(Holder<Attribute> attribute, double value) {
        AttributeInstance a = getAttribute(attribute);
        if (a != null) a.setBaseValue(value);
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) { return super.getDefaultDimensions(pose).scale(Math.max(1, size)); }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Size", size - 1);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        setSize(tag.getInt("Size") + 1, false);
        super.readAdditionalSaveData(tag);
    }

    // Moves straight at the current target each tick.
    private static class ChaseTargetGoal extends Goal {
        private final Slime slime;

        ChaseTargetGoal(Slime slime) {
            this.slime = slime;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity t = slime.getTarget();
            return t != null && t.isAlive();
        }

        @Override
        public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void tick() {
            LivingEntity t = slime.getTarget();
            slime.getLookControl().setLookAt(t, 10.0F, 10.0F);
            slime.getMoveControl().setWantedPosition(t.getX(), t.getY(), t.getZ(), 1.0);
        }
    }
}
