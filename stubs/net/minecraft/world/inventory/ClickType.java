package net.minecraft.world.inventory;

/** Stand-in for the host's kinds of slot click. */
public enum ClickType {
    PICKUP, QUICK_MOVE, SWAP
}
