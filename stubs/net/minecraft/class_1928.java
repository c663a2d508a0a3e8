// Stand-in for Minecraft's GameRules (class_1928): one set of rules per world.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public final class class_1928 {
    public static final class_4313<class_4310> field_19390 = new class_4313<>(() -> new class_4310(true));
    public static final class_4313<class_4312> field_19399 = new class_4313<>(() -> new class_4312(3));
    private final Map<class_4313<?>, Object> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T method_20746(class_4313<T> key) {
        return (T) rules.computeIfAbsent(key, k -> k.defaultRule().get());
    }

    /** A rule's key, which makes the rule with its default value. */
    public record class_4313<T>(Supplier<T> defaultRule) { }

    public static final class class_4310 {
        private boolean value;

        class_4310(boolean value) {
            this.value = value;
        }

        public boolean method_20753() {
            return value;
        }

        /**
         * The server argument is ignored here and in the int setter, whereas Minecraft's rules
         * also pass it to their change callback.
         */
        public void method_20758(boolean value, MinecraftServer server) {
            this.value = value;
        }
    }

    public static final class class_4312 {
        private int value;

        class_4312(int value) {
            this.value = value;
        }

        public int method_20763() {
            return value;
        }

        public void method_35236(int value, MinecraftServer server) {
            this.value = value;
        }
    }
}
