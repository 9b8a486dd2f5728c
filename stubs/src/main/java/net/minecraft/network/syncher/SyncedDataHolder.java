// Stand-in for the host class net.minecraft.network.syncher.SyncedDataHolder: what is told when a synced value changes.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> key);
}
