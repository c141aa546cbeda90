package net.minecraft.nbt;

/** Stand-in for the host's NBT value: its type id (1 byte, 3 int, 4 long, 8 string, 9 list, 10 compound). */
public interface Tag {
    byte m_7060_();

    Tag m_6426_();
}
