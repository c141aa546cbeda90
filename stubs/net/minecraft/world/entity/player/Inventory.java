package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** Stand-in for the host's player inventory: 36 main slots (0-8 the hotbar), 4 armour slots, the offhand at 40. */
public class Inventory extends SimpleContainer {
    public static final int SLOT_OFFHAND = 40;
    public final Player f_35978_;
    public int f_35977_;

    public Inventory(Player player) {
        super(41);
        this.f_35978_ = player;
    }

    public ItemStack m_36056_() {
        return m_8020_(f_35977_);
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
            ItemStack here = m_8020_(slot);
            if (!stack.m_41619_() && !here.m_41619_() && ItemStack.m_150942_(here, stack)) {
                int moved = Math.min(stack.m_41613_(), Math.min(here.m_41741_(), m_6893_()) - here.m_41613_());
                if (moved > 0) {
                    here.m_41769_(moved);
                    stack.m_41774_(moved);
                }
            }
        }
        for (int slot = 0; slot < 36 && !stack.m_41619_(); slot++) {
            if (m_8020_(slot).m_41619_()) m_6836_(slot, stack.m_41620_(Math.min(stack.m_41741_(), m_6893_())));
        }
        return stack.m_41613_() < before;
    }

    /** Adds what fits and throws the rest on the ground. */
    public void m_150079_(ItemStack stack) {
        m_36054_(stack);
        if (!stack.m_41619_()) f_35978_.m_36176_(stack.m_41777_(), false);
    }
}
