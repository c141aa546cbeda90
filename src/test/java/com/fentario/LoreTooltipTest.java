/*
 * Checks that the catalyst, the material and the altar item each show their name followed by
 * exactly one lore line in the normal tooltip view.
 */
package com.fentario;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

class LoreTooltipTest extends OnHost {
    /**
     * Tooltip lines as plain strings, built with the normal, non-advanced flag.
     */
    private List<String> tooltip(ItemStack stack) {
        return text(stack.m_41651_(player, TooltipFlag.Default.NORMAL));
    }

    @Test
    void catalystsMaterialsAndTheAltarItemShowTheirLore() {
        assertEquals(List.of("Collapse Catalyst", "Raises the altar to tier V."),
                tooltip(new ItemStack(ModContent.COLLAPSE_CATALYST.get())));
        assertEquals(List.of("Spatial Matrix", "A lattice that folds space around stored things."),
                tooltip(new ItemStack(ModContent.SPATIAL_MATRIX.get())));
        assertEquals(List.of("Astral Storage Altar", "Where storage cells are fed, evolved and attuned."),
                tooltip(new ItemStack(ModContent.ASTRAL_STORAGE_ALTAR_ITEM.get())));
    }
}
