// Stand-in for the dedicated server's start, as Fabric runs it: loads the mods on the classpath, then takes console lines.
package net.minecraft.server;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1928;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

public final class Main {
    private static final List<String> FLAGS = List.of("owned", "party", "npc", "shiny", "legendary", "mythical", "ultrabeast");
    private static final MinecraftServer SERVER = new MinecraftServer();
    private static final CommandDispatcher<class_2168> DISPATCHER = new CommandDispatcher<>();

    public static void main(String[] args) throws Exception {
        // Chat carries § colour codes, whatever the machine's locale.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        // Fabric also runs main entrypoints before server ones and accepts object entries with an
        // adapter; this reads only string entries under server.
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                for (JsonElement entry : JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonObject("entrypoints").getAsJsonArray("server")) {
                    ((DedicatedServerModInitializer) Class.forName(entry.getAsString()).getConstructor().newInstance())
                            .onInitializeServer();
                }
            }
        }
        CommandRegistrationCallback.EVENT.listeners.forEach(l -> l.register(DISPATCHER, new class_7157(), "dedicated"));
        SERVER.method_3738().forEach(world -> ServerWorldEvents.LOAD.listeners.forEach(l -> l.accept(SERVER, world)));
        ServerLifecycleEvents.SERVER_STARTED.listeners.forEach(l -> l.accept(SERVER));
        System.out.println("Done");

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Here stop ends the loop without being dispatched, and so does end of input; in Minecraft
        // stop is a command that shuts the server down.
        for (String line = console.readLine(); line != null && !line.trim().equals("stop"); line = console.readLine()) {
            try {
                run(line.trim());
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                System.out.println("Malformed line: " + line);
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
        }
    }

    private static void run(String line) {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            // Minecraft ticks about twenty times a second by itself; here time passes only through
            // tick N, each step raising every Pokémon's age and then firing END_SERVER_TICK, with
            // no other entity ticking.
            case "tick" -> {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    SERVER.method_3738().forEach(w -> w.entities.forEach(e -> {
                        if (e instanceof PokemonEntity pokemon) {
                            pokemon.ticksLived++;
                        }
                    }));
                    ServerTickEvents.END_SERVER_TICK.listeners.forEach(l -> l.accept(SERVER));
                }
            }
            case "spawn" -> spawn(words);
            case "list" -> SERVER.method_3738().forEach(w -> w.entities.stream().filter(e -> !e.method_31481())
                    .forEach(e -> System.out.println(w.name + ": " + e)));
            case "join" -> SERVER.method_3760().method_14571().add(new class_3222(words[1], Integer.parseInt(words[2])));
            case "as" -> {
                class_3222 player = SERVER.method_3760().method_14571().stream().filter(p -> p.name().equals(words[1]))
                        .findFirst().orElseThrow(() -> new IllegalArgumentException("No player " + words[1]));
                Consumer<class_2561> feedback = text -> player.method_7353(text, false);
                DISPATCHER.execute(line.split("\\s+", 3)[2], new class_2168(player.permissionLevel(), SERVER, feedback));
            }
            case "gamerule" -> gamerule(world(words[1]).method_8450(), words);
            default -> DISPATCHER.execute(line, new class_2168(4, SERVER, text -> System.out.println(text.getString())));
        }
    }

    private static void spawn(String[] words) {
        class_3218 world = world(words[2]);
        double x = Double.parseDouble(words[3]);
        double y = Double.parseDouble(words[4]);
        double z = Double.parseDouble(words[5]);
        if (words[1].equals("item") && words.length == 6) {
            world.entities.add(new class_1542(x, y, z));
            return;
        }
        List<String> flags = Arrays.asList(words).subList(7, words.length);
        if (!words[1].equals("pokemon") || !FLAGS.containsAll(flags)) {
            throw new IllegalArgumentException("Malformed spawn: spawn pokemon|item WORLD X Y Z [AGE " + FLAGS + "]");
        }
        Pokemon pokemon = new Pokemon(!flags.contains("party"), flags.contains("npc"), flags.contains("shiny"),
                flags.contains("legendary"), flags.contains("mythical"), flags.contains("ultrabeast"));
        world.entities.add(new PokemonEntity(x, y, z, pokemon, flags.contains("owned") ? UUID.randomUUID() : null,
                Integer.parseInt(words[6])));
    }

    private static void gamerule(class_1928 rules, String[] words) {
        Object value;
        if (words[2].equals("doMobSpawning")) {
            class_1928.class_4310 rule = rules.method_20746(class_1928.field_19390);
            if (words.length > 3) {
                rule.method_20758(Boolean.parseBoolean(words[3]), SERVER);
            }
            value = rule.method_20753();
        } else if (words[2].equals("randomTickSpeed")) {
            class_1928.class_4312 rule = rules.method_20746(class_1928.field_19399);
            if (words.length > 3) {
                rule.method_35236(Integer.parseInt(words[3]), SERVER);
            }
            value = rule.method_20763();
        } else {
            throw new IllegalArgumentException("Unknown game rule " + words[2]);
        }
        System.out.println("Gamerule " + words[2] + " is " + value);
    }

    private static class_3218 world(String name) {
        return SERVER.method_3738().stream().filter(w -> w.name.equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No world " + name));
    }
}
