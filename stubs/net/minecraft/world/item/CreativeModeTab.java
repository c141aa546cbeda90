package net.minecraft.world.item;

/** Stand-in for the host's creative tabs; the stand-in has no creative screen. */
public final class CreativeModeTab {
    public static final CreativeModeTab f_40753_ = new CreativeModeTab();

    private CreativeModeTab() {
    }
}
