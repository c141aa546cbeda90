package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Stand-in for the host's container menu: slots, data slots and the stack carried by the cursor,
 * the default click on slots, and the sync that keeps the client's copy of the menu in step.
 */
public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    public final int f_38840_;
    /** The client's copy of this server menu, kept in step by broadcastChanges; null on the client. */
    public AbstractContainerMenu remote;
    private final MenuType<?> type;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(@Nullable MenuType<?> type, int containerId) {
        this.type = type;
        this.f_38840_ = containerId;
    }

    public MenuType<?> m_6772_() {
        if (type == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return type;
    }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    protected void m_38884_(ContainerData data) {
        dataSlots.add(data);
    }

    public void setData(int index, int value) {
        for (ContainerData data : dataSlots) {
            if (index < data.m_6499_()) {
                data.m_8050_(index, value);
                return;
            }
            index -= data.m_6499_();
        }
    }

    public ItemStack m_142621_() {
        return carried;
    }

    public void m_142503_(ItemStack stack) {
        carried = stack;
    }

    public abstract boolean m_6875_(Player player);

    public abstract ItemStack m_7648_(Player player, int index);

    public boolean m_6366_(Player player, int id) {
        return false;
    }

    /** Copies every slot stack, data slot and the carried stack to the client's copy. */
    public void m_38946_() {
        if (remote == null) return;
        for (int i = 0; i < f_38839_.size(); i++) remote.f_38839_.get(i).m_5852_(f_38839_.get(i).m_7993_().m_41777_());
        int index = 0;
        for (ContainerData data : dataSlots) {
            for (int i = 0; i < data.m_6499_(); i++) remote.setData(index++, data.m_6413_(i));
        }
        remote.m_142503_(carried.m_41777_());
    }

    /**
    * Left click (button 0) picks up, places or swaps a whole stack; right click takes half or
    * places one. A quick move repeats quickMoveStack while it moves something and the slot keeps
    * the same item.
    */
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            if (!slot.m_8010_(player)) return;
            ItemStack moved = m_7648_(player, slotId);
            while (!moved.m_41619_() && slot.m_7993_().m_150930_(moved.m_41720_())) moved = m_7648_(player, slotId);
            return;
        }
        ItemStack inSlot = slot.m_7993_();
        if (clickType == ClickType.SWAP) {
            // A number key (or 40, the offhand key) swaps the hovered slot with that player slot.
            ItemStack keyed = player.m_150109_().m_8020_(button);
            if (!slot.m_8010_(player) || (!keyed.m_41619_() && !slot.m_5857_(keyed))) return;
            player.m_150109_().m_6836_(button, inSlot);
            slot.m_5852_(keyed);
            return;
        }
        if (carried.m_41619_()) {
            if (!inSlot.m_41619_() && slot.m_8010_(player)) {
                m_142503_(slot.m_6201_(button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2));
            }
        } else if (slot.m_5857_(carried)) {
            if (inSlot.m_41619_() || ItemStack.m_150942_(inSlot, carried)) {
                m_142503_(slot.m_150656_(carried, button == 0 ? carried.m_41613_() : 1));
            } else if (slot.m_8010_(player) && carried.m_41613_() <= slot.m_5866_(carried)) {
                slot.m_5852_(carried);
                m_142503_(inSlot);
            }
        }
        slot.m_6654_();
    }

    /**
     * Merges the stack into matching stacks in slots start to end - 1, then into empty slots that
     * accept it; reverse walks from the end. True when anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2; pass++) {
            for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
                ItemStack here = slot.m_7993_();
                if (pass == 0 ? here.m_41619_() || !ItemStack.m_150942_(here, stack) : !here.m_41619_() || !slot.m_5857_(stack)) continue;
                int before = stack.m_41613_();
                slot.m_150656_(stack, before);
                moved |= stack.m_41613_() < before;
            }
        }
        return moved;
    }

    /** The menu is usable while the block at the access position is still the given block, within 8 blocks. */
    protected static boolean m_38889_(ContainerLevelAccess access, Player player, Block block) {
        return access.m_39299_((level, pos) -> level.m_8055_(pos).m_60713_(block)
                && player.m_20275_(pos.x() + 0.5D, pos.y() + 0.5D, pos.z() + 0.5D) <= 64.0D, true);
    }

    /** Hands every stack in the container back to the player. */
    protected void m_150411_(Player player, Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            container.m_6836_(i, ItemStack.f_41583_);
            if (!stack.m_41619_()) player.m_150109_().m_150079_(stack);
        }
    }

    /** On the server, a stack still carried when the menu closes goes back to the player. */
    public void m_6877_(Player player) {
        if (!carried.m_41619_() && !player.f_19853_.f_46443_) player.m_150109_().m_150079_(carried);
        carried = ItemStack.f_41583_;
    }
}
