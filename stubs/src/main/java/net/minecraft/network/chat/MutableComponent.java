// Stand-in for the host class net.minecraft.network.chat.MutableComponent: a component with appendable siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class MutableComponent implements Component {
    /** What the text of this component is: literal text, a translation key, or a key-mapping name. */
    public enum Kind { LITERAL, TRANSLATABLE, KEYBIND }

    private final Kind kind;
    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(Kind kind, String text, Object[] args) {
        this.kind = kind;
        this.text = Objects.requireNonNull(text);
        this.args = args;
    }

    public Kind getKind() { return kind; }
    /** The literal text, translation key or key-mapping name. */
    public String getText() { return text; }
    public Object[] getArgs() { return args; }

    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent append(String text) { return append(Component.literal(text)); }

    public List<Component> getSiblings() { return siblings; }

    /**
     * This stub copies arguments and siblings deeply, unlike the game's copy, which makes a new
     * sibling list holding the same sibling and argument objects.
     */
    @Override public MutableComponent copy() {
        Object[] a = Arrays.stream(args).map(o -> o instanceof Component c ? c.copy() : o).toArray();
        MutableComponent m = new MutableComponent(kind, text, a);
        for (Component s : siblings) m.siblings.add(s.copy());
        return m;
    }

    /** Translatable text shows its key, followed by its arguments in brackets when it has any. */
    @Override public String getString() {
        StringBuilder sb = new StringBuilder(text);
        if (kind == Kind.TRANSLATABLE && args.length > 0) {
            sb.append('(');
            for (int i = 0; i < args.length; i++) sb.append(i > 0 ? ", " : "").append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
            sb.append(')');
        }
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent m && m.kind == kind && m.text.equals(text) && Arrays.equals(m.args, args) && m.siblings.equals(siblings);
    }

    @Override public int hashCode() { return Objects.hash(kind, text, Arrays.hashCode(args), siblings); }
    @Override public String toString() { return getString(); }
}
