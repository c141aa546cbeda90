package net.minecraft.world.item;

/** Stand-in for the host's item constants: only air, the item of an empty stack. */
public final class Items {
    public static final Item AIR = new Item(new Item.Properties());

    private Items() {
    }
}
