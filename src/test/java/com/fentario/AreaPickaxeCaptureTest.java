/*
 * Checks that breaking a block with the area pickaxe named in DRAGON_PICKAXE opens a short window
 * in which the block's drop, nearby item drops and items newly added to the inventory go into a
 * carried cell, and that nothing is captured in the other cases. The "mods" system property is set
 * in a static block so it is in place before any test runs, and the second test clears and
 * restores it to act as if that mod were absent. Each test starts from a fresh, empty cell placed
 * in slot 8 by carryACell.
 */
package com.fentario;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AreaPickaxeCaptureTest extends OnHost {
    private static final String DRAGON_PICKAXE = "astraldragonpickaxe:dragon_pickaxe";

    static {
        System.setProperty("mods", "astraldragonpickaxe");
    }

    private ItemStack carriedCell;

    /**
     * Amount of one item id held by the carried cell: a one-item stack of that id finds the type
     * slot that already holds it, and that slot's count is returned.
     */
    private long stored(String id) {
        FentaRioHandler storage = handler(carriedCell);
        return storage.countInSlot(storage.findExistingTypeSlot(stack(id, 1)));
    }

    @BeforeEach
    void carryACell() {
        carriedCell = cell();
        inventory.m_6836_(8, carriedCell);
    }

    /** The player breaks a stone block with the tool in hand (slot 0). */
    private void breakStoneWith(ItemStack tool) {
        inventory.m_6836_(0, tool);
        BlockPos pos = new BlockPos(1, 0, 0);
        player.f_19853_.m_7731_(pos, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("stone")).m_49966_(), 3);
        mc.f_91072_.destroyBlock(pos);
    }

    @Test
    void dropsAndInventoryGainsRightAfterAnAreaPickaxeBreakGoIntoTheCell() {
        breakStoneWith(stack(DRAGON_PICKAXE, 1));
        Level level = player.f_19853_;
        // The broken stone goes straight into the cell, so not even the stone drop is left as an
        // entity in the level.
        assertEquals(1L, stored("stone"));
        assertEquals(0, level.entities().size());

        // Across two ticks after the break, items appearing in slots 3 and 4 and a coal drop two
        // blocks away are still captured, and both inventory slots end up empty.
        inventory.m_6836_(3, stack("raw_iron", 5));
        mc.tick();
        level.m_7967_(new ItemEntity(level, 2, 0, 0, stack("coal", 4)));
        inventory.m_6836_(4, stack("diamond", 2));
        mc.tick();
        assertEquals(5L, stored("raw_iron"));
        assertEquals(4L, stored("coal"));
        assertEquals(2L, stored("diamond"));
        assertEquals(0, inventory.m_8020_(3).m_41613_() + inventory.m_8020_(4).m_41613_());

        // By the third tick the window has closed: the emerald stays in slot 5 and the bone drop
        // remains as the level's only entity.
        inventory.m_6836_(5, stack("emerald", 3));
        level.m_7967_(new ItemEntity(level, 2, 0, 0, stack("bone", 6)));
        mc.tick();
        assertEquals(3, inventory.m_8020_(5).m_41613_());
        assertEquals(1, level.entities().size());
    }

    @Test
    void nothingIsCapturedFarAwayWithoutTheModWithAnotherToolOrWithoutARoutedCell() {
        Level level = player.f_19853_;
        breakStoneWith(stack(DRAGON_PICKAXE, 1));
        // A drop 20 blocks away is out of reach and stays in the level.
        level.m_7967_(new ItemEntity(level, 20, 0, 0, stack("coal", 4)));
        assertEquals(1, level.entities().size());

        System.setProperty("mods", "");
        // Three ticks let the window from the first break lapse, so the next break shows what
        // happens with the mod unlisted.
        mc.tick(); mc.tick(); mc.tick();
        breakStoneWith(stack(DRAGON_PICKAXE, 1));
        System.setProperty("mods", "astraldragonpickaxe");
        breakStoneWith(stack("diamond_pickaxe", 1));
        // Two mode cycles take the cell out of routing, so this area-pickaxe break has nowhere to
        // send its stone.
        handler(carriedCell).cycleCaptureMode();
        handler(carriedCell).cycleCaptureMode();
        breakStoneWith(stack(DRAGON_PICKAXE, 1));
        inventory.m_6836_(3, stack("raw_iron", 5));
        mc.tick();
        // Four entities: the far coal plus the stone from each of the three uncaptured breaks; the
        // cell still holds only the first stone and the raw iron stays in slot 3.
        assertEquals(4, level.entities().size());
        assertEquals(5, inventory.m_8020_(3).m_41613_());
        assertEquals(1L, stored("stone"));
    }
}
