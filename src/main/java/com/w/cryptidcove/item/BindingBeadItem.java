/*
 * Binding beads carry a summon record in their custom data under BindingBeadData. The record holds
 * an entity key, a display name, a credit cost clamped to 1..Config.maxCredit(), optional
 * equipment NBT and, when built from existing data, possibly a creative-free flag. createBead and
 * createBeadFromInner build these stacks and name them through makeBeadDisplayName; hasBinding and
 * getBindingData read the record back for getName and the tooltip. Using the item on a sturdy face
 * places a BeadOnGlass block, and on the server it stores a one-item copy of the held stack in
 * that block's entity.
 */
package com.w.cryptidcove.item;

import com.w.cryptidcove.Config;
import com.w.cryptidcove.WCryptidcoveMod;
import com.w.cryptidcove.block.BeadOnGlassBlock;
import com.w.cryptidcove.block.BeadOnGlassBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.jetbrains.annotations.Nullable;

/**
 * 绑定珠物品
 *
 *   - 额度上限：{@link Config#maxCredit()}。
 */
public class BindingBeadItem extends Item {

    // ─── NBT 常量 ──────────────────────────────────────────────────────

    public static final String TAG_BEAD_DATA = "BindingBeadData";
    /**
     * These keys live inside the inner BindingBeadData compound, not at the top level of the
     * custom data.
     */
    public static final String TAG_ENTITY_KEY = "entity";
    public static final String TAG_ENTITY_NAME = "name";
    public static final String TAG_BASE_COST = "cost";
    public static final String TAG_EQUIPMENT = "equipment";
    /** 创造模式免费标记 */
    public static final String TAG_CREATIVE_FREE = "CreativeFree";
    /** 村民NBT数据 */
    public static final String TAG_VILLAGER_DATA = "VillagerData";

    public BindingBeadItem(Properties pProperties) {
        // Every bead stacks to 16 and is fire resistant, whatever properties the caller passes in.
        super(pProperties.stacksTo(16).fireResistant());
    }

    // ─── 静态工具方法 ───────────────────────────────────────────────────

    public static boolean hasBinding(ItemStack stack) {
        // Null, empty or non-bead stacks never count as bound, so getBindingData returns null for
        // them.
        if (stack == null || stack.isEmpty()) return false;
        if (!(stack.getItem() instanceof BindingBeadItem)) return false;
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        return cd != null && cd.copyTag().contains(TAG_BEAD_DATA);
    }

    @Nullable
    public static CompoundTag getBindingData(ItemStack stack) {
        if (!hasBinding(stack)) return null;
        // Reached only after hasBinding, so the custom data component is present and holds the
        // BindingBeadData key.
        return stack.get(DataComponents.CUSTOM_DATA).copyTag().getCompound(TAG_BEAD_DATA);
    }

    public static ItemStack createBead(HolderLookup.Provider registries,
                                       String entityKey,
                                       String displayName,
                                       int cost,
                                       @Nullable CompoundTag equipmentNbt) {
        ItemStack stack = new ItemStack(WCryptidcoveMod.BINDING_BEAD.get());

        CompoundTag outer = new CompoundTag();
        CompoundTag inner = new CompoundTag();
        inner.putString(TAG_ENTITY_KEY, entityKey);
        // A null or blank display name falls back to the entity key, so the bead name is never
        // blank.
        String safeName = (displayName == null || displayName.isBlank()) ? entityKey : displayName;
        inner.putString(TAG_ENTITY_NAME, safeName);
        // Clamps cost to at least 1 and at most Config.maxCredit(). With a limit of 10, a cost of
        // 0 becomes 1 and 25 becomes 10. If the limit is below 1 the result is still 1, because
        // max is applied last.
        int safeCost = Math.max(1, Math.min(Config.maxCredit(), cost));
        inner.putInt(TAG_BASE_COST, safeCost);

        // An empty equipment compound is not stored, so the tooltip reports no equipment for that
        // bead.
        if (equipmentNbt != null && !equipmentNbt.isEmpty()) {
            inner.put(TAG_EQUIPMENT, equipmentNbt.copy());
        }
        outer.put(TAG_BEAD_DATA, inner);
        // Replaces any existing custom data with the new outer compound, which holds only
        // BindingBeadData.
        stack.update(DataComponents.CUSTOM_DATA, CustomData.EMPTY, old -> CustomData.of(outer));
        stack.set(DataComponents.CUSTOM_NAME, makeBeadDisplayName(safeName, safeCost, false));
        return stack;
    }

