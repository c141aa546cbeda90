package net.minecraft.world.inventory;

/** Stand-in for the host's menu data slots. */
public interface ContainerData {
    int m_6413_(int index);

    void m_8050_(int index, int value);

    int m_6499_();
}
