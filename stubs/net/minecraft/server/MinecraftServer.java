// Stand-in for Minecraft's MinecraftServer: its worlds and its player manager.
package net.minecraft.server;

import java.util.List;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

public final class MinecraftServer {
    private final List<class_3218> worlds = List.of(new class_3218("overworld", -64, 320),
            new class_3218("the_nether", 0, 256), new class_3218("the_end", 0, 256));
    private final class_3324 players = new class_3324();

    /**
     * Minecraft returns an Iterable here, not a List.
     */
    public List<class_3218> method_3738() {
        return worlds;
    }

    public class_3324 method_3760() {
        return players;
    }
}
