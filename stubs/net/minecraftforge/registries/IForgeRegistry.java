package net.minecraftforge.registries;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Forge's registry of one kind of game object, by id. */
public interface IForgeRegistry<V> {
    void register(ResourceLocation key, V value);

    void register(String key, V value);

    @Nullable
    ResourceLocation getKey(V value);

    @Nullable
    V getValue(ResourceLocation key);

    boolean containsKey(ResourceLocation key);
}
