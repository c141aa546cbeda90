package com.fentario;

import com.fentario.client.StorageScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** The storage cell's jobs: a player who opens a cell and works its screen as the host carries it. */
abstract class OnCellScreen extends OnHost {
    static final int ALT = 342;

    /** A cell attuned as a tier I altar leaves it, so its facets are awake. */
    static ItemStack attunedCell() {
        ItemStack cell = cell();
        handler(cell).attuneToAltar(1);
        return cell;
    }

    /** Puts the cell in hotbar slot 0, selected, and right-clicks with it; the server menu. */
    StorageMenu open(ItemStack cell) {
        inventory.f_35977_ = 0;
        inventory.m_6836_(0, cell);
        mc.f_91072_.useItem(InteractionHand.MAIN_HAND);
        return (StorageMenu) player.f_36096_;
    }

    /** The storage menu's index of an inventory slot. */
    static int slotOf(int inventoryIndex) {
        return StorageMenu.PLAYER_START + (inventoryIndex < 9 ? 27 + inventoryIndex : inventoryIndex - 9);
    }

    static StorageScreen screen() {
        return (StorageScreen) mc.f_91080_;
    }

    /** What the player's grid shows in its first n cells: item paths, "" for none. */
    static List<String> grid(int n) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < n; i++) shown.add(path(screen().getMenu().f_38839_.get(i).m_7993_()));
        return shown;
    }

    static String path(ItemStack stack) {
        return stack.m_41619_() ? "" : AstralValue.id(stack).replace("minecraft:", "");
    }

    /** The text of a frame drawn with the mouse over the slot with this menu index. */
    static List<String> hover(int menuIndex) {
        Slot slot = screen().getMenu().f_38839_.get(menuIndex);
        return mc.render(screen().getGuiLeft() + slot.f_40220_ + 8, screen().getGuiTop() + slot.f_40221_ + 8);
    }

    /** Clicks a point of the panel, given relative to its corner. */
    static void clickAt(int x, int y, int button) {
        mc.mouseClick(screen().getGuiLeft() + x, screen().getGuiTop() + y, button);
    }
}
