// Stand-in for Brigadier's CommandDispatcher: holds the literal command tree and runs typed lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;

public final class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String line, S source) {
        // Only whitespace-split literals work here; Brigadier also parses arguments and quoted
        // strings.
        return root.execute(List.of(line.trim().split("\\s+")), source);
    }
}
