/*
 * Checks the cell while no AE2 cell handler is registered: StorageCells does not take it as a
 * cell, a blocked AE2 transfer adds no tooltip line, and the open screen shows no ME or Applied
 * Energistics 2 text.
 */
package com.fentario;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.storage.StorageCells;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

class WithoutAE2Test extends OnHost {
    @Test
    void withoutAE2TheCellIsNoMECellAndShowsNoAE2Parts() {
        ItemStack cell = cell();
        assertFalse(StorageCells.isCellHandled(cell));
        FentaRioHandler storage = handler(cell);
        storage.blockAE2IOOperation(FentaRioHandler.AE2_IO_DIRECTION_LOAD, FentaRioHandler.AE2_IO_DETAIL_FILTERED);
        assertFalse(text(cell.m_41651_(player, TooltipFlag.Default.NORMAL)).contains("AE2 transfer blocked"));

        inventory.m_6836_(0, cell);
        inventory.m_6836_(1, stack("diamond", 1));
        mc.f_91072_.useItem(InteractionHand.MAIN_HAND);
        mc.tick();
        List<String> shown = mc.render(0, 0);
        assertFalse(shown.contains("ME") || shown.contains("Applied Energistics 2"), shown.toString());
        // The AE2 button ids and a filter-slot click are then sent straight to the menu with a
        // diamond carried; afterwards import reads enabled and both AE2 filter stacks stay empty.
        mc.f_91072_.m_105208_(player.f_36096_.f_38840_, StorageMenu.BTN_AE2_IMPORT);
        clickSlot(StorageMenu.PLAYER_START + 28, 0, false);
        mc.f_91072_.m_105208_(player.f_36096_.f_38840_, StorageMenu.BTN_AE2_FILTER_SLOT_BASE);
        mc.f_91072_.m_171799_(player.f_36096_.f_38840_, StorageMenu.AE2_FILTER_START + 1, 0, ClickType.PICKUP, mc.f_91074_);
        assertTrue(storage.ae2ImportEnabled());
        assertTrue(storage.getAE2FilterStack(0).m_41619_() && storage.getAE2FilterStack(1).m_41619_());
    }
}
