// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command, and where its feedback goes.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public record class_2168(int level, MinecraftServer method_9211, Consumer<class_2561> feedback) {
    public boolean method_9259(int required) {
        return level >= required;
    }

    /**
     * broadcastToOps is ignored here; Minecraft also sends the message to other operators when it
     * is set.
     */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        feedback.accept(message.get());
    }
}
