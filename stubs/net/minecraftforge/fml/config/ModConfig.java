package net.minecraftforge.fml.config;

/** Stand-in for Forge's config kinds. */
public final class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER
    }

    private ModConfig() {
    }
}
