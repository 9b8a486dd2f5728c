package com.w.cryptidcove.item;

import java.util.concurrent.CopyOnWriteArrayList;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 骑乘延迟队列：任务在指定 tick 数后于服务端 tick 结束时执行。
 */
final class RideDelayQueue {

    /**
     * Parallel lists: index i in TASKS belongs to index i in TICKS, so they must always be added
     * and removed together.
     */
    private static final CopyOnWriteArrayList<Runnable> TASKS = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<Integer> TICKS = new CopyOnWriteArrayList<>();

    /** 排队一个任务，delayTicks 为延迟 tick 数。 */
    static void schedule(Runnable task, int delayTicks) {
        TASKS.add(task);
        TICKS.add(delayTicks);
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        // Only the tasks queued before this pass are visited; one queued during it waits a tick.
        int n = TICKS.size();
        for (int i = 0; i < n; i++) {
            // A delay of 1 or less runs at the end of the next tick. A delay of 3 runs at the end
            // of the third tick.
            int rem = TICKS.get(i) - 1;
            if (rem <= 0) {
                TICKS.remove(i);
                Runnable r = TASKS.remove(i);
                // 移除后下一项已前移到当前下标
                i--;
                n--;
                r.run();
            } else {
                TICKS.set(i, rem);
            }
        }
    }
}
