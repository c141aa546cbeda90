package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

/** Stand-in for the host's chest block entity: 27 slots, served to Forge as its item handler. */
public class ChestBlockEntity extends BlockEntity {
    private final LazyOptional<IItemHandler> items = LazyOptional.of(() -> new ItemStackHandler(27));

    public ChestBlockEntity(BlockPos pos) {
        super(pos);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
        // This stub gives one separate 27-slot handler, whereas the host's handler wraps the
        // chest's own slots and spans both halves of a double chest.
        return ForgeCapabilities.ITEM_HANDLER.orEmpty(capability, items);
    }
}