    /**
     * 从已存在的珠子 inner 复制出新的珠子。
     */
    public static ItemStack createBeadFromInner(HolderLookup.Provider registries, CompoundTag beadInner) {
        ItemStack stack = new ItemStack(WCryptidcoveMod.BINDING_BEAD.get());
        CompoundTag outer = new CompoundTag();
        outer.put(TAG_BEAD_DATA, beadInner.copy());
        stack.update(DataComponents.CUSTOM_DATA, CustomData.EMPTY, old -> CustomData.of(outer));
        // The name falls back from the stored name to the entity key, and then to Unknown.
        String safeName = beadInner.contains(TAG_ENTITY_NAME)
                ? beadInner.getString(TAG_ENTITY_NAME)
                : (beadInner.contains(TAG_ENTITY_KEY) ? beadInner.getString(TAG_ENTITY_KEY) : "Unknown");
        // A missing cost reads as 0 from getInt and is raised to 1, the same clamp that createBead
        // uses.
        int cost = Math.max(1, Math.min(Config.maxCredit(), beadInner.getInt(TAG_BASE_COST)));
        // Only this path reads the creative-free flag; createBead always passes false.
        boolean free = beadInner.getBoolean(TAG_CREATIVE_FREE);
        stack.set(DataComponents.CUSTOM_NAME, makeBeadDisplayName(safeName, cost, free));
        return stack;
    }

    private static net.minecraft.network.chat.MutableComponent makeBeadDisplayName(
            String entityName, int cost, boolean free) {
        net.minecraft.network.chat.MutableComponent base = net.minecraft.network.chat.Component.literal("§d◆ ")
                .append(net.minecraft.network.chat.Component.translatable(WCryptidcoveMod.BINDING_BEAD.get().getDescriptionId())) // 绑定珠（本地化）
                .append(" §7→ §f§l").append(entityName);
        // Free beads show a creative-free notice in place of the credit count.
        if (free) {
            base.append(" §a§l【创造免费·不占额度】");
        } else {
            base.append(" §a(额度 §6§l" + cost + "§a)");
        }
        return base;
    }

    // ─── 使用行为 ───────────────────────────────────────────────────────

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos clickedPos = context.getClickedPos();
        BlockState clickedState = level.getBlockState(clickedPos);
        Direction face = context.getClickedFace();
        Player player = context.getPlayer();
        // A player is needed to set the facing and to check for creative mode.
        if (player == null) return InteractionResult.PASS;
        if (!clickedState.isFaceSturdy(level, clickedPos, face)) return InteractionResult.PASS;
        BlockPos placePos = clickedPos.relative(face);
        BlockState existingState = level.getBlockState(placePos);
        // The bead goes into the block next to the clicked face, which must be air or replaceable.
        if (!existingState.isAir() && !existingState.canBeReplaced()) return InteractionResult.PASS;

        AttachFace attachFace;
        Direction beadFacing;
        // Maps the clicked face to an attachment. A click under a block hangs the bead from the
        // ceiling and a click on top stands it on the floor, both facing the player. A side click
        // mounts it on the wall, facing out from that side.
        switch (face) {
            case DOWN -> {
                attachFace = AttachFace.CEILING;
                beadFacing = player.getDirection().getOpposite();
            }
            case UP -> {
                attachFace = AttachFace.FLOOR;
                beadFacing = player.getDirection().getOpposite();
            }
            default -> {
                attachFace = AttachFace.WALL;
                beadFacing = face;
            }
        }

        BlockState beadState = WCryptidcoveMod.BEAD_ON_GLASS.get().defaultBlockState()
                .setValue(BeadOnGlassBlock.FACING, beadFacing)
                .setValue(BeadOnGlassBlock.FACE, attachFace);

        FluidState fluidState = level.getFluidState(placePos);
        // Only water sets waterlogged; any other fluid leaves it false.
        beadState = beadState.setValue(BeadOnGlassBlock.WATERLOGGED, fluidState.getType() == Fluids.WATER);
        // This last support check happens before anything changes, so failing it leaves the world
        // and the stack untouched.
        if (!beadState.canSurvive(level, placePos)) return InteractionResult.PASS;
        level.setBlock(placePos, beadState, Block.UPDATE_ALL);

