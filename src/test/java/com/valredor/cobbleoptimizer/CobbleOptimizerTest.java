/*
 * Drives the mod end to end in a child JVM. run writes an optional config into a fresh folder
 * under target/runs, starts net.minecraft.server.Main there on the test classpath, waits for Done,
 * types the given console lines plus stop, and returns everything printed afterwards. Player chat
 * comes back as "[Name] text" and console feedback comes back bare. The tests cover config
 * defaults and repair, rule pinning in each world, warning and cleanup timing, which Pokémon
 * survive, operator-only commands, the countdown, reload and blank messages.
 */
package com.valredor.cobbleoptimizer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

// Each run starts the stand-in server in a folder of its own, since Fabric's events are static.
final class CobbleOptimizerTest {
    /**
     * An unclosed JSON object, so callers append more keys and the closing brace; with it, a
     * cleanup of one Pokémon and one item prints C1/1.
     */
    private static final String SHORT = "{\"messages\": {\"manualStart\": \"M\", \"cleanup\": \"C{pokemon}/{items}\", "
            + "\"warning\": \"W{minutes}\", \"nextTimer\": \"{minutes}:{seconds}\"}";
    /**
     * Prefix of the default nextTimer message, which status prints before e.g. "20m 0s.".
     */
    private static final String TIMER = "§6[§eCobbleOptimizer§6]§r §fPróxima limpeza em §b";
    /**
     * JUnit makes a new instance per test, so each test gets its own folder, while repeated run
     * calls in one test share it and its config.
     */
    private final Path dir = Path.of("target", "runs", UUID.randomUUID().toString());
    private final Path config = dir.resolve("config/cobbleoptimizer.json");
    private String jsonAfterStart;

