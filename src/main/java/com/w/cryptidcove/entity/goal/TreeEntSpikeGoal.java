/*
 * Decides when a TreeEntEntity may begin its spike skill. canUse needs the alert-idle state held
 * for at least 2 ticks, no post-skill delay, no spike cooldown, and an acceptable target within 25
 * blocks, then a random roll. start gives the entity the target and switches it to the spike
 * state. With no flags set, the goal never conflicts with other goals through flags.
 */
package com.w.cryptidcove.entity.goal;

import com.w.cryptidcove.entity.TreeEntEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class TreeEntSpikeGoal extends Goal {
	private final TreeEntEntity mob;
	private LivingEntity target;

	public TreeEntSpikeGoal(TreeEntEntity mob) {
		this.mob = mob;
		this.setFlags(EnumSet.noneOf(Flag.class));
	}

	@Override
	public boolean canUse() {
		if (mob.getState() != TreeEntEntity.STATE_ALERT_IDLE)
			return false;
		if (mob.stateTick < 2)
			return false;
		if (mob.postSkillDelay > 0)
			return false;
		if (mob.cooldownSkill2 > 0)
			return false;

		LivingEntity candidate = mob.getTarget();
		if (!TreeEntEntity.isTargetAcceptable(candidate))
			return false;

		double dist = mob.distanceToSqr(candidate);
		// 625 is 25 squared.
		if (dist > 625.0)
			return false;

		// Both branches use 0.55, so the spike passes 45% of rolls whether or not it was the last
		// skill used.
		if (mob.lastUsedSkill == TreeEntEntity.STATE_SKILL2_SPIKE) {
			if (mob.getRandom().nextFloat() < 0.55f)
				return false;
		} else {
			if (mob.getRandom().nextFloat() < 0.55f)
				return false;
		}

		this.target = candidate;
		return true;
	}

	@Override
	public boolean canContinueToUse() {
		// The goal stays active through the spike state and also while the mob is alert idle with
		// stateTick below 3.
		return mob.getState() == TreeEntEntity.STATE_SKILL2_SPIKE || (mob.getState() == TreeEntEntity.STATE_ALERT_IDLE && mob.stateTick < 3);
	}

	@Override
	public void start() {
		mob.setSkillTarget(this.target);
		mob.setState(TreeEntEntity.STATE_SKILL2_SPIKE);
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}
}
