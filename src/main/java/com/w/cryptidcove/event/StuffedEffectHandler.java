/*
 * Keeps a player full while they have the BIG_STOMACH effect. After every player tick, any player
 * with that effect has food level and saturation set to 20, which overrides whatever the tick
 * drained.
 */
package com.w.cryptidcove.event;

import com.w.cryptidcove.WCryptidcoveMod;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 撑爆了！效果（Stuffed）处理器
 *
 * 效果逻辑：
 *   - 玩家拥有 stuffed 效果时，饱食度每 tick 被强制锁定为满值（20），
 *     饱和度同时设为 20。
 *   - 使用 PlayerTickEvent.Post 监听，在玩家 tick 结束后恢复满值。
 */
@EventBusSubscriber(modid = "wcryptidcovemod", bus = EventBusSubscriber.Bus.GAME)
public class StuffedEffectHandler {

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // There is no client or server check, so this runs on whichever side posts the tick event.
        Player player = event.getEntity();

        // 只处理持有 stuffed 效果的玩家
        if (!player.hasEffect(WCryptidcoveMod.BIG_STOMACH)) {
            return;
        }

        // 强制恢复饱食度满值，防止饥饿效果生效
        FoodData foodData = player.getFoodData();
        foodData.setFoodLevel(20);
        foodData.setSaturation(20f);
    }
}
