package net.minecraft;

/** Stand-in for the host's text formats; the stand-in draws no colours, so they only name a style. */
public enum ChatFormatting {
    DARK_PURPLE, DARK_AQUA, DARK_GRAY, AQUA, GRAY, GOLD, GREEN, RED, YELLOW, LIGHT_PURPLE, ITALIC
}
