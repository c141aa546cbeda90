package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Stand-in for the host's hit on a block face. */
public record BlockHitResult(BlockPos pos, Direction direction) {
}
