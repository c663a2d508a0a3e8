/*
 * Holds the mod's settings as public fields that Gson reads from and writes to a pretty-printed
 * JSON file in the Fabric config folder. load writes the defaults when the file is missing or
 * empty, returns defaults without touching the file on read or parse errors, and otherwise repairs
 * invalid values in the parsed copy before handing it back. Messages holds the chat templates with
 * & color codes and placeholders that the caller fills in.
 */
package com.valredor.cobbleoptimizer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;

public final class CobbleOptimizerConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "cobbleoptimizer.json";

    public boolean cleanupEnabled = true;
    public double cleanupIntervalMinutes = 20.0;
    public int recentSpawnProtectionSeconds = 120;
    /**
     * Minute marks before cleanup at which a warning is sent; marks at or above the interval are
     * never announced.
     */
    public List<Integer> warningMinutes = new ArrayList<>(Arrays.asList(10, 5, 3, 1));
    public boolean blockNaturalMobSpawns = true;
    public boolean blockCropGrowth = true;
    public int randomTickSpeedWhenBlocked = 0;
    /**
     * Ticks between reapplications of the blocking game rules.
     */
    public int ruleReapplyIntervalTicks = 200;
    public Messages messages = new Messages();

    public static CobbleOptimizerConfig load(Logger logger) {
        Path path = defaultPath();
        CobbleOptimizerConfig fallback = new CobbleOptimizerConfig();
        try {
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                fallback.save(logger, path);
                return fallback;
            }
            try (Reader reader = Files.newBufferedReader(path)) {
                // Gson returns null for an empty file, handled just below; keys absent from the
                // file keep the field defaults set by the no-argument constructor.
                CobbleOptimizerConfig loaded = GSON.fromJson(reader, CobbleOptimizerConfig.class);
                if (loaded == null) {
                    logger.warn("Config was empty, using defaults.");
                    fallback.save(logger, path);
                    return fallback;
                }
                loaded.ensureDefaults();
                return loaded;
            }
        } catch (IOException | JsonSyntaxException ex) {
            // On an IO or parse failure the defaults are used for this run but not written back,
            // so the broken file stays on disk for the admin to fix.
            logger.error("Failed to load config, using defaults.", ex);
            return fallback;
        }
    }

    /**
     * Write failures are only logged, so a caller always continues with its in-memory values.
     */
    public void save(Logger logger, Path path) {
        try (Writer writer = Files.newBufferedWriter(path)) {
            GSON.toJson(this, writer);
        } catch (IOException ex) {
            logger.error("Unable to save config to {}", path, ex);
        }
    }

    public void save(Logger logger) {
        save(logger, defaultPath());
    }

    /**
     * Repairs values that would break the caller: a null or empty warning list and null messages
     * get defaults, a non-positive reapply interval returns to 200, and a negative tick speed is
     * raised to 0.
     */
    private void ensureDefaults() {
        if (warningMinutes == null || warningMinutes.isEmpty()) {
            warningMinutes = new ArrayList<>(Arrays.asList(10, 5, 3, 1));
        }
        if (messages == null) {
            messages = new Messages();
        }
        if (ruleReapplyIntervalTicks <= 0) {
            ruleReapplyIntervalTicks = 200;
        }
        if (randomTickSpeedWhenBlocked < 0) {
            randomTickSpeedWhenBlocked = 0;
        }
    }

    public static Path defaultPath() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    /**
     * Placeholders {minutes}, {seconds}, {pokemon} and {items} are replaced by the caller before &
     * codes are turned into formatting codes; an empty template suppresses that broadcast.
     */
    public static final class Messages {
        public String warning = "&6[&eCobbleOptimizer&6]&r &eA limpeza acontecerá em &b{minutes} &eminuto(s)! &cPokémons recentes, shinies e lendários serão preservados. Itens no chão também serão removidos.";
        public String cleanup = "&6[&eCobbleOptimizer&6]&r &aLimpeza concluída! &c{pokemon} &aselvagens removidos e &c{items} &aitens apagados.";
        public String manualStart = "&6[&eCobbleOptimizer&6]&r &eLimpeza manual iniciada. &7Aviso: itens no chão serão removidos.";
        public String reload = "&6[&eCobbleOptimizer&6]&r &aConfigurações recarregadas.";
        public String nextTimer = "&6[&eCobbleOptimizer&6]&r &fPróxima limpeza em &b{minutes}m {seconds}s.";
    }
}
