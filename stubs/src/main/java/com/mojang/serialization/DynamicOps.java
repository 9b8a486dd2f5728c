// Stand-in for the host class com.mojang.serialization.DynamicOps: names the data format a codec reads and writes (here NBT only).
package com.mojang.serialization;

/**
 * No methods here.
 */
public interface DynamicOps<T> {
}
