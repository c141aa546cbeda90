package com.mojang.blaze3d.systems;

/** Stand-in for the host's render state: the stand-in draws nothing, so blending has no effect. */
public final class RenderSystem {
    private RenderSystem() {
    }

    public static void m_69478_() {
    }

    public static void m_69461_() {
    }
}
