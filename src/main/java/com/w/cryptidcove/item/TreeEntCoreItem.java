/*
 * Defines a belt core item whose only custom behavior is tooltip text: a blank spacer, a colored
 * heading, and lines saying where it drops and how the belt shares the player's damage with
 * summons. Nothing here computes that damage split; the item only describes it.
 */
package com.w.cryptidcove.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * 树怪核心 —— 树怪被击败时按概率掉落的腰带核心。
 * <p>
 * 玩家背包内任意核心腰带装着本物品时：
 * <ul>
 *   <li>受伤时本次伤害的 60% 自己承担（玩家 HP）；40% 平均转移到
 *       自己存活的法杖召唤物身上（每个召唤物扣 40%/存活数 的伤害）。</li>
 * </ul>
 */
public class TreeEntCoreItem extends Item {

    public TreeEntCoreItem(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public void appendHoverText(ItemStack pStack, TooltipContext pContext, List<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {
        super.appendHoverText(pStack, pContext, pTooltipComponents, pIsAdvanced);

        pTooltipComponents.add(Component.empty());
        pTooltipComponents.add(Component.literal("§b▶ 树怪核心"));
        pTooltipComponents.add(Component.literal("§7  击败树怪后有几率掉落的核心"));
        pTooltipComponents.add(Component.literal("§7  用途：放入「核心腰带」任意核心槽，腰带位于背包/"));
        pTooltipComponents.add(Component.literal("§7         快捷栏时自动生效：玩家受到的任何伤害的 40%"));
        pTooltipComponents.add(Component.literal("§7         将由自己所有存活的法杖召唤物平均分摊承担"));
        // The stated split, worked through: with 10 damage and 4 living summons, each summon takes
        // 4 / 4 = 1 and the player takes the remaining 6.
        pTooltipComponents.add(Component.literal("§7         （每个召唤物扣 40%/召唤物数量 点伤害，剩余 60% 玩家自己扛）"));

        pTooltipComponents.add(Component.empty());
        pTooltipComponents.add(Component.literal("§a▲ 手持核心腰带右键打开腰带界面，把本物品放入"));
        pTooltipComponents.add(Component.literal("§a   6 个核心槽之一即可自动生效（多个腰带共享）"));
    }
}
