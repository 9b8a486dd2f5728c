// Stand-in for the host class net.minecraft.network.FriendlyByteBuf: a netty buffer with the game's extra read/write helpers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.WrappedByteBuf;
import java.io.IOException;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

public class FriendlyByteBuf extends WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) { super(source); }

    /** Writes a compound as binary NBT, or a single end byte for null. */
    public FriendlyByteBuf writeNbt(@Nullable Tag tag) {
        if (tag == null) { writeByte(Tag.TAG_END); return this; }
        // This stub writes the root with an empty name and only as a compound, unlike the game,
        // which writes network NBT without a root name and accepts any tag type.
        try { NbtIo.write((CompoundTag) tag, new ByteBufOutputStream(this)); } catch (IOException e) { throw new RuntimeException(e); }
        return this;
    }

    @Nullable
    public CompoundTag readNbt() {
        if (getByte(readerIndex()) == Tag.TAG_END) { readByte(); return null; }
        try { return NbtIo.read(new ByteBufInputStream(this), new NbtAccounter(2097152L)); } catch (IOException e) { throw new RuntimeException(e); }
    }
}
