package net.minecraft.client.renderer.entity;

import net.minecraft.world.item.ItemStack;

/** Stand-in for the host's item renderer: the stand-in draws no item icons. */
public class ItemRenderer {
    public void m_115203_(ItemStack stack, int x, int y) {
    }
}
