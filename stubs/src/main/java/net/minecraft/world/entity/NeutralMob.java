// Stand-in for the host class net.minecraft.world.entity.NeutralMob: a mob that gets angry at one target for a while.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

public interface NeutralMob {
    int getRemainingPersistentAngerTime();
    void setRemainingPersistentAngerTime(int time);
    @Nullable UUID getPersistentAngerTarget();
    void setPersistentAngerTarget(@Nullable UUID target);
    void startPersistentAngerTimer();
    void setTarget(@Nullable LivingEntity target);
    void setLastHurtByMob(@Nullable LivingEntity mob);

    default void stopBeingAngry() {
        setLastHurtByMob(null);
        setPersistentAngerTarget(null);
        setTarget(null);
        setRemainingPersistentAngerTime(0);
    }
}
