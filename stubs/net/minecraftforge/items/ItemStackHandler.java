package net.minecraftforge.items;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/** Stand-in for Forge's plain item handler: slots of up to 64 (or the item's stack size). */
public class ItemStackHandler implements IItemHandler {
    private final ItemStack[] stacks;

    public ItemStackHandler(int size) {
        stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.f_41583_);
    }

    @Override
    public int getSlots() {
        return stacks.length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        ItemStack here = stacks[slot];
        // Never consults isItemValid, which Forge's handler checks first, so an override of it has
        // no effect here.
        if (stack.m_41619_() || (!here.m_41619_() && !ItemStack.m_150942_(here, stack))) return stack;
        int moved = Math.min(stack.m_41613_(), Math.min(getSlotLimit(slot), stack.m_41741_()) - here.m_41613_());
        if (moved <= 0) return stack;
        // No onContentsChanged call follows a change, unlike Forge's handler, so subclasses get no
        // notice.
        if (!simulate) {
            ItemStack placed = stack.m_41777_();
            placed.m_41764_(here.m_41613_() + moved);
            stacks[slot] = placed;
        }
        ItemStack rest = stack.m_41777_();
        rest.m_41774_(moved);
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack here = stacks[slot];
        int taken = Math.min(amount, here.m_41613_());
        if (taken <= 0) return ItemStack.f_41583_;
        ItemStack out = here.m_41777_();
        out.m_41764_(taken);
        if (!simulate) {
            ItemStack left = here.m_41777_();
            left.m_41774_(taken);
            stacks[slot] = left.m_41619_() ? ItemStack.f_41583_ : left;
        }
        return out;
    }

    @Override
    public int getSlotLimit(int slot) {
        return 64;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }
}
