/*
 * Tells AE2 which stacks are astral storage cells and wraps each stack's FentaRioHandler, obtained
 * from FentaRioCellItem.handler, in a new AstralMEStorageCell.
 */
package com.fentario.integration.ae2;

import appeng.api.storage.cells.ICellHandler;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;

import com.fentario.FentaRioCellItem;
import com.fentario.FentaRioHandler;
import com.fentario.ModContent;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

public final class FentaRioCellHandler implements ICellHandler {
    @Override
    public boolean isCell(ItemStack stack) {
        return !stack.m_41619_() && stack.m_150930_(ModContent.ASTRAL_STORAGE_CELL.get());
    }

    @Nullable
    @Override
    public StorageCell getCellInventory(ItemStack stack, @Nullable ISaveProvider host) {
        // Returns null for stacks that are not this cell or that carry no handler; the host is
        // ignored because the cell persists through its stack.
        if (!isCell(stack)) {
            return null;
        }
        FentaRioHandler storage = FentaRioCellItem.handler(stack);
        return storage == null ? null : new AstralMEStorageCell(stack, storage);
    }
}
