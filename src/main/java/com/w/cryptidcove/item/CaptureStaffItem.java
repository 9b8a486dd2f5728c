/*
 * Lets a player right-click a living non-player creature to mark it with a binding record. A
 * particle ray is drawn, then the server finds the nearest living entity along the look direction,
 * stopping at the first block. It rejects players, summoned creatures and already-marked
 * creatures. Otherwise it picks a binding item from simulated loot, with a spawn egg as fallback,
 * and derives a cost from max health, per-mob modifiers, equipment and behaviour scores, capped by
 * Config.maxCredit. The owner UUID halves and data go into the creature's persistent data, its
 * UUID joins StaffSummonedEntityHandler.LIVING_WITH_BINDING_MARKS, and a summary entry is stored
 * in the player's capture map and synced to that player.
 */
package com.w.cryptidcove.item;

import com.w.cryptidcove.Config;
import com.w.cryptidcove.event.StaffSummonedEntityHandler;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 获取之杖（Capture Staff）
 * <p>
 * 使用方法：右键对准生物（玩家除外），给该生物打上“绑定珠标记”。
 * <p>
 * 标记逻辑：
 * - 命中生物时，把本次标记的“数据”和“持有者UUID”写进该生物的 PersistentData（实体NBT）。
 * - 并把生物的UUID登记到 StaffSummonedEntityHandler.LIVING_WITH_BINDING_MARKS，
 *   以便快速判定。
 * <p>
 * 绑定珠数据格式（写入 TAG_MARKED_DATA）：
 * - entity   : String  （生物资源键，ResourceLocation.toString()）
 * - itemKey  : String  （掉落物品 ITEM 注册键）
 * - cost     : int     （强度/召唤消耗；由 HP、特例、装备与行为加成计算，并受 Config.maxCredit 限制）
 * - equipment: CompoundTag（可选：装备快照）
 */
public class CaptureStaffItem extends Item {

    /** 绑定珠：持有者 UUID 的高64位（存于 PersistentData） */
    public static final String TAG_MARKED_OWNER_MOST  = "BindingBeadOwnerMost";
    /** 绑定珠：持有者 UUID 的低64位（存于 PersistentData） */
    public static final String TAG_MARKED_OWNER_LEAST = "BindingBeadOwnerLeast";
    /** 绑定珠：标记数据（CompoundTag） */
    public static final String TAG_MARKED_DATA        = "BindingBeadData";
    /** 数据内字段：掉落物品注册键 */
    public static final String TAG_MARKED_DATA_ITEM   = "itemKey";

    public CaptureStaffItem(Properties pProperties) {
        super(pProperties);
    }

