package appeng.api.storage.cells;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

/** Stand-in for AE2's handler that turns an item stack into a storage cell. */
public interface ICellHandler {
    boolean isCell(ItemStack stack);

    @Nullable
    StorageCell getCellInventory(ItemStack stack, @Nullable ISaveProvider host);
}
