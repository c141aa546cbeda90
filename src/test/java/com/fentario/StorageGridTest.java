/*
 * Works the storage grid on a fresh, unattuned cell: shift and plain clicks between inventory and
 * grid, deposit all and withdraw all, the cell's tooltip, search and paging. held and carried turn
 * the inventory and the menu's carried stack into plain values for the asserts, with ids in the
 * form path gives.
 */
package com.fentario;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class StorageGridTest extends OnCellScreen {
    /**
     * Sums counts over inventory indices 0 to 40; id is in path's form, so vanilla items go bare
     * and mod items keep their fentario: prefix.
     */
    private int held(String id) {
        int total = 0;
        for (int i = 0; i < 41; i++) if (path(inventory.m_8020_(i)).equals(id)) total += inventory.m_8020_(i).m_41613_();
        return total;
    }

    /**
     * An empty carried stack reads "0 ": count 0 and no path.
     */
    private static String carried() {
        ItemStack stack = screen().getMenu().m_142621_();
        return stack.m_41613_() + " " + path(stack);
    }

    @Test
    void storeAndTakeInTheGrid() {
        inventory.m_6836_(9, stack("diamond", 64));
        inventory.m_6836_(13, stack("diamond", 36));
        inventory.m_6836_(10, stack("iron_ingot", 30));
        inventory.m_6836_(11, stack("coal", 5));
        inventory.m_6836_(12, stack("redstone", 20));
        ItemStack cell = cell();
        open(cell);
        FentaRioHandler storage = handler(cell);

        clickSlot(slotOf(9), 0, true);
        clickSlot(slotOf(13), 0, true);
        assertEquals(List.of("diamond", ""), grid(2));
        assertEquals(0, held("diamond"));
        // The 100 diamonds share one grid cell: a left click takes a full 64, a right click then
        // takes 1, and the last shift-click takes the other 35, so 64 + 1 + 35 = 100 are held
        // again.
        clickSlot(0, 0, false);
        assertEquals("64 diamond", carried());
        clickSlot(slotOf(9), 0, false);
        clickSlot(0, 1, false);
        assertEquals("1 diamond", carried());
        clickSlot(slotOf(14), 0, false);
        clickSlot(0, 0, true);
        assertEquals(100, held("diamond"));
        assertEquals(List.of("", ""), grid(2));

        // Stored where clicked; then swapped for a carried stack of another item.
        clickSlot(slotOf(10), 0, false);
        clickSlot(3, 0, false);
        assertEquals(List.of("", "", "", "iron_ingot"), grid(4));
        clickSlot(slotOf(11), 0, false);
        clickSlot(3, 0, false);
        assertEquals("30 iron_ingot", carried());
        assertEquals("coal", grid(4).get(3));
        clickSlot(slotOf(10), 0, false);

        // Grid cell 10 is past the five opened cells: the stack goes to the first free one.
        clickSlot(slotOf(12), 0, false);
        clickSlot(10, 0, false);
        assertEquals(List.of("redstone", "", "", "coal"), grid(4));
        // Nothing left on the cursor means all 20 redstone went in; cell 0 was free because every
        // diamond had left.
        assertEquals("0 ", carried());

        // The open cell neither leaves its slot nor goes into itself.
        clickSlot(slotOf(0), 0, false);
        clickSlot(slotOf(0), 0, true);
        assertEquals("0 ", carried());
        assertEquals(cell, inventory.m_8020_(0));
        assertEquals(2, storage.usedTypeCount());
        assertEquals(30, held("iron_ingot"));
    }

    @Test
    void depositAllAndWithdrawAll() {
        inventory.m_6836_(9, stack("diamond", 64));
        inventory.m_6836_(10, stack("iron_ingot", 30));
        inventory.m_6836_(11, cell());
        inventory.m_6836_(20, stack("coal", 5));
        ItemStack cell = cell();
        open(cell);
        press("Deposit all");
        assertEquals(List.of("diamond", "iron_ingot", "coal"), grid(3));
        assertEquals(0, held("diamond") + held("iron_ingot") + held("coal"));
        // Both cells, the open one in slot 0 and the other in slot 11, stay in the inventory while
        // the diamonds, iron and coal go in.
        assertEquals(2, held("fentario:astral_storage_cell"));

        // Fills every empty slot from 1 to 33 with dirt, leaving only 34 and 35 free, so withdraw
        // all fits the 64 diamonds and 30 iron there and leaves the coal in the cell.
        for (int i = 1; i < 34; i++) if (inventory.m_8020_(i).m_41619_()) inventory.m_6836_(i, stack("dirt", 64));
        press("Withdraw all");
        assertEquals(64, held("diamond"));
        assertEquals(30, held("iron_ingot"));
        assertEquals(0, held("coal"));
        assertEquals(List.of("", "", "coal"), grid(3));

        // Coal that the cell's whitelist now refuses can't go back in: it lands at the player's feet.
        handler(cell).insertAnywhere(stack("coal", 64), false);
        handler(cell).attuneToAltar(1);
        handler(cell).cycleFilterMode();
        clickSlot(2, 0, true);
        press("Withdraw all");
        assertEquals(List.of("", "", ""), grid(3));
        assertEquals(69, player.f_19853_.entities().stream().filter(e -> e instanceof ItemEntity)
                .mapToInt(e -> ((ItemEntity) e).m_32055_().m_41613_()).sum());
    }

    @Test
    void theCellTooltipShowsLevelsUsageIntakeAndProgress() {
        ItemStack cell = cell();
        // 16,000 diamonds fill one type at 16.0k per type, so the tooltip counts that cell full
        // and the 10 iron partial, leaving 3 of the 5 cells empty; only the last nine lines are
        // compared.
        handler(cell).insertAnywhere(stack("diamond", 16_000), false);
        inventory.m_6836_(10, stack("iron_ingot", 10));
        open(cell);
        clickSlot(slotOf(10), 0, true);
        List<String> shown = hover(slotOf(0));
        assertEquals(List.of("Astral Storage Cell", "A pocket of folded space that grows with what it is fed.",
                "Compression I: 16.0k per type", "Expansion I: 5 types", "Cells used: 2 / 5", "Full 1, partial 1, empty 3",
                "Auto intake: Routed only", "Expansion progress: 0 / 32.0k", "Right-click to open"),
                shown.subList(shown.size() - 9, shown.size()));
    }

    /** Each character as the host carries it: its key, then the character typed. */
    private static void typeKeys(String text) {
        for (char c : text.toCharArray()) {
            // The key code is the uppercase character, as GLFW numbers letter keys by their ASCII
            // capitals.
            mc.keyPress(Character.toUpperCase(c));
            mc.type(String.valueOf(c));
        }
    }

    @Test
    void searchNarrowsTheServerViewAndScrollingPages() {
        inventory.m_6836_(9, stack("diamond", 5));
        inventory.m_6836_(10, stack("redstone", 5));
        inventory.m_6836_(11, stack("ender_pearl", 5));
        open(cell());
        for (int slot = 9; slot < 12; slot++) clickSlot(slotOf(slot), 0, true);

        clickAt(60, 20, 0);
        // Dust picks out redstone though its id lacks the word, so the search matches the shown
        // name; 259 is GLFW Backspace, pressed once per typed character to clear the box.
        typeKeys("Dust");
        assertEquals(List.of("redstone", ""), grid(2));
        for (int i = 0; i < 4; i++) mc.keyPress(259);
        typeKeys("ender");
        assertEquals(List.of("ender_pearl", ""), grid(2));
        for (int i = 0; i < 5; i++) mc.keyPress(259);
        assertEquals(List.of("diamond", "redstone", "ender_pearl"), grid(3));

        // 128 configured cells make seven rows: one page past the six shown.
        press("˅");
        // One page down shows only empty cells; a scroll of +1 goes back up a page and -1 down
        // again.
        mc.tick();
        assertEquals(List.of("", "", ""), grid(3));
        mc.mouseScroll(100, 100, 1);
        assertEquals(List.of("diamond", "redstone", "ender_pearl"), grid(3));
        mc.mouseScroll(100, 100, -1);
        assertEquals(List.of("", "", ""), grid(3));
    }
}
