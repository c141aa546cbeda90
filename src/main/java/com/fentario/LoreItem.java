package com.fentario;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * An item whose tooltip shows a single line taken from loreKey, as LoreBlockItem does for blocks.
 */
public final class LoreItem extends Item {
  private final String loreKey;

  public LoreItem(Item.Properties properties, String loreKey) {
    super(properties);
    this.loreKey = loreKey;
  }

  @Override
  public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    tooltip.add(Component.m_237115_(loreKey)
        .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
  }
}
