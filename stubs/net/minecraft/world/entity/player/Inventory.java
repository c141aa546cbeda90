package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** Stand-in for the host's player inventory: 36 main slots (0-8 the hotbar), 4 armour slots, the offhand at 40. */
public class Inventory implements Container {
    public static final int SLOT_OFFHAND = 40;
    public final Player f_35978_;
    public int f_35977_;
    private final ItemStack[] items = new ItemStack[41];

    public Inventory(Player player) {
        this.f_35978_ = player;
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() {
        return items.length;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    @Override
    public void m_6596_() {
    }

    public ItemStack m_36056_() {
        return items[f_35977_];
    }

    public Component m_5446_() {
        return Component.m_237115_("container.inventory");
    }

    /**
     * Adds what fits and shrinks the stack by it: first onto stacks of the same item (the selected
     * slot, the offhand, then the main slots in order), then into empty main slots. True when
     * anything was added.
     */
    public boolean m_36054_(ItemStack stack) {
        int before = stack.m_41613_();
        int[] order = new int[38];
        order[0] = f_35977_;
        order[1] = SLOT_OFFHAND;
        for (int i = 0; i < 36; i++) order[i + 2] = i;
        for (int slot : order) {
            ItemStack here = items[slot];
            if (!stack.m_41619_() && !here.m_41619_() && ItemStack.m_150942_(here, stack)) {
                int moved = Math.min(stack.m_41613_(), Math.min(here.m_41741_(), m_6893_()) - here.m_41613_());
                if (moved > 0) {
                    here.m_41769_(moved);
                    stack.m_41774_(moved);
                }
            }
        }
        for (int slot = 0; slot < 36 && !stack.m_41619_(); slot++) {
            if (items[slot].m_41619_()) items[slot] = stack.m_41620_(Math.min(stack.m_41741_(), m_6893_()));
        }
        return stack.m_41613_() < before;
    }

    /** Adds what fits and throws the rest on the ground. */
    public void m_150079_(ItemStack stack) {
        m_36054_(stack);
        if (!stack.m_41619_()) f_35978_.m_36176_(stack.m_41777_(), false);
    }
}
