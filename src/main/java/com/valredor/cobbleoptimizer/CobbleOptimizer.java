/*
 * Runs a periodic server-side cleanup that removes wild Pokémon entities and item entities, and
 * keeps two world game rules held at configured values. Initialization loads the config, turns the
 * interval into ticks and hooks server start, world load, the end of each server tick and command
 * registration. Each tick counts the shared countdown down by one, announces each configured
 * minute mark once, and at zero cleans every level, broadcasts the counts and restarts the
 * countdown. The cleanup command does the same at once, and reload swaps the config, restarts the
 * countdown and reapplies the rules.
 */
package com.valredor.cobbleoptimizer;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.class_1542;
import net.minecraft.class_1928;
import net.minecraft.class_2168;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2784;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CobbleOptimizer implements DedicatedServerModInitializer {
    public static final String MOD_ID = "cobbleoptimizer";
    public static final Logger LOGGER = LoggerFactory.getLogger("CobbleOptimizer");

    /**
     * Replaced wholesale by reload; every tick, command and cleanup reads its settings through
     * this field.
     */
    private CobbleOptimizerConfig config;
    private long cleanupIntervalTicks;
    /**
     * Counts down by one per server tick and never goes below zero; recalcInterval and
     * resetCountdown set it back to cleanupIntervalTicks.
     */
    private long ticksUntilCleanup;
    private long ruleTicker = 0;
    /**
     * Minute marks already announced in the current countdown, so each warning goes out once;
     * resetCountdown clears it for the next cycle.
     */
    private final Set<Integer> warningsSent = new HashSet<>();

    @Override
    public void onInitializeServer() {
        // The config must be loaded before recalcInterval, which reads cleanupIntervalMinutes from
        // it.
        this.config = CobbleOptimizerConfig.load(LOGGER);
        this.recalcInterval();

        ServerLifecycleEvents.SERVER_STARTED.register(this::onServerStarted);
        ServerWorldEvents.LOAD.register((server, world) -> applyRules(server, world));
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                registerCommands(dispatcher, registryAccess));
    }

    private void onServerStarted(MinecraftServer server) {
        applyRules(server);
        LOGGER.info("CobbleOptimizer active. Interval set to {} ticks ({} minutes).", cleanupIntervalTicks, cleanupIntervalTicks / 1200.0);
    }

    private void registerCommands(CommandDispatcher<class_2168> dispatcher, class_7157 registryAccess) {
        dispatcher.register(
                LiteralArgumentBuilder.<class_2168>literal("cobbleoptimizer")
                        .requires(source -> source.method_9259(2)) // exige nível 2 (admins/op)
                        .executes(ctx -> runCleanupCommand(ctx.getSource()))
                        .then(LiteralArgumentBuilder.<class_2168>literal("clean")
                                .executes(ctx -> runCleanupCommand(ctx.getSource())))
                        .then(LiteralArgumentBuilder.<class_2168>literal("reload")
                                .executes(ctx -> reloadCommand(ctx.getSource())))
                        .then(LiteralArgumentBuilder.<class_2168>literal("status")
                                .executes(ctx -> statusCommand(ctx.getSource())))
        );
    }

    private int statusCommand(class_2168 source) {
        // Ticks become whole seconds at 20 per second, e.g. 24000 ticks left gives 1200 s, shown
        // as 20m 0s.
        long totalSeconds = Math.max(0, ticksUntilCleanup) / 20;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        String message = formatMessage(config.messages.nextTimer, minutes, seconds, 0, 0);
        class_2561 component = class_2561.method_43470(colorize(message));
        source.method_9226(() -> component, false);
        // The remaining seconds become the command's integer result.
        return (int) totalSeconds;
    }

    private int reloadCommand(class_2168 source) {
        this.config = CobbleOptimizerConfig.load(LOGGER);
        this.recalcInterval();
        // Reapplies the game rules right away so changed rule settings take effect without waiting
        // for the periodic reapply.
        applyRules(source.method_9211());
        class_2561 component = class_2561.method_43470(colorize(config.messages.reload));
        source.method_9226(() -> component, true);
        return 1;
    }

    private int runCleanupCommand(class_2168 source) {
        MinecraftServer server = source.method_9211();
        broadcast(server, config.messages.manualStart);
        CleanupStats stats = performCleanup(server);
        broadcastCleanup(server, stats);
        // A manual run restarts the countdown, so the next automatic cleanup comes a full interval
        // later and the warnings can fire again.
        resetCountdown();
        class_2561 feedback = class_2561.method_43470(colorize(formatMessage(config.messages.cleanup, 0, 0, stats.pokemonRemoved(), stats.itemsRemoved())));
        source.method_9226(() -> feedback, false);
        // The number of Pokémon removed is returned as the command result.
        return stats.pokemonRemoved();
    }

    private void onServerTick(MinecraftServer server) {
        ruleTicker++;
        // Math.max keeps a zero or negative setting from making the rules apply on every tick;
        // with the default of 200 they are reapplied every 200 ticks.
        if (ruleTicker >= Math.max(1, config.ruleReapplyIntervalTicks)) {
            applyRules(server);
            ruleTicker = 0;
        }

        if (!config.cleanupEnabled) {
            return;
        }

        // Decrementing before the checks means a countdown of 1 reaches zero and triggers cleanup
        // on this same tick.
        ticksUntilCleanup = Math.max(0, ticksUntilCleanup - 1);
        long remaining = ticksUntilCleanup;

        for (int minute : config.warningMinutes) {
            // Warn once when the remaining time drops to the configured minute mark
            long warnTick = minute * 1200L;
            // Marks of zero or below, and marks at or beyond the whole interval, are skipped; with
            // a 20-minute interval (24000 ticks) a 20 mark is never sent, while 10 fires at 12000
            // ticks left.
            if (warnTick <= 0 || warnTick >= cleanupIntervalTicks) {
                continue;
            }
            // Set.add returns false for a minute already sent, so each mark fires only once per
            // countdown even though remaining stays below it.
            if (remaining <= warnTick && warningsSent.add(minute)) {
                String message = formatMessage(config.messages.warning, minute, 0, 0, 0);
                broadcast(server, message);
            }
        }

        if (remaining <= 0) {
            CleanupStats stats = performCleanup(server);
            broadcastCleanup(server, stats);
            resetCountdown();
        }
    }

    private void recalcInterval() {
        // Intervals below 0.1 minute are raised to 0.1, so 0.05 becomes 120 ticks; 20 minutes
        // gives 24000 ticks.
        double minutes = Math.max(0.1, config.cleanupIntervalMinutes);
        this.cleanupIntervalTicks = Math.max(20L, Math.round(minutes * 1200.0));
        resetCountdown();
    }

    private void resetCountdown() {
        this.ticksUntilCleanup = cleanupIntervalTicks;
        warningsSent.clear();
    }

    private void applyRules(MinecraftServer server) {
        for (class_3218 level : server.method_3738()) {
            applyRules(server, level);
        }
    }

    /**
     * Each enabled rule is written only when its current value differs, so the periodic reapply
     * leaves matching rules untouched.
     */
    private void applyRules(MinecraftServer server, class_3218 level) {
        if (config.blockNaturalMobSpawns) {
            class_1928.class_4310 doMobSpawning = level.method_8450().method_20746(class_1928.field_19390); // doMobSpawning
            if (doMobSpawning.method_20753()) {
                doMobSpawning.method_20758(false, server);
            }
        }

        if (config.blockCropGrowth) {
            class_1928.class_4312 randomTickSpeed = level.method_8450().method_20746(class_1928.field_19399); // randomTickSpeed
            if (randomTickSpeed.method_20763() != config.randomTickSpeedWhenBlocked) {
                randomTickSpeed.method_35236(config.randomTickSpeedWhenBlocked, server);
            }
        }
    }

    private CleanupStats performCleanup(MinecraftServer server) {
        int removedPokemon = 0;
        int removedItems = 0;

        for (class_3218 level : server.method_3738()) {
            class_238 bounds = levelBounds(level);
            // Pokémon entities are gathered within the world-border box from the minimum to the
            // maximum height of each level; shouldKeep decides which survive.
            List<PokemonEntity> pokemonEntities = level.method_8390(PokemonEntity.class, bounds, entity -> true);
            for (PokemonEntity entity : pokemonEntities) {
                if (shouldKeep(entity)) {
                    continue;
                }
                entity.method_31472();
                removedPokemon++;
            }

            // Every item entity for which method_31481 returns false is removed; items get no
            // protection checks.
            List<class_1542> items = level.method_8390(class_1542.class, bounds, item -> !item.method_31481());
            for (class_1542 item : items) {
                item.method_31472();
                removedItems++;
            }
        }

        LOGGER.info("CobbleOptimizer cleanup removed {} wild pokemons and {} items.", removedPokemon, removedItems);
        return new CleanupStats(removedPokemon, removedItems);
    }

    /**
     * A Pokémon is kept if method_6139 returns non-null, if it is not wild or is NPC-owned, if it
     * is shiny, legendary, mythical or an ultra beast, or if it is still within the recent-spawn
     * window.
     */
    private boolean shouldKeep(PokemonEntity entity) {
        Pokemon pokemon = entity.getPokemon();
        if (entity.method_6139() != null) {
            return true;
        }
        if (!pokemon.isWild() || pokemon.isNPCOwned()) {
            return true;
        }
        if (pokemon.getShiny() || pokemon.isLegendary() || pokemon.isMythical() || pokemon.isUltraBeast()) {
            return true;
        }
        // The protection window is in seconds and is converted to ticks, e.g. 120 s gives 2400, so
        // entities that have lived 2400 ticks or fewer are kept.
        long recentSpawnTicks = config.recentSpawnProtectionSeconds * 20L;
        return entity.getTicksLived() <= recentSpawnTicks;
    }

    private class_238 levelBounds(class_3218 level) {
        class_2784 border = level.method_8621();
        double minX = border.method_11976();
        double minZ = border.method_11958();
        double maxX = border.method_11963();
        double maxZ = border.method_11977();
        // The box spans the border horizontally and the level's height range vertically, covering
        // every entity position that level can hold.
        return new class_238(minX, level.method_31607(), minZ, maxX, level.method_31600(), maxZ);
    }

    private void broadcastCleanup(MinecraftServer server, CleanupStats stats) {
        String message = formatMessage(config.messages.cleanup, 0, 0, stats.pokemonRemoved(), stats.itemsRemoved());
        broadcast(server, message);
    }

    private void broadcast(MinecraftServer server, String rawMessage) {
        // A null or empty message sends nothing and logs nothing, so blanking a message in the
        // config turns that announcement off.
        if (rawMessage == null || rawMessage.isEmpty()) {
            return;
        }
        class_2561 component = class_2561.method_43470(colorize(rawMessage));
        for (class_3222 player : server.method_3760().method_14571()) {
            player.method_7353(component, false);
        }
        LOGGER.info(component.getString());
    }

    private String formatMessage(String template, long minutes, long seconds, int pokemon, int items) {
        // A null template yields an empty string, which broadcast then skips.
        if (template == null) {
            return "";
        }
        return template
                .replace("{minutes}", Long.toString(minutes))
                .replace("{seconds}", Long.toString(seconds))
                .replace("{pokemon}", Integer.toString(pokemon))
                .replace("{items}", Integer.toString(items));
    }

    private String colorize(String input) {
        if (input == null) {
            return "";
        }
        // Turns every & into the section sign that Minecraft reads as a formatting code, so config
        // text can use & codes.
        return input.replace('&', '§');
    }

    private record CleanupStats(int pokemonRemoved, int itemsRemoved) { }
}
