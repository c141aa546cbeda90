/*
 * Handlers are asked in the order they were added, and getCellInventory returns the first claiming
 * handler's cell, or null.
 */
package appeng.api.storage;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import appeng.api.storage.cells.ICellHandler;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;

import net.minecraft.world.item.ItemStack;

/** Stand-in for AE2's cell registry: the first handler that takes a stack gives its cell inventory. */
public final class StorageCells {
    private static final List<ICellHandler> HANDLERS = new ArrayList<>();

    private StorageCells() {
    }

    public static void addCellHandler(ICellHandler handler) {
        HANDLERS.add(handler);
    }

    public static boolean isCellHandled(ItemStack stack) {
        return HANDLERS.stream().anyMatch(handler -> handler.isCell(stack));
    }

    @Nullable
    public static StorageCell getCellInventory(ItemStack stack, @Nullable ISaveProvider host) {
        for (ICellHandler handler : HANDLERS) {
            if (handler.isCell(stack)) return handler.getCellInventory(stack, host);
        }
        return null;
    }
}
