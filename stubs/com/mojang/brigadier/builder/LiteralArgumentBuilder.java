// Stand-in for Brigadier's LiteralArgumentBuilder: a literal word with its requirement, command and children.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class LiteralArgumentBuilder<S> {
    private final String literal;
    private final List<LiteralArgumentBuilder<S>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String literal) {
        return new LiteralArgumentBuilder<>(literal);
    }

    public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    /** Follows the words down the tree; a child whose requirement fails is invisible to the source. */
    public int execute(List<String> words, S source) {
        if (words.isEmpty() && command != null) {
            return command.run(new CommandContext<>(source));
        }
        for (LiteralArgumentBuilder<S> child : children) {
            if (!words.isEmpty() && child.literal.equals(words.get(0)) && child.requirement.test(source)) {
                return child.execute(words.subList(1, words.size()), source);
            }
        }
        // Brigadier throws a checked CommandSyntaxException for an unknown command; this stub
        // throws IllegalArgumentException instead.
        throw new IllegalArgumentException("Unknown or incomplete command");
    }
}
