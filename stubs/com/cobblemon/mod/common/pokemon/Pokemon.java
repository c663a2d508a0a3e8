// Stand-in for Cobblemon's Pokemon: the flags that a cleanup must spare.
package com.cobblemon.mod.common.pokemon;

public record Pokemon(boolean isWild, boolean isNPCOwned, boolean getShiny, boolean isLegendary, boolean isMythical,
        boolean isUltraBeast) { }
