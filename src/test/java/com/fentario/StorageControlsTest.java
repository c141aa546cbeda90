/*
 * Works the cell screen's controls as a player would: the sort buttons, the settings tab's mode,
 * filter and priority buttons, Alt-clicks on grid cells, the destruction slot, annihilation mode
 * and the development tab. Every test starts from an attuned cell, and results are read back from
 * the grid, hover frames, rendered text and chat.
 */
package com.fentario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class StorageControlsTest extends OnCellScreen {
    /**
     * Takes alternating ids and counts, so an odd-length list throws on the missing count; each
     * pair goes into the cell before any menu exists.
     */
    private static ItemStack filled(String... idsAndCounts) {
        ItemStack cell = attunedCell();
        for (int i = 0; i < idsAndCounts.length; i += 2) handler(cell).insertAnywhere(stack(idsAndCounts[i], Integer.parseInt(idsAndCounts[i + 1])), false);
        return cell;
    }

    @Test
    void sortByNameCountAndValueOnlyWithTheSortingFacet() {
        // Expected orders: A-Z by id path; # by stored count, most first (64 coal, 10 iron, 5
        // diamond, 1 dirt); V puts diamond ahead of coal, iron and dirt.
        ItemStack cell = filled("dirt", "1", "iron_ingot", "10", "diamond", "5", "coal", "64");
        open(cell);
        press("A-Z");
        assertEquals(List.of("coal", "diamond", "dirt", "iron_ingot"), grid(4));
        press("#");
        assertEquals(List.of("coal", "iron_ingot", "diamond", "dirt"), grid(4));
        press("V");
        assertEquals(List.of("diamond", "coal", "iron_ingot", "dirt"), grid(4));

        // Turns the sorting facet off, which the development tab shows as Disabled.
        handler(cell).toggleAbility(AstralAbility.SORTING, 1);
        mc.tick();
        press("A-Z");
        press("#");
        // Sends the name-sort button id straight to the menu, past the screen, so the order
        // staying as V left it shows the refusal holds there too.
        mc.f_91072_.m_105208_(screen().getMenu().f_38840_, StorageMenu.BTN_SORT_NAME);
        assertEquals(List.of("diamond", "coal", "iron_ingot", "dirt"), grid(4));
    }

    @Test
    void settingsTabCyclesModesSetsFilterEntriesAndPriority() {
        inventory.m_6836_(9, stack("diamond", 10));
        inventory.m_6836_(10, stack("iron_ingot", 10));
        open(attunedCell());
        press("⚙");
        mc.tick();
        // Each mode button is found by its current label and moves on to the next; three presses
        // come back round to Routed.
        for (String mode : List.of("Routed", "Capture", "Off")) {
            press(mode);
            mc.tick();
        }
        assertTrue(mc.render(0, 0).contains("Routed"));

        // Sets the filter to Whitelist, clicks the panel point (63, 191) with the diamonds carried
        // and puts them back; after □, shift-clicked iron is turned away while diamonds go in, so
        // the diamond entry alone is let through.
        press("Accept all");
        mc.tick();
        clickSlot(slotOf(9), 0, false);
        clickAt(63, 191, 0);
        clickSlot(slotOf(9), 0, false);
        press("□");
        clickSlot(slotOf(10), 0, true);
        clickSlot(slotOf(9), 0, true);
        assertEquals(List.of("diamond", ""), grid(2));
        assertEquals(10, inventory.m_8020_(10).m_41613_());
        press("⚙");
        press("Whitelist");
        mc.tick();
        press("Blacklist");
        mc.tick();
        assertTrue(mc.render(0, 0).contains("Accept all"));

        // Priority moves in steps of 1 from 0: one minus gives -1, and 101 pluses would reach 100
        // but stop at 99.
        press("-");
        assertTrue(mc.render(0, 0).contains("Priority: -1"));
        for (int i = 0; i < 101; i++) press("+");
        assertTrue(mc.render(0, 0).contains("Priority: 99"));
    }

    @Test
    void altClicksLockAndReserveGridCells() {
        open(filled("diamond", "40", "iron_ingot", "10"));
        mc.keysDown.add(ALT);
        clickSlot(0, 0, false);
        clickSlot(1, 1, false);
        mc.keysDown.remove(ALT);
        assertTrue(hover(0).contains("Locked against unloading"));
        assertTrue(hover(1).contains("Reserved"));

        // Shift-clicking the reserved cell moves its iron out, yet the cell keeps showing iron at
        // amount 0 until the reservation is lifted.
        clickSlot(1, 0, true);
        assertEquals(List.of("diamond", "iron_ingot"), grid(2));
        assertTrue(hover(1).contains("Amount: 0"));
        mc.keysDown.add(ALT);
        clickSlot(0, 0, false);
        clickSlot(1, 1, false);
        mc.keysDown.remove(ALT);
        assertEquals(List.of("diamond", ""), grid(2));
        assertFalse(hover(0).contains("Locked against unloading"));
    }

    @Test
    void theDestructionSlotDestroysTheCarriedStack() {
        inventory.m_6836_(9, stack("redstone", 20));
        open(attunedCell());
        clickSlot(slotOf(9), 0, false);
        // Dropping the carried 20 redstone on this panel point destroys it, leaving nothing
        // carried and slot 9 empty.
        clickAt(455, 55, 0);
        assertEquals(List.of("Destroyed 20 items."), chat());
        assertTrue(screen().getMenu().m_142621_().m_41619_());
        assertTrue(inventory.m_8020_(9).m_41619_());
    }

    @Test
    void annihilationClicksDestroyAndTheModeEndsWithTheScreen() {
        inventory.m_6836_(9, stack("coal", 5));
        ItemStack cell = filled("diamond", "40", "iron_ingot", "10");
        open(cell);
        // With annihilation on, clicking grid cell 0 destroys its 40 diamonds and clicking slot 9
        // the 5 coal, but clicking the open cell's own slot writes nothing to chat and leaves the
        // cell in place.
        press("Annihilate");
        assertTrue(mc.render(0, 0).contains("ON"));
        clickSlot(0, 0, false);
        clickSlot(slotOf(9), 0, false);
        clickSlot(slotOf(0), 0, false);
        assertEquals(List.of("Annihilated 40 items.", "Annihilated 5 items from the inventory."), chat());
        assertEquals(List.of("", "iron_ingot"), grid(2));
        assertTrue(inventory.m_8020_(9).m_41619_());
        assertEquals(cell, inventory.m_8020_(0));

        // GLFW key 256 is Escape: closing the screen ends annihilation, so after reopening a click
        // on grid cell 1 just picks up the 10 iron.
        mc.keyPress(256);
        open(cell);
        assertTrue(mc.render(0, 0).contains("off"));
        clickSlot(1, 0, false);
        assertEquals(10, screen().getMenu().m_142621_().m_41613_());
    }

    @Test
    void theDevelopmentTabShowsLevelsProgressAndFacets() {
        ItemStack cell = filled("diamond", "40");
        handler(cell).toggleAbility(AstralAbility.SORTING, 1);
        open(cell);
        press("✦");
        List<String> shown = mc.render(0, 0);
        // Stored value 1.6k is 40 diamonds at 40 each, 1,600; Sorting reads Disabled from the
        // toggle above while Filters stays Enabled.
        for (String line : List.of("Development", "Compression 1: 16.0k per type", "Expansion 1: 5 types",
                "Sacrificed: 0 / 32.0k", "Families: 0 / 1", "Stored value: 1.6k", "Facets (attuned to tier I):",
                "Sorting (tier I): Disabled", "Filters (tier I): Enabled")) {
            assertTrue(shown.contains(line), line + " in " + shown);
        }
    }
}
