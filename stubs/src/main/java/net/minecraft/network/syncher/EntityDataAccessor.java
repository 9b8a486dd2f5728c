// Stand-in for the host class net.minecraft.network.syncher.EntityDataAccessor: the key of one synced entity value.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
    public int getId() { return id; }
}
