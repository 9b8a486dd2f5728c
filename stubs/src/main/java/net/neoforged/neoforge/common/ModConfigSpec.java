// Stand-in for the host class net.neoforged.neoforge.common.ModConfigSpec: config values with defaults, ranges and a plain TOML-like file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<String, List<String>> sectionComments;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<String, List<String>> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /** Reads the file when present (invalid or missing entries keep their defaults), otherwise writes it with the defaults. */
    public void load(Path file) throws IOException {
        for (ConfigValue<?> v : values) v.value = null;
        if (!Files.exists(file)) {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, render().stripLeading());
            return;
        }
        Map<String, String> raw = new LinkedHashMap<>();
        String section = "";
        for (String line : Files.readAllLines(file)) {
            String s = line.strip();
            if (s.isEmpty() || s.startsWith("#")) continue;
            if (s.startsWith("[") && s.endsWith("]")) { section = s.substring(1, s.length() - 1).strip(); continue; }
            int eq = s.indexOf('=');
            if (eq > 0) raw.put((section.isEmpty() ? "" : section + ".") + s.substring(0, eq).strip(), s.substring(eq + 1).strip());
        }
        for (ConfigValue<?> v : values) {
            String text = raw.get(String.join(".", v.path));
            // An invalid entry only falls back to the default in memory; the file is left as
            // written, where NeoForge corrects it and saves it again.
            if (text != null) v.accept(text);
        }
    }

    private String render() {
        StringBuilder out = new StringBuilder();
        String section = "";
        for (ConfigValue<?> v : values) {
            String sec = String.join(".", v.path.subList(0, v.path.size() - 1));
            if (!sec.equals(section)) {
                section = sec;
                out.append('\n');
                for (String c : sectionComments.getOrDefault(sec, List.of())) out.append("#").append(c).append('\n');
                out.append('[').append(sec).append("]\n");
            }
            for (String c : v.comment) out.append("#").append(c).append('\n');
            out.append(v.path.get(v.path.size() - 1)).append(" = ").append(format(v.getDefault())).append('\n');
        }
        return out.toString();
    }

    private static String format(Object o) {
        if (!(o instanceof List<?> list)) return String.valueOf(o);
        List<String> parts = new ArrayList<>();
        for (Object e : list) parts.add("\"" + e + "\"");
        return "[" + String.join(", ", parts) + "]";
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, List<String>> sectionComments = new LinkedHashMap<>();
        private List<String> comment = List.of();

        public Builder comment(String... lines) { comment = List.of(lines); return this; }

        /**
         * Ignored here; NeoForge stores the key to label the value in its config screen.
         */
        public Builder translation(String key) { return this; }

        /**
         * Ignored here; NeoForge marks the value as needing a world restart to take effect.
         */
        public Builder worldRestart() { return this; }

        public Builder push(String name) {
            path.add(name);
            if (!comment.isEmpty()) sectionComments.put(String.join(".", path), comment);
            comment = List.of();
            return this;
        }

        public Builder pop() { path.remove(path.size() - 1); return this; }

        private <V extends ConfigValue<?>> V add(V value) { values.add(value); comment = List.of(); return value; }

        private List<String> pathOf(List<String> key) { List<String> p = new ArrayList<>(path); p.addAll(key); return p; }

        public BooleanValue define(String key, boolean def) {
            return add(new BooleanValue(pathOf(List.of(key)), comment, def));
        }

        public IntValue defineInRange(String key, int def, int min, int max) {
            return add(new IntValue(pathOf(List.of(key)), comment, def, min, max));
        }

        public DoubleValue defineInRange(String key, double def, double min, double max) {
            return add(new DoubleValue(pathOf(List.of(key)), comment, def, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> key, Supplier<List<? extends T>> def, Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(pathOf(key), comment, def, text -> {
                String s = text.strip();
                if (!s.startsWith("[") || !s.endsWith("]")) return null;
                List<Object> list = new ArrayList<>();
                for (String part : s.substring(1, s.length() - 1).split(",")) {
                    String e = part.strip();
                    if (e.isEmpty()) continue;
                    if (e.length() >= 2 && e.startsWith("\"") && e.endsWith("\"")) e = e.substring(1, e.length() - 1);
                    if (!elementValidator.test(e)) return null;
                    list.add(e);
                }
                @SuppressWarnings("unchecked") List<? extends T> typed = (List<? extends T>) List.copyOf(list);
                return typed;
            }));
        }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values), sectionComments); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final List<String> comment;
        private final Supplier<T> def;
        private final Function<String, T> parser;
        /**
         * Null until load parses a valid entry, so get gives the default before loading;
         * NeoForge's get throws until its config is loaded.
         */
        T value;

        ConfigValue(List<String> path, List<String> comment, Supplier<T> def, Function<String, T> parser) {
            this.path = List.copyOf(path);
            this.comment = comment;
            this.def = def;
            this.parser = parser;
        }

        public T getDefault() { return def.get(); }

        /** The loaded value, or the default while nothing valid was loaded. */
        @Override
        public T get() { return value != null ? value : def.get(); }

        void accept(String text) {
            try { value = parser.apply(text); } catch (RuntimeException e) { value = null; }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, List<String> comment, boolean def) {
            super(path, comment, () -> def, t -> t.equals("true") ? Boolean.TRUE : t.equals("false") ? Boolean.FALSE : null);
        }

        @Override
        public boolean getAsBoolean() { return get(); }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, List<String> comment, int def, int min, int max) {
            // Out of range gives the default here, where NeoForge clamps to min or max, so 150
            // with a max of 100 reads back as 100 there.
            super(path, comment, () -> def, t -> { int v = Integer.parseInt(t); return v >= min && v <= max ? v : null; });
        }

        @Override
        public int getAsInt() { return get(); }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(List<String> path, List<String> comment, double def, double min, double max) {
            // Out of range gives the default here, while NeoForge clamps to the nearer bound.
            super(path, comment, () -> def, t -> { double v = Double.parseDouble(t); return v >= min && v <= max ? v : null; });
        }

        @Override
        public double getAsDouble() { return get(); }
    }
}
