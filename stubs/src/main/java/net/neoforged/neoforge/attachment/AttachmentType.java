// Stand-in for the host class net.neoforged.neoforge.attachment.AttachmentType: a kind of data attached to holders (default, codec, kept on death).
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;

public class AttachmentType<T> {
    final Supplier<T> defaultValue;
    final Codec<T> codec;
    final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.codec = builder.codec;
        this.copyOnDeath = builder.copyOnDeath;
    }

    /**
     * Only a plain supplier is taken, so the default cannot depend on its holder, unlike NeoForge,
     * which also has a builder taking the holder.
     */
    public static <T> Builder<T> builder(Supplier<T> defaultValue) { return new Builder<>(defaultValue); }

    public static class Builder<T> {
        private final Supplier<T> defaultValue;
        private Codec<T> codec;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValue) { this.defaultValue = defaultValue; }

        /** Saves the data with the holder, using {@code codec}. */
        public Builder<T> serialize(Codec<T> codec) { this.codec = codec; return this; }

        /** Keeps the data when a player is cloned after death (needs serialize). */
        public Builder<T> copyOnDeath() {
            if (codec == null) throw new IllegalStateException("copyOnDeath needs a serializer");
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
