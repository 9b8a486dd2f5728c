/*
 * Implements a single-stack staff item that, when used on the server, reads a summon material and
 * three ability items from data stored on the staff. It charges the player's summon credit, picks
 * a spawn point toward where the player is looking, and spawns one mob, or three for bees and
 * silverfish. Each mob gets attribute changes for each ability slot, NBT flags and counters that
 * other handlers read, an owner UUID and a scoreboard team shared with its owner. Credit is kept
 * in the Luck attribute base, with player persistent data as a fallback. The global PVP switch is
 * kept in a static field on the server and in each online player's persistent data. Static helpers
 * decide which side an entity is on and whether a summon may attack a target, and on the client,
 * use only draws particles and may send a ride attack packet.
 */
package com.w.cryptidcove.item;

import com.w.cryptidcove.Config;
import com.w.cryptidcove.WCryptidcoveMod;
import com.w.cryptidcove.client.gecko.AmethystStaffRenderer;
import com.w.cryptidcove.entity.SmallSlimeEntity;
import com.w.cryptidcove.menu.CoreBeltMenu;
import com.w.cryptidcove.menu.StaffMenu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Npc;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class AmethystStaffItem extends Item implements GeoItem {

    /**
     * GeckoLib animation cache for this item instance, built once at construction and handed out
     * by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // ============================
    // NBT Tag Keys
    // ============================
    public static final String TAG_STAFF_OWNER = "StaffOwnerUUID";
    /**
     * Identity tags that summonPet writes into every spawned mob's persistent data: the owner
     * UUID, a lifespan counter reset to 0, and the summoned flag. isOtherPlayerCamp,
     * isAnyPlayerCamp and isTargetAllowed read the flag and the owner to decide whose unit an
     * entity is.
     */
    public static final String TAG_STAFF_LIFESPAN = "StaffLifespanTicks";
    public static final String TAG_STAFF_SUMMONED = "IsStaffSummoned";

    /**
     * Set by applyAbilities: the fire flag for any of the three blaze items, and the ender flag
     * for an ender pearl or an eye of ender.
     */
    public static final String TAG_STAFF_ABILITY_FIRE = "StaffAbilityFire";
    public static final String TAG_STAFF_ABILITY_ENDER = "StaffAbilityEnder";

    /**
     * Boolean switches set by applyAbilities for single items: ghast tear sets regen, slime block
     * sets slime, feather sets no-fall and TNT sets death explosion.
     */
    public static final String TAG_STAFF_ABILITY_REGEN = "StaffAbilityRegen";
    public static final String TAG_STAFF_ABILITY_SLIME = "StaffAbilitySlime";
    public static final String TAG_STAFF_ABILITY_NO_FALL = "StaffAbilityNoFall";
    public static final String TAG_STAFF_ABILITY_DEATH_EXPLOSION = "StaffAbilityDeathExplosion";

    /**
     * Guard flag set on a summon by applyAttributeBuffs once the core belt health bonus has been
     * added. Because each summon gets three slot calls, this keeps the bonus to one addition per
     * summon.
     */
    public static final String TAG_SMALL_SLIME_CORE_HP_APPLIED = "SmallSlimeCoreHpApplied";
    /**
     * Explosion category tags. The gunpowder and firework flags come from applyAbilities, while
     * applyCategorySystems recomputes the explosive count and the triple flag from the three
     * ability slots.
     */
    public static final String TAG_STAFF_ABILITY_GUNPOWDER = "StaffAbilityGunpowder";
    public static final String TAG_STAFF_ABILITY_FIREWORK_ROCKET = "StaffAbilityFirework";
    public static final String TAG_STAFF_EXPLOSIVE_COUNT = "StaffExplosiveCount";
    public static final String TAG_STAFF_TRIPLE_EXPLOSIVE = "StaffTripleExplosive";

    public static final String TAG_STAFF_DEATH_EXPLOSION_FIRED = "StaffDeathExplosionFired";
    public static final String TAG_STAFF_EXPIRED_NO_EXPLOSION = "StaffExpiredNoExplosion";

    /**
     * Ender category values written by applyCategorySystems: the count for each item type, a total
     * topped up with crafting tables, the dodge chance, and the teleport and counter flags.
     */
    public static final String TAG_STAFF_ENDER_PEARL_COUNT = "StaffEnderPearlCount";
    public static final String TAG_STAFF_ENDER_EYE_COUNT = "StaffEnderEyeCount";
    public static final String TAG_STAFF_ENDER_COUNT_TOTAL = "StaffEnderTotalCount";
    public static final String TAG_STAFF_DODGE_CHANCE = "StaffDodgeChance";
    public static final String TAG_STAFF_DODGE_TELEPORT = "StaffDodgeTeleport";
    public static final String TAG_STAFF_DODGE_COUNTER = "StaffDodgeCounter";

    /**
     * Holds the plain number of crafting tables in the three ability slots, as written by
     * applyCategorySystems.
     */
    public static final String TAG_STAFF_WORK_BENCH_AS_ANY = "StaffWorkAsAny";

    /**
     * Blaze category tags. Blaze powder sets hit-back fire, a blaze rod sets attack fire, and
     * magma cream sets an area radius of 4. The powder count holds the sum of all three blaze
     * items, the rod/cream count is written as 0, and the triple flag comes from
     * resolveThreeOfAKind.
     */
    public static final String TAG_STAFF_BLAZE_POWDER_HITBACK_FIRE = "StaffBlazePbFireBack";
    public static final String TAG_STAFF_BLAZE_ROD_ATTACK_FIRE = "StaffBlazeRodAtkFire";
    public static final String TAG_STAFF_BLAZE_MAGMA_AOE_RADIUS = "StaffBlazeMagmaR";
    public static final String TAG_STAFF_BLAZE_POWDER_COUNT = "StaffBlazePbCnt";
    public static final String TAG_STAFF_BLAZE_ROD_CREAM_COUNT = "StaffBlazeRcCnt";
    public static final String TAG_STAFF_BLAZE_TRIPLE_INFINITE_FIRE = "StaffBlazeTripleInf";

    /**
     * Taunt category tags written by applyCategorySystems: the count topped up with tables, the
     * radius, whether a shield or a slime block is present, and the triple flag.
     */
    public static final String TAG_STAFF_ABILITY_TAUNT = "StaffAbilityTaunt";
    public static final String TAG_STAFF_TAUNT_COUNT = "StaffTauntCount";
    public static final String TAG_STAFF_TAUNT_RADIUS = "StaffTauntRadius";
    public static final String TAG_STAFF_SHIELD_PRESENT = "StaffShield";
    public static final String TAG_STAFF_SLIMEBLOCK_PRESENT = "StaffSlimeBlock";
    public static final String TAG_STAFF_TAUNT_TRIPLE = "StaffTauntTriple";

    /**
     * Fruit category tags. applyCategorySystems fills the per-apple counts, the triple flag, the
     * nutrition and saturation sums and the hit-regen chance from the apples found in the three
     * slots.
     */
    public static final String TAG_STAFF_ABILITY_FRUIT = "StaffAbilityFruit";
    public static final String TAG_STAFF_FRUIT_APPLE_COUNT = "StaffFruitAppleCnt";
    public static final String TAG_STAFF_FRUIT_GOLDEN_APPLE_COUNT = "StaffFruitGoldenAppleCnt";
    public static final String TAG_STAFF_FRUIT_ENCHANTED_APPLE_COUNT = "StaffFruitEnchantedAppleCnt";
    public static final String TAG_STAFF_FRUIT_HAS_ENCHANTED_APPLE = "StaffFruitHasEnchantedApple";
    public static final String TAG_STAFF_TRIPLE_FRUIT = "StaffTripleFruit";
    public static final String TAG_STAFF_FRUIT_NUTRITION_TOTAL = "StaffFruitNutritionTotal";
    public static final String TAG_STAFF_FRUIT_SATURATION_TOTAL = "StaffFruitSaturationTotal";
    public static final String TAG_STAFF_FRUIT_HIT_REGEN_CHANCE = "StaffFruitHitRegenChance";

    /**
     * Poison category tags: the count for each spider eye type, the triple flag, and the health
     * multiplier that was applied to the summon.
     */
    public static final String TAG_STAFF_ABILITY_POISON = "StaffAbilityPoison";
    public static final String TAG_STAFF_POISON_SPIDER_EYE_COUNT = "StaffPoisonSpiderEyeCnt";
    public static final String TAG_STAFF_POISON_FERMENTED_SPIDER_EYE_COUNT = "StaffPoisonFermentedCnt";
    public static final String TAG_STAFF_TRIPLE_POISON = "StaffTriplePoison";
    public static final String TAG_STAFF_POISON_HP_PENALTY = "StaffPoisonHpPenalty";

    /**
     * Silk category counts and presence flags. applyAbilities writes them first, and
     * applyCategorySystems then rewrites them from the slot counts.
     */
    public static final String TAG_STAFF_ABILITY_SILK = "StaffAbilitySilk";
    public static final String TAG_STAFF_SILK_STRING_COUNT = "StaffSilkStringCnt";
    public static final String TAG_STAFF_SILK_COBWEB_COUNT = "StaffSilkCobwebCnt";
    public static final String TAG_STAFF_TRIPLE_SILK = "StaffTripleSilk";
    public static final String TAG_STAFF_SILK_STRING_PRESENT = "StaffSilkString";
    public static final String TAG_STAFF_SILK_COBWEB_PRESENT = "StaffSilkCobweb";

    /**
     * Regeneration length in ticks and amplifier granted on hit. Each is the largest configured
     * value among the fruit kinds present, taken separately.
     */
    public static final String TAG_STAFF_FRUIT_HIT_REGEN_TICKS = "StaffFruitHitRegenTicks";
    public static final String TAG_STAFF_FRUIT_HIT_REGEN_AMP = "StaffFruitHitRegenAmp";
    public static final String TAG_STAFF_FRUIT_HIT_RESIST_AMP = "StaffFruitHitResistAmp";

    /**
     * Written only when an enchanted golden apple sits in a slot; the last-fire-resistance tick is
     * reset to 0 on each summon.
     */
    public static final String TAG_STAFF_FRUIT_ONFIRE_FIRE_RESIST_TICKS = "StaffFruitOnFireFrTicks";
    public static final String TAG_STAFF_FRUIT_ONFIRE_FIRE_RESIST_AMP = "StaffFruitOnFireFrAmp";
    public static final String TAG_STAFF_FRUIT_LAST_FIRE_RESIST_TICK = "StaffFruitLastFrTick";

    /**
     * Player persistent-data key that getPlayerCredit falls back to when the Luck base cannot be
     * read. getPlayerCredit seeds it with the configured default, and addPlayerCredit rewrites it
     * on every change.
     */
    public static final String TAG_STAFF_CREDIT = "StaffCredit";
    public static final String TAG_STAFF_CREDIT_MIGRATED_V2 = "StaffCreditMigV2";
    public static final String TAG_STAFF_CREDIT_MIGRATED_V3 = "StaffCreditMigV3";
    /**
     * Stored on each summon by summonPet: the cost of one mob, a silverfish's share of its group
     * cost, or the whole group cost for a small slime.
     */
    public static final String TAG_STAFF_APPLIED_COST = "StaffAppliedCost";
    public static final String TAG_STAFF_COST_REFUNDED = "StaffCostRefunded";
    /**
     * Player-side value that addPlayerCredit moves opposite to every credit delta, with a floor of
     * 0: spending raises it and refunds lower it.
     */
    public static final String TAG_STAFF_ACTIVE_SUMMON_COST = "StaffActiveSumCost";

    public static final String TAG_STAFF_PVP_MODE = "StaffPvpMode";
    /**
     * Damage multiplier and flat addition cached on the summon. applyAttributeBuffs writes them,
     * applyCategorySystems multiplies its penalties into the multiplier, and summonPet fills in
     * 1.0 and 0.0 when either is still absent.
     */
    public static final String TAG_STAFF_DMG_MUL = "StaffDamageMultiplier";
    public static final String TAG_STAFF_DMG_ADD = "StaffDamageAdd";
    /**
     * Set by summonPet on summoned slimes and magma cubes.
     */
    public static final String TAG_STAFF_NO_DAMAGE = "StaffNoDamage";
    public static final String TAG_STAFF_GOALS_INJECTED = "StaffGoalsInjected";

    /**
     * Explosion radius bonus and damage multiplier, which applyCategorySystems reads, modifies and
     * writes back. summonPet removes these tags and the two knockback tags before the buffs run,
     * so each summon starts from 0 and 1.0.
     */
    public static final String TAG_STAFF_EXPLOSION_RADIUS_PLUS = "StaffExpRadiusPlus";
    public static final String TAG_STAFF_EXPLOSION_DAMAGE_MUL = "StaffExpDamageMul";
    public static final String TAG_STAFF_KNOCKBACK_EXTRA = "StaffKnockbackExtra";
    public static final String TAG_STAFF_KNOCKBACK_REVERSE = "StaffKnockbackReverse";

    /**
     * Game tick of the summon's last teleport; summonPet seeds it with -1000.
     */
    public static final String TAG_STAFF_LAST_TP_TICK = "StaffLastTpTick";
    public static final String TAG_PLAYER_CREEPER_CD_END = "StaffCreeperCdEnd";
    /**
     * Written on the player by use after every summon, so that the cooldown message can convert
     * the remaining fraction back into seconds.
     */
    public static final String TAG_STAFF_LAST_CD_TOTAL_TICKS = "StaffLastCdTotalTicks"; // Last cooldown total ticks

    // ===== Command wand mode & selection progress =====
    public static final String TAG_CMD_WAND_MODE = "CmdWandMode";
    public static final int CMD_WAND_MODE_SINGLE = 0;
    public static final int CMD_WAND_MODE_RANGE = 1;

    public static final String TAG_CMD_WAND_STEP = "CmdWandStep";
    public static final int CMD_WAND_STEP_IDLE = 0;
    public static final int CMD_WAND_STEP_SELECTED_WAIT_BLOCK = 1;

    public static final String TAG_CMD_WAND_SEL_ENTITY_MOST = "CmdWandSelEMost";
    public static final String TAG_CMD_WAND_SEL_ENTITY_LEAST = "CmdWandSelELeast";
    public static final String TAG_CMD_WAND_SEL_CENTER_MOST = "CmdWandSelCMost";
    public static final String TAG_CMD_WAND_SEL_CENTER_LEAST = "CmdWandSelCLeast";

    public static final String TAG_CMD_WAND_GLOW_OWNER_MOST = "CmdWandGlwOMost";
    public static final String TAG_CMD_WAND_GLOW_OWNER_LEAST = "CmdWandGlwOLeast";
    public static final String TAG_CMD_WAND_GLOW_EXPIRE_TICK = "CmdWandGlwExpTick";

    // ===== Command wand move-locking =====
    public static final String TAG_CMD_WAND_MOVE_PENDING = "CmdWandMovePending";
    public static final String TAG_CMD_WAND_MOVE_PENDING_OWNER_MOST = "CmdWandMovePOMost";
    public static final String TAG_CMD_WAND_MOVE_PENDING_OWNER_LEAST = "CmdWandMovePOLeast";
    public static final String TAG_CMD_WAND_MOVE_LOCKED_UNTIL = "CmdWandMoveUntilTick";

    public static final String TAG_CAPTURE_MAP = "StaffCaptureMap";

    /**
     * Used by use as the total cooldown length when the player has no stored last-cooldown value;
     * 200 ticks is 10 seconds at 20 ticks per second.
     */
    public static final int CREEPER_SUMMON_COOLDOWN_TICKS = 200;

    /** 存于玩家 PersistentData 的全局 PVP 开关键 */
    private static final String GLOBAL_PVP_TAG_KEY = "StaffGlobalPvpEnabled";
    // Server-side authoritative cache
    private static volatile boolean s_globalPvpOnServer = false;


    // ============================
    // SummonEntry
    //   captureEntry: 绑定珠的 NBT 副本（非空表示本次召唤来自捕获的实体）
    // ============================
    private record SummonEntry(
            EntityType<?> type,
            int count,
            int baseCost,
            String desc,
            @org.jetbrains.annotations.Nullable CompoundTag captureEntry
    ) {
        /**
         * Shorthand for entries with no description and no capture data, as used for the small
         * slime core.
         */
        SummonEntry(EntityType<?> type, int count, int baseCost) {
            this(type, count, baseCost, null, null);
        }

        /**
         * Entry with a display description but no captured NBT.
         */
        SummonEntry(EntityType<?> type, int count, int baseCost, String desc) {
            this(type, count, baseCost, desc, null);
        }

        /**
         * Non-null only for entries built from a binding bead in resolveSummonEntry, which pass a
         * copy of the bead's data. summonPet reads equipment from it, and use reads its
         * CreativeFree flag.
         */
        @org.jetbrains.annotations.Nullable
        public CompoundTag captureEntry() {
            return captureEntry;
        }
    }


    // ============================
    // Constructor & Rendering
    // ============================
    public AmethystStaffItem(Properties pProperties) {
        // stacksTo(1) overrides whatever stack size the given properties carry, so each staff
        // stack keeps its own slot data.
        super(pProperties.stacksTo(1));
    }

    /**
     * Client hook that gives the item its GeckoLib renderer in place of the default item model.
     */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return new AmethystStaffRenderer();
            }
        });
    }

    // ============================
    // Public Helpers: Global PVP Switch + Credit (for other classes to read)
    // ============================
    public static int getPlayerCredit(Player player) {
        // Returns the credit from the Luck attribute base, rounded to the nearest integer (for
        // example 7.6 becomes 8), when that value is 0 or more. A negative base, a missing
        // attribute or any exception falls through to persistent data. A null player gets the
        // configured default.
        if (player == null) return Config.defaultCredit();

        // Credit is read from the Luck attribute base (shown in /attribute get luck and directly modifiable)
        try {
            AttributeInstance luckInst = player.getAttribute(Attributes.LUCK);
            if (luckInst != null) {
                int fromAttr = (int) Math.round(luckInst.getBaseValue());
                if (fromAttr >= 0) return fromAttr;
            }
        } catch (Throwable t) {}

        // Fallback: persistent data
        CompoundTag pd = player.getPersistentData();
        // On the first fallback read with no stored value, the default is written so that later
        // reads and addPlayerCredit see the same starting figure.
        if (!pd.contains(TAG_STAFF_CREDIT)) {
            pd.putInt(TAG_STAFF_CREDIT, Config.defaultCredit());
        }

        return pd.getInt(TAG_STAFF_CREDIT);
    }

    /**
     * Add delta to player credit (clamped to [0, maxCredit]) and sync it to the Luck attribute base.
     * The actively occupied summon cost is reduced by delta.
     */
    public static void addPlayerCredit(Player player, int delta) {
        if (player == null) return;
        try {
            CompoundTag pd = player.getPersistentData();

            // Base value: prefer reading from Luck
            int cur = pd.contains("StaffCredit") ? pd.getInt("StaffCredit") : Config.defaultCredit();

            // A readable Luck base that is 0 or more replaces the persistent value as the starting
            // point, matching the order in getPlayerCredit.
            AttributeInstance luck = player.getAttribute(Attributes.LUCK);
            if (luck != null) {
                int fromAttr = (int) Math.round(luck.getBaseValue());
                if (fromAttr >= 0) cur = fromAttr;
            }

            // Clamps to the range 0 to maxCredit. With a max of 100: a current 10 and delta -4
            // give 6, a current 3 and delta -5 give 0, and a current 98 and delta +5 give 100.
            int next = Math.max(0, Math.min(Config.maxCredit(), cur + delta));

            pd.putInt("StaffCredit", next);

            // Keep the actively occupied summon cost in step with the credit change
            if (delta != 0) {
                // The active cost moves by the raw delta, not by the clamped change. Spending 4
                // (delta -4) raises it by 4 even if credit was floored, and a refund of 4 lowers
                // it by 4, down to 0.
                int curActiveCost = pd.getInt("StaffActiveSumCost");
                int newActiveCost = Math.max(0, curActiveCost - delta);
                pd.putInt("StaffActiveSumCost", newActiveCost);
            }

            // After this step the Luck base and the persistent value hold the same number, so
            // getPlayerCredit gives the same answer from either source.
            if (luck != null) {
                luck.setBaseValue(next);
            }

            // Mirror to the Data Attachment
            try {
                // Mirrors the value into a NeoForge data attachment; a failure here is ignored and
                // leaves the Luck base and persistent data already updated.
                player.setData(WCryptidcoveMod.STAFF_CREDIT_ATTACHMENT, next);
            } catch (Throwable ignored) {
            }

            // Force a save of the player on the server side
            if (player instanceof ServerPlayer sp) {
                // On the server, looks up the save method declared on PlayerList and calls it for
                // this player, so the new credit is written out at once. setAccessible lets the
                // call through whatever the method's declared access, and any failure is ignored,
                // leaving the change to the normal save.
                try {
                    // Looked up on PlayerList itself, which declares save; a subclass such as the
                    // dedicated server's list does not.
                    var saveM = net.minecraft.server.players.PlayerList.class.getDeclaredMethod("save", ServerPlayer.class);
                    saveM.setAccessible(true);
                    saveM.invoke(sp.server.getPlayerList(), sp);
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /** Global PVP switch (shared across server and all players; on=true) */
    public static boolean isGlobalPvpEnabled(Level level) {
        // A null level reads as PVP off.
        if (level == null) return false;
        if (level.isClientSide()) {
            // Client: read from local player persistent data
            try {
                // On the client, the switch is read from the local player's persistent data. A
                // missing client instance or player, or any exception, reads as off.
                var mc = net.minecraft.client.Minecraft.getInstance();
                if (mc == null || mc.player == null) return false;
                CompoundTag ppd = mc.player.getPersistentData();
                return ppd.getBoolean(GLOBAL_PVP_TAG_KEY);
            } catch (Throwable ignored) {
                return false;
            }
        } else {
            // On the server, reads the static field. It is false whenever the class is loaded and
            // changes only through setGlobalPvpEnabled.
            return s_globalPvpOnServer;
        }
    }

    /** Set global PVP switch (server sets all players uniformly; client world no-op) */
    public static boolean setGlobalPvpEnabled(Level level, boolean enabled) {
        // On a null or client-side level, returns the requested value without storing it, so the
        // return value does not show whether the switch was applied.
        if (level == null) return enabled;
        if (level.isClientSide()) return enabled;
        s_globalPvpOnServer = enabled;
        try {
            if (level.getServer() != null) {
                // Only players online at this moment receive the persistent key and attachment.
                // Later server-side reads come from the static field set just above.
                for (ServerPlayer sp : level.getServer().getPlayerList().getPlayers()) {
                    sp.getPersistentData().putBoolean(GLOBAL_PVP_TAG_KEY, enabled);
                    // Sync NeoForge Data Attachment
                    try { sp.setData(WCryptidcoveMod.STAFF_PVP_MODE_ATTACHMENT, enabled); } catch (Throwable ignored) {}
                }
            }
        } catch (Throwable ignored) {}
        return enabled;
    }

    /**
     * 判断是否是"其他玩家阵营"的单位：
     * - 其他玩家（含同队）
     * - 其他玩家召唤的实体（StaffSummoned 且 owner 不是自己）
     * - 其他玩家驯服的宠物（owner 不是自己）
     */
    public static boolean isOtherPlayerCamp(Entity entity, Player myOwner) {
        if (entity == null || myOwner == null) return false;
        // Checks run in order: another player, another player's staff summon, then another
        // player's tamed animal. An entity owned by myOwner, or one with no readable owner, falls
        // through to false.
        UUID myUuid = myOwner.getUUID();

        // Other players
        if (entity instanceof Player p && !myUuid.equals(p.getUUID())) {
            return true;
        }

        // Other players' summons
        if (entity.getPersistentData().getBoolean(TAG_STAFF_SUMMONED)) {
            UUID ownerUuid = null;
            try {
                // Reading a missing or malformed owner tag can throw; the catch leaves ownerUuid
                // null, so an ownerless summon is not counted as another camp.
                ownerUuid = entity.getPersistentData().getUUID(TAG_STAFF_OWNER);
            } catch (Throwable ignored) {
            }
            if (ownerUuid != null && !myUuid.equals(ownerUuid)) {
                return true;
            }
        }

        // Other players' tamables (including horses, dogs, cats, etc.)
        if (entity instanceof TamableAnimal tamable) {
            // An untamed animal has a null owner and is skipped.
            UUID tOwner = tamable.getOwnerUUID();
            if (tOwner != null && !myUuid.equals(tOwner)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断是否是"任意玩家阵营"的单位
     * 包括：所有玩家 + 所有玩家召唤物 + 所有玩家驯服生物
     */
    public static boolean isAnyPlayerCamp(Entity entity) {
        // Unlike isOtherPlayerCamp, this counts the caller's own side as well: any player, any
        // entity with the summoned flag, and any animal with an owner.
        if (entity == null) return false;
        if (entity instanceof Player) return true;
        if (entity.getPersistentData().getBoolean(TAG_STAFF_SUMMONED)) return true;
        if (entity instanceof TamableAnimal tamable) {
            return tamable.getOwnerUUID() != null;
        }
        return false;
    }

    /**
     * The category predicates below all return false for null or empty stacks and match a fixed
     * set of vanilla items.
     */
    public static boolean isEnderCategory(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        return stack.is(Items.ENDER_PEARL) || stack.is(Items.ENDER_EYE);
    }

    public static boolean isBlazeCategory(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        return stack.is(Items.BLAZE_POWDER) || stack.is(Items.BLAZE_ROD) || stack.is(Items.MAGMA_CREAM);
    }

    public static boolean isWorkCategory(ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.is(Items.CRAFTING_TABLE);
    }

    /**
     * Shield and slime block form one category here, but abilityTypeId gives them separate ids (8
     * and 6). So resolveThreeOfAKind rejects a mix of the two, while applyCategorySystems counts
     * them together.
     */
    public static boolean isTauntCategory(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        return stack.is(Items.SHIELD) || stack.is(Items.SLIME_BLOCK);
    }

    /**
     * Gunpowder, TNT and firework rockets also have separate ids in abilityTypeId;
     * applyCategorySystems judges a mixed explosive set on its own.
     */
    public static boolean isExplosionCategory(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        return stack.is(Items.GUNPOWDER) || stack.is(Items.TNT) || stack.is(Items.FIREWORK_ROCKET);
    }

    public static boolean isPoisonCategory(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        return stack.is(Items.SPIDER_EYE) || stack.is(Items.FERMENTED_SPIDER_EYE);
    }

    public static boolean isSilkCategory(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        return stack.is(Items.STRING) || stack.is(Items.COBWEB);
    }

    /**
     * Maps an ability item to a kind id. -1 means empty, 0 is a crafting table, 1 covers the three
     * blaze items, 2 both ender items, 11 all three apples, 12 both spider eyes and 13 string and
     * cobweb, while feather, chestplate, ghast tear, slime block, TNT, shield, gunpowder and
     * firework each get their own id. Any other item is 99.
     */
    private static int abilityTypeId(ItemStack it) {
        if (it == null || it.isEmpty()) return -1;
        if (it.is(Items.CRAFTING_TABLE)) return 0;
        if (isBlazeCategory(it)) return 1;
        if (isEnderCategory(it)) return 2;
        if (it.is(Items.FEATHER)) return 3;
        if (it.is(Items.DIAMOND_CHESTPLATE)) return 4;
        if (it.is(Items.GHAST_TEAR)) return 5;
        if (it.is(Items.SLIME_BLOCK)) return 6;
        if (it.is(Items.TNT)) return 7;
        if (it.is(Items.SHIELD)) return 8;
        if (it.is(Items.GUNPOWDER)) return 9;
        if (it.is(Items.FIREWORK_ROCKET)) return 10;
        if (it.is(Items.APPLE)) return 11;
        if (it.is(Items.GOLDEN_APPLE)) return 11;
        if (it.is(Items.ENCHANTED_GOLDEN_APPLE)) return 11;
        if (isPoisonCategory(it)) return 12;
        if (isSilkCategory(it)) return 13;
        return 99;
    }

    /**
     * 额外能力槽1/2/3：三件均为工作台时返回 0；非工作台物品恰好同属一类（可混工作台）时返回该类；
     * 含空槽或类别不唯一时返回 -1。
     */
    public static int resolveThreeOfAKind(ItemStack s1, ItemStack s2, ItemStack s3) {
        // Worked examples: table, powder and rod give workCount 1 and types {1}, so 1. Three
        // tables give 0. An empty slot returns -1 at once. Shield, slime block and table give {8,
        // 6}, so -1. Three unlisted items give {99}, which applyCategorySystems matches to no
        // category.
        List<ItemStack> list = new ArrayList<>(List.of(s1, s2, s3));
        int workCount = 0; Set<Integer> nonWorkTypes = new HashSet<>();
        for (ItemStack s : list) {
            int t = abilityTypeId(s);
            if (t == 0) workCount++;
            else if (t > 0) nonWorkTypes.add(t);
            else return -1;
        }
        if (workCount == 3) return 0;
        if (nonWorkTypes.size() != 1) return -1;
        // The set has exactly one element at this point, so the loop returns it on its first pass.
        for (int t : nonWorkTypes) return t;
        return -1;
    }

    /** Player vs player PVP determination */
    public static boolean isPlayerPvpMode(Player player) {
        // Reads no per-player setting; the result is the global switch for the player's level.
        if (player == null) return false;
        return isGlobalPvpEnabled(player.level());
    }

    /**
     * 判断召唤物是否可以攻击该目标：
     * 排除自身、自己的召唤物/宠物；按配置过滤友好/中立生物与村民；
     * 其他玩家及其召唤物仅在全局 PVP 开启时可攻击。
     */
    public static boolean isTargetAllowed(LivingEntity target, Player owner) {
        // Reject rules come first: dead targets, config-forbidden targets, the owner, then
        // anything carrying this owner's UUID. Config filters for friendly, neutral and villager
        // types follow, then PVP rules for other players' units; whatever is left is allowed.
        if (target == null || owner == null) return false;
        if (!target.isAlive()) return false;
        if (Config.targetIsAlwaysForbidden(target)) return false;
        if (target == owner) return false;

        UUID ownerUuid = owner.getUUID();

        // 自己的召唤物
        if (target.getPersistentData().getBoolean(TAG_STAFF_SUMMONED)) {
            UUID summonedOwner = null;
            try {
                summonedOwner = target.getPersistentData().getUUID(TAG_STAFF_OWNER);
            } catch (Throwable ignored) {}
            if (ownerUuid.equals(summonedOwner)) return false;
        }
        // Checks the owner tag again without requiring the summoned flag, so any entity carrying
        // this owner's UUID under TAG_STAFF_OWNER is spared.
        try {
            CompoundTag pd = target.getPersistentData();
            if (pd != null && pd.hasUUID(TAG_STAFF_OWNER)) {
                UUID o = pd.getUUID(TAG_STAFF_OWNER);
                if (ownerUuid.equals(o)) return false;
            }
        } catch (Throwable ignored) {}
        // Small slimes keep their own owner field, which summonPet sets through setOwnerUUID, so
        // it is checked in addition to the NBT tag.
        if (target instanceof SmallSlimeEntity ce) {
            UUID o = ce.getOwnerUUID();
            if (ownerUuid.equals(o)) return false;
        }
        // 自己驯服的生物
        if (target instanceof TamableAnimal tamable) {
            UUID tamableOwner = tamable.getOwnerUUID();
            if (ownerUuid.equals(tamableOwner)) return false;
        }

        // 始终允许列表中的目标跳过友好/中立/村民过滤
        boolean inBlacklist = Config.targetIsAlwaysAllowed(target);
        // Targets on the always-allowed config list skip the next three filters but still reach
        // the PVP and pet rules below.
        if (!inBlacklist) {
            // An animal that also implements Enemy is not treated as friendly. Because of the
            // else-if, an Animal never reaches the WaterAnimal branch.
            if (target instanceof Animal && !(target instanceof Enemy)) {
                if (!Config.attackFriendlyAnimals()) return false;
            } else if (target instanceof WaterAnimal && !Config.attackFriendlyAnimals()) {
                return false;
            }
            // Neutral mobs that also implement Enemy pass this filter whatever the config says.
            if (target instanceof NeutralMob && !(target instanceof Enemy) && !Config.attackNeutralMobs()) {
                return false;
            }
            if ((target instanceof AbstractVillager || target instanceof Npc) && !Config.attackVillagersAndNpcs()) {
                return false;
            }
        }

        // Read once and shared by the player, summon and pet rules below.
        boolean globalPvp = isGlobalPvpEnabled(owner.level());

        // 其他玩家
        if (target instanceof Player) {
            // The owner was rejected earlier, so any player reaching here is another player and is
            // attackable only with global PVP on.
            return globalPvp;
        }

        // 其他玩家的召唤物
        if (target.getPersistentData().getBoolean(TAG_STAFF_SUMMONED)) {
            UUID summonedOwner = null;
            try {
                summonedOwner = target.getPersistentData().getUUID(TAG_STAFF_OWNER);
            } catch (Throwable ignored) {}
            // Own summons returned false above, so a non-null owner here belongs to someone else.
            if (summonedOwner != null && !ownerUuid.equals(summonedOwner)) {
                return globalPvp;
            }
        }

        // 其他玩家的宠物
        if (target instanceof TamableAnimal otherTamable) {
            UUID tamableOwner = otherTamable.getOwnerUUID();
            if (tamableOwner != null && !ownerUuid.equals(tamableOwner)) {
                // Another player's pet is attackable when global PVP is on, or when the config
                // allows it even with PVP off.
                return globalPvp || Config.attackOtherPlayersTamablePets();
            }
        }

        // Ordinary hostile mobs, and animals or NPCs that passed the config filters, end up here
        // and are valid targets.
        return true;
    }

    /** 单只召唤物的消耗：基础消耗 + 各能力槽物品的配置消耗，限制在 [1, maxCredit] */
    private int computeAppliedCost(SummonEntry entry, ItemStack abilityItem1, ItemStack abilityItem2, ItemStack abilityItem3) {
        // Adds each filled slot's configured cost to the base. If the base is 3 and the slot costs
        // were 2 and 1 with the third slot empty, the result is 6. Items not in this list add
        // nothing, so an iron sword changes stats in applyAttributeBuffs but costs 0. The sum is
        // then clamped to the range 1 to maxCredit.
        int cost = entry.baseCost();
        ItemStack[] abilities = new ItemStack[]{abilityItem1, abilityItem2, abilityItem3};
        for (ItemStack abilityItem : abilities) {
            if (abilityItem.isEmpty()) continue;
            if (abilityItem.is(Items.BLAZE_POWDER)) cost += Config.slot3BlazePowderCost();
            else if (abilityItem.is(Items.BLAZE_ROD)) cost += Config.slot3BlazeRodCost();
            else if (abilityItem.is(Items.MAGMA_CREAM)) cost += Config.slot3MagmaCreamCost();
            else if (abilityItem.is(Items.ENDER_PEARL)) cost += Config.slot3EnderPearlCost();
            else if (abilityItem.is(Items.ENDER_EYE)) cost += Config.slot3EnderEyeCost();
            else if (abilityItem.is(Items.CRAFTING_TABLE)) cost += Config.slot3WorkbenchCost();
            else if (abilityItem.is(Items.FEATHER)) cost += Config.slot3FeatherCost();
            else if (abilityItem.is(Items.DIAMOND_CHESTPLATE)) cost += Config.slot3DiamondChestCost();
            else if (abilityItem.is(Items.GHAST_TEAR)) cost += Config.slot3GhastTearCost();
            else if (abilityItem.is(Items.SLIME_BLOCK)) cost += Config.slot3SlimeBlockCost();
            else if (abilityItem.is(Items.TNT)) cost += Config.slot3TntCost();
            else if (abilityItem.is(Items.GUNPOWDER)) cost += Config.slot3GunpowderCost();
            else if (abilityItem.is(Items.FIREWORK_ROCKET)) cost += Config.slot3FireworkRocketCost();
            else if (abilityItem.is(Items.SHIELD)) cost += Config.slot3ShieldCost();
            else if (abilityItem.is(Items.APPLE)) cost += Config.slot3AppleCost();
            else if (abilityItem.is(Items.GOLDEN_APPLE)) cost += Config.slot3GoldenAppleCost();
            else if (abilityItem.is(Items.ENCHANTED_GOLDEN_APPLE)) cost += Config.slot3EnchantedGoldenAppleCost();
            else if (abilityItem.is(Items.SPIDER_EYE)) cost += Config.slot3SpiderEyeCost();
            else if (abilityItem.is(Items.FERMENTED_SPIDER_EYE)) cost += Config.slot3FermentedSpiderEyeCost();
            else if (abilityItem.is(Items.STRING)) cost += Config.slot3StringCost();
            else if (abilityItem.is(Items.COBWEB)) cost += Config.slot3CobwebCost();
        }
        return Math.max(1, Math.min(Config.maxCredit(), cost));
    }

    /**
     * Runs on both sides. The client may send a ride attack request and draws particles. The
     * server runs the whole summon flow and returns fail with an action-bar message at the first
     * check that fails.
     */
    public InteractionResultHolder<ItemStack> use(Level pLevel, Player pPlayer, InteractionHand pHand) {
        ItemStack stack = pPlayer.getItemInHand(pHand);

        // 客户端：若玩家正骑着自己的召唤物，向服务端发送空手攻击请求
        if (pLevel.isClientSide()) {
            // The request is sent only when the vehicle is a Mob, hasRideStaff holds, and the
            // mount belongs to this player by the summoned flag and owner tag, by the small
            // slime's owner field, or by the boulder golem's owner tag.
            net.minecraft.world.entity.Entity veh = pPlayer.getVehicle();
            if (veh instanceof net.minecraft.world.entity.Mob && com.w.cryptidcove.event.CryptidRideEventHandler.hasRideStaff(pPlayer)) {
                boolean mine = false;
                try {
                    // Reading a missing owner UUID can throw; the catch leaves mine unchanged so
                    // the next ownership check can still apply.
                    CompoundTag vehPd = veh.getPersistentData();
                    if (vehPd.getBoolean("IsStaffSummoned")) {
                        UUID o = vehPd.getUUID("StaffOwnerUUID");
                        if (o != null && o.equals(pPlayer.getUUID())) mine = true;
                    }
                } catch (Throwable ignored) {}
                if (!mine && veh instanceof com.w.cryptidcove.entity.SmallSlimeEntity ce) {
                    UUID o = ce.getOwnerUUID();
                    if (o != null && o.equals(pPlayer.getUUID())) mine = true;
                }
                if (!mine && veh instanceof com.w.cryptidcove.entity.BoulderGolem bg) {
                    try {
                        CompoundTag pd = bg.getPersistentData();
                        UUID o = pd.getUUID("StaffOwnerUUID");
                        if (o != null && o.equals(pPlayer.getUUID())) mine = true;
                    } catch (Throwable ignored) {}
                }
                if (mine) {
                    try { net.neoforged.neoforge.network.PacketDistributor.sendToServer(new com.w.cryptidcove.network.StaffRideEmptyAttackPacket()); } catch (Throwable ignored) {}
                }
            }
        }

        // 客户端：只负责粒子效果
        if (pLevel.isClientSide()) {
            // Particles are client-only; the server branch below handles cost, spawning and
            // cooldown.
            spawnRayParticles(pLevel, pPlayer);
        } else {
            // 服务端：处理召唤逻辑
            if (pPlayer.getCooldowns().isOnCooldown(stack.getItem())) {
                // Remaining seconds are the remaining fraction times the total stored at the last
                // summon. With pct 0.5 and 200 stored ticks, 0.5 × 200 / 20 gives 5 seconds.
                // Anything under a second rounds up to 1.
                float pct = pPlayer.getCooldowns().getCooldownPercent(stack.getItem(), 0.0f);
                CompoundTag ppd = pPlayer.getPersistentData();
                int totalCdTicks = ppd.getInt(TAG_STAFF_LAST_CD_TOTAL_TICKS);
                // A missing tag reads as 0, so the fixed 200-tick length is used instead.
                if (totalCdTicks <= 0) totalCdTicks = CREEPER_SUMMON_COOLDOWN_TICKS;
                int left = (int) Math.max(1, Math.ceil((pct * totalCdTicks) / 20.0f));
                pPlayer.displayClientMessage(
                        Component.literal("法杖冷却中！剩余 " + left + " 秒（每额度冷却 1 秒）"),
                        true
                );
                return InteractionResultHolder.fail(stack);
            }

            // Restores the staff's stored slots: slot 0 holds the summon material and slots 1 to 3
            // hold the ability items.
            SimpleContainer staffSlots = StaffMenu.loadFromStaff(stack, pLevel.registryAccess());
            ItemStack summonItem = staffSlots.getItem(0);

            if (summonItem.isEmpty()) {
                pPlayer.displayClientMessage(
                        Component.literal("请先在法杖UI的「召唤物」槽放入召唤物材料"),
                        true
                );
                return InteractionResultHolder.fail(stack);
            }

            // Null when the material is neither a bead bound to a registered entity type nor a
            // small slime core.
            SummonEntry entry = resolveSummonEntry(summonItem, pPlayer);
            if (entry == null) {
                pPlayer.displayClientMessage(
                        Component.literal("「召唤物」槽的物品无法召唤任何生物"),
                        true
                );
                return InteractionResultHolder.fail(stack);
            }

            if (summonItem.getCount() < 1) {
                pPlayer.displayClientMessage(
                        Component.literal("「召唤物」槽材料不足（至少需要 1 个）"),
                        true
                );
                return InteractionResultHolder.fail(stack);
            }

            EntityType<?> effectiveType = entry.type();
            // 蜜蜂/银蠹固定 3 只；其余 1 只
            final int spawnCount = (effectiveType == EntityType.BEE || effectiveType == EntityType.SILVERFISH) ? 3 : 1;
            // Three ability modules determine additional ability attributes.
            ItemStack abilityItem1 = staffSlots.getItem(1);
            ItemStack abilityItem2 = staffSlots.getItem(2);
            ItemStack abilityItem3 = staffSlots.getItem(3);

            // 超上限裁剪时使用的单只基础消耗，至少为 1
            final int baseCostOfEntry = Math.max(1, entry.baseCost());
            final SummonEntry effectiveEntry = new SummonEntry(effectiveType, entry.count(), entry.baseCost(), entry.desc(), entry.captureEntry());
            // Per-mob cost from the base plus the ability slots, already clamped to the range 1 to
            // maxCredit.
            int perCost = computeAppliedCost(effectiveEntry, abilityItem1, abilityItem2, abilityItem3);
            // attrBonus is what the ability items add on top of the base. A base of 3 and a
            // perCost of 6 give 3. If clamping cut perCost below the base, the bonus is 0.
            final int attrBonus = Math.max(0, perCost - entry.baseCost());

            // 银蠹/小史莱姆按整组计算：固定基础消耗 + 一次属性加成
            int rawTotalCost;
            // Silverfish and small slimes are priced as a group: a fixed 2 or 5 plus one
            // attrBonus. With a bonus of 3, that is 5 for three silverfish or 8 for a small slime.
            // perCost is zeroed, so the per-mob figure is not passed on for these types.
            if (effectiveType == EntityType.SILVERFISH) {
                rawTotalCost = 2 + attrBonus;
                perCost = 0;
            } else if (effectiveType == WCryptidcoveMod.SMALLSLIME.get()) {
                rawTotalCost = 5 + attrBonus;
                perCost = 0;
            } else {
                // Other types pay the per-mob cost for each spawn: three bees at 4 each cost 12,
                // and a single mob costs perCost.
                rawTotalCost = spawnCount * perCost;
            }
            int totalCost = rawTotalCost;

            // Creative free: Bindable Bead with CreativeFree=true. No credit. Cooldown = minCooldownTicks.
            // Also exempt if captureEntry (bead binding) has CreativeFree.
            final boolean isCreativeFree = (BindingBeadItem.hasBinding(summonItem)
                    && BindingBeadItem.getBindingData(summonItem) != null
                    && BindingBeadItem.getBindingData(summonItem).getBoolean("CreativeFree"))
                    || (effectiveEntry.captureEntry() != null && effectiveEntry.captureEntry().getBoolean("CreativeFree"));
            // Free when the bead's binding data or the captured entry carries CreativeFree. Since
            // the captured entry is a copy of the bead data, both usually read the same flag.
            // Total cost becomes 0 and the credit check is skipped.
            if (isCreativeFree) {
                totalCost = 0;
            }

            // Read once, for the sufficiency check and the failure message.
            int curCredit = getPlayerCredit(pPlayer);
            int costTrimmed = 0;

            if (!isCreativeFree) {
                // 超过上限时优先保留基础额度，裁剪属性/能力加成（系统成本）
                if (totalCost > Config.maxCredit()) {
                    // Keeps the base cost and cuts only the ability bonus when the total exceeds
                    // maxCredit.
                    int max = Config.maxCredit();
                    int oldCost = totalCost;
                    if (effectiveType == EntityType.SILVERFISH) {
                        // For silverfish, the total becomes 2 + (max - 2), so it lands exactly on
                        // max whenever max is at least 2; the small slime branch does the same
                        // around 5.
                        int maxAttr = Math.max(0, max - 2);
                        totalCost = 2 + maxAttr;
                    } else if (effectiveType == WCryptidcoveMod.SMALLSLIME.get()) {
                        int maxAttr = Math.max(0, max - 5);
                        totalCost = 5 + maxAttr;
                    } else {
                        // With a max of 10, three bees with base 2 and perCost 5 (total 15) give
                        // maxPer = max(2, 10 / 3 = 3) = 3, so newPer 3, a total of 9 and 6
                        // trimmed. If three bases alone exceed max, maxPer stays at the base and
                        // the total stays above max.
                        int maxPer = Math.max(baseCostOfEntry, max / spawnCount);
                        int safeAttrPer = Math.max(0, maxPer - baseCostOfEntry);
                        int newPer = baseCostOfEntry + safeAttrPer;
                        totalCost = spawnCount * newPer;
                    }
                    // Used only in the success message, to report how much bonus was cut.
                    costTrimmed = Math.max(0, oldCost - totalCost);
                }
                // Compared against the trimmed total, so a player can still afford a summon whose
                // raw cost was above maxCredit.
                if (curCredit < totalCost) {
                    pPlayer.displayClientMessage(
                            Component.literal("召唤额度不足！需要 " + totalCost + " 点（本次召唤"
                                    + spawnCount + "只，当前额度 " + curCredit + " 点）"),
                            true
                    );
                    return InteractionResultHolder.fail(stack);
                }
            }


            // 计算目标位置（用射线系统，但不播放动画）
            HitResult rayHit = raycast(pLevel, pPlayer, Config.staffRaycastDistance());

            // 查找实体（使用更精确的方法）
            LivingEntity hitEnt = findRaycastEntity(pLevel, pPlayer, Config.staffRaycastDistance());
            // findRaycastEntity's nearest living entity along the line of sight wins; the block
            // raycast result is consulted only when that finds nothing.
            if (hitEnt == null && rayHit instanceof EntityHitResult ehr && ehr.getEntity() instanceof LivingEntity le) {
                hitEnt = le;
            }

            // 确定射线中心点
            Vec3 rayCenter;
            // Target point: the entity's position, else the centre of the block hit, else a point
            // in the air at the full raycast distance.
            if (hitEnt != null) {
                rayCenter = hitEnt.position();
            } else if (rayHit instanceof BlockHitResult bhr && bhr.getType() == HitResult.Type.BLOCK) {
                rayCenter = Vec3.atCenterOf(bhr.getBlockPos());
            } else {
                rayCenter = pPlayer.getEyePosition().add(pPlayer.getLookAngle().scale(Config.staffRaycastDistance()));
            }

            // 判断是否在召唤范围内
            Vec3 playerFeet = pPlayer.position();
            Vec3 delta = rayCenter.subtract(playerFeet);
            // Only horizontal distance counts toward the summon radius; height differences are
            // ignored here.
            double hDist = Math.sqrt(delta.x * delta.x + delta.z * delta.z);

            final Vec3 dirCenter;
            // Pulls the centre back to the radius edge. With summonRadius 8 and a horizontal
            // distance of 16, the scale is 0.5: the centre moves to 8 blocks away and its vertical
            // offset is halved.
            if (hDist > Config.summonRadius()) {
                // 超出范围，计算边界点
                double scale = Config.summonRadius() / hDist;
                dirCenter = playerFeet.add(delta.x * scale, delta.y * Math.max(0.0, Math.min(1.0, scale)), delta.z * scale);
            } else {
                dirCenter = rayCenter;
            }

            // 在目标位置随机找点召唤（不播放射线动画）
            Vec3 targetPos = pickRandomSummonPosTowardDir(pLevel, pPlayer, dirCenter, Config.summonRadius());
            // totalCost is the trimmed amount, or 0 when the summon is creative-free; perCost is 0
            // for silverfish and small slimes.
            Entity first = summonPet(pLevel, targetPos, pPlayer, summonItem, abilityItem1, abilityItem2, abilityItem3, perCost, effectiveType, totalCost, entry.captureEntry());

            // Credit is charged and the cooldown set only when at least one entity was created. If
            // summonPet returns null, the method still returns success but charges nothing and
            // shows no message.
            if (first != null) {
                // Creative free: do not deduct credit. Cooldown = minCooldownTicks. Normal: deduct credit + scaled cooldown.
                if (!isCreativeFree) {
                    // Goes through addPlayerCredit, so the credit is clamped and the active-summon
                    // cost rises by the same amount.
                    addPlayerCredit(pPlayer, -totalCost);
                }
                // The cooldown scales with cost but never falls below the minimum. With an assumed
                // 20 ticks per credit and a minimum of 40, a cost of 12 gives 240 ticks; a cost of
                // 1 gives 40.
                int cooldownTicks = isCreativeFree
                    ? Config.minCooldownTicks()
                    : Math.max(Config.minCooldownTicks(), totalCost * Config.cooldownTicksPerCredit());
                pPlayer.getCooldowns().addCooldown(stack.getItem(), cooldownTicks);
                // Integer division: 250 ticks is shown as 12 seconds.
                int cooldownSeconds = cooldownTicks / 20;
                // Stored so that the on-cooldown message above can convert the remaining fraction
                // into seconds.
                pPlayer.getPersistentData().putInt(TAG_STAFF_LAST_CD_TOTAL_TICKS, cooldownTicks);

                pLevel.playSound(null, pPlayer.getX(), pPlayer.getY(), pPlayer.getZ(),
                        SoundEvents.AMETHYST_CLUSTER_PLACE, SoundSource.PLAYERS, 1.0f, 0.8f);

                // Three message shapes: creative-free, group-priced silverfish or small slime, and
                // count times per-mob cost for everything else.
                String costInfo = isCreativeFree
                    ? "§a【创造免费珠·0 额度】"
                    : (effectiveType == EntityType.SILVERFISH || effectiveType == WCryptidcoveMod.SMALLSLIME.get())
                    ? ("共消耗 " + totalCost + " 点额度（召唤" + spawnCount + "只，总额度 " + totalCost + " 点）")
                    : ("共消耗 " + totalCost + " 点额度（" + spawnCount + "只×"
                    + perCost + "点/只）");

                String trimInfo = "";
                if (!isCreativeFree && costTrimmed > 0) {
                    trimInfo = " §c⚠ 属性/能力加成被系统截断 " + costTrimmed
                            + " 点（超召唤上限 " + Config.maxCredit() + "，优先保留本体额度）";
                }
                // Credit is read again here, so the message shows the value after the deduction.
                pPlayer.displayClientMessage(
                        Component.literal("召唤成功！" + costInfo + trimInfo
                                + (isCreativeFree ? "" : ("，剩余额度 " + getPlayerCredit(pPlayer) + " 点"))
                                + "；法杖冷却 " + cooldownSeconds + " 秒"
                                + (isCreativeFree ? "（创造免费珠·最小冷却）" : "（每额度 1 秒）")),
                        true
                );
            }
        }

        // Reached on the client every time and on the server after the summon flow; server
        // failures have already returned fail.
        return InteractionResultHolder.sidedSuccess(stack, pLevel.isClientSide());
    }

    // ============================
    // Helpers
    // ============================
    private Vec3 pickRandomSummonPosTowardDir(Level pLevel, Player pPlayer, Vec3 dirCenter, double maxPlayerRadius) {
        Vec3 playerPos = pPlayer.position();
        var rnd = pLevel.getRandom();

        // The random search stays within 4 blocks horizontally of the aimed centre before the
        // player-radius check is applied.
        final double aroundR = 4;

        // Tries up to 36 random horizontal offsets, each tested at six heights, and returns the
        // first position that passes isSummonPosSafe.
        for (int i = 0; i < 36; i++) {
            double angle = rnd.nextDouble() * Math.PI * 2;
            double dist = rnd.nextDouble() * aroundR;
            double ox = Math.cos(angle) * dist;
            double oz = Math.sin(angle) * dist;
            double cy = dirCenter.y();

            // Random starting height in the range -3 to 3 relative to the aimed centre.
            int oyBase = (int) Math.round(rnd.nextDouble() * 6.0 - 3.0);
            for (int dy = 0; dy < 6; dy++) {
                // Produces offsets oyBase, oyBase, oyBase+1, oyBase-1, oyBase+2 and oyBase-2 for
                // dy 0 to 5, so the base height is tested twice and nearer heights are tried
                // first.
                int oy = oyBase + (dy % 2 == 0 ? (dy / 2) : -(dy / 2));
                BlockPos bp = BlockPos.containing(dirCenter.x + ox, cy + oy, dirCenter.z + oz);

                double dx = bp.getX() + 0.5 - playerPos.x;
                double dz = bp.getZ() + 0.5 - playerPos.z;
                // Positions whose block centre lies horizontally farther than maxPlayerRadius from
                // the player are skipped, keeping summons within the summon radius.
                if (dx * dx + dz * dz > maxPlayerRadius * maxPlayerRadius) continue;

                if (isSummonPosSafe(pLevel, bp)) {
                    // Returns the block's horizontal centre and its floor height, so the mob
                    // stands on the block below.
                    return new Vec3(bp.getX() + 0.5, bp.getY(), bp.getZ() + 0.5);
                }
            }
        }

        // fallback：靠近玩家找个安全点
        for (int r = 1; r <= 2; r++) {
            // Fallback: eight evenly spaced points on rings of radius 1 and 2 around the player,
            // at the player's own height.
            for (int a = 0; a < 8; a++) {
                double angle = (a / 8.0) * Math.PI * 2;
                BlockPos bp = BlockPos.containing(playerPos.x + Math.cos(angle) * r, playerPos.y, playerPos.z + Math.sin(angle) * r);
                if (isSummonPosSafe(pLevel, bp)) {
                    return new Vec3(bp.getX() + 0.5, bp.getY(), bp.getZ() + 0.5);
                }
            }
        }

        // Last resort: the player's own position, shifted half a block on x and z, with no further
        // check.
        return playerPos.add(0.5, 0.0, 0.5);
    }

    /**
     * 射线检测实体：在沿视线扩展的 AABB 内，取包围盒（放大 0.3）与视线相交且最近的存活实体。
     */
    private static LivingEntity findRaycastEntity(Level pLevel, Player pPlayer, double distance) {
        // Collects living entities in a box swept along the view, then keeps the one whose
        // slightly enlarged box the eye-to-end segment hits nearest to the eye.
        Vec3 eyePos = pPlayer.getEyePosition(1.0f);
        Vec3 lookVec = pPlayer.getViewVector(1.0f);
        Vec3 endPos = eyePos.add(lookVec.scale(distance));

        // The box swept from the player's bounding box along the view, widened by 1, limits the
        // candidates before the exact intersection test.
        AABB aabb = pPlayer.getBoundingBox()
                .expandTowards(lookVec.scale(distance))
                .inflate(1.0);

        // Starting at distance squared means only hits within the raycast distance can be chosen.
        double bestDistSqr = distance * distance;
        LivingEntity best = null;

        for (LivingEntity e : pLevel.getEntitiesOfClass(LivingEntity.class, aabb, le -> le != pPlayer && le.isAlive())) {
            // Inflating each box by 0.3 makes thin or small mobs easier to hit.
            Vec3 hitPoint = e.getBoundingBox().inflate(0.3).clip(eyePos, endPos).orElse(null);
            if (hitPoint == null) continue;
            double d = eyePos.distanceToSqr(hitPoint);
            // With <=, an entity at exactly the same distance as the current best replaces it.
            if (d <= bestDistSqr) {
                bestDistSqr = d;
                best = e;
            }
        }

        return best;
    }

    private static boolean isSummonPosSafe(Level level, BlockPos bp) {
        if (level == null || bp == null) return false;

        // The block below must be above the world's lowest buildable layer.
        if (bp.getY() < level.getMinBuildHeight() + 1) return false;

        BlockPos below = bp.below();
        BlockState bsBelow = level.getBlockState(below);
        // Requires a floor whose top face is sturdy; fluids and partial blocks such as slabs that
        // fail isFaceSturdy are rejected.
        if (!bsBelow.isFaceSturdy(level, below, Direction.UP)) return false;

        BlockState bs1 = level.getBlockState(bp);
        BlockState bs2 = level.getBlockState(bp.above());

        // Requires a two-block-high column with no motion-blocking block, enough room for most
        // mobs of player height.
        if (bs1.blocksMotion() || bs2.blocksMotion()) return false;
        // Lava in either block of the column rejects the position; water does not.
        if (bs1.getFluidState().is(FluidTags.LAVA) || bs2.getFluidState().is(FluidTags.LAVA)) return false;

        return true;
    }

    private HitResult raycast(Level pLevel, Player pPlayer, double distance) {
        Vec3 eyePos = pPlayer.getEyePosition();
        Vec3 lookVec = pPlayer.getLookAngle();
        Vec3 endVec = eyePos.add(lookVec.scale(distance));
        // Hits block collision shapes and passes through fluids, so aiming at water targets the
        // floor beneath it.
        return pLevel.clip(new ClipContext(eyePos, endVec, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, pPlayer));
    }

    private void spawnRayParticles(Level pLevel, Player pPlayer) {
        Vec3 eyePos = pPlayer.getEyePosition();
        Vec3 lookVec = pPlayer.getLookAngle();

        // Fifteen particles, the first at one fifteenth of the raycast distance and the last at
        // its end. They ignore blocks in the way.
        int steps = 15;
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 pos = eyePos.add(lookVec.scale(Config.staffRaycastDistance() * t));
            // A small upward velocity of 0.01 makes the enchant particles drift slightly.
            pLevel.addParticle(ParticleTypes.ENCHANT, pos.x(), pos.y(), pos.z(), 0.0, 0.01, 0.0);
        }
    }

    private Entity summonPet(Level pLevel, Vec3 pos, Player pPlayer, ItemStack summonItem,
                             ItemStack abilityItem1, ItemStack abilityItem2, ItemStack abilityItem3,
                             int appliedCostPer,
                             EntityType<?> entityType,
                             int groupTotalCost,
                             @Nullable CompoundTag captureEntry) {
        // Spawning happens only in a server level; on any other level nothing is created and null
        // is returned.
        if (pLevel instanceof ServerLevel serverLevel) {
            // 蜜蜂/银蠹固定 3 只；其余 1 只
            final int spawnCount = (entityType == EntityType.BEE || entityType == EntityType.SILVERFISH) ? 3 : 1;

            // Only the first created entity is returned; use checks it to decide whether to charge
            // credit and set the cooldown.
            Entity firstSpawned = null;
            for (int i = 0; i < spawnCount; i++) {
                // If create returns null, that iteration is skipped silently and the loop goes on.
                Entity entity = entityType.create(serverLevel);

                if (entity != null) {
                    // --- 大小统一设置 ---
                    if (entity instanceof net.minecraft.world.entity.monster.Slime s) {
                        // Starting at size 1 is how applyAttributeBuffs recognises its first call
                        // on a slime and then resizes it to 2 or 3.
                        s.setSize(1, true);
                    }
                    // MagmaCube is a Slime subclass, so it has already been set to size 1 by the
                    // branch above.
                    if (entity instanceof net.minecraft.world.entity.monster.MagmaCube m) {
                        m.setSize(1, true);
                    }
                    // --- 猪灵/疣猪兽转化防护 ---
                    if (entity instanceof net.minecraft.world.entity.monster.piglin.AbstractPiglin pig) {
                        pig.setAggressive(true); // 初始仇恨
                        // 反射重置 conversionTimer（沿类层次向上逐级查找该字段）
                        try {
                            // Walks up the class chain until a class declares conversionTimer,
                            // sets it to 0, then stops. The loop ends at null when no class
                            // declares it, and any other failure is ignored.
                            Class<?> cls = pig.getClass();
                            while (cls != null) {
                                try {
                                    var f = cls.getDeclaredField("conversionTimer");
                                    f.setAccessible(true);
                                    f.setInt(pig, 0);
                                    break;
                                } catch (NoSuchFieldException ignore) { cls = cls.getSuperclass(); }
                            }
                        } catch (Throwable ignored) {}
                    }
                    if (entity instanceof net.minecraft.world.entity.monster.hoglin.Hoglin hog) {
                        hog.setAggressive(true); // 初始仇恨
                        try {
                            Class<?> cls = hog.getClass();
                            while (cls != null) {
                                try {
                                    var f = cls.getDeclaredField("conversionTimer");
                                    f.setAccessible(true);
                                    f.setInt(hog, 0);
                                    break;
                                } catch (NoSuchFieldException ignore) { cls = cls.getSuperclass(); }
                            }
                        } catch (Throwable ignored) {}
                    }

                    // 多只实体围绕目标点微分散
                    if (spawnCount > 1) {
                        // For three mobs, the angles are 0°, 120° and 240° on a 0.8-block circle,
                        // and each one's facing is turned a further 20° from the player's yaw.
                        double angle = (i * 2.0 * Math.PI / spawnCount);
                        double radius = 0.8;
                        entity.absMoveTo(
                                pos.x() + Math.cos(angle) * radius,
                                pos.y(),
                                pos.z() + Math.sin(angle) * radius,
                                pPlayer.getYRot() + (i * 20.0f),
                                0.0f
                        );
                    } else {
                        // A single mob is placed on the chosen point facing the player's yaw.
                        entity.absMoveTo(pos.x(), pos.y(), pos.z(), pPlayer.getYRot(), 0.0f);
                    }

                    // 每次召唤前清除会话属性（每次重新汇总）
                    if (entity instanceof LivingEntity leClear) {
                        // Removing these makes applyCategorySystems' read-modify-write start from
                        // 0 radius and a 1.0 multiplier.
                        CompoundTag pdClear = leClear.getPersistentData();
                        pdClear.remove("StaffExpRadiusPlus");
                        pdClear.remove("StaffExpDamageMul");
                        pdClear.remove("StaffKnockbackExtra");
                        pdClear.remove("StaffKnockbackReverse");
                    }

                    // 应用属性buff：能力槽 1-3
                    applyAttributeBuffs(entity, abilityItem1, summonItem, pPlayer);
                    applyAttributeBuffs(entity, abilityItem2, summonItem, pPlayer);
                    applyAttributeBuffs(entity, abilityItem3, summonItem, pPlayer);

                    // 装备：反序列化捕获时保存的装备 NBT 到各装备槽（若本次召唤来自捕获）
                    if (captureEntry != null && captureEntry.contains("equipment") && entity instanceof LivingEntity le) {
                        CompoundTag equip = captureEntry.getCompound("equipment");
                        try {
                            var registries = pLevel.registryAccess();
                            // 遍历 slot 名称并 setItemSlot（使用 EquipmentSlot name）
                            for (EquipmentSlot slot : EquipmentSlot.values()) {
                                String slotKey = slot.getName();
                                if (!equip.contains(slotKey)) continue;
                                try {
                                    CompoundTag itemTag = equip.getCompound(slotKey);
                                    ItemStack parsed = ItemStack.parse(registries, itemTag).orElse(ItemStack.EMPTY);
                                    if (parsed != null && !parsed.isEmpty()) {
                                        le.setItemSlot(slot, parsed);
                                        // 防止被掉落 → 设置掉落率为 0
                                        if (le instanceof net.minecraft.world.entity.Mob m) {
                                            m.setDropChance(slot, 0.0F);
                                        }
                                    }
                                } catch (Throwable ignored) {
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                    }

                    // Runs the slot abilities a second time after applyAttributeBuffs already did.
                    // Flags end the same, while the poison and silk counters are incremented again
                    // until applyCategorySystems rewrites them from the slot counts.
                    applyAbilities(entity, abilityItem1);
                    applyAbilities(entity, abilityItem2);
                    applyAbilities(entity, abilityItem3);

                    // 应用类别体系（爆炸/末影/烈焰/嘲讽/果香/毒液/蛛丝）
                    applyCategorySystems(entity, abilityItem1, abilityItem2, abilityItem3);

                    // 写入基础乘数字段：若类别系统未写，则写入默认 1.0（供攻击事件统一读取）
                    CompoundTag pd0 = entity.getPersistentData();
                    // Ensures that both damage tags exist on every summon, even one whose buff
                    // calls were skipped because it is not a LivingEntity.
                    if (!pd0.contains(TAG_STAFF_DMG_MUL)) pd0.putFloat(TAG_STAFF_DMG_MUL, 1.0F);
                    if (!pd0.contains(TAG_STAFF_DMG_ADD)) pd0.putFloat(TAG_STAFF_DMG_ADD, 0.0F);

                    CompoundTag pd = entity.getPersistentData();
                    pd.putBoolean(TAG_STAFF_SUMMONED, true);
                    // The UUID goes into the shared handler set before the entity joins the world.
                    com.w.cryptidcove.event.StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.add(entity.getUUID());
                    pd.putUUID(TAG_STAFF_OWNER, pPlayer.getUUID());
                    pd.putInt(TAG_STAFF_LIFESPAN, 0);
                    // 上次传送时刻设为 -1000，召唤后无需等待传送冷却
                    pd.putInt(TAG_STAFF_LAST_TP_TICK, -1000);

                    // Splits the group cost across three silverfish: a total of 10 gives perBase 3
                    // and remainder 1, stored as 4, 3 and 3, which sum back to 10.
                    if (entityType == EntityType.SILVERFISH) {
                        // 银蠹：组总消耗平摊到三只
                        int perBase = groupTotalCost / 3;
                        int rem = groupTotalCost % 3;
                        // 首只补齐余数
                        pd.putInt(TAG_STAFF_APPLIED_COST, i == 0 ? perBase + rem : perBase);
                    } else {
                        // 小史莱姆记录组总消耗；其余记录单只消耗
                        pd.putInt(TAG_STAFF_APPLIED_COST, entityType == WCryptidcoveMod.SMALLSLIME.get() ? groupTotalCost : appliedCostPer);
                    }

                    // 标记攻击力为零（史莱姆/岩浆史莱姆不造成伤害）
                    if (entityType == EntityType.SLIME || entityType == EntityType.MAGMA_CUBE) {
                        // Only vanilla slimes and magma cubes get the no-damage flag; small slimes
                        // do not.
                        pd.putBoolean(TAG_STAFF_NO_DAMAGE, true);
                    }

                    // Small slimes record their owner in their own field; other mobs are kept from
                    // despawning, with AI left on.
                    if (entity instanceof com.w.cryptidcove.entity.SmallSlimeEntity ce) {
                        ce.setOwnerUUID(pPlayer.getUUID());
                    } else if (entity instanceof net.minecraft.world.entity.Mob m) {
                        m.setPersistenceRequired(); // 防止被自然消失
                        m.setNoAi(false);           // 确保 AI 开启
                    }

                    // Runs after the captured gear is restored, so default weapons fill only main
                    // hands that are still empty.
                    equipIfNeeded(entity, summonItem);

                    // 召唤时自动创建/加入玩家队伍，防止友军误伤
                    // 队伍名最多 16 字，取玩家 UUID 前 14 位作为标识（以 sp_ 开头的同时不越界）
                    var scoreboard = pLevel.getScoreboard();
                    // The name comes only from the player's UUID, so all of one player's summons
                    // share one team. Friendly fire and invisible visibility are set only when the
                    // team is first created.
                    String teamName = "sp_" + pPlayer.getUUID().toString().replace("-", "").substring(0, 14);
                    var team = scoreboard.getPlayerTeam(teamName);
                    if (team == null) {
                        team = scoreboard.addPlayerTeam(teamName);
                        // 禁用友军伤害
                        team.setAllowFriendlyFire(false);
                        team.setSeeFriendlyInvisibles(true);
                    }
                    // 把玩家本人和召唤物都加入同一队伍
                    scoreboard.addPlayerToTeam(pPlayer.getName().getString(), team);
                    // The player joins the team by name and the summon by its UUID string, the
                    // form scoreboard teams use for non-player entities.
                    scoreboard.addPlayerToTeam(entity.getStringUUID(), team);

                    // Added to the world last, so tags, attributes, equipment and team are all in
                    // place when it first ticks.
                    serverLevel.addFreshEntity(entity);

                    if (firstSpawned == null) firstSpawned = entity;
                }
            }

            return firstSpawned;
        }
        return null;
    }

    private void equipIfNeeded(Entity entity, ItemStack summonItem) {
        // Only Mob subclasses can be equipped; other entities are left unchanged.
        if (!(entity instanceof net.minecraft.world.entity.Mob mob)) return;

        ItemStack weapon = ItemStack.EMPTY;

        // The first matching class wins. Drowned and evokers return from their own branch after
        // marking persistence, skipping the shared weapon step at the end.
        if (entity instanceof net.minecraft.world.entity.monster.Drowned) {
            var drowned = (net.minecraft.world.entity.monster.Drowned) entity;
            if (drowned.getItemBySlot(EquipmentSlot.MAINHAND).isEmpty()) {
                weapon = new ItemStack(Items.TRIDENT);
                drowned.setItemSlot(EquipmentSlot.MAINHAND, weapon);
                drowned.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            }
            mob.setPersistenceRequired();
            return;
        } else if (entity instanceof net.minecraft.world.entity.monster.Skeleton) {
            // The next branches choose a default weapon only when the main hand is empty, and the
            // shared step at the end applies it.
            if (mob.getItemBySlot(EquipmentSlot.MAINHAND).isEmpty()) weapon = new ItemStack(Items.BOW);
        } else if (entity instanceof net.minecraft.world.entity.monster.ZombifiedPiglin) {
            if (mob.getItemBySlot(EquipmentSlot.MAINHAND).isEmpty()) weapon = new ItemStack(Items.GOLDEN_SWORD);
        } else if (entity instanceof net.minecraft.world.entity.monster.Pillager) {
            if (mob.getItemBySlot(EquipmentSlot.MAINHAND).isEmpty()) weapon = new ItemStack(Items.CROSSBOW);
        } else if (entity instanceof net.minecraft.world.entity.monster.Vindicator) {
            if (mob.getItemBySlot(EquipmentSlot.MAINHAND).isEmpty()) weapon = new ItemStack(Items.IRON_AXE);
        } else if (entity instanceof net.minecraft.world.entity.monster.WitherSkeleton) {
            if (mob.getItemBySlot(EquipmentSlot.MAINHAND).isEmpty()) weapon = new ItemStack(Items.STONE_SWORD);
        } else if (entity instanceof net.minecraft.world.entity.monster.Stray) {
            if (mob.getItemBySlot(EquipmentSlot.MAINHAND).isEmpty()) weapon = new ItemStack(Items.BOW);
        } else if (entity instanceof net.minecraft.world.entity.monster.Evoker) {
            // 唤魔者：副手无物品时授予不死图腾
            var evoker = (net.minecraft.world.entity.monster.Evoker) entity;
            // The totem is given only when the off hand is empty, and gets drop chance 0.
            if (evoker.getItemBySlot(EquipmentSlot.OFFHAND).isEmpty()) {
                ItemStack totem = new ItemStack(Items.TOTEM_OF_UNDYING);
                evoker.setItemSlot(EquipmentSlot.OFFHAND, totem);
                evoker.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
            }
            mob.setPersistenceRequired();
            return;
        } else if (entity instanceof net.minecraft.world.entity.monster.Zoglin) {
            // 僵尸疣猪兽：设置为激怒状态
            ((net.minecraft.world.entity.monster.Zoglin) entity).setAggressive(true);
        }

        // Persistence is set here only when a weapon was given; summonPet has already set it for
        // other mobs.
        if (!weapon.isEmpty()) {
            mob.setItemSlot(EquipmentSlot.MAINHAND, weapon);
            mob.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            // Assigned weapons will not be dropped
            mob.setPersistenceRequired();
        }
    }

    // ============================
    // Summon Entry Resolution
    // ============================

    /**
     * 将召唤物材料槽物品解析为 SummonEntry。
     *
     * 来源优先级：
     *   1. BindingBeadItem 上绑定的召唤实体
     *   2. SmallSlimeCore -> 小史莱姆
     */
    private SummonEntry resolveSummonEntry(ItemStack summonItem, @Nullable Player player) {
        // --- 方式1：从 BindingBeadItem 读取召唤实体 ---
        if (BindingBeadItem.hasBinding(summonItem)) {
            // Reads the bead's binding data; a bead whose data has no entity key falls through to
            // the core check.
            CompoundTag bead = BindingBeadItem.getBindingData(summonItem);
            if (bead != null && bead.contains("entity")) {
                String entityKeyStr = bead.getString("entity");
                boolean creativeFree = bead.getBoolean("CreativeFree");
                // 创造免费珠：额度消耗固定为 1（仅用于条件判断，不计入真实消耗）
                // 普通珠：优先使用NBT中的 cost 字段
                int cost = creativeFree ? 1 : (bead.contains("cost") ? Math.max(1, Math.min(Config.maxCredit(), bead.getInt("cost"))) : 1);
                String displayName = bead.contains("name") ? bead.getString("name") : entityKeyStr;

                // 解析 entity type
                var entityKey = net.minecraft.resources.ResourceLocation.tryParse(entityKeyStr);
                // An unparsable id or an unregistered entity type leaves type null, and the method
                // falls through.
                EntityType<?> type = null;
                if (entityKey != null) {
                    type = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                            .getOptional(entityKey)
                            .orElse(null);
                }
                if (type != null) {
                    // 将 bead 的 NBT 传给 SummonEntry.captureEntry，供 summonPet 还原捕获数据
                    var entryForSummon = bead.copy();
                    return new SummonEntry(type, 1, cost, displayName, entryForSummon);
                }
            }
        }

        // A small slime core maps to the small slime with base cost 5, which matches the fixed
        // group base in use.
        if (summonItem.getItem() == WCryptidcoveMod.SMALL_SLIME_CORE.get()) {
            return new SummonEntry(WCryptidcoveMod.SMALLSLIME.get(), 1, 5);
        }

        return null;
    }

    // ============================
    // Attribute System (ability slot item -> stats)
    // ============================
    private void applyAttributeBuffs(Entity entity, ItemStack attrItem, ItemStack summonItem, @Nullable Player owner) {
        // Called once for each ability slot, empty slots included. Every call rewrites the listed
        // attributes, so floors such as the minimum speed apply even with nothing in the slot.
        if (!(entity instanceof LivingEntity living)) return;

        double dmgMul = 1.0;
        double dmgAdd = 0.0;
        double healthMul = 1.0;
        double healthAdd = 0.0;
        double speedMul = 1.0;
        double speedAdd = 0.0;
        double attackSpeedMul = 1.0;
        double armorAdd = 0.0;
        double armorToughnessAdd = 0.0;
        double kbResistanceAdd = 0.0;
        boolean armorZero = false;

        CompoundTag pd = living.getPersistentData();

        // Each item matches one row of this else-if chain; items not listed leave every factor
        // neutral.
        if (!attrItem.isEmpty()) {
            // 武器类：攻击力加成
            if (attrItem.is(Items.IRON_SWORD)) {
                dmgAdd += 2.0;
            } else if (attrItem.is(Items.GOLDEN_SWORD)) {
                dmgAdd += 3.0;
                attackSpeedMul *= 1.2;
            } else if (attrItem.is(Items.DIAMOND_SWORD)) {
                dmgAdd += 4.0;
            } else if (attrItem.is(Items.NETHERITE_SWORD)) {
                dmgAdd += 5.0;
            } else if (attrItem.is(Items.BOW)) {
                dmgAdd += 3.0;
                speedAdd += 0.05;
            } else if (attrItem.is(Items.CROSSBOW)) {
                dmgAdd += 4.0;
            }
            // 工具类
            else if (attrItem.is(Items.IRON_PICKAXE)) {
                dmgAdd += 1.0;
                attackSpeedMul *= 1.1;
            } else if (attrItem.is(Items.DIAMOND_PICKAXE)) {
                dmgAdd += 2.0;
                attackSpeedMul *= 1.2;
            } else if (attrItem.is(Items.NETHERITE_PICKAXE)) {
                dmgAdd += 3.0;
                attackSpeedMul *= 1.3;
            }
            // 盔甲类：护甲加成
            else if (attrItem.is(Items.IRON_CHESTPLATE)) {
                armorAdd += 5.0;
                armorToughnessAdd += 2.0;
            } else if (attrItem.is(Items.DIAMOND_CHESTPLATE)) {
                armorAdd += 8.0;
                armorToughnessAdd += 3.0;
            } else if (attrItem.is(Items.NETHERITE_CHESTPLATE)) {
                armorAdd += 11.0;
                armorToughnessAdd += 4.0;
            } else if (attrItem.is(Items.IRON_LEGGINGS)) {
                armorAdd += 4.0;
            } else if (attrItem.is(Items.DIAMOND_LEGGINGS)) {
                armorAdd += 6.0;
                armorToughnessAdd += 2.0;
            } else if (attrItem.is(Items.NETHERITE_LEGGINGS)) {
                armorAdd += 8.0;
                armorToughnessAdd += 3.0;
            } else if (attrItem.is(Items.IRON_BOOTS)) {
                armorAdd += 2.0;
                speedAdd += 0.02;
            } else if (attrItem.is(Items.DIAMOND_BOOTS)) {
                armorAdd += 3.0;
                armorToughnessAdd += 1.0;
                speedAdd += 0.03;
            } else if (attrItem.is(Items.NETHERITE_BOOTS)) {
                armorAdd += 4.0;
                armorToughnessAdd += 2.0;
                speedAdd += 0.04;
            } else if (attrItem.is(Items.IRON_HELMET)) {
                armorAdd += 3.0;
            } else if (attrItem.is(Items.DIAMOND_HELMET)) {
                armorAdd += 5.0;
                armorToughnessAdd += 1.0;
            } else if (attrItem.is(Items.NETHERITE_HELMET)) {
                armorAdd += 6.0;
                armorToughnessAdd += 2.0;
            }
            // 食物类：生命值加成
            else if (attrItem.is(Items.APPLE)) {
                healthAdd += 4.0;
            } else if (attrItem.is(Items.GOLDEN_APPLE)) {
                healthAdd += 8.0;
                healthMul *= 1.1;
            } else if (attrItem.is(Items.ENCHANTED_GOLDEN_APPLE)) {
                healthAdd += 16.0;
                healthMul *= 1.2;
            } else if (attrItem.is(Items.GHAST_TEAR)) {
                healthAdd += 6.0;
            }
            // 能力模块
            else if (attrItem.is(Items.ENDER_PEARL)) {
                speedAdd += 0.08;
                kbResistanceAdd += 0.1;
            } else if (attrItem.is(Items.ENDER_EYE)) {
                speedAdd += 0.10;
                dmgMul *= 1.10;
            } else if (attrItem.is(Items.BLAZE_POWDER)) {
                dmgMul *= 1.15;
                speedAdd += 0.05;
            } else if (attrItem.is(Items.BLAZE_ROD)) {
                dmgMul *= 1.20;
            } else if (attrItem.is(Items.MAGMA_CREAM)) {
                dmgMul *= 1.10;
                healthAdd += 4.0;
            } else if (attrItem.is(Items.FEATHER)) {
                speedAdd += 0.10;
            } else if (attrItem.is(Items.COBWEB)) {
                dmgMul *= 0.9;
                kbResistanceAdd += 0.15;
            } else if (attrItem.is(Items.STRING)) {
                attackSpeedMul *= 1.1;
            } else if (attrItem.is(Items.GUNPOWDER)) {
                dmgMul *= 1.2;
                healthMul *= 0.9;
            } else if (attrItem.is(Items.TNT)) {
                dmgMul *= 1.3;
                healthMul *= 0.85;
            } else if (attrItem.is(Items.SHIELD)) {
                armorAdd += 6.0;
                kbResistanceAdd += 0.2;
                dmgMul *= 0.9;
            } else if (attrItem.is(Items.SLIME_BLOCK)) {
                kbResistanceAdd += 0.3;
                armorToughnessAdd += 3.0;
                speedMul *= 0.9;
            } else if (attrItem.is(Items.CRAFTING_TABLE)) {
                healthAdd += 2.0;
                dmgAdd += 1.0;
                armorAdd += 2.0;
                speedAdd += 0.02;
            } else if (attrItem.is(Items.FIREWORK_ROCKET)) {
                speedAdd += 0.15;
                healthMul *= 0.9;
            } else if (attrItem.is(Items.SPIDER_EYE)) {
                dmgMul *= 1.1;
                healthMul *= 0.9;
            } else if (attrItem.is(Items.FERMENTED_SPIDER_EYE)) {
                dmgMul *= 1.2;
                healthMul *= 0.85;
            }
        }

        // 史莱姆/岩浆史莱姆：按配置缩放血量
        // summonPet leaves a new slime at size 1, so only the first slot call finds it there; the
        // species scaling and the resize below run in that call alone, and later calls keep the
        // buffs the earlier ones wrote.
        boolean firstSlimeCall = living instanceof net.minecraft.world.entity.monster.Slime first && first.getSize() == 1;
        if (firstSlimeCall) {
            // The configured species multipliers for slimes and magma cubes are applied here on
            // the first slot call.
            healthMul *= Config.slimeHpMul();
        }
        if (firstSlimeCall && living instanceof net.minecraft.world.entity.monster.MagmaCube) {
            healthMul *= Config.magmaCubeHpMul();
        }

        // Slime resize
        if (firstSlimeCall && living instanceof net.minecraft.world.entity.monster.Slime s) {
            // The resize happens before the health step, so the multiplier and addition apply to
            // whatever base the new size leaves.
            int size;
            if (summonItem.is(Items.SLIME_BALL)) {
                size = 3;
            } else {
                size = 2;
            }
            s.setSize(size, false);
        }
        if (firstSlimeCall && living instanceof net.minecraft.world.entity.monster.MagmaCube m) {
            int size;
            if (summonItem.is(Items.MAGMA_CREAM)) {
                size = 3;
            } else {
                size = 2;
            }
            m.setSize(size, false);
        }

        // apply health
        AttributeInstance maxHealth = living.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            // New max health is base × mul + add, at least 1, then the mob is healed to full. A
            // base of 20 with a golden apple gives 20 × 1.1 + 8 = 30.
            double base = maxHealth.getBaseValue();
            maxHealth.setBaseValue(Math.max(1.0, (base * healthMul + healthAdd)));
            living.setHealth(living.getMaxHealth());
        }

        // Belt core effect: Small Slime Core in belt gives summons +20% of the owner's Max HP (once per summon)
        if (owner != null && !living.getPersistentData().getBoolean(TAG_SMALL_SLIME_CORE_HP_APPLIED)) {
            // Scans only the main inventory slots for a core belt; armor and off hand are not
            // checked.
            boolean hasBeltInInventory = false;
            for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
                ItemStack s = owner.getInventory().getItem(i);
                if (s != null && !s.isEmpty() && s.getItem() instanceof CoreBeltItem) {
                    hasBeltInInventory = true;
                    break;
                }
            }
            if (hasBeltInInventory) {
                // The core contents come from the player's attachment, not from the belt stack
                // found above.
                SimpleContainer cores = CoreBeltMenu.loadFromAttachment(owner);
                boolean hasSmallSlimeCore = false;
                for (int i = 0; i < CoreBeltMenu.CORE_SLOT_COUNT; i++) {
                    ItemStack cs = cores.getItem(i);
                    if (cs != null && !cs.isEmpty() && cs.is(WCryptidcoveMod.SMALL_SLIME_CORE.get())) {
                        hasSmallSlimeCore = true;
                        break;
                    }
                }
                if (hasSmallSlimeCore) {
                    AttributeInstance playerMaxHp = owner.getAttribute(Attributes.MAX_HEALTH);
                    if (playerMaxHp != null) {
                        // Adds 20% of the owner's current max health including modifiers, at least
                        // 1: an owner with 20 gives +4. Later slot calls multiply the base again
                        // and so scale this bonus too.
                        double addHp = Math.max(1.0, playerMaxHp.getValue() * 0.2);
                        AttributeInstance summonMaxHp = living.getAttribute(Attributes.MAX_HEALTH);
                        if (summonMaxHp != null) {
                            summonMaxHp.setBaseValue(summonMaxHp.getBaseValue() + addHp);
                            living.setHealth(living.getMaxHealth());
                        }
                    }
                    // Set only when a core was found, so a summon without one checks again on each
                    // remaining slot call.
                    living.getPersistentData().putBoolean(TAG_SMALL_SLIME_CORE_HP_APPLIED, true);
                }
            }
        }

        // apply damage
        AttributeInstance dmg = living.getAttribute(Attributes.ATTACK_DAMAGE);
        if (dmg != null) {
            // The base damage is treated as at least 1 before scaling. A base of 3 with a blaze
            // rod gives 3.6, and a base of 0 with an iron sword gives 3.
            double base = Math.max(1.0, dmg.getBaseValue());
            dmg.setBaseValue(Math.max(0.0, (base * dmgMul + dmgAdd)));
        }
        // cache buffs for later use
        living.getPersistentData().putFloat(TAG_STAFF_DMG_MUL, (float) dmgMul);
        // Each slot call overwrites these two tags with that slot's own factors instead of a
        // running product; they hold slot 3's values until applyCategorySystems multiplies in its
        // penalties.
        living.getPersistentData().putFloat(TAG_STAFF_DMG_ADD, (float) dmgAdd);

        // apply movement speed
        AttributeInstance speed = living.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            double base = speed.getBaseValue();
            // Floored at 0.08. A base of 0.23 with a feather gives 0.33, and a mob slower than
            // 0.08 is raised to 0.08 even by an empty slot.
            speed.setBaseValue(Math.max(0.08, (base * speedMul + speedAdd)));
        }

        // apply attack speed
        AttributeInstance attackSpeed = living.getAttribute(Attributes.ATTACK_SPEED);
        if (attackSpeed != null) {
            double base = attackSpeed.getBaseValue();
            // Attack speed is only multiplied and floored at 0.1; no item adds to it.
            attackSpeed.setBaseValue(Math.max(0.1, (base * attackSpeedMul)));
        }

        // apply armor and toughness
        AttributeInstance armor = living.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            // Armor and toughness only add; the totals are floored at 0.
            double v = (armor.getBaseValue() + armorAdd);
            if (armorZero) v = 0.0;
            armor.setBaseValue(Math.max(0.0, v));
        }

        AttributeInstance armorTough = living.getAttribute(Attributes.ARMOR_TOUGHNESS);
        if (armorTough != null) {
            double base = armorTough.getBaseValue();
            armorTough.setBaseValue(Math.max(0.0, base + armorToughnessAdd));
        }

        // apply knockback resistance
        AttributeInstance kbResist = living.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (kbResist != null) {
            double base = kbResist.getBaseValue();
            // Knockback resistance is capped at 1.0, the attribute's full immunity.
            kbResist.setBaseValue(Math.min(1.0, base + kbResistanceAdd));
        }

        // Apply the ability NBT switches for this item
        applyAbilities(entity, attrItem);
    }

    // ============================
    // Config-driven Ability System
    // ============================
    private void applyAbilities(Entity entity, ItemStack abilityItem) {
        if (!(entity instanceof LivingEntity livingEntity)) return;
        CompoundTag pd = entity.getPersistentData();

        // An empty slot sets no flags and grants no effects.
        if (abilityItem.isEmpty()) return;

        if (abilityItem.is(Items.BLAZE_POWDER)) {
            pd.putBoolean(TAG_STAFF_ABILITY_FIRE, true);
            pd.putBoolean(TAG_STAFF_BLAZE_POWDER_HITBACK_FIRE, true);
            // Creepers are excluded from the permanent fire resistance that all three blaze items
            // give other mobs. Duration -1 makes an effect infinite, and the flags mark it ambient
            // and visible.
            if (!(livingEntity instanceof Creeper)) {
                livingEntity.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, -1, Config.slot3BlazeFireResistAmp(), true, true));
            }
        } else if (abilityItem.is(Items.BLAZE_ROD)) {
            pd.putBoolean(TAG_STAFF_ABILITY_FIRE, true);
            pd.putBoolean(TAG_STAFF_BLAZE_ROD_ATTACK_FIRE, true);
            if (!(livingEntity instanceof Creeper)) {
                livingEntity.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, -1, Config.slot3BlazeFireResistAmp(), true, true));
            }
        } else if (abilityItem.is(Items.MAGMA_CREAM)) {
            pd.putBoolean(TAG_STAFF_ABILITY_FIRE, true);
            pd.putInt(TAG_STAFF_BLAZE_MAGMA_AOE_RADIUS, 4);
            if (!(livingEntity instanceof Creeper)) {
                livingEntity.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, -1, Config.slot3BlazeFireResistAmp(), true, true));
            }
        } else if (abilityItem.is(Items.ENDER_PEARL)) {
            pd.putBoolean(TAG_STAFF_ABILITY_ENDER, true);
        } else if (abilityItem.is(Items.ENDER_EYE)) {
            pd.putBoolean(TAG_STAFF_ABILITY_ENDER, true);
        } else if (abilityItem.is(Items.CRAFTING_TABLE)) {
            // 工作台：不添加专属能力
        } else if (abilityItem.is(Items.FEATHER)) {
            pd.putBoolean(TAG_STAFF_ABILITY_NO_FALL, true);
            livingEntity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, -1, Config.slot3FeatherSpeedAmp(), true, true));
        } else if (abilityItem.is(Items.DIAMOND_CHESTPLATE)) {
            // The diamond chestplate pairs resistance with slowness, at amplifiers taken from
            // config.
            livingEntity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, -1, Config.slot3DiamondResistAmp(), true, true));
            livingEntity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, -1, Config.slot3DiamondSlowAmp(), true, true));
        } else if (abilityItem.is(Items.GHAST_TEAR)) {
            pd.putBoolean(TAG_STAFF_ABILITY_REGEN, true);
            livingEntity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, -1, Config.slot3GhastRegenAmp(), true, true));
        } else if (abilityItem.is(Items.SLIME_BLOCK)) {
            pd.putBoolean(TAG_STAFF_ABILITY_SLIME, true);
            pd.putBoolean(TAG_STAFF_ABILITY_TAUNT, true);
            pd.putBoolean(TAG_STAFF_SLIMEBLOCK_PRESENT, true);
        } else if (abilityItem.is(Items.SHIELD)) {
            pd.putBoolean(TAG_STAFF_ABILITY_TAUNT, true);
            pd.putBoolean(TAG_STAFF_SHIELD_PRESENT, true);
        } else if (abilityItem.is(Items.TNT)) {
            pd.putBoolean(TAG_STAFF_ABILITY_DEATH_EXPLOSION, true);
        } else if (abilityItem.is(Items.GUNPOWDER)) {
            pd.putBoolean(TAG_STAFF_ABILITY_GUNPOWDER, true);
        } else if (abilityItem.is(Items.FIREWORK_ROCKET)) {
            pd.putBoolean(TAG_STAFF_ABILITY_FIREWORK_ROCKET, true);
        } else if (abilityItem.is(Items.APPLE)) {
            pd.putBoolean(TAG_STAFF_ABILITY_FRUIT, true);
        } else if (abilityItem.is(Items.GOLDEN_APPLE)) {
            pd.putBoolean(TAG_STAFF_ABILITY_FRUIT, true);
        } else if (abilityItem.is(Items.ENCHANTED_GOLDEN_APPLE)) {
            pd.putBoolean(TAG_STAFF_ABILITY_FRUIT, true);
            pd.putBoolean(TAG_STAFF_FRUIT_HAS_ENCHANTED_APPLE, true);
        } else if (abilityItem.is(Items.SPIDER_EYE)) {
            pd.putBoolean(TAG_STAFF_ABILITY_POISON, true);
            // The counters are bumped per call; applyCategorySystems later replaces them with the
            // true slot counts.
            pd.putInt(TAG_STAFF_POISON_SPIDER_EYE_COUNT, pd.getInt(TAG_STAFF_POISON_SPIDER_EYE_COUNT) + 1);
            livingEntity.addEffect(new MobEffectInstance(WCryptidcoveMod.POISON_RESISTANCE_EFFECT, -1, 0, true, true));
        } else if (abilityItem.is(Items.FERMENTED_SPIDER_EYE)) {
            pd.putBoolean(TAG_STAFF_ABILITY_POISON, true);
            pd.putInt(TAG_STAFF_POISON_FERMENTED_SPIDER_EYE_COUNT, pd.getInt(TAG_STAFF_POISON_FERMENTED_SPIDER_EYE_COUNT) + 1);
            livingEntity.addEffect(new MobEffectInstance(WCryptidcoveMod.POISON_RESISTANCE_EFFECT, -1, 0, true, true));
        } else if (abilityItem.is(Items.STRING)) {
            pd.putBoolean(TAG_STAFF_ABILITY_SILK, true);
            pd.putBoolean(TAG_STAFF_SILK_STRING_PRESENT, true);
            pd.putInt(TAG_STAFF_SILK_STRING_COUNT, pd.getInt(TAG_STAFF_SILK_STRING_COUNT) + 1);
        } else if (abilityItem.is(Items.COBWEB)) {
            pd.putBoolean(TAG_STAFF_ABILITY_SILK, true);
            pd.putBoolean(TAG_STAFF_SILK_COBWEB_PRESENT, true);
            pd.putInt(TAG_STAFF_SILK_COBWEB_COUNT, pd.getInt(TAG_STAFF_SILK_COBWEB_COUNT) + 1);
        }
    }

    /**
     * 类别体系接入：
     * - 计数：按槽位统计写入
     * - 三件套判定：可用工作台补足（无限火焰除外）
     * - 每件能力物品带来对应的属性惩罚
     */
    private void applyCategorySystems(Entity entity, ItemStack ab1, ItemStack ab2, ItemStack ab3) {
        // Runs once per summon after all slot calls. It counts category items across the three
        // slots, writes the counts and triple flags, and applies category-wide attribute penalties
        // and bonuses.
        if (!(entity instanceof LivingEntity living)) return;
        ItemStack[] abs = new ItemStack[]{ab1, ab2, ab3};

        int pearlCnt = 0;
        int eyeCnt = 0;
        int workCnt = 0;
        int blazePb = 0;
        int blazeRd = 0;
        int magmaCr = 0;
        int shieldCnt = 0;
        int slimeCnt = 0;
        int gunpowderCnt = 0;
        int tntCnt = 0;
        int fireworkCnt = 0;

        // The first pass counts ender, table, blaze, taunt and explosive items; apples, spider
        // eyes, string and cobweb are counted in later loops.
        for (ItemStack s : abs) {
            if (s == null || s.isEmpty()) continue;
            if (s.is(Items.ENDER_PEARL)) pearlCnt++;
            else if (s.is(Items.ENDER_EYE)) eyeCnt++;
            else if (s.is(Items.CRAFTING_TABLE)) workCnt++;
            else if (s.is(Items.BLAZE_POWDER)) blazePb++;
            else if (s.is(Items.BLAZE_ROD)) blazeRd++;
            else if (s.is(Items.MAGMA_CREAM)) magmaCr++;
            else if (s.is(Items.SHIELD)) shieldCnt++;
            else if (s.is(Items.SLIME_BLOCK)) slimeCnt++;
            else if (s.is(Items.GUNPOWDER)) gunpowderCnt++;
            else if (s.is(Items.TNT)) tntCnt++;
            else if (s.is(Items.FIREWORK_ROCKET)) fireworkCnt++;
        }

        CompoundTag pd = living.getPersistentData();

        // === 末影/工作台计数 ===
        pd.putInt(TAG_STAFF_ENDER_PEARL_COUNT, pearlCnt);
        // These counts are overwritten on every summon; nothing from earlier calls is kept.
        pd.putInt(TAG_STAFF_ENDER_EYE_COUNT, eyeCnt);
        pd.putInt(TAG_STAFF_WORK_BENCH_AS_ANY, workCnt);

        // === 烈焰体系计数 ===
        // 烈焰粉 + 烈焰棒 + 岩浆膏 合计
        pd.putInt(TAG_STAFF_BLAZE_POWDER_COUNT, blazePb + blazeRd + magmaCr);
        // The blaze rod and magma cream count is always written as 0, since both are folded into
        // the powder count.
        pd.putInt(TAG_STAFF_BLAZE_ROD_CREAM_COUNT, 0);

        // === 嘲讽体系 ===
        // 盾牌/黏液块原物品嘲讽计数（不含工作台）
        int tauntRaw = shieldCnt + slimeCnt;

        // 嘲讽门槛（可用工作台补足到 3 件）
        int workFillTaunt = Math.min(workCnt, Math.max(0, 3 - tauntRaw));
        // Tables fill the taunt count up to 3. A shield and two tables give tauntRaw 1 and fill 2,
        // so a total of 3. Three tables alone also reach 3, with tauntRaw 0.
        int tauntTotal = tauntRaw + workFillTaunt;
        pd.putInt(TAG_STAFF_TAUNT_COUNT, tauntTotal);
        pd.putBoolean(TAG_STAFF_SHIELD_PRESENT, shieldCnt > 0);
        pd.putBoolean(TAG_STAFF_SLIMEBLOCK_PRESENT, slimeCnt > 0);
        // The taunt ability flag is set only by a real shield or slime block and is never cleared
        // here, so table-only triples leave it as applyAbilities left it.
        if (tauntRaw > 0) {
            pd.putBoolean(TAG_STAFF_ABILITY_TAUNT, true);
        }

        // === 爆炸体系：爆炸物 ===
        int explosiveRaw = gunpowderCnt + tntCnt + fireworkCnt;
        pd.putInt(TAG_STAFF_EXPLOSIVE_COUNT, explosiveRaw);

        // 三件达成：火药 + TNT + 烟花火箭（允许用工作台补足缺失）
        int missingExplosive = (gunpowderCnt > 0 ? 0 : 1) + (tntCnt > 0 ? 0 : 1) + (fireworkCnt > 0 ? 0 : 1);
        // Each missing explosive kind needs a table. Gunpowder, TNT and a table give a raw count
        // of 2 and 1 missing, so true. Two gunpowder and a table give a raw count of 2 but 2
        // missing against 1 table, so false.
        final boolean threeExplosive = (explosiveRaw + workCnt >= 3) && (missingExplosive <= workCnt);
        pd.putBoolean(TAG_STAFF_TRIPLE_EXPLOSIVE, threeExplosive);

        if (threeExplosive) {
            // 爆炸体系三件效果：爆炸半径 +2；爆炸伤害 +20%
            int curRPlus = pd.getInt(TAG_STAFF_EXPLOSION_RADIUS_PLUS);
            // Adds to the current value. Because summonPet removed these tags, a new summon ends
            // at radius +2 and a multiplier of 1.2.
            pd.putInt(TAG_STAFF_EXPLOSION_RADIUS_PLUS, curRPlus + 2);
            float mul = pd.contains(TAG_STAFF_EXPLOSION_DAMAGE_MUL) ? pd.getFloat(TAG_STAFF_EXPLOSION_DAMAGE_MUL) : 1.0F;
            pd.putFloat(TAG_STAFF_EXPLOSION_DAMAGE_MUL, mul * 1.20F);
        }

        // === 末影体系：计数 ===
        final int triKind = resolveThreeOfAKind(ab1, ab2, ab3);
        final boolean threeEnder;

        // === 末影体系：闪避门槛（可用工作台补足到 3 件）
        int enderRaw = pearlCnt + eyeCnt;
        // A pearl and two tables give a total of 3, so the triple applies; a pearl and an eye
        // alone give 2.
        int workFillEnder = Math.min(workCnt, Math.max(0, 3 - enderRaw));
        int enderTotal = enderRaw + workFillEnder;
        pd.putInt(TAG_STAFF_ENDER_COUNT_TOTAL, enderTotal);

        // 三件末影（末影珍珠/末影之眼，可用工作台补足）
        threeEnder = (triKind == 2) || (enderTotal >= 3);

        // === End category: evasion rate ===
        // 3x ender => 50% evasion; otherwise per-piece evasion
        final float dodgeChance;
        if (threeEnder) {
            dodgeChance = 0.50F;
        } else {
            double per = Config.slot3EnderDodgeChancePerItem();
            // Without the triple, the chance is the count times the configured per-item chance,
            // capped at 0.99. At 0.1 per item, a pearl and an eye give 0.2.
            dodgeChance = (float) Math.min(0.99, (pearlCnt + eyeCnt) * per);
        }
        pd.putFloat(TAG_STAFF_DODGE_CHANCE, dodgeChance);

        // 闪避：传送（末影珍珠）
        pd.putBoolean(TAG_STAFF_DODGE_TELEPORT, pearlCnt > 0);
        // 闪避：反击（末影之眼）
        pd.putBoolean(TAG_STAFF_DODGE_COUNTER, eyeCnt > 0);

        // === 烈焰体系：无限火焰仅在恰好三件烈焰类物品时生效（不可用工作台补足）===
        final boolean threeBlaze = (triKind == 1);
        // triKind is 1 whenever every non-table slot holds a blaze item and none is empty, for
        // example blaze powder with two crafting tables.
        pd.putBoolean(TAG_STAFF_BLAZE_TRIPLE_INFINITE_FIRE, threeBlaze);

        // === 嘲讽三件与范围嘲讽（半径随数量提升）===
        final boolean threeTaunt = (triKind == 8) || (tauntTotal >= 3);
        pd.putBoolean(TAG_STAFF_TAUNT_TRIPLE, threeTaunt);
        // The radius is 3 plus one per taunt count beyond the first, plus 1 for the triple. A
        // total of 1 gives 3, and a shield with two tables gives 3 + 2 + 1 = 6.
        final int tauntRadius = 3 + Math.max(0, (tauntTotal - 1)) + (threeTaunt ? 1 : 0);
        pd.putInt(TAG_STAFF_TAUNT_RADIUS, tauntRadius);

        // === Math unification: apply all per-item debuffs to this entity ===
        int enderPenalty = pearlCnt + eyeCnt; // count from pearl/eye (not workbench replacements)
        int blazePenalty = blazePb + blazeRd + magmaCr; // count from blaze items
        // Each ender or blaze item takes 10% of max health: two items give 0.81, so a base of 30
        // becomes 24.3.
        double hpMul = Math.pow(0.9, (enderPenalty + blazePenalty));
        if (enderPenalty + blazePenalty > 0) {
            AttributeInstance maxHp = living.getAttribute(Attributes.MAX_HEALTH);
            if (maxHp != null) {
                double base = maxHp.getBaseValue();
                maxHp.setBaseValue(Math.max(1.0, base * hpMul));
                living.setHealth(living.getMaxHealth());
            }
        }
        if (enderPenalty > 0) {
            // Each ender item keeps 70% of armor and toughness: two items leave 0.49 of each.
            double arMul = Math.pow(0.7, enderPenalty);
            double tMul = Math.pow(0.7, enderPenalty);
            AttributeInstance armor = living.getAttribute(Attributes.ARMOR);
            if (armor != null) {
                double base = armor.getBaseValue();
                armor.setBaseValue(Math.max(0.0, base * arMul));
            }
            AttributeInstance tough = living.getAttribute(Attributes.ARMOR_TOUGHNESS);
            if (tough != null) {
                double base = tough.getBaseValue();
                tough.setBaseValue(Math.max(0.0, base * tMul));
            }
        }
        // Taunt: include inherent taunt (slime/magmacube) in penalty count
        int tauntEquip = shieldCnt + slimeCnt; // Shield/Slime Block equipped
        // Slimes and magma cubes count one taunt item built in, so they take the taunt penalty
        // with no taunt items at all.
        int tauntInherent = (living instanceof net.minecraft.world.entity.monster.Slime || living instanceof net.minecraft.world.entity.monster.MagmaCube) ? 1 : 0;
        int tauntPenalty = tauntEquip + tauntInherent;
        if (tauntPenalty > 0) {
            // Two penalties give 0.64 of damage and attack speed. Attack speed is floored at 0.05,
            // and the cached damage multiplier is scaled to match.
            double tDmgMul = Math.pow(0.8, tauntPenalty);
            double tAtkSpdMul = Math.pow(0.8, tauntPenalty);
            AttributeInstance atk = living.getAttribute(Attributes.ATTACK_DAMAGE);
            if (atk != null) {
                double base = atk.getBaseValue();
                atk.setBaseValue(Math.max(0.0, base * tDmgMul));
            }
            AttributeInstance atkSpd = living.getAttribute(Attributes.ATTACK_SPEED);
            if (atkSpd != null) {
                double base = atkSpd.getBaseValue();
                atkSpd.setBaseValue(Math.max(0.05, base * tAtkSpdMul));
            }
            pd.putFloat(TAG_STAFF_DMG_MUL, (float) (pd.getFloat(TAG_STAFF_DMG_MUL) * tDmgMul));
        }
        if (threeTaunt) {
            AttributeInstance armor = living.getAttribute(Attributes.ARMOR);
            if (armor != null) {
                double base = armor.getBaseValue();
                // A taunt triple adds 10 armor and 10 toughness and halves movement speed, with
                // speed floored at 0.001.
                armor.setBaseValue(base + 10.0);
            }
            AttributeInstance tough = living.getAttribute(Attributes.ARMOR_TOUGHNESS);
            if (tough != null) {
                double base = tough.getBaseValue();
                tough.setBaseValue(base + 10.0);
            }
            AttributeInstance move = living.getAttribute(Attributes.MOVEMENT_SPEED);
            if (move != null) {
                double base = move.getBaseValue();
                move.setBaseValue(Math.max(0.001, base * 0.5));
            }
        }
        // Explosion: apply 0.9^n to this entity
        if (explosiveRaw > 0) {
            // Each explosive item takes 10% of damage and attack speed; three give 0.729, and the
            // cached multiplier is scaled too.
            double eDmgMul = Math.pow(0.9, explosiveRaw);
            double eAtkSpdMul = Math.pow(0.9, explosiveRaw);
            AttributeInstance atk = living.getAttribute(Attributes.ATTACK_DAMAGE);
            if (atk != null) {
                double base = atk.getBaseValue();
                atk.setBaseValue(Math.max(0.0, base * eDmgMul));
            }
            AttributeInstance atkSpd = living.getAttribute(Attributes.ATTACK_SPEED);
            if (atkSpd != null) {
                double base = atkSpd.getBaseValue();
                atkSpd.setBaseValue(Math.max(0.05, base * eAtkSpdMul));
            }
            pd.putFloat(TAG_STAFF_DMG_MUL, (float) (pd.getFloat(TAG_STAFF_DMG_MUL) * eDmgMul));
        }

        // ============================
        // 果香体系
        // ============================
        int appleCnt = 0;
        // Counted apart from the first pass; these counts drive every fruit step below.
        int goldenAppleCnt = 0;
        int enchantedAppleCnt = 0;
        for (ItemStack s : abs) {
            if (s == null || s.isEmpty()) continue;
            if (s.is(Items.APPLE)) appleCnt++;
            else if (s.is(Items.GOLDEN_APPLE)) goldenAppleCnt++;
            else if (s.is(Items.ENCHANTED_GOLDEN_APPLE)) enchantedAppleCnt++;
        }
        pd.putInt(TAG_STAFF_FRUIT_APPLE_COUNT, appleCnt);
        pd.putInt(TAG_STAFF_FRUIT_GOLDEN_APPLE_COUNT, goldenAppleCnt);
        pd.putInt(TAG_STAFF_FRUIT_ENCHANTED_APPLE_COUNT, enchantedAppleCnt);
        if (appleCnt + goldenAppleCnt + enchantedAppleCnt > 0) {
            pd.putBoolean(TAG_STAFF_ABILITY_FRUIT, true);
        }

        // 果香体系：是否包含附魔金苹果
        pd.putBoolean(TAG_STAFF_FRUIT_HAS_ENCHANTED_APPLE, enchantedAppleCnt > 0);

        // 果香体系：三打一门槛（仅允许用工作台补足到 3 件果香）
        int missingFruit = (appleCnt > 0 ? 0 : 1) + (goldenAppleCnt > 0 ? 0 : 1) + (enchantedAppleCnt > 0 ? 0 : 1);
        int fruitRaw = appleCnt + goldenAppleCnt + enchantedAppleCnt;
        // Like the explosive rule, each missing apple kind needs a table, unless
        // resolveThreeOfAKind already saw a single fruit kind. An apple and two tables give a raw
        // count of 1, 2 missing and 2 tables, so true.
        final boolean threeFruit = (triKind == 11) || ((fruitRaw + workCnt >= 3) && (missingFruit <= workCnt));
        pd.putBoolean(TAG_STAFF_TRIPLE_FRUIT, threeFruit);

        // 果香体系：生命（乘加）
        double fHpMul = 1.0;
        // Each configured multiplier is raised to the count of its apple kind, so two golden
        // apples apply that factor twice.
        fHpMul *= Math.pow(Config.slot3FruitAppleHealthMul(), appleCnt);
        fHpMul *= Math.pow(Config.slot3FruitGoldenAppleHealthMul(), goldenAppleCnt);
        fHpMul *= Math.pow(Config.slot3FruitEnchantedGoldenAppleHealthMul(), enchantedAppleCnt);
        // Attributes are touched only when the combined factor differs from 1, avoiding a needless
        // rewrite and heal.
        if (Math.abs(fHpMul - 1.0) > 1e-6) {
            AttributeInstance maxHp = living.getAttribute(Attributes.MAX_HEALTH);
            if (maxHp != null) {
                double base = maxHp.getBaseValue();
                maxHp.setBaseValue(Math.max(1.0, base * fHpMul));
                living.setHealth(living.getMaxHealth());
            }
        }

        // 果香体系：攻击（乘）
        double fDmgMul = 1.0;
        fDmgMul *= Math.pow(Config.slot3FruitAppleDamageMul(), appleCnt);
        fDmgMul *= Math.pow(Config.slot3FruitGoldenAppleDamageMul(), goldenAppleCnt);
        fDmgMul *= Math.pow(Config.slot3FruitEnchantedGoldenAppleDamageMul(), enchantedAppleCnt);
        if (Math.abs(fDmgMul - 1.0) > 1e-6) {
            AttributeInstance atk = living.getAttribute(Attributes.ATTACK_DAMAGE);
            if (atk != null) {
                double base = atk.getBaseValue();
                atk.setBaseValue(Math.max(0.0, base * fDmgMul));
            }
            pd.putFloat(TAG_STAFF_DMG_MUL, (float) (pd.getFloat(TAG_STAFF_DMG_MUL) * fDmgMul));
        }

        // 果香体系：移速（乘）
        double fSpdMul = 1.0;
        fSpdMul *= Math.pow(Config.slot3FruitGoldenAppleSpeedMul(), goldenAppleCnt);
        fSpdMul *= Math.pow(Config.slot3FruitEnchantedGoldenAppleSpeedMul(), enchantedAppleCnt);
        if (Math.abs(fSpdMul - 1.0) > 1e-6) {
            AttributeInstance move = living.getAttribute(Attributes.MOVEMENT_SPEED);
            if (move != null) {
                double base = move.getBaseValue();
                move.setBaseValue(Math.max(0.001, base * fSpdMul));
            }
        }

        // 果香体系：三打一（护甲/韧性增幅）
        if (threeFruit) {
            // Real apples add 4 nutrition each, with saturation 2.4 for a plain apple and 9.6 for
            // either golden kind.
            int nutritionSum = 0;
            float saturationSum = 0.0F;
            int remainWork = workCnt;
            for (ItemStack s : abs) {
                if (s == null || s.isEmpty()) continue;
                if (s.is(Items.APPLE)) {
                    nutritionSum += 4;
                    saturationSum += 2.4F;
                } else if (s.is(Items.GOLDEN_APPLE)) {
                    nutritionSum += 4;
                    saturationSum += 9.6F;
                } else if (s.is(Items.ENCHANTED_GOLDEN_APPLE)) {
                    nutritionSum += 4;
                    saturationSum += 9.6F;
                }
            }
            // 若为补足三件果香，按工作台补充的虚拟果物品计算营养/饱和度
            if (remainWork > 0 && appleCnt == 0) {
                nutritionSum += 4;
                saturationSum += 2.4F;
                remainWork--;
            }
            if (remainWork > 0 && goldenAppleCnt == 0) {
                nutritionSum += 4;
                saturationSum += 9.6F;
                remainWork--;
            }
            if (remainWork > 0 && enchantedAppleCnt == 0) {
                nutritionSum += 4;
                saturationSum += 9.6F;
                remainWork--;
            }
            pd.putInt(TAG_STAFF_FRUIT_NUTRITION_TOTAL, nutritionSum);
            pd.putFloat(TAG_STAFF_FRUIT_SATURATION_TOTAL, saturationSum);

            if (nutritionSum > 0) {
                AttributeInstance armor = living.getAttribute(Attributes.ARMOR);
                if (armor != null) {
                    double base = armor.getBaseValue();
                    // Armor gains the nutrition sum times the configured per-point value;
                    // toughness below gains saturation times its own configured value.
                    double add = nutritionSum * Config.slot3TripleFruitArmorPerNutrition();
                    armor.setBaseValue(base + add);
                }
            }
            if (saturationSum > 0.001F) {
                AttributeInstance tough = living.getAttribute(Attributes.ARMOR_TOUGHNESS);
                if (tough != null) {
                    double base = tough.getBaseValue();
                    double add = saturationSum * Config.slot3TripleFruitToughnessPerSaturation();
                    tough.setBaseValue(base + add);
                }
            }
        }

        // 果香体系：受击回血
        double maxRegenChance = 0.0;
        int maxRegenTicks = 0;
        int maxRegenAmp = -1;
        // Chance, duration and amplifier are each the largest among the kinds present, so they may
        // come from different apples.
        if (appleCnt > 0) {
            if (Config.slot3FruitAppleRegenChance() > maxRegenChance) maxRegenChance = Config.slot3FruitAppleRegenChance();
            if (Config.slot3FruitAppleRegenSeconds() * 20 > maxRegenTicks) maxRegenTicks = Config.slot3FruitAppleRegenSeconds() * 20;
            if (Config.slot3FruitAppleRegenAmp() > maxRegenAmp) maxRegenAmp = Config.slot3FruitAppleRegenAmp();
        }
        if (goldenAppleCnt > 0) {
            if (Config.slot3FruitGoldenAppleRegenChance() > maxRegenChance) maxRegenChance = Config.slot3FruitGoldenAppleRegenChance();
            if (Config.slot3FruitGoldenAppleRegenSeconds() * 20 > maxRegenTicks) maxRegenTicks = Config.slot3FruitGoldenAppleRegenSeconds() * 20;
            if (Config.slot3FruitGoldenAppleRegenAmp() > maxRegenAmp) maxRegenAmp = Config.slot3FruitGoldenAppleRegenAmp();
        }
        if (enchantedAppleCnt > 0) {
            if (Config.slot3FruitEnchantedGoldenAppleRegenChance() > maxRegenChance) maxRegenChance = Config.slot3FruitEnchantedGoldenAppleRegenChance();
            if (Config.slot3FruitEnchantedGoldenAppleRegenSeconds() * 20 > maxRegenTicks) maxRegenTicks = Config.slot3FruitEnchantedGoldenAppleRegenSeconds() * 20;
            if (Config.slot3FruitEnchantedGoldenAppleRegenAmp() > maxRegenAmp) maxRegenAmp = Config.slot3FruitEnchantedGoldenAppleRegenAmp();
        }
        // The hit-regen tags are written only when some fruit gave a positive duration and an
        // amplifier of 0 or more; the chance is clamped to the range 0 to 0.999.
        if (maxRegenTicks > 0 && maxRegenAmp >= 0) {
            pd.putFloat(TAG_STAFF_FRUIT_HIT_REGEN_CHANCE, (float) Math.min(0.999, Math.max(0.0, maxRegenChance)));
            pd.putInt(TAG_STAFF_FRUIT_HIT_REGEN_TICKS, maxRegenTicks);
            pd.putInt(TAG_STAFF_FRUIT_HIT_REGEN_AMP, maxRegenAmp);
        }

        // 附魔金苹果：受击抗性提升 + 着火时获得抗火
        if (enchantedAppleCnt > 0) {
            // Enchanted golden apples add on-hit resistance and fire resistance while burning; the
            // last-trigger tick is reset so the first fire can trigger it.
            pd.putInt(TAG_STAFF_FRUIT_HIT_RESIST_AMP, Config.slot3FruitEnchantedGoldenAppleResistAmp());
            pd.putInt(TAG_STAFF_FRUIT_ONFIRE_FIRE_RESIST_TICKS, Config.slot3FruitEnchantedGoldenAppleFireResistSeconds() * 20);
            pd.putInt(TAG_STAFF_FRUIT_ONFIRE_FIRE_RESIST_AMP, Config.slot3FruitEnchantedGoldenAppleFireResistAmp());
            pd.putLong(TAG_STAFF_FRUIT_LAST_FIRE_RESIST_TICK, 0L);
        }

        // ============================
        // 毒液体系
        // ============================
        int spiderEyeCnt = 0;
        int fermentedEyeCnt = 0;
        for (ItemStack s : abs) {
            if (s == null || s.isEmpty()) continue;
            if (s.is(Items.SPIDER_EYE)) spiderEyeCnt++;
            else if (s.is(Items.FERMENTED_SPIDER_EYE)) fermentedEyeCnt++;
        }
        // These replace the counters applyAbilities incremented, giving the true number of each
        // eye in the slots.
        pd.putInt(TAG_STAFF_POISON_SPIDER_EYE_COUNT, spiderEyeCnt);
        pd.putInt(TAG_STAFF_POISON_FERMENTED_SPIDER_EYE_COUNT, fermentedEyeCnt);
        if (spiderEyeCnt + fermentedEyeCnt > 0) {
            pd.putBoolean(TAG_STAFF_ABILITY_POISON, true);
        }

        // 三打一门槛（仅允许用工作台补足到 3 件毒液体系物品）
        int poisonRaw = spiderEyeCnt + fermentedEyeCnt;
        int workFillPoison = Math.min(workCnt, Math.max(0, 3 - poisonRaw));
        int poisonTotal = poisonRaw + workFillPoison;
        final boolean threePoison = (triKind == 12) || (poisonTotal >= 3);
        pd.putBoolean(TAG_STAFF_TRIPLE_POISON, threePoison);

        // 毒液体系生命惩罚
        int poisonPenalty = spiderEyeCnt + fermentedEyeCnt;
        if (poisonPenalty > 0) {
            // Each spider eye of either kind takes 10% of max health; two give 0.81, and that
            // multiplier is stored for other handlers.
            double pHpMul = Math.pow(0.9, poisonPenalty);
            AttributeInstance maxHp = living.getAttribute(Attributes.MAX_HEALTH);
            if (maxHp != null) {
                double base = maxHp.getBaseValue();
                maxHp.setBaseValue(Math.max(1.0, base * pHpMul));
                living.setHealth(living.getMaxHealth());
            }
            pd.putFloat(TAG_STAFF_POISON_HP_PENALTY, (float) pHpMul);
        }

        // ============================
        // 蛛丝体系
        // ============================
        int stringCnt = 0;
        int cobwebCnt = 0;
        for (ItemStack s : abs) {
            if (s == null || s.isEmpty()) continue;
            if (s.is(Items.STRING)) stringCnt++;
            else if (s.is(Items.COBWEB)) cobwebCnt++;
        }
        // These replace the earlier counters and flags, so they reflect only the current slots.
        pd.putInt(TAG_STAFF_SILK_STRING_COUNT, stringCnt);
        pd.putInt(TAG_STAFF_SILK_COBWEB_COUNT, cobwebCnt);
        pd.putBoolean(TAG_STAFF_SILK_STRING_PRESENT, stringCnt > 0);
        pd.putBoolean(TAG_STAFF_SILK_COBWEB_PRESENT, cobwebCnt > 0);
        if (stringCnt + cobwebCnt > 0) {
            pd.putBoolean(TAG_STAFF_ABILITY_SILK, true);
        }

        // 三打一门槛（仅允许用工作台补足到 3 件蛛丝体系物品）
        int silkRaw = stringCnt + cobwebCnt;
        int workFillSilk = Math.min(workCnt, Math.max(0, 3 - silkRaw));
        int silkTotal = silkRaw + workFillSilk;
        // Tables fill the silk count up to 3, so string with two tables reaches the triple.
        final boolean threeSilk = (triKind == 13) || (silkTotal >= 3);
        pd.putBoolean(TAG_STAFF_TRIPLE_SILK, threeSilk);
    }

    // ============================
    // Player Attacks
    // ============================
    @Override
    public boolean canAttackBlock(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer) {
        // Returning false keeps a player holding the staff from breaking blocks with it.
        return false;
    }

    @Override
    public boolean canBeDepleted() {
        // The staff has no durability, so use never wears it down.
        return false;
    }

    // ============================
    // GeckoLib
    // ============================
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    /**
     * Returns the single cache built when the item was constructed.
     */
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
