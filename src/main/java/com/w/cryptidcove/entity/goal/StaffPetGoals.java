/*
 * Gives mobs tied to an owner through the "StaffOwnerUUID" persistent-data key the goals to follow
 * that owner and to fight whoever the owner hurt or was hurt by. findOwner turns the stored UUID
 * into a live entity, and isOwnedBy compares an entity against it. targetPassesFilterByConfig
 * applies the Config category toggles and the player-camp rule. The three goal classes call these
 * helpers each time they decide whether to start or keep running, so a change in the owner, the
 * config or the global PvP setting shows up at their next check.
 */
package com.w.cryptidcove.entity.goal;

import com.w.cryptidcove.Config;
import com.w.cryptidcove.item.AmethystStaffItem;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Npc;
import net.minecraft.world.entity.player.Player;

public final class StaffPetGoals {

	private StaffPetGoals() {
	}

	@Nullable
	public static LivingEntity findOwner(PathfinderMob self) {
		UUID uuid;
		// Any exception while reading the tag is handled like a missing tag, so a mob with damaged
		// data behaves as if it had no owner.
		try {
			if (!self.getPersistentData().hasUUID("StaffOwnerUUID"))
				return null;

			uuid = self.getPersistentData().getUUID("StaffOwnerUUID");
		} catch (Exception ignored) {
			return null;
		}

		if (uuid == null)
			return null;

		// The client can only resolve players, and only while they are alive.
		if (self.level().isClientSide()) {
			Player player = self.level().getPlayerByUUID(uuid);
			return (player != null && player.isAlive()) ? player : null;
		}

		if (self.level() instanceof ServerLevel serverLevel) {
			Entity entity = serverLevel.getEntity(uuid);
			if (entity instanceof LivingEntity living && living.isAlive()) {
				return living;
			}

			// The owner may be in another dimension
			for (ServerLevel level : serverLevel.getServer().getAllLevels()) {
				// The first live match in any level wins; this loop also looks in the mob's own
				// level again, where the lookup has already failed.
				Entity otherEntity = level.getEntity(uuid);
				if (otherEntity instanceof LivingEntity otherLiving && otherLiving.isAlive()) {
					return otherLiving;
				}
			}
		}

		// Reached when no live entity with that UUID was found anywhere.
		return null;
	}

	public static boolean isOwnedBy(PathfinderMob self, LivingEntity other) {
		if (other == null) {
			return false;
		}
		UUID owner;
		// Unlike findOwner there is no hasUUID check here; any exception while reading means the
		// entity is not the owner.
		try {
			owner = self.getPersistentData().getUUID("StaffOwnerUUID");
		} catch (Exception ignored) {
			return false;
		}

		// The call is made on the other entity's UUID, so a null stored owner gives false rather
		// than an exception.
		return other.getUUID().equals(owner);
	}

	/**
	 * The checks run in a fixed order: the forbidden list beats everything, the allowed list skips
	 * the three category toggles, and the player-camp rule runs last unless globalPvp is on. For
	 * example, with globalPvp off, an owned wolf in a player's camp returns
	 * Config.attackOtherPlayersTamablePets(), while a cow with attackFriendlyAnimals off stops at
	 * the friendly-animal check.
	 */
	public static boolean targetPassesFilterByConfig(LivingEntity target, boolean globalPvp) {
		if (target == null) {
			return false;
		}
		if (Config.targetIsAlwaysForbidden(target))
			return false;

		if (Config.targetIsAlwaysAllowed(target)) {
			// Explicitly allowed targets skip the category checks, but not the player camp check
			if (!globalPvp && AmethystStaffItem.isAnyPlayerCamp(target)) {
				if (target instanceof Player)
					return false;
				if (target.getPersistentData().getBoolean("IsStaffSummoned"))
					return false;
				if (target instanceof TamableAnimal tamable && tamable.getOwnerUUID() != null)
					return Config.attackOtherPlayersTamablePets();
				return false;
			}
			return true;
		}

		// Water animals always count as friendly, while land animals count only if they are not
		// also Enemy.
		boolean isFriendlyAnimal = (target instanceof Animal
				&& !(target instanceof Enemy))
				|| target instanceof WaterAnimal;
		if (isFriendlyAnimal && !Config.attackFriendlyAnimals()) {
			return false;
		}

		// Only neutral mobs that are not also Enemy are gated here, so hostile-and-neutral mobs
		// skip this toggle.
		if (target instanceof NeutralMob && !(target instanceof Enemy)
				&& !Config.attackNeutralMobs()) {
			return false;
		}

		if ((target instanceof AbstractVillager || target instanceof Npc) && !Config.attackVillagersAndNpcs()) {
			return false;
		}

		// Unless global PvP is on, players and their camp are off-limits; their tamed pets follow the config
		if (!globalPvp && AmethystStaffItem.isAnyPlayerCamp(target)) {
			if (target instanceof Player)
				return false;
			// No config toggle covers staff-summoned mobs in a player's camp, so they are always
			// refused.
			if (target.getPersistentData().getBoolean("IsStaffSummoned"))
				return false;
			if (target instanceof TamableAnimal tamable && tamable.getOwnerUUID() != null)
				return Config.attackOtherPlayersTamablePets();
			// Camp members that are neither players, summons nor owned tamables are refused.
			return false;
		}

		return true;
	}