    /**
     * Each rejection returns fail without writing anything; only the full marking path ends in
     * success. The steps run in this order: particles, then the client exit, then targeting, then
     * checks, then cost, then writing the mark, then the message.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level pLevel, Player pPlayer, InteractionHand pUsedHand) {
        ItemStack stack = pPlayer.getItemInHand(pUsedHand);
        pPlayer.startUsingItem(pUsedHand);

        // 射线粒子特效
        spawnRayParticles(pLevel, pPlayer);

        // The client stops after drawing particles, so all targeting and NBT writes happen only on
        // the server; sidedSuccess with true yields SUCCESS on the client, while the server path
        // ends with sidedSuccess false, which yields CONSUME.
        if (pLevel.isClientSide()) {
            return InteractionResultHolder.sidedSuccess(stack, true);
        }

        // 服务端：射线检测方块/实体
        HitResult blockHit = raycast(pLevel, pPlayer, Config.cmdWandRaycastDistance());
        // The entity search is preferred and reaches only as far as the first block the ray hits.
        // The block clip result is consulted only when the search finds nothing.
        LivingEntity target = findRaycastEntity(pLevel, pPlayer, blockHit.getLocation().distanceTo(pPlayer.getEyePosition(1.0F)));

        // When the clip hits no block, its location is the ray's end point, so the entity search
        // spans the full configured distance. A wall 5 blocks ahead limits the search to 5 blocks.
        if (target == null && blockHit instanceof EntityHitResult ehr && ehr.getEntity() instanceof LivingEntity le) {
            target = le;
        }
        if (target == null) {
            return InteractionResultHolder.fail(stack);
        }

        // 禁止对玩家生效
        if (target instanceof Player) {
            pPlayer.displayClientMessage(Component.literal("§c无法对玩家使用获取之杖！"), true);
            return InteractionResultHolder.fail(stack);
        }

        // 召唤物处理：召唤物已在可识别名单，无需打绑定珠标记
        var ownerUuid = StaffSummonedEntityHandler.getOwnerUUID(target);
        // Any creature with a summon owner is refused, whoever owns it; the two branches differ
        // only in the message shown.
        if (ownerUuid != null) {
            if (ownerUuid.equals(pPlayer.getUUID())) {
                pPlayer.displayClientMessage(Component.literal("§e这是你的召唤物，已在法杖内置映射表中可直接使用（无需获取）。"), true);
                return InteractionResultHolder.fail(stack);
            } else {
                pPlayer.displayClientMessage(Component.literal("§c这是其他玩家的召唤物，无权获取！"), true);
                return InteractionResultHolder.fail(stack);
            }
        }

        // —— 标记流程 —— //
        EntityType<?> entityType = target.getType();
        if (entityType == null) return InteractionResultHolder.fail(stack);
        // The registry key becomes the stored "entity" string and is what selects the per-mob
        // modifier below.
        ResourceLocation entityKey = BuiltInRegistries.ENTITY_TYPE.getKey(entityType);
        if (entityKey == null) return InteractionResultHolder.fail(stack);

        // 先用内存集合快速判定，再读 PersistentData 确认 owner
        boolean needReadNbtForMark = !StaffSummonedEntityHandler.LIVING_WITH_BINDING_MARKS.isEmpty()
                && StaffSummonedEntityHandler.LIVING_WITH_BINDING_MARKS.contains(target.getUUID());

        // The owner halves are read only when the UUID is in the in-memory set; a creature absent
        // from the set is marked afresh, and any persistent data it carries is overwritten.
        if (needReadNbtForMark) {
            // 已有标记，检查是否是自己打的
            var targetPd = target.getPersistentData();
            if (targetPd.contains(TAG_MARKED_OWNER_MOST) && targetPd.contains(TAG_MARKED_OWNER_LEAST)) {
                // Rebuilds the owner from the two long halves written by the marking step further
                // down.
                UUID existingOwner = new UUID(targetPd.getLong(TAG_MARKED_OWNER_MOST), targetPd.getLong(TAG_MARKED_OWNER_LEAST));
                if (existingOwner.equals(pPlayer.getUUID())) {
                    pPlayer.displayClientMessage(Component.literal("§e[获取之杖] 该生物已被你打过绑定标记，击败它即可掉落绑定珠！"), true);
                } else {
                    pPlayer.displayClientMessage(Component.literal("§c[获取之杖] 该生物已被其他玩家标记，无权覆盖。"), true);
                }
                // A complete existing mark always ends the attempt, so an already-marked creature
                // keeps its original cost and binding item.
                return InteractionResultHolder.fail(stack);
            }
        }

        // 按随机掉落确定绑定材料
        ItemStack bindItem = resolveBoundDropItem((ServerLevel) pLevel, pPlayer, target);
        // A null result means neither a loot roll nor a spawn egg produced an item.
        if (bindItem == null || bindItem.isEmpty()) {
            pPlayer.displayClientMessage(Component.literal("§c无法标记该生物（无有效绑定材料）：该生物没有默认掉落物，无法生成绑定珠。"), true);
            return InteractionResultHolder.fail(stack);
        }

        var itemKey = BuiltInRegistries.ITEM.getKey(bindItem.getItem());
        // The item registry answers unregistered items with the air key, so comparing against
        // air's key also catches items the registry does not know.
        if (itemKey == null || BuiltInRegistries.ITEM.getKey(Items.AIR).equals(itemKey)) {
            pPlayer.displayClientMessage(Component.literal("§c绑定失败：无法识别该物品的注册键。"), true);
            return InteractionResultHolder.fail(stack);
        }

        // ---- 强度评估（基础额度 + 特例 + 装备加成 + 行为加成） ----
        // 1. 基础额度：以 HP/10 (向上取整) 作为量级，不含任何特殊/装备/行为加成
        int baseHp = -1;
        AttributeInstance ah = target.getAttribute(Attributes.MAX_HEALTH);
        // Max health is rounded to the nearest whole point, so 20.4 becomes 20 and 0.4 becomes 0.
        if (ah != null) baseHp = (int) Math.round(ah.getValue());
        // A missing attribute or a health that rounds below 1 falls back to 20.
        if (baseHp < 1) baseHp = 20; // 保底
        // Adding 9 before the integer division rounds up: 20 HP gives 2, 21 HP gives 3, and 1 HP
        // gives 1.
        int rawStepA = (baseHp + 9) / 10; // 额度A 基于血量 (向上取整 HP/10)

        // 2. 各加成（先单独获取，再逐步累计）
        int[] equipAudit = auditEquipmentBonus(target); // 返回 {equipBonus, pieces, tierPieces}
        // Array slots are fixed by auditEquipmentBonus: total bonus, piece count, high-tier count.
        int equipBonus = equipAudit[0];
        int equipPieces = equipAudit[1];
        int equipTierBonus = equipAudit[2];

        // The per-mob multiplier applies to the HP step only, so equipment and behaviour bonuses
        // are added afterwards without being scaled. For a creeper with 20 HP, 2 becomes max(6,
        // 2×3) = 6.
        int stepBHardcode = applySpecialMobCostModifier(entityKey, rawStepA, baseHp, target); // 先特例

        int rawWithEquip = stepBHardcode + equipBonus; // 仅特例+装备
        int behaviorBonus = auditBehaviorBonus(target);
        // For example, a step of 6, an equipment bonus of 2 and a behaviour bonus of 1 give a
        // stepB of 9.
        int stepB = Math.max(1, rawWithEquip + behaviorBonus); // 全部加成

        // 3. 绑定珠上限 captureCap = maxCredit - 10（至少为 1）
        int captureCap = Math.max(1, Config.maxCredit() - 10);
        // With maxCredit 50 the cap is 40, so a stepB of 55 is stored as 40. With maxCredit at 11
        // or below the cap is 1, and every creature costs 1.
        int cost = Math.max(1, Math.min(captureCap, stepB));

        // The name comes from the type's description, so it reflects the entity type rather than
        // any custom name on the creature.
        CompoundTag bindingData = new CompoundTag();
        bindingData.putString("entity", entityKey.toString());
        bindingData.putInt("cost", cost);
        bindingData.putString("name", entityType.getDescription().getString()); // 额外保留名称信息
        bindingData.putString(TAG_MARKED_DATA_ITEM, itemKey.toString());

        // 可选：记录装备快照
        CompoundTag equip = new CompoundTag();
        // Each non-empty slot's full stack is saved under the slot name. A stack that fails to
        // save is skipped without aborting the mark.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stackInSlot = target.getItemBySlot(slot);
            if (stackInSlot == null || stackInSlot.isEmpty()) continue;
            try {
                var registries = pLevel.registryAccess();
                CompoundTag tag = (CompoundTag) stackInSlot.save(registries);
                equip.put(slot.getName(), tag);
            } catch (Throwable ignored) {}
        }
        // The "equipment" key exists only when at least one slot was saved.
        if (!equip.isEmpty()) bindingData.put("equipment", equip);

        // 记录村民数据（职业和等级）- 支持普通村民和僵尸村民
        if (target instanceof net.minecraft.world.entity.npc.Villager villager) {
            var vd = villager.getVillagerData();
            bindingData.putString("villager_type", vd.getType().toString());
            bindingData.putString("villager_profession", vd.getProfession().toString());
            bindingData.putInt("villager_level", vd.getLevel());
        } else if (target instanceof net.minecraft.world.entity.monster.ZombieVillager zombieVillager) {
            var vd = zombieVillager.getVillagerData();
            bindingData.putString("villager_type", vd.getType().toString());
            bindingData.putString("villager_profession", vd.getProfession().toString());
            bindingData.putInt("villager_level", vd.getLevel());
        }

        // === 打标（绑定珠标记）===
        var targetPd = target.getPersistentData();
        targetPd.putLong(TAG_MARKED_OWNER_MOST,  pPlayer.getUUID().getMostSignificantBits());
        targetPd.putLong(TAG_MARKED_OWNER_LEAST, pPlayer.getUUID().getLeastSignificantBits());
        targetPd.put(TAG_MARKED_DATA, bindingData);

        // 登记到内存集合，便于快速命中
        StaffSummonedEntityHandler.LIVING_WITH_BINDING_MARKS.add(target.getUUID());
        // 记入玩家的捕获图鉴，并同步给该玩家
        recordCapture(pPlayer, itemKey.toString(), bindingData);
        // 标签：记录标记者 UUID 前 10 位
        try {
            // The tag suffix is the first 10 hex characters of the player UUID with dashes
            // removed; a failure here is ignored and leaves the mark intact.
            target.addTag("binding_bead_marked_" + pPlayer.getStringUUID().replace("-", "").substring(0, 10));
        } catch (Throwable ignored) {}

        // 生物高亮（Glowing）提示
        if (target instanceof LivingEntity livingTarget) {
            livingTarget.setGlowingTag(true); // 使生物发光（便于视觉提示）
            // 通过服务端实体再次设置发光
            try { ((ServerLevel)pLevel).getEntity(target.getUUID()).setGlowingTag(true); } catch (Throwable ignored) {}
        }

        // —— 提示消息（含强度来源详情）—— //
    String finalHp = String.valueOf(baseHp);
    String displayName = entityType.getDescription().getString();
        // 格式：基础HP额度 / 可选：特例修改 / 装备加成[件数/高端] / 行为加成 / 最终 / 上限
        StringBuilder sb = new StringBuilder();
    // Each arrow segment appears only when its step changed the value. With 2, a special value of
    // 6 and a behaviour bonus of 1 the text is "(HP额度 2 → 特修 6 → +行为 +1 → 最终 7)".
    sb.append("§8(HP额度 ").append(rawStepA);
        if (stepBHardcode != rawStepA) sb.append(" → 特修 ").append(stepBHardcode);
        // The bracket shows the equipped piece count and, when nonzero, the high-tier piece count.
        if (equipBonus != 0) sb.append(" → +装备 ").append(equipBonus > 0 ? "+" : "").append(equipBonus)
      .append("[" ).append(equipPieces).append("件")
      .append(equipTierBonus > 0 ? ", 高端×"+equipTierBonus : "")
      .append("]" );
        if (behaviorBonus != 0) sb.append(" → +行为 ").append(behaviorBonus > 0 ? "+" : "").append(behaviorBonus);
        if (stepB != rawStepA || equipBonus != 0 || behaviorBonus != 0) sb.append(" → 最终 ").append(stepB);
        // The cap segment appears only when the cap lowered stepB, showing the cap and the stored
        // cost.
        if (stepB != cost) sb.append(" | cap ").append(captureCap).append("→").append(cost);
        sb.append(")");
        String strengthInfo = sb.toString();

        pPlayer.displayClientMessage(Component.literal(
                "§a[获取之杖] 已给该生物打上绑定珠标记！\n" +
                        "  · 生物：§f" + displayName + " §7HP=" + finalHp + " → 额度 §e§l" + cost + " " + strengthInfo + "\n" +
                        "  · 绑定材料：§e" + itemKey + "\n" +
                        "  · 仅当 §c你或你的召唤物 §7最后击杀该生物时，才会额外掉落 1 颗绑定珠；\n" +
                        "  · 捡起绑定珠后，直接放进紫水晶法杖召唤槽即可召唤该生物（≥1 颗，不消耗）。"
        ), true);

        // Ends the server path with CONSUME after the mark and the message have been sent.
        return InteractionResultHolder.sidedSuccess(stack, false);
    }

    /**
     * Step B：特例覆写（传入已计算的 stepA 与原 HP）。
     * 仅对部分原版生物按倍率/下限调整额度。
     * 返回值即最终 额度B（未 cap）。
     */
    protected static int applySpecialMobCostModifier(ResourceLocation entityKey, int rawStepA, int baseHp, LivingEntity entity) {
        // 仅对原版（minecraft 命名空间）实体生效 Step B 特例。
        // 其他命名空间的生物直接返回基础额度。
        if (entityKey == null) return rawStepA;
        // Only the minecraft namespace gets modifiers; every other namespace returns the HP step
        // unchanged. Paths are compared exactly, so "wither" never matches "wither_skeleton".
        String ns = entityKey.getNamespace();
        String path = entityKey.getPath();
        boolean isMinecraft = "minecraft".equals(ns);
        // Most entries multiply and then apply a floor. A wither skeleton with 20 HP gives
        // ceil(2×2.5) = 5, and a ravager with 100 HP gives max(13, ceil(10×1.3)) = 13.
        if (isMinecraft) {
            // Creeper：×3，下限 6
            if ("creeper".equals(path)) return Math.max(6, rawStepA * 3);
            // 凋灵骷髅：×2.5 向上取整，下限 5
            if ("wither_skeleton".equals(path)) return Math.max(5, (int)Math.ceil(rawStepA * 2.5D));
            // Ghast：×4，下限 4
            if ("ghast".equals(path)) return Math.max(4, rawStepA * 4);
            // Blaze：×2，下限 4
            if ("blaze".equals(path)) return Math.max(4, rawStepA * 2);
            // Enderman：×1.5 向上取整，下限 6
            if ("enderman".equals(path)) return Math.max(6, (int)Math.ceil(rawStepA * 1.5D));
            // Warden / Wither / Ender Dragon：仅按倍率向上取整
            if ("warden".equals(path)) return (int)Math.ceil(rawStepA * 1.2D);
            // The warden, wither and ender dragon have no floor. A warden with 500 HP gives
            // ceil(50×1.2) = 60.
            if ("wither".equals(path)) return (int)Math.ceil(rawStepA * 1.1D);
            if ("ender_dragon".equals(path)) return (int)Math.ceil(rawStepA * 1.1D);
            // Shulker：×2，下限 6
            if ("shulker".equals(path)) return Math.max(6, rawStepA * 2);
            // Vex：×2，下限 4
            if ("vex".equals(path)) return Math.max(4, rawStepA * 2);
            // Phantom：×2，下限 4
            if ("phantom".equals(path)) return Math.max(4, rawStepA * 2);
            // Vindicator：×2，下限 5
            if ("vindicator".equals(path)) return Math.max(5, rawStepA * 2);
            // Pillager：×2，下限 5
            if ("pillager".equals(path)) return Math.max(5, rawStepA * 2);
            // Evoker：×2.5 向上取整，下限 7
            if ("evoker".equals(path)) return Math.max(7, (int)Math.ceil(rawStepA * 2.5D));
            // Illusioner：×2，下限 6
            if ("illusioner".equals(path)) return Math.max(6, rawStepA * 2);
            // Ravager：×1.3 向上取整，下限 13
            if ("ravager".equals(path)) return Math.max(13, (int)Math.ceil(rawStepA * 1.3D));
            // Piglin Brute：×2，下限 8
            if ("piglin_brute".equals(path)) return Math.max(8, rawStepA * 2);
            // Slime：+1，下限 2
            if ("slime".equals(path)) return Math.max(2, rawStepA + 1);
            // Magma Cube：×2 向上取整，下限 4
            if ("magma_cube".equals(path)) return Math.max(4, (int)Math.ceil(rawStepA * 2.0D));
        }
        // Unlisted minecraft mobs also fall through to here unchanged.
        return rawStepA;
    }

