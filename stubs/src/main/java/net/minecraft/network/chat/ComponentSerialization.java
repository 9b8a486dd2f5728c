// Stand-in for the host class net.minecraft.network.chat.ComponentSerialization: saves components as NBT.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class ComponentSerialization {
    public static final Codec<Component> CODEC = Codec.of(ComponentSerialization::toTag, ComponentSerialization::fromTag);

    private ComponentSerialization() {}

    private static Tag toTag(Component c) {
        // This stub always writes a compound, even for plain text, unlike the game, which writes a
        // text-only literal with no siblings or style as a bare string and also reads a list of
        // components.
        MutableComponent m = c instanceof MutableComponent mc ? mc : Component.literal(c.getString());
        CompoundTag t = new CompoundTag();
        t.putString(switch (m.getKind()) { case LITERAL -> "text"; case TRANSLATABLE -> "translate"; case KEYBIND -> "keybind"; }, m.getText());
        if (m.getArgs().length > 0) {
            ListTag with = new ListTag();
            for (Object a : m.getArgs()) with.add(toTag(a instanceof Component ac ? ac : Component.literal(String.valueOf(a))));
            t.put("with", with);
        }
        if (!m.getSiblings().isEmpty()) {
            ListTag extra = new ListTag();
            for (Component s : m.getSiblings()) extra.add(toTag(s));
            t.put("extra", extra);
        }
        return t;
    }

    private static Component fromTag(Tag tag) {
        if (tag instanceof StringTag s) return Component.literal(s.getAsString());
        CompoundTag t = (CompoundTag) tag;
        ListTag with = t.getList("with", Tag.TAG_COMPOUND);
        Object[] args = new Object[with.size()];
        for (int i = 0; i < args.length; i++) args[i] = fromTag(with.get(i));
        MutableComponent m = t.contains("translate") ? Component.translatable(t.getString("translate"), args)
            : t.contains("keybind") ? Component.keybind(t.getString("keybind")) : Component.literal(t.getString("text"));
        for (Tag s : t.getList("extra", Tag.TAG_COMPOUND)) m.append(fromTag(s));
        return m;
    }
}
