// Stand-in for the host class net.neoforged.neoforge.attachment.AttachmentHolder: typed data attached to an entity, saved by codec, copied on death.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    /** The data of this type, created from the type's default on first read. */
    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        AttachmentType<T> t = type.get();
        return (T) attachments.computeIfAbsent(t, k -> t.defaultValue.get());
    }

    /** Sets the data; returns the previous value (null if none). */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        return (T) attachments.put(type.get(), data);
    }

    /** The serializable attachments under their registry ids, or null when there are none. */
    @Nullable
    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(e.getKey());
            if (e.getKey().codec != null && id != null) tag.put(id.toString(), encode(e.getKey(), e.getValue()));
        }
        return tag.isEmpty() ? null : tag;
    }

    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type != null && type.codec != null) attachments.put(type, type.codec.parse(NbtOps.INSTANCE, tag.get(key)).getOrThrow());
        }
    }

    /** Copies the copyOnDeath attachments of {@code from} (all serializable ones when not a death) through their codecs. */
    public void copyAttachmentsFrom(AttachmentHolder from, boolean isDeath) {
        for (Map.Entry<AttachmentType<?>, Object> e : from.attachments.entrySet()) {
            AttachmentType<?> type = e.getKey();
            if (type.codec != null && (type.copyOnDeath || !isDeath)) attachments.put(type, type.codec.parse(NbtOps.INSTANCE, encode(type, e.getValue())).getOrThrow());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag encode(AttachmentType<T> type, Object value) {
        return type.codec.encodeStart(NbtOps.INSTANCE, (T) value).getOrThrow();
    }
}