	/**
	 * Holds MOVE and LOOK and walks the mob toward its owner once it is farther than
	 * startDistance, stopping at stopDistance. It stands down whenever the mob has a live target.
	 */
	public static class FollowOwnerGoal extends Goal {

		protected final PathfinderMob mob;
		protected LivingEntity owner;
		protected final double speedModifier;
		protected int timeToRecalcPath;
		protected final float stopDistance;
		protected final float startDistance;

		public FollowOwnerGoal(PathfinderMob pMob, double pSpeedModifier, float pStartDistance, float pStopDistance) {
			this.mob = pMob;
			this.speedModifier = pSpeedModifier;
			this.startDistance = pStartDistance;
			this.stopDistance = pStopDistance;
			this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		public boolean canUse() {
			LivingEntity foundOwner = findOwner(this.mob);
			if (foundOwner == null) {
				return false;
			}

			if (foundOwner.isSpectator()) {
				return false;
			}

			if (this.mob.getTarget() != null && this.mob.getTarget().isAlive()) {
				return false;
			}

			// Squared distances avoid a square root; with startDistance 10 the goal starts only at
			// 100 or more squared blocks.
			if (this.mob.distanceToSqr(foundOwner) < this.startDistance * this.startDistance) {
				return false;
			}

			// The owner is cached only when the goal starts; canContinueToUse and tick use this
			// reference, and stop() clears it.
			this.owner = foundOwner;
			return true;
		}

		public boolean canContinueToUse() {
			// A finished path ends the goal even if the mob is still beyond stopDistance; canUse
			// can start it again later if the owner is still far.
			if (this.mob.getNavigation().isDone()) {
				return false;
			}
			if (this.mob.getTarget() != null && this.mob.getTarget().isAlive()) {
				return false;
			}
			return this.mob.distanceToSqr(this.owner) > this.stopDistance * this.stopDistance;
		}

		public void start() {
			this.timeToRecalcPath = 0;
		}

		public void stop() {
			this.owner = null;
			this.mob.getNavigation().stop();
		}

		public boolean requiresUpdateEveryTick() {
			return true;
		}

		public void tick() {
			this.mob.getLookControl().setLookAt(this.owner, 10.0F, this.mob.getMaxHeadXRot());

			// start() resets the counter to 0, so the first tick paths at once, and after that the
			// path is recomputed every adjustedTickDelay(10) ticks.
			if (--this.timeToRecalcPath <= 0) {
				this.timeToRecalcPath = this.adjustedTickDelay(10);
				// Leashed or riding mobs still turn to look at the owner but are not sent walking.
				if (!this.mob.isLeashed() && !this.mob.isPassenger()) {
					this.mob.getNavigation().moveTo(this.owner, this.speedModifier);
				}
			}
		}
	}

	/**
	 * Turns the pet on whatever last hurt its owner, reusing HurtByTargetGoal but replacing its
	 * start and continue checks.
	 */
	public static class OwnerHurtByTargetGoal extends HurtByTargetGoal {

		protected final PathfinderMob pet;

		public OwnerHurtByTargetGoal(PathfinderMob pMob) {
			super(pMob);
			this.pet = pMob;
		}

