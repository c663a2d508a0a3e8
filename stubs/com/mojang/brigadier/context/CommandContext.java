// Stand-in for Brigadier's CommandContext: the source that typed the command.
package com.mojang.brigadier.context;

public record CommandContext<S>(S getSource) { }
