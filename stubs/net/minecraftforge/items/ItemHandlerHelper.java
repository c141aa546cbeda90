package net.minecraftforge.items;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Forge's item handler helpers. */
public final class ItemHandlerHelper {
    private ItemHandlerHelper() {
    }

    /** Fills slots holding the same item first, then empty slots; returns what did not fit. */
    public static ItemStack insertItemStacked(IItemHandler inventory, ItemStack stack, boolean simulate) {
        if (inventory == null || stack.m_41619_()) return stack;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int slot = 0; slot < inventory.getSlots() && !stack.m_41619_(); slot++) {
                ItemStack here = inventory.getStackInSlot(slot);
                if (pass == 0 ? !here.m_41619_() && ItemStack.m_150942_(here, stack) : here.m_41619_()) {
                    stack = inventory.insertItem(slot, stack, simulate);
                }
            }
        }
        return stack;
    }

    /** Into the player's inventory, and what does not fit onto the ground at the player. */
    public static void giveItemToPlayer(Player player, ItemStack stack) {
        player.m_150109_().m_150079_(stack.m_41777_());
    }
}
