/*
 * A block item whose tooltip gets one translated line taken from loreKey, styled dark purple and
 * italic.
 */
package com.fentario;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class LoreBlockItem extends BlockItem {
  /**
   * The translation key is fixed at construction and shared by every stack of this item.
   */
  private final String loreKey;

  public LoreBlockItem(Block block, Item.Properties properties, String loreKey) {
    super(block, properties);
    this.loreKey = loreKey;
  }

  @Override
  public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    tooltip.add(Component.m_237115_(loreKey)
        .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
  }
}
