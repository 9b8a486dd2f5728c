/*
 * Plain item whose only custom behavior is its tooltip: the base tooltip lines come first, then a
 * fixed block of coloured literal text.
 */
package com.w.cryptidcove.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * 大蜘蛛核心：放入核心腰带的任意核心槽后生效。
 */
public class GiantSpiderCoreItem extends Item {

    public GiantSpiderCoreItem(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public void appendHoverText(ItemStack pStack, TooltipContext pContext,
                                List<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {
        // Calling super first keeps any base lines above the custom block.
        super.appendHoverText(pStack, pContext, pTooltipComponents, pIsAdvanced);
        // Empty components act as blank spacer lines; §b, §7 and §a colour each line aqua, gray
        // and green.
        pTooltipComponents.add(Component.empty());
        pTooltipComponents.add(Component.literal("§b▶ 大蜘蛛怪核心"));
        pTooltipComponents.add(Component.literal("§7  击败大蜘蛛怪后有几率掉落的核心"));
        // Long text is split across several literals, with leading spaces so continuation lines
        // stay indented under the first.
        pTooltipComponents.add(Component.literal("§7  用途：放入「核心腰带」任意核心槽，腰带位于背包/"));
        pTooltipComponents.add(Component.literal("§7         快捷栏时自动生效：在玩家与所有自己的召唤物"));
        pTooltipComponents.add(Component.literal("§7         之间生成粒子链接，触碰链接的敌人受到"));
        pTooltipComponents.add(Component.literal("§7         3 点魔法伤害 + 缓慢 II 持续 5 秒"));
        pTooltipComponents.add(Component.empty());
        pTooltipComponents.add(Component.literal("§a▲ 手持核心腰带右键打开腰带界面，把本物品放入"));
        pTooltipComponents.add(Component.literal("§a   6 个核心槽之一即可自动生效（多个腰带共享）"));
    }
}
