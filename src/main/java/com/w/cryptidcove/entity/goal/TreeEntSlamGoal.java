/*
 * Decides when a TreeEntEntity may begin its slam skill. canUse needs the alert-idle state held
 * for at least 2 ticks, no post-skill delay, no slam cooldown, and an acceptable target within 28
 * blocks, then a random roll. start gives the entity the target and switches it to the slam state.
 * With no flags set, the goal never conflicts with other goals through flags.
 */
package com.w.cryptidcove.entity.goal;

import com.w.cryptidcove.entity.TreeEntEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class TreeEntSlamGoal extends Goal {
	private final TreeEntEntity mob;
	private LivingEntity target;

	public TreeEntSlamGoal(TreeEntEntity mob) {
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
		if (mob.cooldownSkill3 > 0)
			return false;

		LivingEntity candidate = mob.getTarget();
		if (!TreeEntEntity.isTargetAcceptable(candidate))
			return false;

		double dist = mob.distanceToSqr(candidate);
		// 784 is 28 squared.
		if (dist > 784.0)
			return false;

		// After a slam, 60% of rolls fail, against 50% otherwise, so a repeat slam passes 40% of
		// the time against 50%.
		if (mob.lastUsedSkill == TreeEntEntity.STATE_SKILL3_SLAM) {
			if (mob.getRandom().nextFloat() < 0.60f)
				return false;
		} else {
			if (mob.getRandom().nextFloat() < 0.50f)
				return false;
		}

		this.target = candidate;
		return true;
	}

	@Override
	public boolean canContinueToUse() {
		// The goal stays active through the slam state and also while the mob is alert idle with
		// stateTick below 3.
		return mob.getState() == TreeEntEntity.STATE_SKILL3_SLAM || (mob.getState() == TreeEntEntity.STATE_ALERT_IDLE && mob.stateTick < 3);
	}

	@Override
	public void start() {
		mob.setSkillTarget(this.target);
		mob.setState(TreeEntEntity.STATE_SKILL3_SLAM);
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}
}
