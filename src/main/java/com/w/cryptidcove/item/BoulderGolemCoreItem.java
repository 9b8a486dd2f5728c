/*
 * An item whose only behavior of its own is a fixed tooltip. appendHoverText adds, after the
 * default lines, a blank line, a title, descriptive lines in Chinese, another blank line and two
 * usage lines. The text is the same for every stack and ignores the tooltip flag.
 */
package com.w.cryptidcove.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * 巨石怪核心（Boulder Golem Core）——配套「核心腰带」使用。
 */
public class BoulderGolemCoreItem extends Item {

    public BoulderGolemCoreItem(Properties pProperties) {
        // Passes the properties through unchanged, so stacking and other settings come from the
        // caller.
        super(pProperties);
    }

    @Override
    public void appendHoverText(ItemStack pStack, Item.TooltipContext pContext,
                                java.util.List<net.minecraft.network.chat.Component> pTooltipComponents,
                                TooltipFlag pIsAdvanced) {
        super.appendHoverText(pStack, pContext, pTooltipComponents, pIsAdvanced);
        // This blank line separates these lines from any that the default tooltip added.
        pTooltipComponents.add(net.minecraft.network.chat.Component.empty());
        pTooltipComponents.add(net.minecraft.network.chat.Component.literal(
                "§b▶ 巨石怪核心"));
        pTooltipComponents.add(net.minecraft.network.chat.Component.literal(
                "§7  击败巨石怪后有几率掉落的核心"));
        pTooltipComponents.add(net.minecraft.network.chat.Component.literal(
                "§7  用途：放入「核心腰带」任意核心槽，腰带位于背包/"));
        // This line and the next continue the sentence above, indented so they line up under it in
        // the tooltip.
        pTooltipComponents.add(net.minecraft.network.chat.Component.literal(
                "§7         快捷栏时自动生效：当玩家骑乘在自己的召唤物"));
        pTooltipComponents.add(net.minecraft.network.chat.Component.literal(
                "§7         身上时，根据副手手持的工具产生对应效果"));
        pTooltipComponents.add(net.minecraft.network.chat.Component.literal(
                "§7    ◆ 副手镐子：玩家与坐骑一起破坏周围石头/深板岩等"));
        pTooltipComponents.add(net.minecraft.network.chat.Component.literal(
                "§7    ◆ 副手铲子：破坏草方块/土方块/沙子等软方块"));
        pTooltipComponents.add(net.minecraft.network.chat.Component.literal(
                "§7    ◆ 副手斧头：连锁破坏整棵树木（先判定为树再连锁）"));
        pTooltipComponents.add(net.minecraft.network.chat.Component.literal(
                "§7    ◆ 副手锄头：将脚下土方块翻为耕地"));
        // This blank line sets the usage hint apart from the description.
        pTooltipComponents.add(net.minecraft.network.chat.Component.empty());
        pTooltipComponents.add(net.minecraft.network.chat.Component.literal(
                "§a▲ 手持核心腰带右键打开腰带界面，把本物品放入"));
        pTooltipComponents.add(net.minecraft.network.chat.Component.literal(
                "§a   6 个核心槽之一即可自动生效（多个腰带共享）"));
    }
}
