package net.minecraft.client;

/** Stand-in for the host's client options: the inventory key (E). */
public class Options {
    public final KeyMapping f_92092_ = new KeyMapping(69);
}
