/*
 * Drives FentaRioHandler and StorageRouter directly, without menus, on cells from the shared
 * helpers. attuned returns a handler attuned with the value 1, and its asserts show facets such as
 * filter entries, reservations and unload locks taking effect that an unattuned cell ignores.
 * shown renders a stack as its count and its id without the minecraft prefix, or "0 " when empty,
 * so each return value can be checked as one string.
 */
package com.fentario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The rules the cell's jobs rest on: FentaRioHandler's insert, extract, filter, reservation and lock rules, StorageRouter's order. */
class CellRulesTest extends OnHost {
    private static FentaRioHandler attuned() {
        FentaRioHandler storage = handler(cell());
        storage.attuneToAltar(1);
        return storage;
    }

    private static String shown(ItemStack stack) {
        return stack.m_41613_() + " " + (stack.m_41619_() ? "" : AstralValue.id(stack).replace("minecraft:", ""));
    }

    @Test
    void insertKeepsOneCellPerIdWithinCapacityAndNeverTakesACell() {
        FentaRioHandler storage = handler(cell());
        // All 10 diamonds fit, nothing is returned, and diamond takes type slot 0.
        assertEquals("0 ", shown(storage.insertAnywhere(stack("diamond", 10), false)));
        // Slot 1 is not diamond's slot, so the insert there is refused and all 5 come back.
        assertEquals("5 diamond", shown(storage.insertItem(1, stack("diamond", 5), false)));
        ItemStack iron = stack("iron_ingot", 64);
        // Iron into empty slot 3 is accepted, and the caller's stack still counts 64 afterwards.
        assertEquals("0 ", shown(storage.insertItem(3, iron, false)));
        assertEquals(64, iron.m_41613_());
        // A simulated insert reports full acceptance but stores nothing, so coal has no slot (-1).
        assertEquals("0 ", shown(storage.insertAnywhere(stack("coal", 5), true)));
        assertEquals(-1, storage.findExistingTypeSlot(stack("coal", 1)));
        // Capacity is 16,000 per type: 10 stored, 15,990 of the 15,995 accepted, 5 returned.
        assertEquals("5 diamond", shown(storage.insertAnywhere(stack("diamond", 15_995), false)));
        assertEquals(16_000L, storage.countInSlot(0));

        ItemStack named = stack("iron_ingot", 3);
        // Renamed iron is a second variant of the same id, so it joins slot 3: 64 + 3 = 67.
        named.m_41784_().m_128359_("Name", "Shiny");
        storage.insertAnywhere(named, false);
        assertEquals(2, storage.variantCount(3));
        assertEquals(67L, storage.countInSlot(3));

        ItemStack other = cell();
        // Another cell comes back as the very same stack and is not valid for any slot.
        assertSame(other, storage.insertAnywhere(other, false));
        assertFalse(storage.isItemValid(1, other));
        // Coal, dirt and stick bring the stored types to five, which fills the cell, so redstone
        // finds no slot and all 7 return.
        storage.insertAnywhere(stack("coal", 1), false);
        storage.insertAnywhere(stack("dirt", 1), false);
        storage.insertAnywhere(stack("stick", 1), false);
        assertEquals("7 redstone", shown(storage.insertAnywhere(stack("redstone", 7), false)));
    }

