// Stand-in for Cobblemon's PokemonEntity: a Pokémon standing in a world, with its owner and age.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.UUID;
import net.minecraft.class_1297;

public final class PokemonEntity extends class_1297 {
    private final Pokemon pokemon;
    private final UUID owner;
    public int ticksLived;

    public PokemonEntity(double x, double y, double z, Pokemon pokemon, UUID owner, int ticksLived) {
        super(x, y, z);
        this.pokemon = pokemon;
        this.owner = owner;
        this.ticksLived = ticksLived;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public int getTicksLived() {
        return ticksLived;
    }

    public UUID method_6139() {
        return owner;
    }

    @Override
    public String toString() {
        return super.toString() + ", " + ticksLived + " ticks old, " + pokemon + (owner == null ? "" : ", owned");
    }
}
