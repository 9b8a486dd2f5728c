// Stand-in for the host class net.minecraft.world.level.gameevent.GameEvent: a vibration-style world event (not listened to here).
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

public class GameEvent {
    public static final Holder<GameEvent> BLOCK_DESTROY = Holder.direct(new GameEvent());

    private GameEvent() {}
}
