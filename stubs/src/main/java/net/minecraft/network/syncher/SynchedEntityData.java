// Stand-in for the host class net.minecraft.network.syncher.SynchedEntityData: an entity's synced values, by key (one JVM, no network).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final SyncedDataHolder owner;
    private final Map<Integer, Object> values;

    private SynchedEntityData(SyncedDataHolder owner, Map<Integer, Object> values) {
        this.owner = owner;
        this.values = values;
    }

    /**
     * The class is ignored: one counter is shared by all classes, whereas the real method numbers
     * ids per class, after its superclasses' ids.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown synced data id " + key.id());
        return (T) values.get(key.id());
    }

    public <T> void set(EntityDataAccessor<T> key, T value) { set(key, value, false); }

    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown synced data id " + key.id());
        // No dirty flag is set, unlike the real set, which marks the value for sending to clients.
        if (force || !Objects.equals(values.get(key.id()), value)) {
            values.put(key.id(), value);
            owner.onSyncedDataUpdated(key);
        }
    }

    public static class Builder {
        private final SyncedDataHolder owner;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(SyncedDataHolder owner) { this.owner = owner; }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate synced data id " + key.id());
            values.put(key.id(), value);
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(owner, values); }
    }
}
