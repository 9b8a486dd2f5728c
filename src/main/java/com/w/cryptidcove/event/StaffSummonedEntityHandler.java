package com.w.cryptidcove.event;

import com.w.cryptidcove.WCryptidcoveMod;
import com.w.cryptidcove.entity.goal.StaffPetGoals;
import com.w.cryptidcove.item.AmethystStaffItem;
import com.w.cryptidcove.item.CaptureStaffItem;
import com.w.cryptidcove.item.WoodWandItem;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.InventoryCarrier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 法杖召唤物 / 绑定标记 / 法杖标记的内存登记处
 *
 * - STAFF_SUMMONED_UUIDS、LIVING_WITH_BINDING_MARKS 只在内存中；实体的持久化标记随实体保存，
 *   所以带标记的实体加入世界时会被重新登记。
 * - 召唤物（PathfinderMob）加入世界时注入 StaffPetGoals 的跟随/护主/协同攻击目标。
 * - 法杖标记在 CC_WoodWandMarkUntil 之前显示标记粒子，受到的伤害加上 CC_WandMarkBonus。
 */
@EventBusSubscriber(modid = "wcryptidcovemod", bus = EventBusSubscriber.Bus.GAME)
public class StaffSummonedEntityHandler {

    public static final Set<UUID> STAFF_SUMMONED_UUIDS = ConcurrentHashMap.newKeySet();
    public static final Set<UUID> LIVING_WITH_BINDING_MARKS = ConcurrentHashMap.newKeySet();

    /** Reflective Brain handles for TogglePvpModePacket; null when the host lacks them. */
    public static final Method METHOD_LIVING_GETBRAIN = find(() -> LivingEntity.class.getMethod("getBrain"));
    public static final Method METHOD_BRAIN_ERASEMEMORY = find(() -> METHOD_LIVING_GETBRAIN.getReturnType().getMethod("eraseMemory", MemoryModuleType.class));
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

    private record DeathSpot(String dimId, double x, double y, double z) {}

    private static <T> T find(Callable<T> lookup) {
        try {
            return lookup.call();
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Nullable
    public static UUID getOwnerUUID(Entity entity) {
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
            if (entity instanceof PathfinderMob mob && pd.getLong(AmethystStaffItem.TAG_STAFF_GOALS_INJECTED) != RUN_TOKEN + mob.getId()) {
                pd.putLong(AmethystStaffItem.TAG_STAFF_GOALS_INJECTED, RUN_TOKEN + mob.getId());
                mob.goalSelector.addGoal(2, new StaffPetGoals.FollowOwnerGoal(mob, 1.0D, 10.0F, 2.0F));
                mob.targetSelector.addGoal(1, new StaffPetGoals.OwnerHurtByTargetGoal(mob));
                mob.targetSelector.addGoal(2, new StaffPetGoals.OwnerHurtTargetGoal(mob));
            }
        }
        if (pd.contains(CaptureStaffItem.TAG_MARKED_OWNER_MOST) && pd.contains(CaptureStaffItem.TAG_MARKED_OWNER_LEAST)) {
            LIVING_WITH_BINDING_MARKS.add(entity.getUUID());
        }
        if (entity instanceof LivingEntity le && pd.getLong(WoodWandItem.TAG_WOOD_WAND_MARK_UNTIL) > event.getLevel().getGameTime()) {
            registerMarkedEntityForWand(le);
        }
    }

    public static void registerMarkedEntityForWand(LivingEntity entity) {
        if (entity != null && !entity.level().isClientSide()) WAND_MARKED.put(entity.getUUID(), entity);
    }

    /** The player's own staff summons in the target's level take it as their target. */
    public static void redirectAllSummonedToTarget(Player player, LivingEntity target) {
        if (player == null || target == null || !(target.level() instanceof ServerLevel sl)) return;
        for (UUID id : STAFF_SUMMONED_UUIDS) {
            if (sl.getEntity(id) instanceof Mob mob && mob != target && mob.isAlive()
                    && player.getUUID().equals(getOwnerUUID(mob))) {
                mob.setTarget(target);
            }
        }
    }

    /** Drops whatever the handler still holds for the entity (its wand mark). */
    public static void clearPendingExplosionsForEntity(LivingEntity entity) {
        if (entity != null) WAND_MARKED.remove(entity.getUUID());
    }

    /**
     * Removes what a staff summon's death spills near (x, y, z) now, and again at the end of the
     * server tick for what it spills later.
     */
    public static void clearNearbyContainersForDeath(ServerLevel level, String dimId, double x, double y, double z) {
        sweep(level, x, y, z);
        PENDING_SWEEPS.add(new DeathSpot(dimId, x, y, z));
    }

    /**
     * Item entities no older than a tick are the spill; dying staff summons in the box lose the
     * contents of the inventory they carry.
     */
    private static void sweep(ServerLevel level, double x, double y, double z) {
        AABB box = new AABB(x - 3.0, y - 2.0, z - 3.0, x + 3.0, y + 4.0, z + 3.0);
        for (ItemEntity ie : level.getEntitiesOfClass(ItemEntity.class, box, ie -> ie.tickCount <= 1)) {
            ie.discard();
        }
        for (LivingEntity le : level.getEntitiesOfClass(LivingEntity.class, box,
                le -> !le.isAlive() && le.getPersistentData().getBoolean(AmethystStaffItem.TAG_STAFF_SUMMONED))) {
            if (le instanceof InventoryCarrier carrier) carrier.getInventory().clearContent();
        }
    }

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide() || event.getAmount() <= 0) return;
        CompoundTag pd = entity.getPersistentData();
        // 额外伤害 only while the mark lasts.
        if (pd.getLong(WoodWandItem.TAG_WOOD_WAND_MARK_UNTIL) > entity.level().getGameTime()) {
            event.setAmount(event.getAmount() + pd.getFloat(WoodWandItem.TAG_WAND_MARK_BONUS));
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        for (DeathSpot s; (s = PENDING_SWEEPS.poll()) != null; ) {
            for (ServerLevel sl : event.getServer().getAllLevels()) {
                if (sl.dimension().location().toString().equals(s.dimId())) sweep(sl, s.x(), s.y(), s.z());
            }
        }
        // An ended mark is forgotten and its tags removed; an unloaded entity is dropped here and
        // registered again when it rejoins with its mark still running.
        WAND_MARKED.values().removeIf(le -> {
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
