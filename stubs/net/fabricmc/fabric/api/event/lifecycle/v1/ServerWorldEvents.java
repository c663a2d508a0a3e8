// Stand-in for Fabric API's ServerWorldEvents: fired for each world as it loads.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.BiConsumer;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class ServerWorldEvents {
    public static final Event<BiConsumer<MinecraftServer, class_3218>> LOAD = new Event<>();
}
