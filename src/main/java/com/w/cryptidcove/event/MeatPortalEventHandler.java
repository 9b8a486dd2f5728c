/*
 * Builds a return portal once for each player queued for one who arrives in the meat dimension.
 * After every player tick on the server, if the player is in that dimension and their UUID is
 * still in MeatPortalBlock.PENDING_PORTAL_BUILDS, the UUID is removed and a portal is built at the
 * player's column. The UUID has to be added to that shared collection before the player arrives.
 */
package com.w.cryptidcove.event;

import com.w.cryptidcove.WCryptidcoveMod;
import com.w.cryptidcove.block.MeatPortalBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 肉之异世界传送门 — 服务端事件处理
 *
 * 目标：在玩家进入肉之异世界后，基于玩家所在位置生成返回传送门。
 * （PlayerTick 每 tick 触发一次，但实际逻辑只跑一次）
 */
@EventBusSubscriber(modid = "wcryptidcovemod", bus = EventBusSubscriber.Bus.GAME)
public class MeatPortalEventHandler {

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client-side ticks stop here, so the queue is read and the portal built only on the
        // server.
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;

        // 只在肉之异世界维度内
        if (level.dimension() != WCryptidcoveMod.MEAT_LAND_DIMENSION_KEY) return;

        // 移除等待标记，只执行一次
        if (!MeatPortalBlock.PENDING_PORTAL_BUILDS.remove(event.getEntity().getUUID())) {
            return; // 不是我们要的玩家
        }

        // 在玩家所在的 X/Z 位置建造返回传送门
        BlockPos playerPos = event.getEntity().blockPosition();
        // Only the player's X and Z are passed; the player's Y is not used.
        MeatPortalBlock.buildReturnPortal(level, playerPos.getX(), playerPos.getZ());

    }
}
