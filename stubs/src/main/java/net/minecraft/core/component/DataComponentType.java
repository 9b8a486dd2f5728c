// Stand-in for the host class net.minecraft.core.component.DataComponentType: the key of one item data component.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;

public class DataComponentType<T> {
    @Nullable private final Codec<T> codec;

    /** A null codec makes the component transient (never saved). */
    public DataComponentType(@Nullable Codec<T> codec) { this.codec = codec; }

    @Nullable public Codec<T> codec() { return codec; }

    /**
     * An unregistered type prints as null here; Minecraft prints [unregistered].
     */
    @Override public String toString() { return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this)); }
}
