/*
 * Builds a binding bead for the entity the player aims at without spending credit. Main-hand use
 * draws ray particles. On the server it then picks the aimed living entity through the inherited
 * ray helpers. It rejects the target with a message and extinguish sound if there is none, or if
 * it is a player, is listed as staff-summoned or lacks a bound drop. Otherwise it prices the
 * target, snapshots its equipment and villager data into an inner tag, and turns that tag into a
 * bead given to the player. Only a successful capture starts the 30-tick cooldown.
 */
package com.w.cryptidcove.item;

import com.w.cryptidcove.Config;
import com.w.cryptidcove.event.StaffSummonedEntityHandler;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * 创造模式专用「创造获取之杖」：主手右键对准生物，直接生成记录该生物的绑定珠，
 * 不扣除任何积分。
 *
 * <p>珠子费用按生命值、装备与行为加成计算，并限制在 {@code Config.maxCredit() - 10} 以内。</p>
 */
public class CreativeCaptureStaffItem extends CaptureStaffItem {

    public CreativeCaptureStaffItem() {
        // Tool's third argument is damage per block mined; 0 means mining never costs this staff
        // durability.
        super(new Item.Properties()
                .stacksTo(1)
                // EPIC = 紫色名称
                .rarity(Rarity.EPIC)
                // 空规则工具组件：不加快任何方块的挖掘
                .component(DataComponents.TOOL, new Tool(
                        List.of(),
                        0.0F,
                        0))
                // 始终显示附魔光效
                .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
                // 防火
                .fireResistant());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level pLevel, Player pPlayer, InteractionHand pUsedHand) {
        ItemStack stack = pPlayer.getItemInHand(pUsedHand);
        // Off-hand use passes without effects, so nothing, not even particles, runs for it.
        if (pUsedHand != InteractionHand.MAIN_HAND) {
            return InteractionResultHolder.pass(stack);
        }
        // 创造版：不检查也不扣除积分。

        // --- 视觉：射线粒子 ---
        spawnRayParticles(pLevel, pPlayer);

        // The particles above run on both sides; targeting, pricing and bead creation run only on
        // the server.
        if (!pLevel.isClientSide() && pLevel instanceof ServerLevel sLevel) {
            // 方块射线 + 实体射线
            HitResult blockHit = raycast(pLevel, pPlayer, Config.cmdWandRaycastDistance());
            LivingEntity target = findRaycastEntity(pLevel, pPlayer, Config.cmdWandRaycastDistance());

            // The block hit only changes the message: its hint is passed as the translation
            // argument, or an empty string when the ray met no block.
            if (target == null) {
                pPlayer.displayClientMessage(
                        Component.translatable("tip.wcryptidcovemod.capture.no_entity",
                                blockHit != null && blockHit.getType() == HitResult.Type.BLOCK
                                        ? "（射线挡住了方块）" : ""),
                        true);
                pPlayer.level().playSound(null, pPlayer.blockPosition(),
                        SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.5F, 1.6F);
                return InteractionResultHolder.fail(stack);
            }
            // 禁止对玩家和已被召唤的生物使用。
            if (target instanceof Player) {
                pPlayer.displayClientMessage(
                        Component.literal("§c[获取之杖] 不能对玩家使用！"), true);
                pPlayer.level().playSound(null, pPlayer.blockPosition(),
                        SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.5F, 1.6F);
                return InteractionResultHolder.fail(stack);
            }
            if (StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.contains(target.getUUID())) {
                pPlayer.displayClientMessage(
                        Component.literal("§c[获取之杖] 不能对已被召唤的生物使用！"), true);
                pPlayer.level().playSound(null, pPlayer.blockPosition(),
                        SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.5F, 1.6F);
                return InteractionResultHolder.fail(stack);
            }

            // 资格判定：生物必须有可绑定的材料（LootTable 或刷怪蛋）
            ItemStack boundDrop = resolveBoundDropItem(sLevel, pPlayer, target);
            // Treat both null and an empty stack as no material; the stack itself is used only for
            // this check.
            if (boundDrop == null || boundDrop.isEmpty()) {
                pPlayer.displayClientMessage(
                        Component.literal("§c[获取之杖] 该生物没有任何绑定材料"
                                + "（LootTable+刷怪蛋均为空）"), true);
                pPlayer.level().playSound(null, pPlayer.blockPosition(),
                        SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.5F, 1.6F);
                return InteractionResultHolder.fail(stack);
            }

            // A null encode id and one that fails to parse both fall back to minecraft:pig, so the
            // bead always records a valid key.
            ResourceLocation entityKey = target.getEncodeId() != null
                    ? ResourceLocation.tryParse(target.getEncodeId())
                    : ResourceLocation.withDefaultNamespace("pig");
            if (entityKey == null) {
                entityKey = ResourceLocation.withDefaultNamespace("pig");
            }

            // 计费：生命值每 10 点 1 步（至少 1），经特殊生物修正后加上装备与行为加成，
            // 结果限制在 [1, maxCredit - 10]。
            float maxHp = target.getMaxHealth();
            int baseHp = (int) Math.ceil(maxHp);
            // One step per started 10 max health, at least 1: 20 HP gives ceil(2.0)=2, 25 HP gives
            // 3, 4 HP gives 1; the floor also covers zero health.
            int rawStepA = Math.max(1, (int) Math.ceil(maxHp / 10.0F));
            int stepA = applySpecialMobCostModifier(entityKey, rawStepA, baseHp, target);
            int[] eq = auditEquipmentBonus(target);
            int equipBonus = eq[0];
            int behvBonus = auditBehaviorBonus(target);
            int rawCost = stepA + equipBonus + behvBonus;
            if (rawCost < 1) {
                rawCost = 1;
            }
            // The cap sits 10 below the configured maximum: maxCredit 50 caps at 40, and any
            // maxCredit of 11 or less caps at 1. Example: steps 3 + equipment 2 + behaviour 1
            // gives 6, kept as is; a raw 60 becomes 40.
            int captureCap = Math.max(1, Config.maxCredit() - 10);
            int cost = Math.max(1, Math.min(captureCap, rawCost));

            // 记录生物身上的装备
            CompoundTag equipment = new CompoundTag();
            // Serialization errors are swallowed: a failing slot is skipped by the inner catch,
            // while a failure elsewhere leaves the tag as filled so far and the capture still goes
            // on.
            try {
                EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
                        EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};
                for (EquipmentSlot s : slots) {
                    ItemStack slotItem = target.getItemBySlot(s);
                    if (slotItem != null && !slotItem.isEmpty()) {
                        try {
                            CompoundTag saved = (CompoundTag) slotItem.save(pLevel.registryAccess());
                            // Each saved stack is keyed by the slot's serialized name, so there is
                            // at most one entry per slot.
                            equipment.put(s.getName(), saved);
                        } catch (Throwable e) {}
                    }
                }
                // Elements 1 and 2 of the audit result are stored beside the items; element 0 was
                // already added to the cost.
                equipment.putInt("equipPieces", eq[1]);
                equipment.putInt("equipTierPieces", eq[2]);
            } catch (Throwable e) {}

            CompoundTag beadInner = new CompoundTag();
            beadInner.putString("entity", entityKey.toString());
            String safeName = target.getType().getDescription().getString() != null
                    && !target.getType().getDescription().getString().isBlank()
                    ? target.getType().getDescription().getString() : entityKey.toString();
            beadInner.putString("name", safeName);
            beadInner.putInt("cost", cost);
            // Once the two counts are written the tag is never empty, so the equipment entry is
            // present even for an unequipped mob unless an error struck before them.
            if (equipment != null && !equipment.isEmpty()) {
                beadInner.put("equipment", equipment.copy());
            }
            // 村民与僵尸村民额外记录类型、职业与等级
            if (target instanceof Villager villager) {
                VillagerData vd = villager.getVillagerData();
                beadInner.putString("villager_type", vd.getType().toString());
                beadInner.putString("villager_profession", vd.getProfession().toString());
                beadInner.putInt("villager_level", vd.getLevel());
            } else if (target instanceof ZombieVillager zv) {
                VillagerData vd = zv.getVillagerData();
                beadInner.putString("villager_type", vd.getType().toString());
                beadInner.putString("villager_profession", vd.getProfession().toString());
                beadInner.putInt("villager_level", vd.getLevel());
            }

            ItemStack bead = BindingBeadItem.createBeadFromInner(pLevel.registryAccess(), beadInner);
            // When the inventory cannot take the bead it is dropped into the world instead, so it
            // is never lost.
            if (!pPlayer.getInventory().add(bead)) {
                pPlayer.drop(bead, false);
            }
            pPlayer.level().playSound(null, pPlayer.blockPosition(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8F, 1.2F);
            pPlayer.displayClientMessage(
                    Component.translatable("tip.wcryptidcovemod.capture.success_create",
                            target.getType().getDescription().getString(), String.valueOf(cost)),
                    true);
            // 30 ticks is 1.5 seconds at the normal 20 ticks per second; rejected attempts return
            // earlier and start no cooldown.
            pPlayer.getCooldowns().addCooldown(this, 30);
        }
        return InteractionResultHolder.sidedSuccess(stack, pLevel.isClientSide());
    }
}
