// Stand-in for the host class net.minecraft.core.component.DataComponentMap: a map from component types to values.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;

/**
 * Mutable here through set and remove, whereas the game's DataComponentMap is a read-only
 * interface.
 */
public final class DataComponentMap {
    private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

    public DataComponentMap() {}

    public DataComponentMap(DataComponentMap other) { map.putAll(other.map); }

    @Nullable @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) map.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { T v = get(type); return v != null ? v : fallback; }

    public boolean has(DataComponentType<?> type) { return map.containsKey(type); }

    /** Sets the value (null removes it); returns the old value. */
    @Nullable @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) { return (T) (value == null ? map.remove(type) : map.put(type, value)); }

    @Nullable @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) map.remove(type); }

    public Set<DataComponentType<?>> keySet() { return Collections.unmodifiableSet(map.keySet()); }
    public int size() { return map.size(); }
    public boolean isEmpty() { return map.isEmpty(); }

    @Override public boolean equals(Object o) { return o instanceof DataComponentMap m && m.map.equals(map); }
    @Override public int hashCode() { return map.hashCode(); }
    @Override public String toString() { return map.toString(); }
}
