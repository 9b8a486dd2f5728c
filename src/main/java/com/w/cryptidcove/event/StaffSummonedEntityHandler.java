/*
 * Keeps server-side bookkeeping and ability effects for entities flagged as staff summons in their
 * persistent data. Join events rebuild the in-memory UUID sets and the wand-mark registry from
 * those persistent flags. The incoming-damage handler applies mark bonuses, summon damage rules,
 * and on-hurt and on-hit abilities. Each summon's post-tick advances a persisted lifespan counter,
 * which also times its periodic abilities. Work that must wait for the tick to end (death
 * explosions, firework launches, death-spill sweeps, and mark particles with their expiry) is
 * queued in concurrent collections and drained in the server post-tick.
 */
package com.w.cryptidcove.event;

import com.w.cryptidcove.Config;
import com.w.cryptidcove.WCryptidcoveMod;
import com.w.cryptidcove.entity.goal.StaffPetGoals;
import com.w.cryptidcove.item.AmethystStaffItem;
import com.w.cryptidcove.item.CaptureStaffItem;
import com.w.cryptidcove.item.WoodWandItem;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.npc.InventoryCarrier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.joml.Vector3f;

/**
 * 法杖召唤物 / 绑定标记 / 法杖标记的内存登记处
 *
 * - STAFF_SUMMONED_UUIDS、LIVING_WITH_BINDING_MARKS 只在内存中；实体的持久化标记随实体保存，
 *   所以带标记的实体加入世界时会被重新登记。
 * - 召唤物（PathfinderMob）加入世界时注入 StaffPetGoals 的跟随/护主/协同攻击目标。
 * - 法杖标记在 CC_WoodWandMarkUntil 之前显示标记粒子，受到的伤害加上 CC_WandMarkBonus。
 * - 召唤物的维持：存活计时到期消失（返还额度、不爆炸）、离主人过远时传送回主人身边、死亡爆炸。
 * - 能力物品写在召唤物上的能力（末影闪避、免摔、嘲讽、烈焰、爆炸、果香、毒液、蛛丝）与远古守卫者、岩浆怪的天生能力。
 */
@EventBusSubscriber(modid = "wcryptidcovemod", bus = EventBusSubscriber.Bus.GAME)
public class StaffSummonedEntityHandler {

    /**
     * Readers resolve each UUID with getEntity and check isAlive, because a listed UUID may belong
     * to an unloaded or dead entity; only expiry removes entries in this class.
     */
    public static final Set<UUID> STAFF_SUMMONED_UUIDS = ConcurrentHashMap.newKeySet();
    public static final Set<UUID> LIVING_WITH_BINDING_MARKS = ConcurrentHashMap.newKeySet();

    /** Reflective Brain handles for TogglePvpModePacket; null when the host lacks them. */
    public static final Method METHOD_LIVING_GETBRAIN = find(() -> LivingEntity.class.getMethod("getBrain"));
    /**
     * Needs METHOD_LIVING_GETBRAIN; if that lookup failed, the resulting exception is caught by
     * find and this is null too, since fields initialise in declaration order.
     */
    public static final Method METHOD_BRAIN_ERASEMEMORY = find(() -> METHOD_LIVING_GETBRAIN.getReturnType().getMethod("eraseMemory", MemoryModuleType.class));
    /**
     * The memory type constant is read reflectively and is null when the field cannot be read.
     */
    public static final Object LAST_HURT_BY_MEM = find(() -> MemoryModuleType.class.getField("HURT_BY_ENTITY").get(null));

    /** Wand-marked entities kept while their mark lasts. */
    private static final Map<UUID, LivingEntity> WAND_MARKED = new ConcurrentHashMap<>();
    /** Death points of summons, swept once more at the end of the server tick. */
    private static final Queue<DeathSpot> PENDING_SWEEPS = new ConcurrentLinkedQueue<>();
    /**
     * The goals marker holds this run's token plus the entity id, so it only matches the object the
     * goals went into; a copy loaded from saved data or moved to another dimension gets them again.
     */
    private static final long RUN_TOKEN = new java.util.Random().nextLong();

