/*
 * Decides when a TreeEntEntity may begin its grab skill. canUse waits for the alert-idle state
 * held for at least 2 ticks, no post-skill delay, no grab cooldown, and an acceptable target
 * within range, then passes a random roll. start gives the entity the target and switches it to
 * the grab state. With no flags set, the goal never conflicts with other goals through flags.
 */
package com.w.cryptidcove.entity.goal;

import com.w.cryptidcove.entity.TreeEntEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class TreeEntGrabGoal extends Goal {
	private final TreeEntEntity mob;
	private LivingEntity target;

	public TreeEntGrabGoal(TreeEntEntity mob) {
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
		if (mob.cooldownSkill1 > 0)
			return false;

		LivingEntity candidate = mob.getTarget();
		if (!TreeEntEntity.isTargetAcceptable(candidate))
			return false;

		double dist = mob.distanceToSqr(candidate);
		// 484 is 22 squared, so the target must be within 22 blocks.
		if (dist > 484.0)
			return false;

		// If grab was the last skill used, 60% of rolls fail, against 66% otherwise, so a repeat
		// grab passes 40% of the time against 34%.
		if (mob.lastUsedSkill == TreeEntEntity.STATE_SKILL1_GRAB) {
			if (mob.getRandom().nextFloat() < 0.60f)
				return false;
		} else {
			if (mob.getRandom().nextFloat() < 0.66f)
				return false;
		}

		this.target = candidate;
		return true;
	}

	@Override
	public boolean canContinueToUse() {
		// The goal stays active through the grab state and also while the mob is alert idle with
		// stateTick below 3.
		return mob.getState() == TreeEntEntity.STATE_SKILL1_GRAB || (mob.getState() == TreeEntEntity.STATE_ALERT_IDLE && mob.stateTick < 3);
	}

	@Override
	public void start() {
		mob.setSkillTarget(this.target);
		mob.setState(TreeEntEntity.STATE_SKILL1_GRAB);
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}
}
