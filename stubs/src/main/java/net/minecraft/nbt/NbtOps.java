// Stand-in for the host class net.minecraft.nbt.NbtOps: the NBT data format for codecs.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

/**
 * No conversions are implemented in this stub, unlike the game's NbtOps, which converts between
 * NBT tags and codec data.
 */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}
}
