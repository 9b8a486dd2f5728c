// Stand-in for the host class net.minecraft.network.chat.Component: chat text that keeps its literal or translatable parts.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(MutableComponent.Kind.LITERAL, text, new Object[0]); }

    static MutableComponent translatable(String key) { return new MutableComponent(MutableComponent.Kind.TRANSLATABLE, key, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(MutableComponent.Kind.TRANSLATABLE, key, args); }

    static MutableComponent empty() { return literal(""); }

    static MutableComponent keybind(String name) { return new MutableComponent(MutableComponent.Kind.KEYBIND, name, new Object[0]); }

    /** The readable text of this component and its siblings. */
    String getString();

    /** A mutable deep copy. */
    MutableComponent copy();
}