		@Override
		public boolean canUse() {
			LivingEntity owner = findOwner(this.pet);
			if (owner == null) {
				return false;
			}

			LivingEntity attacker = owner.getLastHurtByMob();
			if (attacker == null || !attacker.isAlive()) {
				return false;
			}

			if (attacker instanceof Player player && (player.isCreative() || player.isSpectator())) {
				return false;
			}

			// Skips the case where the owner's last attacker is the owner itself.
			if (isOwnedBy(this.pet, attacker)) {
				return false;
			}

			// The config filter is applied only for player owners here, but canContinueToUse
			// applies it for every owner.
			if (owner instanceof Player) {
				boolean globalPvp = AmethystStaffItem.isGlobalPvpEnabled(this.pet.level());
				if (!targetPassesFilterByConfig(attacker, globalPvp)) {
					return false;
				}
			}

			this.pet.setTarget(attacker);
			return true;
		}

		@Override
		public void start() {
			// The chosen target is saved and set again after super.start(), so the owner's
			// attacker stays the target instead of whatever the parent's start sets.
			LivingEntity target = this.pet.getTarget();
			super.start();
			this.pet.setTarget(target);
		}

		@Override
		public boolean canContinueToUse() {
			LivingEntity target = this.pet.getTarget();
			if (target == null || !target.isAlive()) {
				return false;
			}

			if (target instanceof Player player && (player.isCreative() || player.isSpectator())) {
				return false;
			}

			if (isOwnedBy(this.pet, target)) {
				return false;
			}

			// Global PvP is read again on each check, so switching it off drops a player target at
			// the next check.
			boolean globalPvp = AmethystStaffItem.isGlobalPvpEnabled(this.pet.level());
			if (!targetPassesFilterByConfig(target, globalPvp)) {
				return false;
			}

			return true;
		}
	}

	/**
	 * Turns the pet on the mob its owner last hurt, for as long as the owner keeps hurting that
	 * same mob.
	 */
	public static class OwnerHurtTargetGoal extends TargetGoal {

		protected final PathfinderMob pet;
		protected LivingEntity target;
		protected int timestamp;

		public OwnerHurtTargetGoal(PathfinderMob pMob) {
			// The false argument means the pet does not need line of sight to keep this target.
			super(pMob, false);
			this.pet = pMob;
			this.setFlags(EnumSet.of(Goal.Flag.TARGET));
		}

		public boolean canUse() {
			LivingEntity owner = findOwner(this.pet);
			if (owner == null) {
				return false;
			}

			LivingEntity target = owner.getLastHurtMob();
			if (target == null || !target.isAlive()) {
				return false;
			}

			if (target instanceof Player player && (player.isCreative() || player.isSpectator())) {
				return false;
			}

			if (isOwnedBy(this.pet, target)) {
				return false;
			}

			if (owner instanceof Player) {
				boolean globalPvp = AmethystStaffItem.isGlobalPvpEnabled(this.pet.level());
				if (!targetPassesFilterByConfig(target, globalPvp)) {
					return false;
				}
			}

			this.target = target;
			// The timestamp ties the goal to this one hit by the owner; canContinueToUse compares
			// it later.
			this.timestamp = owner.getLastHurtMobTimestamp();
			return true;
		}

		public boolean canContinueToUse() {
			if (this.target == null || !this.target.isAlive()) {
				return false;
			}

			if (this.target instanceof Player player && (player.isCreative() || player.isSpectator())) {
				return false;
			}

			if (isOwnedBy(this.pet, this.target)) {
				return false;
			}

			boolean globalPvp = AmethystStaffItem.isGlobalPvpEnabled(this.pet.level());
			if (!targetPassesFilterByConfig(this.target, globalPvp)) {
				return false;
			}

			LivingEntity owner = findOwner(this.pet);
			if (owner == null) {
				return false;
			}

			// For example, if the timestamp was 1200 at start and the owner then hits another mob
			// at 1250, 1200 ≠ 1250 ends the goal, so canUse can pick the new victim.
			return owner.getLastHurtMobTimestamp() == this.timestamp;
		}

		@Override
		public void start() {
			// The pet's target is set before the parent's start runs.
			this.pet.setTarget(this.target);
			super.start();
		}
	}
}
