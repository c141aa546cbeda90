package net.minecraftforge.api.distmarker;

/** Stand-in for Forge's physical sides; the stand-in runs as a client with its integrated server. */
public enum Dist {
    CLIENT, DEDICATED_SERVER
}
