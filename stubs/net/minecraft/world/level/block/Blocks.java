package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Material;

/** Stand-in for the host's block constants: air, which fills every position nothing was placed at. */
public final class Blocks {
    public static final Block AIR = new Block(BlockBehaviour.Properties.m_60939_(Material.f_76278_));

    private Blocks() {
    }
}
