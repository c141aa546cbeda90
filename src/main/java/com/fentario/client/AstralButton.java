/*
 * Draws a console button entirely from filled rectangles: a border, an inset body, an optional
 * highlight band, an optional crack pattern and, for selected active buttons, an underline. It
 * then draws the label centred and shrunk to fit. The colours come from a chain of checks over
 * fractured, the active flag, selected and the accent, in that order of precedence. The setters
 * return this, so callers can chain them right after construction.
 */
package com.fentario.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Storage console button drawn from flat color fills instead of the vanilla
 * button texture.
 */
public final class AstralButton extends Button {
    public enum Accent {
        NORMAL,
        TAB,
        ANNIHILATION
    }

    private Accent accent = Accent.NORMAL;
    private boolean selected = false;
    private boolean fractured = false;

    public AstralButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress);
    }

    /**
     * A null argument falls back to NORMAL, so the accent field never holds null.
     */
    public AstralButton accent(Accent value) {
        this.accent = value == null ? Accent.NORMAL : value;
        return this;
    }

    public AstralButton selected(boolean value) {
        this.selected = value;
        return this;
    }

    public boolean selected() {
        return selected;
    }

    public AstralButton fractured(boolean value) {
        this.fractured = value;
        return this;
    }

    public boolean fractured() {
        return fractured;
    }

    /**
     * Plain bounds check against the visible button area, independent of the
     * active flag.
     */
    public boolean isPointerOver(double mouseX, double mouseY) {
        // The check is half-open on both axes and also requires f_93624_. For example, with an
        // origin x of 10 and a width of 20, a mouseX of 29.9 is inside and 30 is not.
        return this.f_93624_ && mouseX >= this.f_93620_ && mouseY >= this.f_93621_
                && mouseX < this.f_93620_ + this.f_93618_ && mouseY < this.f_93621_ + this.f_93619_;
    }

    @Override
    public void m_6303_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        // Fractured buttons also use the plain bounds check, so they highlight on pointer-over
        // even where m_198029_ alone reports false.
        boolean hover = m_198029_() || (this.fractured && isPointerOver(mouseX, mouseY));

        int border;
        int inner;
        int text;
        // Zero means no highlight band, and any branch that never assigns shine leaves it at zero.
        int shine = 0;

        // Precedence matters here: fractured overrides every other state, and an inactive button
        // that is selected still takes a selected branch rather than the dim one.
        if (fractured) {
            border = hover ? 0xFFD58AAE : 0xFF8E536F;
            inner = hover ? 0xFF39202E : 0xFF241720;
            text = hover ? 0xFFFFD9E9 : 0xFFC68DA7;
            shine = hover ? 0xFF6E3850 : 0x00000000;
        } else if (!this.f_93623_ && !selected) {
            border = 0xFF342F3E;
            inner = 0xFF17141D;
            text = 0xFF625C6B;
        } else if (selected && accent == Accent.ANNIHILATION) {
            border = hover ? 0xFFFFD58B : 0xFFD8A75C;
            inner = hover ? 0xFF54313D : 0xFF442635;
            text = 0xFFFFF0C5;
            shine = 0xFF9E6650;
        } else if (selected) {
            border = hover ? 0xFFCDB8FF : 0xFFA88BD8;
            inner = hover ? 0xFF49355F : 0xFF3A294E;
            text = 0xFFFFFFFF;
            shine = 0xFF72598F;
        } else if (accent == Accent.ANNIHILATION) {
            border = hover ? 0xFFB68C5D : 0xFF76583C;
            inner = hover ? 0xFF352432 : 0xFF231923;
            text = hover ? 0xFFFFE7B0 : 0xFFD8C39E;
            shine = hover ? 0xFF62424B : 0x00000000;
        } else if (accent == Accent.TAB) {
            border = hover ? 0xFF8B74A8 : 0xFF554763;
            inner = hover ? 0xFF302642 : 0xFF1D1828;
            text = hover ? 0xFFF0E7FF : 0xFFC7BCD8;
            shine = hover ? 0xFF493B58 : 0x00000000;
        } else {
            border = hover ? 0xFF8B73A7 : 0xFF624F76;
            inner = hover ? 0xFF352A43 : 0xFF241D2F;
            text = hover ? 0xFFFFFFFF : 0xFFE5D9F0;
            shine = hover ? 0xFF514060 : 0x00000000;
        }

        // Each later fill paints over the earlier one, so the border shows only as the one-unit
        // ring left around the inset body.
        m_93172_(pose, this.f_93620_, this.f_93621_, this.f_93620_ + this.f_93618_,
                this.f_93621_ + this.f_93619_, border);
        m_93172_(pose, this.f_93620_ + 1, this.f_93621_ + 1, this.f_93620_ + this.f_93618_ - 1,
                this.f_93621_ + this.f_93619_ - 1, inner);
        // The band spans rows 2 to 4 from the top, inset 2 units at each side. It is skipped on
        // inactive buttons unless they are fractured.
        if (shine != 0 && (this.f_93623_ || this.fractured)) {
            m_93172_(pose, this.f_93620_ + 2, this.f_93621_ + 2, this.f_93620_ + this.f_93618_ - 2,
                    this.f_93621_ + 4, shine);
        }

        if (fractured) {
            drawFractures(pose, hover);
        }

        // The underline is one unit tall, sits 3 units above the bottom edge and is inset 3 units
        // at each side.
        if (selected && this.f_93623_) {
            m_93172_(pose, this.f_93620_ + 3, this.f_93621_ + this.f_93619_ - 3,
                    this.f_93620_ + this.f_93618_ - 3, this.f_93621_ + this.f_93619_ - 2,
                    accent == Accent.ANNIHILATION ? 0xFFE2B56E : 0xFFC8AFFF);
        }

        String shown = m_6035_().getString();
        // The label is shrunk to fit maxWidth but never below 0.60. For example, a width of 60
        // gives a maxWidth of 52. Text 80 wide scales to 0.65, while text 120 wide would need 0.43
        // and is held at 0.60, so it draws 72 wide. The Math.max(1, ...) keeps text of zero width
        // from dividing by zero.
        int maxWidth = Math.max(8, this.f_93618_ - 8);
        float scale = Math.min(1.0F, maxWidth / (float) Math.max(1, mc.f_91062_.m_92895_(shown)));
        scale = Math.max(0.60F, scale);
        float scaledWidth = mc.f_91062_.m_92895_(shown) * scale;
        float scaledHeight = 8.0F * scale;
        // tx and ty are computed in unscaled coordinates. Dividing them by scale when drawing
        // cancels the scale set on the pose, so the scaled label still lands centred on the
        // button.
        float tx = this.f_93620_ + (this.f_93618_ - scaledWidth) / 2.0F;
        float ty = this.f_93621_ + (this.f_93619_ - scaledHeight) / 2.0F;
        pose.m_85836_();
        pose.m_85841_(scale, scale, 1.0F);
        mc.f_91062_.m_92750_(pose, shown, tx / scale, ty / scale, text);
        pose.m_85849_();
    }

    // Draws the crack pattern over a fractured button.
    private void drawFractures(PoseStack pose, boolean hover) {
        // Only the bright crack colour changes with hover, and the dark one stays fixed.
        int bright = hover ? 0xFFE9A9C7 : 0xFFB36F8D;
        int dark = 0xFF120A10;
        int cx = this.f_93620_ + this.f_93618_ / 2;
        int y0 = this.f_93621_ + 2;
        m_93172_(pose, cx - 7, y0, cx - 6, y0 + 4, dark);
        m_93172_(pose, cx - 6, y0 + 4, cx - 4, y0 + 5, bright);
        m_93172_(pose, cx - 4, y0 + 5, cx - 3, y0 + 9, dark);
        m_93172_(pose, cx - 3, y0 + 9, cx, y0 + 10, bright);
        m_93172_(pose, cx - 1, y0 + 10, cx, this.f_93621_ + this.f_93619_ - 3, dark);
        m_93172_(pose, cx, y0 + 10, cx + 5, y0 + 11, bright);
        m_93172_(pose, cx + 4, y0 + 7, cx + 5, y0 + 11, dark);
        m_93172_(pose, cx + 5, y0 + 7, cx + 9, y0 + 8, bright);
        m_93172_(pose, cx - 7, y0 + 13, cx - 1, y0 + 14, bright);
        m_93172_(pose, cx - 7, y0 + 13, cx - 8, y0 + 17, dark);
        m_93172_(pose, cx - 11, y0 + 16, cx - 7, y0 + 17, bright);
        m_93172_(pose, this.f_93620_ + 6, this.f_93621_ + 1, this.f_93620_ + 18, this.f_93621_ + 2, bright);
        m_93172_(pose, this.f_93620_ + this.f_93618_ - 23, this.f_93621_ + this.f_93619_ - 2,
                this.f_93620_ + this.f_93618_ - 7, this.f_93621_ + this.f_93619_ - 1, dark);
    }
}
