package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** Stand-in for the host's text component; styles only colour text, which the stand-in does not draw. */
public final class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;
    private final Object[] args;

    MutableComponent(String text, boolean translatable, Object... args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    /**
     * Ignores the format and keeps no style, unlike the real component, which records it in its
     * style.
     */
    public MutableComponent m_130940_(ChatFormatting format) {
        return this;
    }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        return this;
    }

    @Override
    public String getString() {
        return translatable ? Language.getInstance().format(text, args) : text;
    }

    @Override
    public MutableComponent m_6881_() {
        return new MutableComponent(text, translatable, args);
    }

    @Override
    public String toString() {
        return getString();
    }
}
