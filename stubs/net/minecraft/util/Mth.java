package net.minecraft.util;

/** Stand-in for the host's math helpers. */
public final class Mth {
    private Mth() {
    }

    public static int m_14045_(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }
}