        // The block entity is filled only on the server. It gets a one-count copy, so the stored
        // item keeps the bead's binding data.
        if (!level.isClientSide) {
            BlockEntity be = level.getBlockEntity(placePos);
            if (be instanceof BeadOnGlassBlockEntity beadBE) {
                beadBE.setStoredItem(context.getItemInHand().copyWithCount(1));
            }
        }

        level.playSound(player, placePos, SoundEvents.AMETHYST_CLUSTER_PLACE, SoundSource.BLOCKS, 1.0f, 1.2f);
        // Creative players keep the bead; everyone else loses one from the held stack.
        if (!player.getAbilities().instabuild) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public net.minecraft.network.chat.Component getName(ItemStack pStack) {
        net.minecraft.network.chat.Component explicit = pStack.get(net.minecraft.core.component.DataComponents.CUSTOM_NAME);
        // A custom name, which both factory methods set, wins. The name rebuilt below covers
        // stacks that have binding data but no custom name.
        if (explicit != null) return explicit;
        CompoundTag data = getBindingData(pStack);
        if (data != null) {
            String entityName = data.getString(TAG_ENTITY_NAME);
            // A blank stored name falls back to the entity key. This rebuilt name always shows the
            // clamped credit count.
            if (entityName == null || entityName.isBlank()) entityName = data.getString(TAG_ENTITY_KEY);
            int cost = Math.max(1, Math.min(Config.maxCredit(), data.getInt(TAG_BASE_COST)));
            return net.minecraft.network.chat.Component.literal("§d◆ ")
                    .append(net.minecraft.network.chat.Component.translatable(getDescriptionId())) // 绑定珠（本地化）
                    .append(" §7→ §f§l" + entityName + " §a(额度 §6§l" + cost + "§a)");
        }
        return super.getName(pStack);
    }

    @Override
    public void appendHoverText(ItemStack pStack,
                                Item.TooltipContext pContext,
                                java.util.List<net.minecraft.network.chat.Component> pTooltipComponents,
                                TooltipFlag pIsAdvanced) {
        super.appendHoverText(pStack, pContext, pTooltipComponents, pIsAdvanced);
        CompoundTag data = getBindingData(pStack);
        if (data == null) {
            pTooltipComponents.add(net.minecraft.network.chat.Component.literal(
                    "§c⚠ 未找到绑定数据（这是一颗空白绑定珠？）"));
            return;
        }
        String entityKey = data.getString(TAG_ENTITY_KEY);
        int cost = Math.max(1, Math.min(Config.maxCredit(), data.getInt(TAG_BASE_COST)));
        boolean hasEquipment = data.contains(TAG_EQUIPMENT) && !data.getCompound(TAG_EQUIPMENT).isEmpty();

        pTooltipComponents.add(net.minecraft.network.chat.Component.literal("§7§o  ID: " + entityKey));
        pTooltipComponents.add(net.minecraft.network.chat.Component.literal(
                "§7 召唤额度：§e§l" + cost + " §7/ 最大 " + Config.maxCredit()));

        if (hasEquipment) {
            CompoundTag eq = data.getCompound(TAG_EQUIPMENT);
            java.util.Set<String> slots = eq.getAllKeys();
            // Counts only slots whose compound is non-empty. For example, {head:{…}, feet:{}}
            // gives 1; if every slot is empty, the no-equipment line is shown instead.
            int nonEmpty = 0;
            for (String s : slots) {
                if (eq.contains(s) && !eq.getCompound(s).isEmpty()) nonEmpty++;
            }
            if (nonEmpty > 0) {
                pTooltipComponents.add(net.minecraft.network.chat.Component.literal(
                        "§b  ✦ 已记录 " + nonEmpty + " 件装备（召唤时自动穿戴）"));
            } else {
                pTooltipComponents.add(net.minecraft.network.chat.Component.literal(
                        "§7  （该生物无装备）"));
            }
        } else {
            pTooltipComponents.add(net.minecraft.network.chat.Component.literal(
                    "§7  （该生物无装备）"));
        }

        // A blank line separates the data lines from the usage hint.
        pTooltipComponents.add(net.minecraft.network.chat.Component.empty());
        pTooltipComponents.add(net.minecraft.network.chat.Component.literal(
                "§a▲ 用法：直接放进紫水晶法杖「召唤物材料槽」召唤该生物（≥1 颗，不消耗）"));
    }
}