    /**
     * 装备加成：
     * return[0] 装备总加成；[1] 装备件数；[2] 高端件数（钻石/下界合金等）
     * 仅基于物品注册名/附魔 粗略打分；不考虑耐久。
     */
    protected static int[] auditEquipmentBonus(LivingEntity entity) {
        // The scoring visits every equipment slot, hands included, so a held weapon scores like
        // armour.
        int bonus = 0; int pieces = 0; int tierPieces = 0;
        // A null entity scores zero for all three counts.
        if (entity == null) return new int[]{0,0,0};
        try {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack stack = entity.getItemBySlot(slot);
                if (stack == null || stack.isEmpty()) continue;
                var item = stack.getItem();
                if (item == null || item == Items.AIR) continue;
                String regName = "";
                // If the key lookup fails, regName stays empty, and only the toString keyword
                // check below can raise the score.
                try { ResourceLocation rl = BuiltInRegistries.ITEM.getKey(item); if (rl != null) regName = rl.toString(); } catch (Throwable ignored) {}
                pieces++;
                int pieceBonus = 1;
                boolean isHighTier = false;
                // The first matching branch wins, so netherite is tested before diamond. An item
                // matching neither those nor any other keyword still counts as one piece worth 1.
                if (regName.contains("netherite")) { pieceBonus = 3; isHighTier = true; }
                else if (regName.contains("diamond")) { pieceBonus = 2; isHighTier = true; }
                else if (regName.contains("gold") || regName.contains("iron") || regName.contains("stone") || regName.contains("wooden") || regName.contains("leather")) { pieceBonus = 1; }
                else if (regName.contains("chain") || regName.contains("turtle") || regName.contains("trident")) { pieceBonus = 1; }
                else {
                    // This branch runs only when no material keyword matched, and it can grant 2
                    // points plus high-tier status.
                    String lower = item.toString().toLowerCase(java.util.Locale.ROOT);
                    if (lower.contains("advanced") || lower.contains("elite") || lower.contains("boss") || lower.contains("legendary") || lower.contains("mythic") || lower.contains("artifact")) { pieceBonus = 2; isHighTier = true; }
                }
                if (isHighTier) tierPieces++;
                // An enchanted netherite chestplate plus plain leather boots gives a bonus of 4 +
                // 1 = 5, 2 pieces and 1 high-tier piece.
                if (stack.isEnchanted()) pieceBonus += 1; // 附魔 +1
                bonus += pieceBonus;
            }
        } catch (Throwable ignored) {}
        return new int[]{bonus, pieces, tierPieces};
    }

    /**
     * 行为复杂度加成：
     * 依据原版接口/类（施法灾厄村民、敌对、远程、弩）以及类名/接口名中的关键词累加。
     * 继承链中出现 Boss 类关键词时另加 4，并停止继续检查更上层的类。
     * 返回累加值（不小于 0），全部纳入 Step B。
     */
    protected static int auditBehaviorBonus(LivingEntity entity) {
        // Scores stack from several independent checks, so one creature can collect the same kind
        // of bonus more than once.
        if (entity == null) return 0;
        int bonus = 0;
        try {
            // Illager 施法体系
            Class<?> cSpell = Class.forName("net.minecraft.world.entity.monster.SpellcasterIllager");
            // This lookup has no inner try, so if it throws, the outer catch skips every later
            // check and the method returns 0.
            if (cSpell.isInstance(entity)) bonus += 5;

            // 基础敌对标签：低基础加成（+1）
            try {
                Class<?> enemyCls = Class.forName("net.minecraft.world.entity.monster.Enemy");
                // The Enemy check adds 1; each of the two ranged-attack checks below adds 2, and a
                // mob implementing both gets 4.
                if (enemyCls.isInstance(entity)) bonus += 1;
            } catch (Throwable ignored) {}

            // 远程攻击能力（弓箭/十字弩接口）：各 +2，可叠加
            try {
                Class<?> rangedCls = Class.forName("net.minecraft.world.entity.monster.RangedAttackMob");
                if (rangedCls.isInstance(entity)) bonus += 2;
            } catch (Throwable ignored) {}
            try {
                Class<?> xbowCls = Class.forName("net.minecraft.world.entity.monster.CrossbowAttackMob");
                if (xbowCls.isInstance(entity)) bonus += 2;
            } catch (Throwable ignored) {}

            // 继承类及接口类名启发
            Class<?> clz = entity.getClass();
            boolean bossLike = false;
            Class<?> c = clz;
            // Walks the class and its superclasses, excluding Object, and stops at the first
            // boss-like simple name. That class's interfaces and every class above it are not
            // scanned. Names containing "wither" count only when they lack "skeleton".
            while (c != null && c != Object.class) {
                String sn = c.getSimpleName();
                if (sn == null) {
                    c = c.getSuperclass();
                    continue;
                }
                String low = sn.toLowerCase(java.util.Locale.ROOT);
                if (low.contains("boss") || low.contains("warden") || low.contains("enderdragon") || (low.contains("wither") && !low.contains("skeleton")) || low.contains("dragon")) {
                    bossLike = true;
                    break;
                }
                // 接口关键词
                try {
                    Class<?>[] ifaces = c.getInterfaces();
                    for (Class<?> ifc : ifaces) {
                        // Only interfaces declared directly on each class are inspected, not their
                        // superinterfaces, and an interface declared at two levels scores twice.
                        String in = ifc.getSimpleName().toLowerCase(java.util.Locale.ROOT);
                        if (in.contains("summoner")) bonus += 4; // 召唤体系
                        if (in.contains("spellcaster") || in.contains("caster") || in.contains("mage") || in.contains("wizard")) bonus += 3; // 法术系
                        if (in.contains("rangedattack") || in.contains("archer") || in.contains("crossbow")) bonus += 2; // 远程
                    }
                } catch (Throwable ignored) {}
                c = c.getSuperclass();
            }
            // The boss bonus is added once, however the loop ended.
            if (bossLike) bonus += 4; // Boss 类 +4

            // 类名简单关键词（兜底）
            String simpleLow = clz.getSimpleName().toLowerCase(java.util.Locale.ROOT);
            if (simpleLow.contains("summoner")) bonus += 4; // 召唤体系
            if (simpleLow.contains("evoker") || simpleLow.contains("illusioner") || simpleLow.contains("spellcaster") || simpleLow.contains("mage") || simpleLow.contains("wizard") || simpleLow.contains("caster")) bonus += 3; // 法术/控制
            if (simpleLow.contains("archer") || simpleLow.contains("sniper") || simpleLow.contains("ranged") || simpleLow.contains("gun")) bonus += 2; // 远程（与接口检测可叠加）
            if (simpleLow.contains("brute") || simpleLow.contains("captain") || simpleLow.contains("elite") || simpleLow.contains("vindicator") || simpleLow.contains("ravager")) bonus += 2; // 精英/近战
        } catch (Throwable ignored) {}
        // Every step only adds, so the floor at zero never lowers a result.
        return Math.max(0,bonus);
    }

    /**
     * 解析实体的掉落，找到“会掉出”的物品（用于绑定珠绑定材料）。
     * 策略：
     *  1) 以玩家击杀（伤害源、最后攻击玩家、高幸运值）模拟实体掉落，最多 50 次，取首个有效掉落物；
     *  2) 若未拿到，则回退到“刷怪蛋”（SpawnEggItem）作为绑定材料；
     *  3) 仍失败则返回 null。
     */
    @Nullable
    protected ItemStack resolveBoundDropItem(ServerLevel sLevel, Player pPlayer, LivingEntity target) {
        // Returns a copy of the first usable loot stack, else a fresh spawn egg stack, else null
        // when neither exists.
        EntityType<?> entityType = target.getType();

        // 1) 尝试从实体 loot table 取掉落
        var lootId = entityType.getDefaultLootTable();
        // Types whose default table key is minecraft:empty skip straight to the spawn egg.
        if (lootId != null && !lootId.location().toString().equals("minecraft:empty")) {
            try {
                var table = sLevel.getServer().reloadableRegistries().getLootTable(lootId);
                if (table != null && table != LootTable.EMPTY) {
                    // A player-attack damage source, together with the player as last damager,
                    // lets loot conditions that require a player kill pass.
                    var src = sLevel.damageSources().playerAttack(pPlayer);

                    // 尝试多次（最多50次）：每次重建掉落条件
                    final int ATTEMPTS = 50;
                    // Each attempt is an independent roll with luck 1000, which raises luck-scaled
                    // entries. The first roll containing a usable stack decides, so 50 empty rolls
                    // fall back to the egg.
                    for (int i = 0; i < ATTEMPTS; i++) {
                        // 尝试尽可能触发掉落：提高幸运等级并模拟击杀
                        LootParams params = new LootParams.Builder(sLevel)
                                .withLuck(1000.0F) // 提高幸运让随机掉落更容易出现
                                .withParameter(LootContextParams.THIS_ENTITY, target)
                                .withParameter(LootContextParams.ORIGIN, target.position())
                                .withParameter(LootContextParams.DAMAGE_SOURCE, src)
                                .withParameter(LootContextParams.LAST_DAMAGE_PLAYER, pPlayer)
                                .create(LootContextParamSets.ENTITY);

                        List<ItemStack> drops = table.getRandomItems(params);
                        if (drops == null) continue;

                        // 在本次掉落中寻找第一个非空、非 AIR 且不是法杖本身的物品
                        for (ItemStack d : drops) {
                            if (d == null || d.isEmpty()) continue;

                            var item = d.getItem();

                            // 忽略法杖本身或空物品

                            if (item == this) continue;
                            if (BuiltInRegistries.ITEM.getKey(Items.AIR).equals(BuiltInRegistries.ITEM.getKey(item))) continue;

                            // 返回第一个有效掉落（复制以避免外部修改）
                            return d.copy();
                        }
                        // 若本次没有合适物品，继续下一次尝试
                    }
                }
            } catch (Throwable ignored) {
                // ignore and fall through to spawn-egg fallback
            }
        }

        // 2) 回退到刷怪蛋
        try {
            // byId returns null for entity types with no spawn egg, and the method then returns
            // null.
            SpawnEggItem egg = SpawnEggItem.byId(entityType);
            if (egg == null) return null;
            ItemStack eggStack = new ItemStack(egg);
            // 过滤空/空气
            if (eggStack.isEmpty() || BuiltInRegistries.ITEM.getKey(net.minecraft.world.item.Items.AIR).equals(BuiltInRegistries.ITEM.getKey(eggStack.getItem()))) return null;
            return eggStack;
        } catch (Throwable ignored) {}
        return null;
    }

    // ---- 视觉：沿视线方向的射线粒子 ----
    protected static void spawnRayParticles(Level pLevel, Player pPlayer) {
        // Places 15 points from 1/15 of the configured distance out to its full length; with a
        // distance of 30, they fall every 2 blocks starting at 2.
        var eyePos = pPlayer.getEyePosition();
        var lookVec = pPlayer.getViewVector(1.0F);
        int steps = 15;

        // On the server, particles are sent to clients as packets; on the client, they are added
        // locally, and use() calls this on both sides.
        if (pLevel instanceof ServerLevel sl) {
            for (int i = 1; i <= steps; i++) {
                double t = i / (double) steps;
                var pos = eyePos.add(lookVec.scale(Config.cmdWandRaycastDistance() * t));
                // A count of 1 with zero spread puts one particle exactly on each point, with
                // speed 0.005.
                sl.sendParticles(ParticleTypes.ENCHANTED_HIT, pos.x, pos.y, pos.z, 1, 0, 0, 0, 0.005D);
            }
        } else {
            for (int i = 1; i <= steps; i++) {
                double t = i / (double) steps;
                var pos = eyePos.add(lookVec.scale(Config.cmdWandRaycastDistance() * t));
                // The client form takes a velocity instead, here a small upward drift of 0.005.
                pLevel.addParticle(ParticleTypes.ENCHANTED_HIT, pos.x, pos.y, pos.z, 0, 0.005D, 0);
            }
        }
    }

    /**
     * Puts {entity, name, cost} under the binding item in the player's capture map (replacing an
     * earlier entry for the same creature) and sends the map to that player.
     */
    private static void recordCapture(Player player, String itemKey, CompoundTag bindingData) {
        // getCompound yields an empty compound when the key is absent, so the first capture starts
        // a new map, which is stored back below.
        CompoundTag map = player.getPersistentData().getCompound(AmethystStaffItem.TAG_CAPTURE_MAP);
        // The list is keyed by binding item, so creatures sharing a drop item share one list.
        net.minecraft.nbt.ListTag list = map.getList(itemKey, net.minecraft.nbt.Tag.TAG_COMPOUND);
        // Removing by entity id keeps at most one entry per creature type under an item, so
        // marking another of the same type replaces the stored cost and name.
        list.removeIf(t -> ((CompoundTag) t).getString("entity").equals(bindingData.getString("entity")));
        CompoundTag entry = new CompoundTag();
        entry.putString("entity", bindingData.getString("entity"));
        entry.putString("name", bindingData.getString("name"));
        entry.putInt("cost", bindingData.getInt("cost"));
        list.add(entry);
        map.put(itemKey, list);
        player.getPersistentData().put(AmethystStaffItem.TAG_CAPTURE_MAP, map);
        // Only a server-side player receives the sync payload carrying the whole map.
        if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp, new com.w.cryptidcove.network.SyncCaptureMapPayload(map));
        }
    }

    // ===== 工具函数：射线方块/实体（仅用于使用时的命中判定） =====
    protected static HitResult raycast(Level pLevel, Player pPlayer, double distance) {
        // Partial tick 1.0 uses the current eye position and look direction.
        Vec3 eyePos = pPlayer.getEyePosition(1.0F);
        Vec3 lookVec = pPlayer.getViewVector(1.0F);
        Vec3 endPos = eyePos.add(lookVec.scale(distance));
        // OUTLINE uses block outline shapes, and Fluid.NONE lets the ray pass through water and
        // lava.
        return pLevel.clip(new ClipContext(eyePos, endPos, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, pPlayer));
    }

    protected static LivingEntity findRaycastEntity(Level pLevel, Player pPlayer, double distance) {
        Vec3 eyePos = pPlayer.getEyePosition(1.0F);
        Vec3 lookVec = pPlayer.getViewVector(1.0F);
        Vec3 endPos = eyePos.add(lookVec.scale(distance));

        // The player's box is swept along the ray and grown by 1, so the candidate set covers
        // everything near the ray's path.
        AABB aabb = pPlayer.getBoundingBox().expandTowards(lookVec.scale(distance)).inflate(1.0D);
        // Starting from distance squared rejects any hit farther than the block limit passed in.
        double bestDistSqr = distance * distance;
        LivingEntity best = null;

        // The user and dead entities are excluded.
        for (LivingEntity e : pLevel.getEntitiesOfClass(LivingEntity.class, aabb, le -> le != pPlayer && le.isAlive())) {
            // Each box is grown by 0.3 to make thin creatures easier to hit; clip gives the point
            // where the ray enters the box.
            Vec3 hitPoint = e.getBoundingBox().inflate(0.3D).clip(eyePos, endPos).orElse(null);
            if (hitPoint == null) continue;
            double d = eyePos.distanceToSqr(hitPoint);
            // The nearest entry point wins, so with a distance of 10, a hit at 4 beats one at 7.
            // With <=, a tie goes to the entity iterated later.
            if (d <= bestDistSqr) {
                bestDistSqr = d;
                best = e;
            }
        }
        return best;
    }
}
