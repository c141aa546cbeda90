package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Stand-in for the host's "anything with an item form". */
public interface ItemLike {
    Item m_5456_();
}
