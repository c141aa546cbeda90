package net.minecraft.world.inventory;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Stand-in for the host's handle on the block a menu was opened at. */
public record ContainerLevelAccess(Level level, BlockPos pos) {
    public static ContainerLevelAccess m_39289_(Level level, BlockPos pos) {
        return new ContainerLevelAccess(level, pos);
    }

    public <T> T m_39299_(BiFunction<Level, BlockPos, T> function, T fallback) {
        T value = function.apply(level, pos);
        return value == null ? fallback : value;
    }
}
