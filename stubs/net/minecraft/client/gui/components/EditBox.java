package net.minecraft.client.gui.components;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the host's text box. A click focuses it (or unfocuses it when elsewhere); while
 * focused, typed characters are added and backspace removes the last one, and every change goes
 * to the responder.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) changed(value.substring(0, length));
    }

    public void m_94182_(boolean bordered) {
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /**
     * The host cuts a value longer than the maximum length; this stub stores the whole text.
     */
    public void m_94144_(String text) {
        changed(text);
    }

    public String m_94155_() {
        return value;
    }

    public void m_94120_() {
    }

    private void changed(String text) {
        value = text;
        if (responder != null) responder.accept(text);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93624_) return false;
        m_93692_(inside(mouseX, mouseY));
        return m_93696_();
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!f_93624_ || !m_93696_() || codePoint < ' ' || codePoint == 127) return false;
        // Characters always go at the end, as this stub keeps no cursor; the host inserts them at
        // the cursor.
        if (value.length() < maxLength) changed(value + codePoint);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93624_ || !m_93696_() || keyCode != 259) return false;
        if (!value.isEmpty()) changed(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public void m_6303_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        font.m_92750_(pose, value, f_93620_ + 4, f_93621_ + 4, 0xE0E0E0);
    }
}
