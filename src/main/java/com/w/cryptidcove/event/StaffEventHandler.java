/*
 * Server-side game event listeners that tie together staff summons, binding beads, the player's
 * staff credit and a guide book. A summon is recognised only when its UUID is in the shared
 * STAFF_SUMMONED_UUIDS set and its persistent data has IsStaffSummoned. Such a summon refunds its
 * cost once when it dies or leaves a level, drops no loot and gives no experience, and its kills
 * are credited to its owner. Credit lives in three stores: the persistent "StaffCredit" int, the
 * STAFF_CREDIT_ATTACHMENT data attachment and the LUCK base value. Login, logout, clone and a
 * periodic tick keep these three in line. Binding-bead item entities glow, float in fluids and are
 * left out of explosions.
 */
package com.w.cryptidcove.event;

import com.w.cryptidcove.Config;
import com.w.cryptidcove.WCryptidcoveMod;
import com.w.cryptidcove.item.AmethystStaffItem;
import com.w.cryptidcove.item.BindingBeadItem;
import com.w.cryptidcove.menu.CoreBeltMenu;

import java.util.Objects;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * All handlers are static and subscribe on the game bus. Most of them return early on the client,
 * so the shared sets and persistent data are only changed on the server.
 */
@EventBusSubscriber(modid = "wcryptidcovemod", bus = EventBusSubscriber.Bus.GAME)
public class StaffEventHandler {
  /**
   * Persistent-data flag on the player. It is set once the player is found holding the correct
   * book or has been handed one, so the login gift is given at most once.
   */
  private static final String TAG_RECEIVED_CRYPTID_COVE_BOOK = "wcryptidcovemod_received_guide_book";
  /**
   * Custom-data key that marks a stack as this mod's book. Any patchouli guide_book carrying it
   * counts as an old-format copy and gets replaced.
   */
  private static final String TAG_CRAFTED_CRYPTOID_COVE_MARKER = "wcryptidcovemod:is_cryptid_cove_book";

  @SubscribeEvent
  public static void onLivingDeath(LivingDeathEvent event) {
    // Two jobs in order: refund the dead summon's cost, then, if the killer is someone's summon,
    // make the victim look as if that summon's owner hurt it.
    LivingEntity entity = event.getEntity();
    Level level = entity.level();
    if (level.isClientSide()) return;
    java.util.UUID entityUuid = entity.getUUID();

    // The set lookup alone is not enough; the IsStaffSummoned flag in persistent data must also be
    // true. The isEmpty test only skips the lookup when there are no summons.
    if (!StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.isEmpty()
        && StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.contains(entityUuid)) {
      if (entity.getPersistentData().getBoolean("IsStaffSummoned")) {
        refundCostIfAny(entity);
      }
    }

    // 击杀者为召唤物时：通过反射把受害者的“最近伤害玩家”写成其主人，并顺延对应的时间戳。
    net.minecraft.world.damagesource.DamageSource source = event.getSource();
    if (source == null) return;
    net.minecraft.world.entity.Entity trueKiller = source.getEntity();
    if (trueKiller == null) return;

    // A null owner UUID means the killer is not treated as a summon, and nothing more is done.
    java.util.UUID killerOwner = StaffSummonedEntityHandler.getOwnerUUID(trueKiller);
    if (killerOwner == null) return;

    // The owner is searched first in the death's level, then in every server level. An owner who
    // is not online in any level ends the method, so nothing is credited.
    net.minecraft.world.entity.player.Player ownerPlayer = null;
    if (level instanceof ServerLevel sl) {
      ownerPlayer = sl.getPlayerByUUID(killerOwner);
      if (ownerPlayer == null && sl.getServer() != null) {
        for (ServerLevel other : sl.getServer().getAllLevels()) {
          ownerPlayer = other.getPlayerByUUID(killerOwner);
          if (ownerPlayer != null) break;
        }
      }
    }
    if (ownerPlayer == null) return;

    try {
      Class<?> lc = LivingEntity.class;
      try {
        java.lang.reflect.Field hurtPlayerField = null;
        // Fields are scanned in declaration order, and the first match wins. The lowercased name
        // must contain "hurt" or "damage" plus "player" but not "timestamp", and the field type
        // must be exactly Player.
        for (java.lang.reflect.Field f : lc.getDeclaredFields()) {
          String n = f.getName().toLowerCase();
          if ((n.contains("hurt") || n.contains("damage")) && n.contains("player") && !n.contains("timestamp")) {
            Class<?> t = f.getType();
            if (t == net.minecraft.world.entity.player.Player.class) {
              hurtPlayerField = f;
              break;
            }
          }
        }
        if (hurtPlayerField != null) {
          hurtPlayerField.setAccessible(true);
          hurtPlayerField.set(entity, ownerPlayer);
        }

        try {
          java.lang.reflect.Field hurtTimeField = null;
          for (java.lang.reflect.Field f : lc.getDeclaredFields()) {
            String n = f.getName().toLowerCase();
            // First pass: the first field whose name has "hurt", "player" and "time", of any type.
            if (n.contains("hurt") && n.contains("player") && n.contains("time")) {
              hurtTimeField = f;
              break;
            }
          }
          // This is the player-hit timer that loot and experience read as a player kill. If no
          // field contains all of "hurt", "player" and "time", this falls back to any int or long
          // field naming hurt/damage together with stamp/time.
          if (hurtTimeField == null) {
            for (java.lang.reflect.Field f : lc.getDeclaredFields()) {
              String n = f.getName().toLowerCase();
              if ((n.contains("hurt") || n.contains("damage")) && (n.contains("stamp") || n.contains("time"))) {
                Class<?> t = f.getType();
                if (t == int.class || t == long.class) {
                  hurtTimeField = f;
                  break;
                }
              }
            }
          }
          if (hurtTimeField != null) {
            hurtTimeField.setAccessible(true);
            Class<?> t = hurtTimeField.getType();
            // The timer is set far ahead: game time plus 1,200,000 ticks. At game time 24,000 the
            // value written is 1,224,000. An int field gets that long value narrowed by the cast.
            Object val = (t == int.class) ? (Object) (int) (level.getGameTime() + 1200000L) : (Object) (long) (level.getGameTime() + 1200000L);
            hurtTimeField.set(entity, val);
          }
        } catch (Throwable ignored) {}
      } catch (Throwable ignored) {}
    } catch (Throwable ignored) {}
  }

