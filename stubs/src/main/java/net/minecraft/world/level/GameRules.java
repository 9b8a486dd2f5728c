// Stand-in for the host class net.minecraft.world.level.GameRules: a server's game rules (the boolean ones read here), each at its default until set.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> RULE_MOBGRIEFING = new Key<>(true);

    private final Map<Key<?>, BooleanValue> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getRule(Key<T> key) { return (T) rules.computeIfAbsent(key, k -> new BooleanValue(k.defaultValue)); }

    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }

    public static final class Key<T> {
        private final boolean defaultValue;

        private Key(boolean defaultValue) { this.defaultValue = defaultValue; }
    }

    public static class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        public boolean get() { return value; }
        /**
         * The server is ignored here; the real method also runs the rule's change callback with
         * it.
         */
        public void set(boolean value, @Nullable MinecraftServer server) { this.value = value; }
    }
}
