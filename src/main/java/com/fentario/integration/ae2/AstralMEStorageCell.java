/*
 * Adapts a FentaRioHandler held by a cell item stack into an AE2 StorageCell that accepts only
 * item keys. Insert and extract first check the handler's AE2 I/O state. A blocked condition
 * records a reason and returns zero. Otherwise the transfer runs, and a real (modulate) transfer
 * is recorded with the game time. The operation is marked complete once no insert capacity or no
 * exportable items remain. State changes are written back through persist, which touches the
 * wrapped cell stack.
 */
package com.fentario.integration.ae2;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.cells.CellState;
import appeng.api.storage.cells.StorageCell;

import com.fentario.FentaRioCellItem;
import com.fentario.FentaRioHandler;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

final class AstralMEStorageCell implements StorageCell {
    private final ItemStack cellStack;
    private final FentaRioHandler storage;

    AstralMEStorageCell(ItemStack cellStack, FentaRioHandler storage) {
        this.cellStack = cellStack;
        this.storage = storage;
    }

    @Override
    public boolean isPreferredStorageFor(AEKey what, IActionSource source) {
        if (what instanceof AEItemKey itemKey) {
            return storage.findExistingTypeSlot(itemKey.toStack()) >= 0;
        }
        return false;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        // Non-item keys and non-positive amounts are refused before any handler state is touched.
        if (!(what instanceof AEItemKey itemKey) || amount <= 0L) {
            return 0L;
        }
        ItemStack prototype = itemKey.toStack();
        // Any reason other than NONE means nothing can go in, so the handler records why and zero
        // is returned for both simulate and modulate.
        int blockReason = storage.ae2InsertBlockReason(prototype);
        if (blockReason != FentaRioHandler.AE2_IO_DETAIL_NONE) {
            boolean changed;
            // No compatible space with no insert capacity left counts as a finished insert rather
            // than a blocked one.
            if (blockReason == FentaRioHandler.AE2_IO_DETAIL_NO_COMPATIBLE_SPACE
                    && !storage.hasAnyAE2InsertCapacity()) {
                changed = storage.completeAE2IOOperation(FentaRioHandler.AE2_IO_DIRECTION_LOAD,
                        FentaRioHandler.AE2_IO_DETAIL_NONE);
            } else {
                changed = storage.blockAE2IOOperation(FentaRioHandler.AE2_IO_DIRECTION_LOAD,
                        blockReason);
            }
            if (changed) {
                persist();
            }
            return 0L;
        }

        // A load operation is marked in progress even for simulated calls, and persist runs only
        // if the handler reports that its state changed.
        boolean stateChanged = storage.beginAE2IOOperation(FentaRioHandler.AE2_IO_DIRECTION_LOAD);
        if (stateChanged) {
            persist();
        }
        // The simulate flag lets the handler compute acceptance without storing anything; only a
        // modulated, non-zero insert records the transfer and persists.
        long accepted = storage.insertFromAE2(prototype, amount, mode == Actionable.SIMULATE);
        if (accepted > 0L && mode == Actionable.MODULATE) {
            storage.recordAE2IOTransfer(FentaRioHandler.AE2_IO_DIRECTION_LOAD, accepted,
                    gameTime(source));
            // When the last insert capacity is used up, the load is closed as complete with no
            // detail; the stack is persisted whatever that call returns.
            if (!storage.hasAnyAE2InsertCapacity()) {
                storage.completeAE2IOOperation(FentaRioHandler.AE2_IO_DIRECTION_LOAD,
                        FentaRioHandler.AE2_IO_DETAIL_NONE);
            }
            persist();
        }
        return accepted;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (!(what instanceof AEItemKey itemKey) || amount <= 0L) {
            return 0L;
        }
        // With export disabled, the unload is recorded as blocked with the export-disabled detail
        // and nothing is extracted.
        if (!storage.ae2ExportEnabled()) {
            if (storage.blockAE2IOOperation(FentaRioHandler.AE2_IO_DIRECTION_UNLOAD,
                    FentaRioHandler.AE2_IO_DETAIL_EXPORT_DISABLED)) {
                persist();
            }
            return 0L;
        }
        ItemStack prototype = itemKey.toStack();
        long extracted = storage.extractForAE2(prototype, amount, mode == Actionable.SIMULATE);
        if (extracted > 0L && mode == Actionable.MODULATE) {
            storage.recordAE2IOTransfer(FentaRioHandler.AE2_IO_DIRECTION_UNLOAD, extracted,
                    gameTime(source));
            // The unload finishes when no exportable items remain, even while protected items are
            // still stored.
            if (storage.ae2ExportableStoredItems() <= 0L) {
                // Protected items that remain, with nothing exportable, are noted in the detail.
                int detail = storage.ae2ProtectedStoredItems() > 0L
                        ? FentaRioHandler.AE2_IO_DETAIL_PROTECTED_REMAINS : FentaRioHandler.AE2_IO_DETAIL_NONE;
                storage.completeAE2IOOperation(FentaRioHandler.AE2_IO_DIRECTION_UNLOAD, detail);
            }
            persist();
        }
        return extracted;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        // Each listing counts as an unload probe, and it is noted before the export check, so it
        // is recorded even when export is off.
        if (storage.noteAE2UnloadProbe()) {
            persist();
        }
        // With export disabled, the cell lists no contents at all.
        if (!storage.ae2ExportEnabled()) {
            return;
        }
        for (FentaRioHandler.ExternalEntry entry : storage.snapshotForAE2()) {
            // Entries whose prototype yields no key, or whose count is not positive, are skipped.
            AEItemKey key = AEItemKey.of(entry.prototype());
            if (key != null && entry.count() > 0L) {
                out.add(key, entry.count());
            }
        }
    }

    @Override
    public Component getDescription() {
        return Component.m_237115_("item.fentario.astral_storage_cell");
    }

    @Override
    public CellState getStatus() {
        // Checks run in order: during an unload with nothing exportable the cell reads empty even
        // if protected items remain, then it is truly empty, then full when no insert capacity is
        // left, then types full when every slot holds a type.
        if (storage.ae2IoDirection() == FentaRioHandler.AE2_IO_DIRECTION_UNLOAD
                && storage.ae2ExportableStoredItems() <= 0L) {
            return CellState.EMPTY;
        }
        if (storage.totalStoredItems() <= 0L) {
            return CellState.EMPTY;
        }
        if (!storage.hasAnyAE2InsertCapacity()) {
            return CellState.FULL;
        }
        if (storage.usedTypeCount() >= storage.getSlots()) {
            return CellState.TYPES_FULL;
        }
        return CellState.NOT_EMPTY;
    }

    @Override
    public double getIdleDrain() {
        // The cell charges no idle power.
        return 0.0D;
    }

    @Override
    public void persist() {
        // Saving goes through the item stack this cell wraps, not through a host save provider.
        FentaRioCellItem.touch(cellStack);
    }

    /**
     * Falls back to 0 when there is no source, no machine, or the machine is not a block entity
     * with a non-null level.
     */
    private static long gameTime(IActionSource source) {
        if (source == null) {
            return 0L;
        }
        Object machine = source.machine().orElse(null);
        if (machine instanceof BlockEntity blockEntity && blockEntity.m_58904_() != null) {
            return blockEntity.m_58904_().m_46467_();
        }
        return 0L;
    }
}
