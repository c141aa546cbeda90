package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Stand-in for the host's font. It draws nothing but keeps each string it was asked to draw, so a
 * run can read what a screen shows; every character is 6 px wide.
 */
public class Font {
    public final List<String> drawn = new ArrayList<>();

    private int draw(String text, float x) {
        if (!text.isEmpty()) drawn.add(text);
        return (int) x + m_92895_(text);
    }

    public int m_92889_(PoseStack pose, Component text, float x, float y, int color) {
        return draw(text.getString(), x);
    }

    public int m_92750_(PoseStack pose, String text, float x, float y, int color) {
        return draw(text, x);
    }

    public int m_92883_(PoseStack pose, String text, float x, float y, int color) {
        return draw(text, x);
    }

    public int m_92877_(PoseStack pose, FormattedCharSequence text, float x, float y, int color) {
        return draw(text.toString(), x);
    }

    public int m_92895_(String text) {
        return 6 * text.codePointCount(0, text.length());
    }

    /** Wraps at spaces (and at line breaks) so no line is wider than width, unless one word is. */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && m_92895_(line + " " + word) > width) {
                    lines.add(new FormattedCharSequence(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(new FormattedCharSequence(line.toString()));
        }
        return lines;
    }
}