    @Test
    void extractTakesAtMostAStackOfTheFirstVariantAndFreesTheCell() {
        FentaRioHandler storage = handler(cell());
        // 20 plain pearls and 2 renamed ones share slot 0 as two variants.
        storage.insertAnywhere(stack("ender_pearl", 20), false);
        ItemStack named = stack("ender_pearl", 2);
        named.m_41784_().m_128359_("Name", "Odd");
        storage.insertAnywhere(named, false);
        // Extraction gives at most 16, the pearl's stack size, and only of the first variant; this
        // call is simulated, so nothing leaves.
        assertEquals("16 ender_pearl", shown(storage.extractItem(0, 64, true)));
        // A zero amount or an empty slot yields nothing.
        assertEquals("0 ", shown(storage.extractItem(0, 0, false)));
        assertEquals("0 ", shown(storage.extractItem(5, 64, false)));
        assertEquals("16 ender_pearl", shown(storage.extractItem(0, 64, false)));
        // Only the 4 plain pearls left come out, without mixing in the renamed ones.
        assertEquals("4 ender_pearl", shown(storage.extractItem(0, 64, false)));
        // The renamed variant comes out last with its name intact.
        ItemStack last = storage.extractItem(0, 64, false);
        assertEquals("Odd", last.m_41783_().m_128461_("Name"));
        assertEquals("2 ender_pearl", shown(last));
        // With both variants gone the slot is freed, and the next new type takes slot 0 again.
        assertEquals(0, storage.usedTypeCount());
        storage.insertAnywhere(stack("coal", 1), false);
        assertEquals(0, storage.findExistingTypeSlot(stack("coal", 1)));
    }

    @Test
    void filtersFollowTheirModeAndEntriesOnlyWithTheFiltersFacet() {
        FentaRioHandler locked = handler(cell());
        // On an unattuned cell the filter entry is not stored and anything passes, though the mode
        // was cycled.
        locked.cycleFilterMode();
        locked.setFilterSlot(0, stack("diamond", 1));
        assertTrue(locked.getFilterStack(0).m_41619_());
        assertTrue(locked.passesFilter(stack("iron_ingot", 1)));

        FentaRioHandler storage = attuned();
        storage.setFilterSlot(0, stack("diamond", 1));
        // Filter slot 9 takes no entry on this cell.
        storage.setFilterSlot(9, stack("coal", 1));
        assertTrue(storage.getFilterStack(9).m_41619_());
        // One cycle makes the filter admit only listed items: iron is refused whole and invalid
        // for a slot, while diamond goes in.
        storage.cycleFilterMode();
        assertEquals("3 iron_ingot", shown(storage.insertAnywhere(stack("iron_ingot", 3), false)));
        assertFalse(storage.isItemValid(0, stack("iron_ingot", 3)));
        assertEquals("0 ", shown(storage.insertAnywhere(stack("diamond", 3), false)));
        // A second cycle inverts the list: diamond is blocked and iron passes.
        storage.cycleFilterMode();
        assertFalse(storage.passesFilter(stack("diamond", 1)));
        assertTrue(storage.passesFilter(stack("iron_ingot", 1)));
        assertTrue(storage.replaceTypeCellFromCursor(0, stack("diamond", 1)).m_41619_());
        // Clearing the entry lets diamond pass again.
        storage.setFilterSlot(0, ItemStack.f_41583_);
        assertTrue(storage.passesFilter(stack("diamond", 1)));
    }

