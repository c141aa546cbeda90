package com.mojang.blaze3d.vertex;

/** Stand-in for the host's pose stack: the stand-in draws nothing, so the transforms are not kept. */
public class PoseStack {
    public void m_85836_() {
    }

    public void m_85849_() {
    }

    public void m_85841_(float x, float y, float z) {
    }

    public void m_85837_(double x, double y, double z) {
    }
}