  /**
   * Unloading or removing a summon also refunds its cost. The StaffCostRefunded flag checked
   * inside refundCostIfAny keeps a death followed by a leave from refunding twice.
   */
  @SubscribeEvent
  public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
    net.minecraft.world.entity.Entity e = event.getEntity();
    if (e.level().isClientSide()) return;
    if (!(e instanceof LivingEntity entity)) return;

    if (!StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.isEmpty()
        && StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.contains(entity.getUUID())) {
      if (!entity.getPersistentData().getBoolean("IsStaffSummoned")) return;
      refundCostIfAny(entity);
    }
  }

  /**
   * Runs at LOWEST priority, after other listeners, so clearing the drop list here also removes
   * anything earlier handlers added.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void onLivingDrops(LivingDropsEvent event) {
    LivingEntity entity = event.getEntity();
    Level level = entity.level();
    if (level.isClientSide()) return;
    java.util.UUID entityUuid = entity.getUUID();

    boolean isSummon = !StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.isEmpty()
        && StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.contains(entityUuid);
    if (isSummon && entity.getPersistentData().getBoolean("IsStaffSummoned")) {
      // A summon leaves nothing behind. The helper gets the dimension id and the death position so
      // it can empty containers near that spot.
      event.getDrops().clear();
      if (level instanceof ServerLevel srv) {
        StaffSummonedEntityHandler.clearNearbyContainersForDeath(
            srv,
            srv.dimension().location().toString(),
            entity.getX(),
            entity.getY(),
            entity.getZ());
      }
      return;
    }

    // Mobs carrying a binding mark are tracked in a second shared set. The persistent-data keys
    // are only read when the UUID is found there.
    boolean hasBindingMark = !StaffSummonedEntityHandler.LIVING_WITH_BINDING_MARKS.isEmpty()
        && StaffSummonedEntityHandler.LIVING_WITH_BINDING_MARKS.contains(entityUuid);

    if (hasBindingMark) {
      CompoundTag targetPd = entity.getPersistentData();
      // A bead is produced only when both owner halves are present. Without them the mark is just
      // dropped from the set; with them but no "entity" key, or when neither the marking player
      // nor one of its summons killed the mob, the set entry stays.
      if (targetPd.contains("BindingBeadOwnerMost") && targetPd.contains("BindingBeadOwnerLeast")) {
        CompoundTag data = targetPd.getCompound("BindingBeadData");
        // The marking player's UUID is rebuilt from the two stored long halves.
        java.util.UUID markedOwner = new java.util.UUID(targetPd.getLong("BindingBeadOwnerMost"), targetPd.getLong("BindingBeadOwnerLeast"));
        if (data != null && data.contains("entity") && isValidMarkedKiller(markedOwner, event.getSource(), entity)) {
          // Built from the whole mark, so the villager data recorded at capture is handed on.
          net.minecraft.world.item.ItemStack bead = BindingBeadItem.createBeadFromInner(level.registryAccess(), data);

          // The ServerLevel cast holds because client-side calls returned earlier. The bead
          // appears at the mob's position as part of the normal drops.
          event.getDrops().add(new net.minecraft.world.entity.item.ItemEntity(
              (ServerLevel) level, entity.getX(), entity.getY(), entity.getZ(), bead));

          // Clearing the three keys and the set entry means a second drops event for the same mob
          // cannot produce another bead.
          targetPd.remove("BindingBeadOwnerMost");
          targetPd.remove("BindingBeadOwnerLeast");
          targetPd.remove("BindingBeadData");
          StaffSummonedEntityHandler.LIVING_WITH_BINDING_MARKS.remove(entityUuid);
        }
      } else {
        StaffSummonedEntityHandler.LIVING_WITH_BINDING_MARKS.remove(entityUuid);
      }
    }
  }

  /**
   * Returns true at the first check that links the death to markedOwner. The checks run in this
   * order: a player killer, the killer's summon owner, the owner of a projectile, the victim's
   * last attacker or kill credit, and any public no-argument LivingEntity method whose name has
   * hurt or damage plus player and that returns a Player.
   */
  private static boolean isValidMarkedKiller(java.util.UUID markedOwner, net.minecraft.world.damagesource.DamageSource source, LivingEntity deadEntity) {
    if (markedOwner == null || source == null) return false;
    net.minecraft.world.entity.Entity killer = source.getEntity();
    if (killer instanceof net.minecraft.world.entity.player.Player p && markedOwner.equals(p.getUUID())) {
      return true;
    }
    if (killer != null) {
      java.util.UUID kOwner = StaffSummonedEntityHandler.getOwnerUUID(killer);
      if (kOwner != null && markedOwner.equals(kOwner)) {
        return true;
      }
    }
    net.minecraft.world.entity.Entity projectile = source.getDirectEntity();
    // The direct entity is only checked when it differs from the credited killer, for example an
    // arrow or other projectile.
    if (projectile != null && projectile != killer) {
      try {
        // getMethod finds only public methods. A projectile class without a public getOwner
        // throws, which is swallowed, and the next check runs.
        java.lang.reflect.Method m = projectile.getClass().getMethod("getOwner");
        Object o = m.invoke(projectile);
        if (o instanceof net.minecraft.world.entity.Entity ownerEnt) {
          if (ownerEnt instanceof net.minecraft.world.entity.player.Player p && markedOwner.equals(p.getUUID())) {
            return true;
          }
          java.util.UUID projOwner = StaffSummonedEntityHandler.getOwnerUUID(ownerEnt);
          if (projOwner != null && markedOwner.equals(projOwner)) {
            return true;
          }
        }
      } catch (Throwable ignored) {}
    }
    try {
      if (deadEntity == null || !(deadEntity.level() instanceof ServerLevel sl)) return false;
      LivingEntity killerCredit = deadEntity.getKillCredit();
      net.minecraft.world.entity.player.Player lastPlayer = null;
      // The last mob that hurt the victim is preferred over getKillCredit. Kill credit is only
      // used when the last attacker is not a player.
      if (deadEntity.getLastHurtByMob() instanceof net.minecraft.world.entity.player.Player lp) {
        lastPlayer = lp;
      } else if (killerCredit instanceof net.minecraft.world.entity.player.Player kp) {
        lastPlayer = kp;
      }
      if (lastPlayer != null && markedOwner.equals(lastPlayer.getUUID())) {
        return true;
      }
      // Fallback for other player-returning accessors. Each call is wrapped so that one failing
      // method does not stop the loop.
      for (java.lang.reflect.Method m : LivingEntity.class.getMethods()) {
        String n = m.getName().toLowerCase();
        if ((n.contains("hurt") || n.contains("damage")) && n.contains("player") && m.getParameterCount() == 0
            && net.minecraft.world.entity.player.Player.class.isAssignableFrom(m.getReturnType())) {
          try {
            Object r = m.invoke(deadEntity);
            if (r instanceof net.minecraft.world.entity.player.Player p && markedOwner.equals(p.getUUID())) {
              return true;
            }
          } catch (Throwable ignored) {}
        }
      }
    } catch (Throwable ignored) {}
    return false;
  }

  @SubscribeEvent
  public static void onLivingExpDrop(LivingExperienceDropEvent event) {
    // Experience from a confirmed summon is set to zero. Unlike the other living handlers, there
    // is no client-side check here.
    LivingEntity entity = event.getEntity();
    if (!StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.isEmpty()
        && StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.contains(entity.getUUID())) {
      if (entity.getPersistentData().getBoolean("IsStaffSummoned")) {
        event.setDroppedExperience(0);
      }
    }
  }

  /**
   * Package-private, and called from the death and leave handlers. It returns without change when
   * the summon was already refunded, has no StaffAppliedCost, has a cost of zero or less, or has
   * no readable StaffOwnerUUID.
   */
  static void refundCostIfAny(LivingEntity entity) {
    if (entity == null) return;
    CompoundTag pd = entity.getPersistentData();
    if (pd.getBoolean("StaffCostRefunded")) return;
    if (!pd.contains("StaffAppliedCost")) return;
    int cost = pd.getInt("StaffAppliedCost");
    if (cost <= 0) return;
    java.util.UUID ownerUuid;
    try {
      // getUUID may throw when the stored value is missing or malformed. The catch turns that into
      // no refund.
      ownerUuid = pd.getUUID("StaffOwnerUUID");
    } catch (Exception ignore) {
      return;
    }
    if (ownerUuid == null) return;

    net.minecraft.world.entity.player.Player owner = null;
    if (entity.level() instanceof ServerLevel sl) {
      owner = sl.getPlayerByUUID(ownerUuid);
      if (owner == null && sl.getServer() != null) {
        for (ServerLevel other : sl.getServer().getAllLevels()) {
          owner = other.getPlayerByUUID(ownerUuid);
          if (owner != null) break;
        }
      }
    }
    // With the owner offline nothing is written. A later call, such as the leave event after a
    // death, can still refund once the owner is online.
    if (owner != null) {
      // The refund flag and the zeroed cost are written before credit is added. Any later call for
      // this entity then stops at the guards above.
      pd.putBoolean("StaffCostRefunded", true);
      pd.putInt("StaffAppliedCost", 0);
      AmethystStaffItem.addPlayerCredit(owner, cost);
      // The message goes to the action bar (overlay = true) and shows both the amount returned and
      // the new balance.
      owner.displayClientMessage(Component.literal("召唤物死亡，返还额度 +" + cost + "，当前额度 " + AmethystStaffItem.getPlayerCredit(owner)), true);
    }
  }

  @SubscribeEvent
  public static void onEntityJoin(EntityJoinLevelEvent event) {
    net.minecraft.world.entity.Entity entity = event.getEntity();
    // Only spiders that are confirmed summons get extra behaviour. setPersistenceRequired keeps
    // them from despawning.
    if (entity instanceof Spider spider) {
      if (!StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.isEmpty()
          && StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.contains(spider.getUUID())) {
        CompoundTag pd = spider.getPersistentData();
        if (!pd.getBoolean("IsStaffSummoned")) return;
        spider.setPersistenceRequired();
        // The owner is looked up only in the spider's own level. An owner in another dimension
        // gives null, and the fallback predicate is used.
        java.util.UUID ownerId = pd.hasUUID("StaffOwnerUUID") ? pd.getUUID("StaffOwnerUUID") : null;
        net.minecraft.world.entity.player.Player ownerP = null;
        if (ownerId != null && spider.level() instanceof ServerLevel sl) {
          ownerP = sl.getPlayerByUUID(ownerId);
        }
        final net.minecraft.world.entity.player.Player ownerFinal = ownerP;
        // A priority-0 target goal with a random interval of 10, mustSee true and mustReach false.
        // Without a known owner the spider may target any non-player living entity; otherwise
        // AmethystStaffItem.isTargetAllowed decides.
        spider.targetSelector.addGoal(0, new NearestAttackableTargetGoal<>(
            spider,
            LivingEntity.class,
            10,
            true,
            false,
            (living) -> {
              if (ownerFinal == null) return living != null && !(living instanceof net.minecraft.world.entity.player.Player);
              return AmethystStaffItem.isTargetAllowed(living, ownerFinal);
            }
        ));
      }
    }
  }

  @SubscribeEvent
  public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
    // On logout the LUCK base value is taken as the credit. It is rounded and clamped to [0, max]
    // and written to both persistent data and the attachment. For example, a luck of 12.6 is
    // stored as 13. The belt menu is then saved and its cache cleared.
    net.minecraft.world.entity.player.Player player = event.getEntity();
    if (player.level().isClientSide()) return;
    try {
      AttributeInstance luck = player.getAttribute(Attributes.LUCK);
      if (luck != null) {
        int cur = (int) Math.round(luck.getBaseValue());
        int clamped = Math.max(0, Math.min(Config.maxCredit(), cur));
        player.getPersistentData().putInt("StaffCredit", clamped);
        try { player.setData(WCryptidcoveMod.STAFF_CREDIT_ATTACHMENT, clamped); } catch (Throwable ignored) {}
      }
    } catch (Throwable ignored) {}
    try {
      CoreBeltMenu.forceSaveAndClearCache(player);
    } catch (Throwable ignored) {}
  }

  @SubscribeEvent
  public static void onPlayerClone(PlayerEvent.Clone event) {
    net.minecraft.world.entity.player.Player oldPlayer = event.getOriginal();
    net.minecraft.world.entity.player.Player newPlayer = event.getEntity();
    if (newPlayer.level().isClientSide()) return;
    if (oldPlayer == null) return;
    try {
      // The belt contents are copied first, in their own try, so a failure there does not block
      // the credit restore below.
      CoreBeltMenu.forceCopy(oldPlayer, newPlayer);
    } catch (Throwable ignored) {}
    try {
      // The credit kept across death in its attachment becomes the new player's stored credit and luck.
      int credit = newPlayer.getData(WCryptidcoveMod.STAFF_CREDIT_ATTACHMENT);
      newPlayer.getPersistentData().putInt("StaffCredit", credit);
      AttributeInstance luck = newPlayer.getAttribute(Attributes.LUCK);
      if (luck != null) luck.setBaseValue(credit);
    } catch (Throwable ignored) {}
  }

  @SubscribeEvent
  public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
    net.minecraft.world.entity.player.Player player = event.getEntity();
    if (player.level().isClientSide()) return;
    // 登录时把捕获图鉴同步给客户端
    if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
      net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp,
          new com.w.cryptidcove.network.SyncCaptureMapPayload(player.getPersistentData().getCompound(AmethystStaffItem.TAG_CAPTURE_MAP)));
    }
    try {
      CompoundTag pd = player.getPersistentData();
      // The seed comes from the attachment when getData returns a value of 0 or more. Otherwise it
      // comes from persistent "StaffCredit", or from the configured default when that key is
      // missing.
      int curFromPersist = pd.contains("StaffCredit") ? pd.getInt("StaffCredit") : Config.defaultCredit();
      int curFromAtt = -1;
      try {
        curFromAtt = player.getData(WCryptidcoveMod.STAFF_CREDIT_ATTACHMENT);
      } catch (Throwable ignored) {}
      int seed = curFromAtt >= 0 ? curFromAtt : curFromPersist;

      // One-time migrations, each guarded by its own flag. V2 maps a seed of 20 to the default; V3
      // maps 20 or 30. A seed of 30 with neither flag set passes V2 unchanged and is reset by V3.
      if (!pd.getBoolean("StaffCreditMigV2")) {
        int OLD_V1 = 20;
        if (seed == OLD_V1) seed = Config.defaultCredit();
        pd.putBoolean("StaffCreditMigV2", true);
      }
      if (!pd.getBoolean("StaffCreditMigV3")) {
        int OLD_V1 = 20;
        int OLD_V2 = 30;
        if (seed == OLD_V1 || seed == OLD_V2) seed = Config.defaultCredit();
        pd.putBoolean("StaffCreditMigV3", true);
      }
      // Login clamps to [1, max], while logout and the tick clamp to [0, max].
      int clamped = Math.max(1, Math.min(Config.maxCredit(), seed));

      // The running sum of active summon costs predicts the credit: with max 50 and a running sum
      // of 15, a seed of 35 is expected. That check compares against the seed before clamping; any
      // difference starts a full scan.
      int runningSummonCost = pd.getInt("StaffActiveSumCost");
      int expectedFromRunning = Config.maxCredit() - runningSummonCost;
      if (expectedFromRunning != seed) {
        WCryptidcoveMod.LOGGER.warn("Staff credit counter mismatch on login for {}: storedCredit={}, runningSummonCost={}, expectedCredit={}. Running full entity scan to reconcile.",
            player.getName().getString(), seed, runningSummonCost, expectedFromRunning);
        try {
          int totalActiveCost = 0;
          int activeCount = 0;
          MinecraftServer server = player.getServer();
          if (server != null) {
            for (ServerLevel sl : server.getAllLevels()) {
              // Scans every loaded entity in every level. It sums StaffAppliedCost over living
              // summons owned by this player that have not been refunded.
              for (net.minecraft.world.entity.Entity e : sl.getAllEntities()) {
                if (!(e instanceof LivingEntity)) continue;
                CompoundTag epd = e.getPersistentData();
                if (!epd.getBoolean("IsStaffSummoned")) continue;
                if (epd.getBoolean("StaffCostRefunded")) continue;
                if (!epd.hasUUID("StaffOwnerUUID")) continue;
                try {
                  if (player.getUUID().equals(epd.getUUID("StaffOwnerUUID"))) {
                    totalActiveCost += epd.getInt("StaffAppliedCost");
                    activeCount++;
                  }
                } catch (Throwable ignored) {}
              }
            }
          }
          // Summons whose chunks are not loaded yet are missing from the scan, so the running sum
          // stays the floor of the total rather than being dropped.
          totalActiveCost = Math.max(totalActiveCost, runningSummonCost);
          // The credit is rebuilt from that total and clamped to [1, max]; with a max of 50 and a
          // total of 60 it becomes 1.
          int calculatedCredit = Math.max(1, Math.min(Config.maxCredit(), Config.maxCredit() - totalActiveCost));
          if (calculatedCredit != clamped) {
            WCryptidcoveMod.LOGGER.warn("Staff credit mismatch on login for {}: stored={}, activeSummons={} (count={}, totalCost={}), correcting to {}",
                player.getName().getString(), clamped, runningSummonCost, activeCount, totalActiveCost, calculatedCredit);
            clamped = calculatedCredit;
          }
          // The running sum is overwritten with that total, so the next login compares against
          // fresh data.
          pd.putInt("StaffActiveSumCost", Math.max(0, totalActiveCost));
        } catch (Throwable ignored) {}
      }

      // The final value is written to all three stores, so the tick check below starts out
      // consistent.
      AttributeInstance luck = player.getAttribute(Attributes.LUCK);
      if (luck != null) luck.setBaseValue(clamped);
      pd.putInt("StaffCredit", clamped);
      try { player.setData(WCryptidcoveMod.STAFF_CREDIT_ATTACHMENT, clamped); } catch (Throwable ignored) {}
    } catch (Throwable ignored) {}

    try {
      // The book logic runs only when the patchouli mod is loaded. If the book stack is empty, the
      // received flag stays unset and the gift is tried again on the next login.
      if (ModList.get().isLoaded("patchouli")) {
        CompoundTag pd = player.getPersistentData();
        if (hasCorrectPatchouliBook(player)) {
          pd.putBoolean(TAG_RECEIVED_CRYPTID_COVE_BOOK, true);
        } else if (!pd.getBoolean(TAG_RECEIVED_CRYPTID_COVE_BOOK)) {
          ItemStack book = getPatchouliBookIfAvailable();
          if (!book.isEmpty()) {
            // When the inventory cannot take the book, it is dropped at the player's position.
            if (!player.getInventory().add(book)) {
              player.drop(book, false);
            }
            player.displayClientMessage(Component.literal("你获得了一本「神秘生物湾教程手册」！"), true);
            pd.putBoolean(TAG_RECEIVED_CRYPTID_COVE_BOOK, true);
          }
        }
      }
    } catch (Throwable ignored) {}

    try {
      // The belt is loaded from its attachment last, after credit and book handling.
      CoreBeltMenu.loadFromAttachment(player);
    } catch (Throwable ignored) {}
  }

  @SubscribeEvent
  public static void onPlayerTick(PlayerTickEvent.Post event) {
    net.minecraft.world.entity.player.Player player = event.getEntity();
    if (player.level().isClientSide()) return;
    // Every 10 ticks, persistent "StaffCredit" is treated as the truth. If the LUCK base value
    // differs, it is reset to the stored value clamped to [0, max]. For example, a luck of 7 with
    // 12 stored becomes 12.
    if (player.tickCount % 10 == 0) {
      try {
        AttributeInstance luck = player.getAttribute(Attributes.LUCK);
        if (luck != null) {
          int inAttr = (int) Math.round(luck.getBaseValue());
          int inPd = player.getPersistentData().contains("StaffCredit") ? player.getPersistentData().getInt("StaffCredit") : Config.defaultCredit();
          if (inAttr != inPd) {
            int clamped = Math.max(0, Math.min(Config.maxCredit(), inPd));
            luck.setBaseValue(clamped);
          }
        }
      } catch (Throwable ignored) {}
    }
    // A labelled block, so break books can leave the 60-tick book check early.
    books:
    if (player.tickCount % 60 == 0) {
      // Leaving only this block keeps the 20-tick belt sync below running on these ticks.
      if (!hasAnyWrongFormatBook(player)) break books;
      ItemStack correct = WCryptidcoveMod.getPatchouliBookIfAvailable();
      if (correct.isEmpty()) break books;
      Inventory inv = player.getInventory();
      // Each old-format book in any inventory slot is swapped for a copy of the correct book with
      // the same count.
      for (int i = 0; i < inv.getContainerSize(); i++) {
        ItemStack slot = inv.getItem(i);
        if (isOurButWrongFormatBook(slot)) {
          ItemStack replacement = correct.copy();
          replacement.setCount(slot.getCount());
          inv.setItem(i, replacement);
        }
      }
      try {
        // The stack held on the cursor in an open menu is checked and replaced the same way.
        ItemStack carried = player.containerMenu.getCarried();
        if (isOurButWrongFormatBook(carried)) {
          ItemStack replacement = correct.copy();
          replacement.setCount(carried.getCount());
          player.containerMenu.setCarried(replacement);
        }
      } catch (Throwable ignored) {}
    }
    if (player.tickCount % 20 == 0) {
      try {
        CoreBeltMenu.tickSyncBeltItems(player);
      } catch (Throwable ignored) {}
    }
  }

  @SubscribeEvent
  public static void onItemPickup(ItemEntityPickupEvent.Post event) {
    net.minecraft.world.entity.player.Player player = event.getPlayer();
    if (player == null || player.level().isClientSide()) return;
    net.minecraft.world.item.ItemStack picked = event.getOriginalStack();
    if (picked == null || picked.isEmpty()) return;
    if (!(picked.getItem() instanceof BindingBeadItem)) return;

    CompoundTag beadData = BindingBeadItem.getBindingData(picked);
    if (beadData == null || !beadData.contains("entity")) return;

    String entityKey = beadData.getString("entity");
    String displayName = beadData.contains("name") ? beadData.getString("name") : entityKey;
    // The cost shown is clamped to [1, max] and defaults to 1. A stored 0 shows 1, and a stored 80
    // with a max of 50 shows 50. The name falls back to the entity key.
    int cost = beadData.contains("cost") ? Math.max(1, Math.min(Config.maxCredit(), beadData.getInt("cost"))) : 1;

    player.displayClientMessage(
        Component.literal("§b[绑定珠] 已拾取：§f" + displayName + " §7(额度 " + cost + ")\n"
        + "  §a▲ 直接放进紫水晶法杖「召唤物材料槽」即可召唤（≥1 颗，不消耗）"),
        true);
  }

  /**
   * Only patchouli:guide_book stacks are checked. Any of these counts as an old-format copy: the
   * marker key in custom data, a "patchouli:book" custom-data value equal to this mod's book id,
   * or a custom name containing either title or the translation key.
   */
  private static boolean isOurButWrongFormatBook(ItemStack stack) {
    if (stack == null || stack.isEmpty()) return false;
    ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
    if (!"patchouli".equals(id.getNamespace()) || !"guide_book".equals(id.getPath())) return false;
    try {
      CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
      if (cd != null) {
        if (cd.contains(TAG_CRAFTED_CRYPTOID_COVE_MARKER)) return true;
        String val = cd.copyTag().getString("patchouli:book");
        if ("wcryptidcovemod:cryptid_cove".equals(val)) return true;
      }
      Component cn = stack.get(DataComponents.CUSTOM_NAME);
      if (cn == null) return false;
      String s = cn.getString();
      if (s == null || s.isEmpty()) return false;
      if (s.contains("神秘生物湾") || s.contains("Cryptid Cove")) return true;
      if (s.contains("wcryptidcovemod.cryptid_cove_book")) return true;
    } catch (Throwable ignored) {}
    return false;
  }

  private static boolean hasCorrectPatchouliBook(Player player) {
    if (player == null) return false;
    // Only a stack equal to the correct book in both item and components counts. A renamed or
    // otherwise changed copy does not count.
    ItemStack correctBook = WCryptidcoveMod.getPatchouliBookIfAvailable();
    if (correctBook.isEmpty()) return false;
    Inventory inv = player.getInventory();
    for (int i = 0; i < inv.getContainerSize(); i++) {
      ItemStack slot = inv.getItem(i);
      if (slot == null || slot.isEmpty()) continue;
      if (isSameItemSameComponentsSafe(slot, correctBook)) return true;
    }
    try {
      ItemStack carried = player.containerMenu.getCarried();
      if (carried == null || carried.isEmpty()) return false;
      return isSameItemSameComponentsSafe(carried, correctBook);
    } catch (Throwable ignored) {}
    return false;
  }

  /**
   * Two nulls or two empty stacks are equal. Otherwise the items must match, and then the full
   * component maps must match. If the component comparison throws, the items are already known to
   * be the same, so the result is true.
   */
  private static boolean isSameItemSameComponentsSafe(ItemStack a, ItemStack b) {
    if (a == null || b == null) return a == b;
    if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
    if (a.getItem() != b.getItem()) return false;
    try {
      return Objects.equals(a.getComponents(), b.getComponents());
    } catch (Throwable ignored) {
      return a.getItem() == b.getItem();
    }
  }

  private static boolean hasAnyWrongFormatBook(Player player) {
    if (player == null) return false;
    Inventory inv = player.getInventory();
    for (int i = 0; i < inv.getContainerSize(); i++) {
      if (isOurButWrongFormatBook(inv.getItem(i))) return true;
    }
    try {
      return isOurButWrongFormatBook(player.containerMenu.getCarried());
    } catch (Throwable ignored) {}
    return false;
  }

  private static ItemStack getPatchouliBookIfAvailable() {
    return WCryptidcoveMod.getPatchouliBookIfAvailable();
  }

  /**
   * Matches any non-empty item entity whose item is a BindingBeadItem.
   */
  private static boolean isBindingBead(ItemEntity ie) {
    if (ie == null) return false;
    ItemStack stack = ie.getItem();
    return stack != null && !stack.isEmpty() && stack.getItem() instanceof BindingBeadItem;
  }

  /**
   * Beads glow as soon as they enter a level, on both client and server.
   */
  @SubscribeEvent
  public static void onBindingBeadItemJoin(EntityJoinLevelEvent event) {
    if (!(event.getEntity() instanceof ItemEntity ie)) return;
    if (!isBindingBead(ie)) return;
    if (!ie.hasGlowingTag()) {
      ie.setGlowingTag(true);
    }
  }

  @SubscribeEvent
  public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
    if (event.getLevel() == null || event.getLevel().isClientSide()) return;
    // Removing beads from the affected-entity list means the explosion neither damages nor pushes
    // them.
    event.getAffectedEntities().removeIf(en -> en instanceof ItemEntity ie && isBindingBead(ie));
  }

  @SubscribeEvent
  public static void onBindingBeadItemTick(EntityTickEvent.Post event) {
    if (!(event.getEntity() instanceof ItemEntity ie)) return;
    if (!isBindingBead(ie)) return;
    Level level = ie.level();
    // On the client only the glow is kept on; movement is handled on the server.
    if (level == null || level.isClientSide()) {
      if (!ie.hasGlowingTag()) {
        ie.setGlowingTag(true);
      }
      return;
    }
    if (ie.isInWater() || ie.isInLava()) {
      Vec3 motion = ie.getDeltaMovement();
      double vy = motion.y;
      double vx = motion.x;
      double vz = motion.z;
      // In water or lava a bead is pushed upward. A vertical speed below 0.04 becomes 0.06;
      // otherwise it grows by 0.5% up to 0.18, so 0.1 becomes 0.1005. Horizontal speed keeps 93%
      // and is capped at ±0.15, so 0.2 becomes 0.186 and is then capped to 0.15.
      double newVy = vy < 0.04 ? 0.06 : Math.min(vy * 1.005, 0.18);
      double newVx = vx * 0.93;
      double newVz = vz * 0.93;
      if (Math.abs(newVx) > 0.15) newVx = Math.copySign(0.15, newVx);
      if (Math.abs(newVz) > 0.15) newVz = Math.copySign(0.15, newVz);
      ie.setDeltaMovement(new Vec3(newVx, newVy, newVz));
      ie.resetFallDistance();
    }
    // Every 100 ticks the glow is set again if something has cleared it.
    if (ie.tickCount % 100 == 0 && !ie.hasGlowingTag()) {
      ie.setGlowingTag(true);
    }
  }
}