    @Test
    void reservationsKeepAnEmptyCellAndLocksFollowTheirFacet() {
        FentaRioHandler unattuned = handler(cell());
        unattuned.insertAnywhere(stack("coal", 3), false);
        // Unattuned, neither the lock nor the reservation takes effect: slot 0 is unlocked and
        // only coal counts as used.
        unattuned.toggleUnloadLock(0);
        unattuned.toggleReservation(1, stack("diamond", 1));
        assertFalse(unattuned.isUnloadLocked(0));
        assertEquals(1, unattuned.usedTypeCount());

        FentaRioHandler storage = attuned();
        // The reservation shows a one-diamond display stack and counts as a used type though
        // nothing is stored.
        storage.toggleReservation(0, stack("diamond", 1));
        assertEquals("1 diamond", shown(storage.getDisplayStack(0)));
        assertEquals(1, storage.usedTypeCount());
        storage.insertAnywhere(stack("iron_ingot", 10), false);
        // Iron skips the reserved slot 0 and lands in slot 1.
        assertEquals(1, storage.findExistingTypeSlot(stack("iron_ingot", 1)));
        // Slot 0 accepts only its reserved type, so the coal is returned.
        assertEquals("4 coal", shown(storage.insertItem(0, stack("coal", 4), false)));
        // Diamonds fill the reserved slot, and emptying it leaves the reservation in place.
        storage.insertAnywhere(stack("diamond", 5), false);
        assertEquals(5L, storage.countInSlot(0));
        storage.extractItem(0, 64, false);
        assertTrue(storage.isReserved(0));
        assertTrue(storage.replaceTypeCellFromCursor(0, stack("coal", 1)).m_41619_());
        // Toggling with an empty stack removes the reservation and its display stack.
        storage.toggleReservation(0, ItemStack.f_41583_);
        assertTrue(storage.getDisplayStack(0).m_41619_());

        storage.toggleUnloadLock(1);
        // Changing a locked slot from the cursor returns the 10 iron it held, and the lock stays.
        assertEquals("10 iron_ingot", shown(storage.replaceTypeCellFromCursor(1, stack("coal", 2))));
        assertTrue(storage.isUnloadLocked(1));
        storage.toggleReservation(1, ItemStack.f_41583_);
        // Switching a facet off and on again clears its per-slot state: the lock on slot 1 is gone
        // after unload protection is toggled twice, and so is the reservation after the
        // reservation facet is.
        storage.toggleAbility(AstralAbility.UNLOAD_PROTECTION, 1);
        storage.toggleAbility(AstralAbility.RESERVATION, 1);
        storage.toggleAbility(AstralAbility.UNLOAD_PROTECTION, 1);
        assertFalse(storage.isUnloadLocked(1));
        storage.toggleAbility(AstralAbility.RESERVATION, 1);
        assertFalse(storage.isReserved(1));
    }

    @Test
    void routingTriesCellsByPriorityThenSlotAndSkipsByMode() {
        // With no cells carried there is no storage.
        assertNull(StorageRouter.firstStorage(player));
        ItemStack off = cell(), first = cell(), second = cell(), last = cell();
        // off has priority 9 but two mode cycles take it out of routing.
        handler(off).setPriority(9);
        handler(off).cycleCaptureMode();
        handler(off).cycleCaptureMode();
        handler(first).setPriority(3);
        handler(first).cycleCaptureMode();
        handler(first).insertAnywhere(stack("iron_ingot", 15_995), false);
        handler(second).setPriority(3);
        inventory.m_6836_(1, off);
        inventory.m_6836_(2, last);
        inventory.m_6836_(5, first);
        inventory.m_6836_(30, second);
        // firstStorage returns off, in slot 1 with priority 9, whatever its mode.
        assertSame(handler(off), StorageRouter.firstStorage(player));

        ItemStack iron = stack("iron_ingot", 10);
        // first and second share priority 3, so first, in the lower slot 5, fills its last 5 and
        // second, in slot 30, takes the other 5; off is skipped and last gets nothing. The
        // returned stack is empty while the caller's stack still reads 10.
        assertEquals("0 ", shown(StorageRouter.routeRouted(player, iron)));
        assertEquals(10, iron.m_41613_());
        assertEquals(16_000L, handler(first).totalStoredItems());
        assertEquals(5L, handler(second).totalStoredItems());
        assertEquals(0L, handler(last).totalStoredItems() + handler(off).totalStoredItems());
        // Pickups go only to capture cells, and the one here, first, is full, so all 4 come back.
        assertEquals("4 iron_ingot", shown(StorageRouter.routePickup(player, stack("iron_ingot", 4))));
        assertTrue(StorageRouter.hasRoutedStorage(player));
        // Removing last, first and second leaves only off, which does not count as routed storage.
        for (int slot : new int[] {2, 5, 30}) inventory.m_6836_(slot, ItemStack.f_41583_);
        assertFalse(StorageRouter.hasRoutedStorage(player));
    }
}
