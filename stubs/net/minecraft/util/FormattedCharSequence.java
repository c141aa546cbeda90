package net.minecraft.util;

/** Stand-in for the host's wrapped text line: it keeps the plain text of the line. */
public final class FormattedCharSequence {
    public static final FormattedCharSequence f_13691_ = new FormattedCharSequence("");

    private final String text;

    public FormattedCharSequence(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