    /** Dead summons whose death explosion goes off at the end of this server tick. */
    private static final Map<UUID, LivingEntity> PENDING_EXPLOSIONS = new ConcurrentHashMap<>();
    /** Targets a firework summon threw up; each is hurt by an explosion at the top of its flight. */
    private static final Map<UUID, Thrown> THROWN = new ConcurrentHashMap<>();
    /**
     * White dust marks the string lines between summons, and red dust marks the triple-silk line
     * to a target, both at scale 1.
     */
    private static final DustParticleOptions WHITE_LINE = new DustParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 1.0F);
    private static final DustParticleOptions RED_LINE = new DustParticleOptions(new Vector3f(1.0F, 0.0F, 0.0F), 1.0F);

    /**
     * The dimension is kept as an id string, so the sweep at tick end can find the level again
     * among all server levels.
     */
    private record DeathSpot(String dimId, double x, double y, double z) {}

    /** Launched at the end of the hit's tick (after the hit's knockback), then watched until it stops rising. */
    private static final class Thrown {
        final LivingEntity target;
        final LivingEntity by;
        /**
         * launched turns true on the first server-tick pass, and lastY then records the highest Y
         * seen so far.
         */
        boolean launched;
        double lastY;

        Thrown(LivingEntity target, LivingEntity by) {
            this.target = target;
            this.by = by;
        }
    }

    /**
     * Any failure, errors included, becomes null instead of breaking class initialisation.
     */
    private static <T> T find(Callable<T> lookup) {
        try {
            return lookup.call();
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Nullable
    public static UUID getOwnerUUID(Entity entity) {
        // A null entity and an entity without the owner tag both give null.
        if (entity == null) return null;
        CompoundTag pd = entity.getPersistentData();
        return pd.hasUUID(AmethystStaffItem.TAG_STAFF_OWNER) ? pd.getUUID(AmethystStaffItem.TAG_STAFF_OWNER) : null;
    }

    /**
     * HIGHEST so the sets are filled again before the other join listeners read them.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        Entity entity = event.getEntity();
        CompoundTag pd = entity.getPersistentData();
        if (pd.getBoolean(AmethystStaffItem.TAG_STAFF_SUMMONED)) {
            STAFF_SUMMONED_UUIDS.add(entity.getUUID());
            // The stored value is the token plus the entity id, for example T + 57. A new server
            // run changes T, and a new entity object gets a new id, so the goals are added again.
            // A repeated join of the same object in the same run is skipped.
            if (entity instanceof PathfinderMob mob && pd.getLong(AmethystStaffItem.TAG_STAFF_GOALS_INJECTED) != RUN_TOKEN + mob.getId()) {
                pd.putLong(AmethystStaffItem.TAG_STAFF_GOALS_INJECTED, RUN_TOKEN + mob.getId());
                // Lower numbers run first: the follow goal goes in the movement selector at 2, and
                // retaliating for the owner (1) comes before attacking the owner's target (2).
                mob.goalSelector.addGoal(2, new StaffPetGoals.FollowOwnerGoal(mob, 1.0D, 10.0F, 2.0F));
                mob.targetSelector.addGoal(1, new StaffPetGoals.OwnerHurtByTargetGoal(mob));
                mob.targetSelector.addGoal(2, new StaffPetGoals.OwnerHurtTargetGoal(mob));
            }
        }
        // Both halves of the owner UUID must be present for the entity to count as bound.
        if (pd.contains(CaptureStaffItem.TAG_MARKED_OWNER_MOST) && pd.contains(CaptureStaffItem.TAG_MARKED_OWNER_LEAST)) {
            LIVING_WITH_BINDING_MARKS.add(entity.getUUID());
        }
        // Only marks still running at join time are registered again.
        if (entity instanceof LivingEntity le && pd.getLong(WoodWandItem.TAG_WOOD_WAND_MARK_UNTIL) > event.getLevel().getGameTime()) {
            registerMarkedEntityForWand(le);
        }
    }

    public static void registerMarkedEntityForWand(LivingEntity entity) {
        // Null and client-side entities are ignored; a later call for the same UUID replaces the
        // held entity.
        if (entity != null && !entity.level().isClientSide()) WAND_MARKED.put(entity.getUUID(), entity);
    }

    /** The player's own staff summons in the target's level take it as their target. */
    public static void redirectAllSummonedToTarget(Player player, LivingEntity target) {
        if (player == null || target == null || !(target.level() instanceof ServerLevel sl)) return;
        // Every UUID is looked up in the target's level only, so summons in other dimensions never
        // switch.
        for (UUID id : STAFF_SUMMONED_UUIDS) {
            if (sl.getEntity(id) instanceof Mob mob && mob != target && mob.isAlive()
                    && player.getUUID().equals(getOwnerUUID(mob))) {
                mob.setTarget(target);
            }
        }
    }

    /** Drops whatever the handler still holds for the entity (its pending death explosion and its wand mark). */
    public static void clearPendingExplosionsForEntity(LivingEntity entity) {
        if (entity == null) return;
        PENDING_EXPLOSIONS.remove(entity.getUUID());
        WAND_MARKED.remove(entity.getUUID());
    }

    /**
     * Removes what a staff summon's death spills near (x, y, z) now, and again at the end of the
     * server tick for what it spills later.
     */
    public static void clearNearbyContainersForDeath(ServerLevel level, String dimId, double x, double y, double z) {
        // The first sweep catches drops already spawned; the queued spot is swept again in
        // onServerTick in each level whose dimension id matches.
        sweep(level, x, y, z);
        PENDING_SWEEPS.add(new DeathSpot(dimId, x, y, z));
    }

    /**
     * Item entities no older than a tick are the spill; dying staff summons in the box lose the
     * contents of the inventory they carry.
     */
    private static void sweep(ServerLevel level, double x, double y, double z) {
        // The box is 6 blocks wide on x and z, reaching from 2 below to 4 above the death point.
        AABB box = new AABB(x - 3.0, y - 2.0, z - 3.0, x + 3.0, y + 4.0, z + 3.0);
        // Only items that have ticked at most once are removed, so older items lying nearby stay.
        for (ItemEntity ie : level.getEntitiesOfClass(ItemEntity.class, box, ie -> ie.tickCount <= 1)) {
            ie.discard();
        }
        for (LivingEntity le : level.getEntitiesOfClass(LivingEntity.class, box,
                le -> !le.isAlive() && le.getPersistentData().getBoolean(AmethystStaffItem.TAG_STAFF_SUMMONED))) {
            // Only dead staff summons that carry an inventory are emptied.
            if (le instanceof InventoryCarrier carrier) carrier.getInventory().clearContent();
        }
    }

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        // Zero and negative amounts are skipped entirely.
        if (entity.level().isClientSide() || event.getAmount() <= 0) return;
        CompoundTag pd = entity.getPersistentData();
        // 额外伤害 only while the mark lasts.
        if (pd.getLong(WoodWandItem.TAG_WOOD_WAND_MARK_UNTIL) > entity.level().getGameTime()) {
            // The bonus is added before any multiplier: a 4-damage explosion on a mark with bonus
            // 2 becomes 6, and a stored multiplier of 1.5 then makes it 9.
            event.setAmount(event.getAmount() + pd.getFloat(WoodWandItem.TAG_WAND_MARK_BONUS));
        }
        DamageSource source = event.getSource();
        // 史莱姆/岩浆史莱姆不造成伤害
        if (source.getEntity() != null && source.getEntity().getPersistentData().getBoolean(AmethystStaffItem.TAG_STAFF_NO_DAMAGE)) {
            // Returns before any ability runs, so no on-hurt or on-hit effect follows a canceled
            // hit.
            event.setCanceled(true);
            return;
        }
        // A summon's explosions carry its three-explosives damage bonus.
        Entity direct = source.getDirectEntity();
        // The multiplier is read from the direct entity, for example the exploding one, and
        // whatever value is stored is applied.
        if (source.is(DamageTypeTags.IS_EXPLOSION) && direct != null && direct.getPersistentData().contains(AmethystStaffItem.TAG_STAFF_EXPLOSION_DAMAGE_MUL)) {
            event.setAmount(event.getAmount() * direct.getPersistentData().getFloat(AmethystStaffItem.TAG_STAFF_EXPLOSION_DAMAGE_MUL));
        }
        // onSummonHurt may cancel the event, which the next check reads.
        if (pd.getBoolean(AmethystStaffItem.TAG_STAFF_SUMMONED)) onSummonHurt(event, entity, pd, source);
        // On-hit effects apply only when the hit still stands, for melee or projectile damage from
        // a summon to something other than itself.
        if (!event.isCanceled() && source.getEntity() instanceof LivingEntity attacker && attacker != entity
                && attacker.getPersistentData().getBoolean(AmethystStaffItem.TAG_STAFF_SUMMONED)
                && (source.is(DamageTypes.MOB_ATTACK) || source.is(DamageTypeTags.IS_PROJECTILE))) {
            onSummonHit(event, attacker, entity);
        }
    }

    /** What a summon's ability items do when it takes damage; a dodge or a shield block cancels the hit. */
    private static void onSummonHurt(LivingIncomingDamageEvent event, LivingEntity summon, CompoundTag pd, DamageSource source) {
        RandomSource rnd = summon.getRandom();
        // Fall damage with the no-fall flag is dropped outright, and so is any explosion while the
        // summon carries at least one explosive.
        if ((source.is(DamageTypeTags.IS_FALL) && pd.getBoolean(AmethystStaffItem.TAG_STAFF_ABILITY_NO_FALL))
                || (source.is(DamageTypeTags.IS_EXPLOSION) && pd.getInt(AmethystStaffItem.TAG_STAFF_EXPLOSIVE_COUNT) > 0)) {
            event.setCanceled(true);
            return;
        }
        // The remaining abilities need a living entity behind the damage.
        if (!(source.getEntity() instanceof LivingEntity attacker)) return;
        // 末影：闪避，珍珠传送，末影之眼按已损失生命反击
        if (rnd.nextFloat() < pd.getFloat(AmethystStaffItem.TAG_STAFF_DODGE_CHANCE)) {
            // The stored chance is taken as 0 to 1; without the tag it is 0, so the summon never
            // dodges.
            event.setCanceled(true);
            if (pd.getBoolean(AmethystStaffItem.TAG_STAFF_DODGE_TELEPORT)) {
                // Each of x and z moves by -3 to +3 at the same height.
                summon.teleportTo(summon.getX() + rnd.nextInt(7) - 3, summon.getY(), summon.getZ() + rnd.nextInt(7) - 3);
            }
            float lost = summon.getMaxHealth() - summon.getHealth();
            if (pd.getBoolean(AmethystStaffItem.TAG_STAFF_DODGE_COUNTER) && lost > 0.0F) {
                // The counter deals 10% of lost health as magic damage: at 30 of 40 health, that
                // is 1.0.
                attacker.hurt(summon.damageSources().magic(), lost * 0.1F);
            }
            return;
        }
        // A shield blocks 20% of hits.
        if (pd.getBoolean(AmethystStaffItem.TAG_STAFF_SHIELD_PRESENT) && rnd.nextFloat() < 0.2F) {
            event.setCanceled(true);
            return;
        }
        // 粘液块：打落攻击者主手物品；空手则 50% 虚弱
        if (pd.getBoolean(AmethystStaffItem.TAG_STAFF_SLIMEBLOCK_PRESENT)) {
            // The disarmed stack is dropped at the attacker's position.
            ItemStack held = attacker.getMainHandItem();
            if (!held.isEmpty()) {
                if (rnd.nextDouble() < Config.slot3SlimeDisarmChance()) {
                    attacker.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                    attacker.spawnAtLocation(held);
                }
            } else if (rnd.nextFloat() < 0.5F) {
                // Weakness time is set in seconds and converted to ticks.
                attacker.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, Config.slot3SlimeWeaknessSeconds() * 20, Config.slot3SlimeWeaknessAmp()));
            }
        }
        // Fire time is never shortened; 40 ticks is two seconds.
        if (pd.getBoolean(AmethystStaffItem.TAG_STAFF_BLAZE_POWDER_HITBACK_FIRE)) burn(attacker, 40);
        if (summon instanceof MagmaCube) burn(attacker, Config.magmaCubeFirebackSeconds() * 20);
        // Here the hurt summon gives Volatile to itself.
        if (pd.getBoolean(AmethystStaffItem.TAG_STAFF_ABILITY_DEATH_EXPLOSION)) addVolatile(summon, 0.2F);
        // 果香：受击回血（附魔金苹果另加抗性提升）
        if (rnd.nextFloat() < pd.getFloat(AmethystStaffItem.TAG_STAFF_FRUIT_HIT_REGEN_CHANCE)) {
            // The regeneration duration is reused for the optional resistance.
            int ticks = pd.getInt(AmethystStaffItem.TAG_STAFF_FRUIT_HIT_REGEN_TICKS);
            summon.addEffect(new MobEffectInstance(MobEffects.REGENERATION, ticks, pd.getInt(AmethystStaffItem.TAG_STAFF_FRUIT_HIT_REGEN_AMP)));
            if (pd.contains(AmethystStaffItem.TAG_STAFF_FRUIT_HIT_RESIST_AMP)) {
                summon.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, ticks, pd.getInt(AmethystStaffItem.TAG_STAFF_FRUIT_HIT_RESIST_AMP)));
            }
        }
        // Fermented eyes poison the attacker half the time, for 60 ticks before the triple bonus.
        if (pd.getInt(AmethystStaffItem.TAG_STAFF_POISON_FERMENTED_SPIDER_EYE_COUNT) > 0 && rnd.nextFloat() < 0.5F) poison(attacker, pd, 60);
    }

    /** What a summon's ability items do to what its attack hits. */
    private static void onSummonHit(LivingIncomingDamageEvent event, LivingEntity summon, LivingEntity target) {
        CompoundTag pd = summon.getPersistentData();
        RandomSource rnd = summon.getRandom();
        if (pd.getBoolean(AmethystStaffItem.TAG_STAFF_BLAZE_ROD_ATTACK_FIRE)) burn(target, 40);
        if (pd.getBoolean(AmethystStaffItem.TAG_STAFF_ABILITY_GUNPOWDER)) addVolatile(target, 0.2F);
        // A second throw on the same target replaces its entry.
        if (pd.getBoolean(AmethystStaffItem.TAG_STAFF_ABILITY_FIREWORK_ROCKET) && rnd.nextFloat() < 0.25F) {
            THROWN.put(target.getUUID(), new Thrown(target, summon));
        }
        // 毒液：免疫中毒的目标受到额外伤害；蜘蛛眼攻击 50% 中毒
        int eyes = pd.getInt(AmethystStaffItem.TAG_STAFF_POISON_SPIDER_EYE_COUNT);
        int fermented = pd.getInt(AmethystStaffItem.TAG_STAFF_POISON_FERMENTED_SPIDER_EYE_COUNT);
        if (eyes + fermented > 0 && (!target.canBeAffected(new MobEffectInstance(MobEffects.POISON))
                || target.hasEffect(WCryptidcoveMod.POISON_RESISTANCE_EFFECT))) {
            // Example: 2 eyes and 1 fermented eye give 0.05·2 + 0.10·1 = 0.2, so ×1.2; the triple
            // set gives a flat 0.20 instead.
            float bonus = pd.getBoolean(AmethystStaffItem.TAG_STAFF_TRIPLE_POISON) ? 0.20F : 0.05F * eyes + 0.10F * fermented;
            event.setAmount(event.getAmount() * (1.0F + bonus));
        }
        // Spider eyes poison the target half the time, for 40 ticks before the triple bonus.
        if (eyes > 0 && rnd.nextFloat() < 0.5F) poison(target, pd, 40);
        // 蜘蛛网：目标脚下生成蜘蛛网，已有则减速
        if (pd.getBoolean(AmethystStaffItem.TAG_STAFF_SILK_COBWEB_PRESENT)) {
            BlockPos feet = target.blockPosition();
            // An existing web gives slowness for 100 ticks. Air gets a web, placed with flag 3 so
            // neighbours and clients are updated. Any other block gets nothing.
            if (target.level().getBlockState(feet).is(Blocks.COBWEB)) {
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 0));
            } else if (target.level().getBlockState(feet).isAir()) {
                target.level().setBlock(feet, Blocks.COBWEB.defaultBlockState(), 3);
            }
        }
    }

    /** Poison II (III with the three-poison set, which also adds a second). */
    private static void poison(LivingEntity target, CompoundTag pd, int ticks) {
        boolean triple = pd.getBoolean(AmethystStaffItem.TAG_STAFF_TRIPLE_POISON);
        // Example: 40 ticks with the triple set becomes 60 ticks at amplifier 2.
        target.addEffect(new MobEffectInstance(MobEffects.POISON, triple ? ticks + 20 : ticks, triple ? 2 : 1));
    }

    /** Volatile for 2 s at this chance; one that already has it goes a level up at 50% instead. */
    private static void addVolatile(LivingEntity e, float chance) {
        MobEffectInstance cur = e.getEffect(WCryptidcoveMod.VOLATILE_EFFECT);
        // An existing Volatile effect ignores the chance argument: amplifier 1 becomes 2 at 50%,
        // and the duration resets to 40 ticks.
        if (e.getRandom().nextFloat() < (cur == null ? chance : 0.5F)) {
            e.addEffect(new MobEffectInstance(WCryptidcoveMod.VOLATILE_EFFECT, 40, cur == null ? 0 : cur.getAmplifier() + 1));
        }
    }

    private static void burn(Entity e, int ticks) {
        // Only raises fire time, never shortens it.
        if (e.getRemainingFireTicks() < ticks) e.setRemainingFireTicks(ticks);
    }

    /** Not the summon, its owner, its allies or another summon of its owner. */
    private static boolean isFoe(LivingEntity summon, LivingEntity e) {
        UUID owner = getOwnerUUID(summon);
        // && binds tighter than ||: with no owner, only the summon itself, dead entities and
        // allies are excluded.
        return e != summon && e.isAlive() && !summon.isAlliedTo(e)
                && (owner == null || !owner.equals(e.getUUID()) && !owner.equals(getOwnerUUID(e)));
    }

    private static List<LivingEntity> foesNear(LivingEntity summon, double radius, boolean hostileOnly) {
        // The box gives candidates, and the distance test then keeps only those inside the round
        // radius.
        return summon.level().getEntitiesOfClass(LivingEntity.class, summon.getBoundingBox().inflate(radius),
                e -> (!hostileOnly || e instanceof Enemy) && summon.distanceTo(e) <= radius && isFoe(summon, e));
    }

    /** A summon that dies carrying TNT explodes at the end of the tick, unless it expired or was recalled. */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity e = event.getEntity();
        CompoundTag pd = e.getPersistentData();
        if (!e.level().isClientSide() && pd.getBoolean(AmethystStaffItem.TAG_STAFF_SUMMONED)
                && pd.getBoolean(AmethystStaffItem.TAG_STAFF_ABILITY_DEATH_EXPLOSION)
                && !pd.getBoolean(AmethystStaffItem.TAG_STAFF_DEATH_EXPLOSION_FIRED)) {
            // The summon is only queued here; the explosion goes off in onServerTick, and the
            // FIRED flag prevents a second queueing.
            PENDING_EXPLOSIONS.put(e.getUUID(), e);
        }
    }

    /** Each staff summon's upkeep (lifespan, follow teleport) and timed abilities, counted on its lifespan ticks. */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Runs after the entity's own tick, on the server, for live entities only.
        if (!(event.getEntity() instanceof LivingEntity e) || !(e.level() instanceof ServerLevel sl) || !e.isAlive()) return;
        CompoundTag pd = e.getPersistentData();
        if (!pd.getBoolean(AmethystStaffItem.TAG_STAFF_SUMMONED)) return;
        // The counter lives in the persistent tag, so it survives reloads. The periodic checks
        // below use it, so with an interval of 60 they fire at life 60, 120 and so on.
        int life = pd.getInt(AmethystStaffItem.TAG_STAFF_LIFESPAN) + 1;
        pd.putInt(AmethystStaffItem.TAG_STAFF_LIFESPAN, life);
        // With a limit of 1200, the summon leaves on its 1200th counted tick.
        if (life >= Config.summonLifespanTicks()) {
            expire(e);
            return;
        }
        long now = sl.getGameTime();
        UUID ownerId = getOwnerUUID(e);
        Player owner = ownerId == null ? null : sl.getPlayerByUUID(ownerId);
        // The cooldown compares the game time with the game time stored at the last teleport.
        if (owner != null && e.distanceTo(owner) > Config.followTeleportDistance()
                && now - pd.getInt(AmethystStaffItem.TAG_STAFF_LAST_TP_TICK) >= Config.followTeleportCdTicks()) {
            e.teleportTo(owner.getX(), owner.getY(), owner.getZ());
            pd.putInt(AmethystStaffItem.TAG_STAFF_LAST_TP_TICK, (int) now);
        }
        // 嘲讽：范围内敌对生物以召唤物为目标（史莱姆/岩浆怪天生嘲讽）
        if ((pd.getBoolean(AmethystStaffItem.TAG_STAFF_ABILITY_TAUNT) || e instanceof Slime) && life % Config.slimeTauntIntervalTicks() == 0) {
            // The taunt radius comes from the tag when present, otherwise from the config.
            double r = pd.contains(AmethystStaffItem.TAG_STAFF_TAUNT_RADIUS) ? pd.getInt(AmethystStaffItem.TAG_STAFF_TAUNT_RADIUS) : Config.slimeTauntRadius();
            for (LivingEntity foe : foesNear(e, r, true)) {
                if (foe instanceof Mob m) m.setTarget(e);
            }
            sl.sendParticles(WCryptidcoveMod.TAUNT.get(), e.getX(), e.getY() + e.getBbHeight() + 0.5, e.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        }
        // 烈焰：每 3 秒岩浆膏范围点燃，烈焰类物品自伤
        if (life % 60 == 0) {
            // Magma cream sets hostile foes within the radius alight for one second.
            int magmaR = pd.getInt(AmethystStaffItem.TAG_STAFF_BLAZE_MAGMA_AOE_RADIUS);
            if (magmaR > 0) foesNear(e, magmaR, true).forEach(foe -> burn(foe, 20));
            int blaze = pd.getInt(AmethystStaffItem.TAG_STAFF_BLAZE_POWDER_COUNT);
            // Self-damage is 1% of current health, at least 1, times the powder count: at 50
            // health with 2 powders that is max(1, 0.5) × 2 = 2.
            if (blaze > 0) e.hurt(e.damageSources().generic(), Math.max(1.0F, e.getHealth() * 0.01F) * blaze);
        }
        // Elder guardian fatigue hits every foe, not only hostile ones.
        if (e.getType() == EntityType.ELDER_GUARDIAN && life % Config.elderFatigueIntervalTicks() == 0) {
            for (LivingEntity foe : foesNear(e, Config.elderFatigueRadius(), false)) {
                foe.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, Config.elderFatigueDurationTicks(), Config.elderFatigueAmplifier()));
            }
        }
        // 附魔金苹果：着火时抗火，效果结束前不再给
        int frTicks = pd.getInt(AmethystStaffItem.TAG_STAFF_FRUIT_ONFIRE_FIRE_RESIST_TICKS);
        long lastFr = pd.getLong(AmethystStaffItem.TAG_STAFF_FRUIT_LAST_FIRE_RESIST_TICK);
        // A last-given time of 0 means never given; otherwise the effect is given again once
        // frTicks have passed since then.
        if (frTicks > 0 && e.isOnFire() && (lastFr == 0L || now - lastFr >= frTicks)) {
            e.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, frTicks, pd.getInt(AmethystStaffItem.TAG_STAFF_FRUIT_ONFIRE_FIRE_RESIST_AMP)));
            pd.putLong(AmethystStaffItem.TAG_STAFF_FRUIT_LAST_FIRE_RESIST_TICK, now);
        }
        // 线：每 5 秒与主人其他带线召唤物之间的白色粒子线，碰线的敌方受伤并减速
        if (pd.getBoolean(AmethystStaffItem.TAG_STAFF_SILK_STRING_PRESENT) && life % 100 == 0) {
            for (UUID id : STAFF_SUMMONED_UUIDS) {
                // Only partners with a larger UUID are taken, so each pair is drawn and applied
                // once, by its smaller-UUID summon.
                if (id.compareTo(e.getUUID()) > 0 && sl.getEntity(id) instanceof LivingEntity other && other.isAlive()
                        && other.getPersistentData().getBoolean(AmethystStaffItem.TAG_STAFF_SILK_STRING_PRESENT)
                        && ownerId != null && ownerId.equals(getOwnerUUID(other))) {
                    Vec3 a = middle(e), b = middle(other);
                    line(sl, a, b, WHITE_LINE);
                    // A foe is hit when the segment between the two summons crosses its box.
                    for (LivingEntity foe : sl.getEntitiesOfClass(LivingEntity.class, new AABB(a, b).inflate(1.0),
                            f -> isFoe(e, f) && f.getBoundingBox().clip(a, b).isPresent())) {
                        foe.hurt(e.damageSources().magic(), 1.0F);
                        foe.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
                    }
                }
            }
        }
        // 三丝线：与攻击目标之间的红色粒子线，每秒回复 1 点并造成 1 点无视防御伤害
        if (pd.getBoolean(AmethystStaffItem.TAG_STAFF_TRIPLE_SILK) && life % 20 == 0 && e instanceof Mob mob
                && mob.getTarget() != null && mob.getTarget().isAlive()) {
            // Every 20 lifespan ticks: one point healed and one point of magic damage dealt.
            LivingEntity t = mob.getTarget();
            line(sl, middle(e), middle(t), RED_LINE);
            e.heal(1.0F);
            t.hurt(e.damageSources().magic(), 1.0F);
        }
    }

    private static Vec3 middle(Entity e) {
        return e.position().add(0.0, e.getBbHeight() / 2.0, 0.0);
    }

    private static void line(ServerLevel sl, Vec3 a, Vec3 b, DustParticleOptions dust) {
        // Two points per block plus both ends: 5 blocks apart gives n = 10 and 11 particles.
        int n = Math.max(1, (int) (a.distanceTo(b) * 2.0));
        for (int i = 0; i <= n; i++) {
            Vec3 p = a.lerp(b, (double) i / n);
            sl.sendParticles(dust, p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /** A summon at the end of its lifespan leaves as a recall takes it: no explosion, its credit back. */
    private static void expire(LivingEntity e) {
        // The flag is set before anything else, so a queued explosion for this summon is skipped.
        e.getPersistentData().putBoolean(AmethystStaffItem.TAG_STAFF_EXPIRED_NO_EXPLOSION, true);
        clearPendingExplosionsForEntity(e);
        StaffEventHandler.refundCostIfAny(e);
        STAFF_SUMMONED_UUIDS.remove(e.getUUID());
        e.discard();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // TNT 死亡爆炸（到期或回收的召唤物不爆炸）
        PENDING_EXPLOSIONS.values().removeIf(e -> {
            // Every queued entry is removed after one pass, whether or not it exploded; the radius
            // is 4 plus the stored bonus, with no fire and TNT block interaction.
            CompoundTag pd = e.getPersistentData();
            if (!pd.getBoolean(AmethystStaffItem.TAG_STAFF_EXPIRED_NO_EXPLOSION) && !pd.getBoolean(AmethystStaffItem.TAG_STAFF_DEATH_EXPLOSION_FIRED)) {
                pd.putBoolean(AmethystStaffItem.TAG_STAFF_DEATH_EXPLOSION_FIRED, true);
                e.level().explode(e, null, null, e.getX(), e.getY(), e.getZ(),
                        4.0F + pd.getInt(AmethystStaffItem.TAG_STAFF_EXPLOSION_RADIUS_PLUS), false, Level.ExplosionInteraction.TNT);
            }
            return true;
        });
        // 烟花：目标飞起约 5 格，在最高点爆炸，造成当前生命 10% 的伤害
        THROWN.values().removeIf(t -> {
            // On the first pass the target is launched at 0.9 upward, and hurtMarked sends the new
            // motion to clients. Later passes wait while Y still rises. The first pass without a
            // rise explodes for 10% of current health, crediting the summon.
            LivingEntity target = t.target;
            if (!target.isAlive() || !(target.level() instanceof ServerLevel sl)) return true;
            if (!t.launched) {
                t.launched = true;
                t.lastY = target.getY();
                target.setDeltaMovement(target.getDeltaMovement().x, 0.9, target.getDeltaMovement().z);
                target.hurtMarked = true;
                return false;
            }
            if (target.getY() > t.lastY) {
                t.lastY = target.getY();
                return false;
            }
            sl.sendParticles(ParticleTypes.EXPLOSION, target.getX(), target.getY(), target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            target.hurt(target.damageSources().explosion(t.by, t.by), target.getHealth() * 0.1F);
            return true;
        });
        // poll empties the queue, and each spot is swept only in the level whose dimension id
        // matches.
        for (DeathSpot s; (s = PENDING_SWEEPS.poll()) != null; ) {
            for (ServerLevel sl : event.getServer().getAllLevels()) {
                if (sl.dimension().location().toString().equals(s.dimId())) sweep(sl, s.x(), s.y(), s.z());
            }
        }
        // An ended mark is forgotten and its tags removed; an unloaded entity is dropped here and
        // registered again when it rejoins with its mark still running.
        WAND_MARKED.values().removeIf(le -> {
            // An ended mark has its tags removed even if the entity is gone; a removed or dead
            // entity is forgotten; particles show every fourth tick of the entity's own tick
            // count.
            CompoundTag pd = le.getPersistentData();
            if (pd.getLong(WoodWandItem.TAG_WOOD_WAND_MARK_UNTIL) <= le.level().getGameTime()) {
                pd.remove(WoodWandItem.TAG_WOOD_WAND_MARK_UNTIL);
                pd.remove(WoodWandItem.TAG_WAND_MARK_BONUS);
                return true;
            }
            if (le.isRemoved() || !le.isAlive()) return true;
            if (le.tickCount % 4 == 0 && le.level() instanceof ServerLevel sl) {
                sl.sendParticles(WCryptidcoveMod.MARK_PARTICLE.get(), le.getX(), le.getY() + le.getBbHeight() + 0.5, le.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            }
            return false;
        });
    }
}
