/*
 * Defines a material item whose only custom behavior is its tooltip. After the default hover lines
 * it appends a blank spacer and fixed, color-coded text describing its use with the amethyst wand
 * and the core belt. Right-clicking a block passes straight through to the base item.
 */
package com.w.cryptidcove.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;

public class SmallSlimeCoreItem extends Item {

    public SmallSlimeCoreItem(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public void appendHoverText(ItemStack pStack, TooltipContext pContext, List<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {
        super.appendHoverText(pStack, pContext, pTooltipComponents, pIsAdvanced);

        // The empty component is a visual gap between the default lines and this item's text.
        // Lines display in the order they are added.
        pTooltipComponents.add(Component.empty());
        pTooltipComponents.add(Component.literal("§b▶ 小史莱姆核心"));
        pTooltipComponents.add(Component.literal("§7  用途1：紫水晶法杖的召唤材料，召唤小史莱姆"));
        pTooltipComponents.add(Component.literal("§7  用途2：放入「核心腰带」任意核心槽，腰带位于背包/"));
        pTooltipComponents.add(Component.literal("§7         快捷栏时自动生效：所有召唤物获得玩家最大生命"));
        pTooltipComponents.add(Component.literal("§7         值 20% 的额外基础 HP（玩家生命值不扣除）"));

        pTooltipComponents.add(Component.empty());
        pTooltipComponents.add(Component.literal("§a▲ 手持核心腰带右键打开腰带界面，把本物品放入"));
        pTooltipComponents.add(Component.literal("§a   6 个核心槽之一即可自动生效（多个腰带共享）"));
    }

    @Override
    public InteractionResult useOn(UseOnContext pContext) {
        return super.useOn(pContext);
    }
}