    /** Types the lines into the server, writing jsonAfterStart once it is up, and returns what it printed. */
    private String run(String json, String... lines) throws Exception {
        Files.createDirectories(dir);
        if (json != null) {
            Files.createDirectories(config.getParent());
            Files.writeString(config, json);
        }
        // The working folder is dir, so the config folder resolves to dir/config; stderr goes to
        // log.txt so only printed lines reach the assertions.
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), "net.minecraft.server.Main")
                .directory(dir.toFile()).redirectError(dir.resolve("log.txt").toFile()).start();
        BufferedReader out = server.inputReader(UTF_8);
        assertEquals("Done", out.readLine());
        // Written only after Done, so the mod has already loaded the first json and only a later
        // reload sees this one.
        if (jsonAfterStart != null) {
            Files.writeString(config, jsonAfterStart);
        }
        try (Writer in = server.outputWriter(UTF_8)) {
            in.write(String.join("\n", lines) + "\nstop\n");
        }
        String printed = out.lines().collect(Collectors.joining("\n"));
        assertEquals(0, server.waitFor());
        return printed;
    }

    @Test
    void missingEmptyAndMalformedConfigs() throws Exception {
        run(null);
        String defaults = Files.readString(config);
        assertTrue(defaults.contains("\"cleanupIntervalMinutes\": 20.0"), defaults);
        // An empty file is replaced by the same defaults, while a malformed one keeps default
        // timing and is left untouched.
        run("");
        assertEquals(defaults, Files.readString(config));
        assertEquals(TIMER + "20m 0s.", run("{oops", "cobbleoptimizer status"));
        assertEquals("{oops", Files.readString(config));
    }

    @Test
    void nullAndInvalidValuesAreRepaired() throws Exception {
        // The rule reads 0 although -4 is asked; set to 9, it holds for 199 ticks and is reset at
        // tick 200, so the 0 interval went unused. At 1200 ticks of a 2-minute cycle the default
        // 1-minute warning appears, so the null messages and empty list were replaced.
        String out = run("{\"cleanupIntervalMinutes\": 2, \"warningMinutes\": [], \"ruleReapplyIntervalTicks\": 0, "
                + "\"randomTickSpeedWhenBlocked\": -4, \"messages\": null}", "gamerule overworld randomTickSpeed",
                "gamerule overworld randomTickSpeed 9", "tick 199", "gamerule overworld randomTickSpeed", "tick 1",
                "gamerule overworld randomTickSpeed", "join Steve 0", "tick 1000");
        assertTrue(out.startsWith("Gamerule randomTickSpeed is 0\nGamerule randomTickSpeed is 9\nGamerule "
                + "randomTickSpeed is 9\nGamerule randomTickSpeed is 0\n[Steve] §6[§eCobbleOptimizer§6]§r §eA limpeza "
                + "acontecerá em §b1 §eminuto(s)!"), out);
    }

    @Test
    void gameRulesArePinnedInEveryWorld() throws Exception {
        // All three worlds read doMobSpawning false and randomTickSpeed 0, and a manual change in
        // the_end is undone by tick 200.
        assertEquals("Gamerule doMobSpawning is false\nGamerule randomTickSpeed is 0\nGamerule doMobSpawning is "
                + "false\nGamerule randomTickSpeed is 0\nGamerule doMobSpawning is true\nGamerule doMobSpawning is false",
                run(null, "gamerule the_nether doMobSpawning", "gamerule the_nether randomTickSpeed",
                        "gamerule the_end doMobSpawning", "gamerule overworld randomTickSpeed",
                        "gamerule the_end doMobSpawning true", "tick 200", "gamerule the_end doMobSpawning"));
        assertEquals("Gamerule doMobSpawning is true\nGamerule randomTickSpeed is 5",
                run("{\"blockNaturalMobSpawns\": false, \"blockCropGrowth\": false}", "gamerule overworld doMobSpawning",
                        "gamerule overworld randomTickSpeed 5", "tick 200"));
    }

    @Test
    void warningsThenCleanupEachCycle() throws Exception {
        // The cycle is 3600 ticks. After 1199 ticks, 2401 remain, shown as 2:0; ticks 1200 and
        // 2400 send W2 and W1; at 3600 one Pokémon and the_end's item are cleared and 3:0
        // restarts. W3 never appears.
        assertEquals("2:0\n[Steve] W2\n[Steve] W1\n0:0\n[Steve] C1/1\n3:0\n[Steve] W2",
                run(SHORT + ", \"cleanupIntervalMinutes\": 3, \"warningMinutes\": [3, 2, 1]}", "join Steve 0",
                        "spawn pokemon overworld 0 64 0 0", "spawn item the_end 0 64 0", "tick 1199",
                        "cobbleoptimizer status", "tick 1", "tick 1200", "tick 1199", "cobbleoptimizer status",
                        "tick 1", "cobbleoptimizer status", "tick 1200"));
    }

    @Test
    void disabledCleanupStillPinsRules() throws Exception {
        String out = run("{\"cleanupEnabled\": false, \"cleanupIntervalMinutes\": 0.1}",
                "spawn pokemon overworld 0 64 0 5000", "gamerule overworld doMobSpawning true", "tick 300", "list",
                "gamerule overworld doMobSpawning");
        assertTrue(out.matches("Gamerule doMobSpawning is true\noverworld: PokemonEntity .*\nGamerule doMobSpawning is false"), out);
    }

    @Test
    void cleanupSparesProtectedPokemonInAllWorlds() throws Exception {
        Stream<String> kept = Stream.of("owned", "party", "npc", "shiny", "legendary", "mythical", "ultrabeast")
                .map(flag -> "spawn pokemon the_nether 0 64 0 3000 " + flag);
        // Of eleven Pokémon, the seven flagged ones and the 2400-tick one stay, while the
        // 2401-tick one and two unflagged 3000-tick ones go with all three items, leaving 8 lines
        // after C3/3.
        String out = run(SHORT + "}", Stream.concat(kept, Stream.of("spawn pokemon overworld 0 64 0 2400",
                "spawn pokemon overworld 0 64 0 2401", "spawn pokemon the_nether 0 64 0 3000",
                "spawn pokemon the_end 0 64 0 3000", "spawn item overworld 5 70 5", "spawn item the_nether 5 70 5",
                "spawn item the_end 5 70 5", "cobbleoptimizer clean", "list")).toArray(String[]::new));
        assertTrue(out.startsWith("C3/3\n"), out);
        assertEquals(8, out.lines().filter(line -> line.contains("PokemonEntity")).count(), out);
        assertEquals(9, out.lines().count(), out);
    }

    @Test
    void cleanCommandForOperatorsOnly() throws Exception {
        String cleanup = "[Steve] M\n[Alex] M\n[Steve] C%1$s/0\n[Alex] C%1$s/0\n[Steve] C%1$s/0";
        // Alex at level 0 cannot see clean. Steve's clean sends M and the 4200-tick Pokémon's
        // cleanup to both players, echoes it to Steve and resets the timer to 20:0. The bare
        // command cleans again with nothing left.
        assertEquals("Unknown or incomplete command\n" + cleanup.formatted(1) + "\n[Steve] 20:0\n" + cleanup.formatted(0),
                run(SHORT + "}", "join Steve 2", "join Alex 0", "spawn pokemon overworld 0 64 0 3000", "tick 1200",
                        "as Alex cobbleoptimizer clean", "as Steve cobbleoptimizer clean",
                        "as Steve cobbleoptimizer status", "as Steve cobbleoptimizer"));
    }

    @Test
    void statusCountsDown() throws Exception {
        // After 1210 ticks, 22790 remain, which is 1139.5 s shown as 18m 59s, so seconds round
        // down.
        assertEquals("[Steve] " + TIMER + "20m 0s.\n[Steve] " + TIMER + "18m 59s.", run(null, "join Steve 2",
                "as Steve cobbleoptimizer status", "tick 1210", "as Steve cobbleoptimizer status"));
    }

    @Test
    void reloadAppliesEditedConfig() throws Exception {
        jsonAfterStart = "{\"cleanupIntervalMinutes\": 5, \"randomTickSpeedWhenBlocked\": 7, "
                + "\"messages\": {\"reload\": \"&aR\", \"nextTimer\": \"{minutes}:{seconds}\"}}";
        // Reload turns &a into §a, restarts the timer at 5:0 although 100 ticks passed, and sets
        // the new tick speed at once.
        assertEquals("§aR\n5:0\nGamerule randomTickSpeed is 7", run(null, "tick 100", "cobbleoptimizer reload",
                "cobbleoptimizer status", "gamerule overworld randomTickSpeed"));
    }

    @Test
    void blankMessagesAreNotBroadcast() throws Exception {
        // No line appears for the null warning during 1200 ticks, nor for the empty manualStart;
        // only the cleanup reaches Steve, once broadcast and once as feedback.
        assertEquals("[Steve] §a0 §b0\n[Steve] §a0 §b0", run("{\"cleanupIntervalMinutes\": 2, \"messages\": "
                + "{\"manualStart\": \"\", \"warning\": null, \"cleanup\": \"&a{pokemon} &b{items}\"}}", "join Steve 2",
                "tick 1200", "as Steve cobbleoptimizer clean"));
    }
}
