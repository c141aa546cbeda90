/*
 * Checks that a cell's contents survive copying, saving to and rebuilding from a CompoundTag, and
 * being moved between inventory slots with pickup clicks. It also checks that data tagged as
 * storage version 1 loads with its old fields rewritten. filledCell adds iron in two batches, so
 * both batches must merge: the cell ends with 40 diamonds and 74 iron in exactly two type slots,
 * and assertHoldsBoth checks all three facts.
 */
package com.fentario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class CellPersistenceTest extends OnHost {
    private static ItemStack filledCell() {
        ItemStack cell = cell();
        handler(cell).insertAnywhere(stack("diamond", 40), false);
        handler(cell).insertAnywhere(stack("iron_ingot", 64), false);
        handler(cell).insertAnywhere(stack("iron_ingot", 10), false);
        return cell;
    }

    private static void assertHoldsBoth(ItemStack cell) {
        FentaRioHandler storage = handler(cell);
        assertEquals(40L, storage.countInSlot(storage.findExistingTypeSlot(stack("diamond", 1))));
        assertEquals(74L, storage.countInSlot(storage.findExistingTypeSlot(stack("iron_ingot", 1))));
        assertEquals(2, storage.usedTypeCount());
    }

    @Test
    void aCellKeepsItsContentsWhenCopiedSavedAndMovedBetweenSlots() {
        ItemStack cell = filledCell();
        assertHoldsBoth(cell.m_41777_());
        // Writes the stack to a fresh tag and rebuilds a new stack from that tag alone.
        assertHoldsBoth(ItemStack.m_41712_(cell.m_41739_(new CompoundTag())));

        inventory.m_6836_(5, cell);
        // The first click lifts the cell from slot 5 onto the cursor and the second puts it down,
        // so it must leave its old slot empty and arrive whole.
        player.f_36095_.m_150399_(5, 0, ClickType.PICKUP, player);
        player.f_36095_.m_150399_(20, 0, ClickType.PICKUP, player);
        assertTrue(inventory.m_8020_(5).m_41619_());
        assertHoldsBoth(inventory.m_8020_(20));
    }

    @Test
    void versionOneDataMigrates() {
        FentaRioHandler saved = handler(filledCell());
        CompoundTag tag = saved.serializeNBT();
        // Marks the saved data as version 1 and adds old-style ability, expansion and AE2 values,
        // which loading must rewrite.
        tag.m_128405_("StorageDataVersion", 1);
        tag.m_128405_("AbilityMask", AstralAbility.SORTING.bit());
        tag.m_128356_("ExpansionValue", 500L);
        tag.m_128405_("AE2IOState", FentaRioHandler.AE2_IO_BLOCKED);

        FentaRioHandler loaded = handler(cell());
        loaded.deserializeNBT(tag);
        // Version-1 data gains the destruction slot and annihilation mode bits beside the saved
        // sorting bit, expansion progress restarts at 0, and the blocked AE2 state returns to
        // idle, while the 74 iron carries over.
        assertEquals(AstralAbility.SORTING.bit() | AstralAbility.DESTRUCTION_SLOT.bit() | AstralAbility.ANNIHILATION_MODE.bit(), loaded.abilityMask());
        assertEquals(0L, loaded.expansionProgress());
        assertEquals(FentaRioHandler.AE2_IO_IDLE, loaded.ae2IoState());
        assertEquals(74L, loaded.countInSlot(loaded.findExistingTypeSlot(stack("iron_ingot", 1))));
    }
}
