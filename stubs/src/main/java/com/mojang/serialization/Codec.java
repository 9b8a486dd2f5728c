// Stand-in for the host class com.mojang.serialization.Codec: converts a value to and from an NBT tag.
package com.mojang.serialization;

import java.util.function.Function;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public interface Codec<A> {
    Codec<Integer> INT = of(v -> new NumericTag(Tag.TAG_INT, v), t -> ((NumericTag) t).getAsInt());
    Codec<Boolean> BOOL = of(v -> new NumericTag(Tag.TAG_BYTE, (byte) (v ? 1 : 0)), t -> ((NumericTag) t).getAsByte() != 0);
    Codec<String> STRING = of(StringTag::valueOf, Tag::getAsString);

    Tag encode(A value);

    A decode(Tag tag);

    /**
     * Both encodeStart and parse ignore ops and assume NBT tags, unlike DataFixerUpper's Codec,
     * which works through any DynamicOps.
     */
    @SuppressWarnings("unchecked")
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try { return DataResult.success((T) encode(value)); } catch (RuntimeException e) { return DataResult.error(String.valueOf(e)); }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try { return DataResult.success(decode((Tag) input)); } catch (RuntimeException e) { return DataResult.error(String.valueOf(e)); }
    }

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            @Override public Tag encode(A value) { return encoder.apply(value); }
            @Override public A decode(Tag tag) { return decoder.apply(tag); }
        };
    }
}
