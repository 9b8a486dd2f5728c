// Stand-in for the host class net.minecraft.network.syncher.EntityDataSerializer: marks a synced value's kind and copies it.
package net.minecraft.network.syncher;

/**
 * Has no codec, unlike the real serializer.
 */
public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }
}
