/*
 * Runs the cell's event hooks in play. Item pickups go to cells in capture mode by priority, with
 * the rest going to the inventory. Sneak-clicking a placed chest with an attuned cell in hand
 * unloads into it on use and collects from it on attack, and each transfer that moves items
 * reports one chat line with the count. placeChest builds the chest by using a chest item on the
 * block below CHEST and returns the chest's item-handler capability, which the tests fill and read
 * directly.
 */
package com.fentario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class CellEventsTest extends OnCellScreen {
    /**
     * Block above (0, -1, 3), where placeChest's click on the top face puts the chest.
     */
    private static final BlockPos CHEST = new BlockPos(0, 0, 3);

    /** The player places a chest from the hand; its item handler. */
    private IItemHandler placeChest() {
        player.m_21008_(InteractionHand.MAIN_HAND, stack("chest", 1));
        mc.f_91072_.useItemOn(InteractionHand.MAIN_HAND, new BlockPos(0, -1, 3), Direction.UP);
        return player.f_19853_.m_7702_(CHEST).getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
    }

    /**
     * Spawns the stack at the origin and lets the player touch it; the drop must be gone
     * afterwards, so all its items had to find room in cells or the inventory.
     */
    private void pickUp(ItemStack stack) {
        ItemEntity drop = new ItemEntity(player.f_19853_, 0, 0, 0, stack);
        player.f_19853_.m_7967_(drop);
        drop.m_6123_(player);
        assertTrue(drop.m_213877_());
    }

    /**
     * A cell switched to capture mode by one cycle, with the given priority and already holding
     * that much iron, so its room for iron is 16,000 minus that amount.
     */
    private static ItemStack capturing(int priority, int stored) {
        ItemStack cell = cell();
        handler(cell).cycleCaptureMode();
        handler(cell).setPriority(priority);
        handler(cell).insertAnywhere(stack("iron_ingot", stored), false);
        return cell;
    }

    @Test
    void pickupsGoIntoCaptureCellsByPriorityAndTheRestIntoTheInventory() {
        // routed stays in its default mode, which pickups skip; high has 10 iron of room left and
        // low has 50.
        ItemStack routed = cell(), low = capturing(0, 15_950), high = capturing(5, 15_990);
        inventory.m_6836_(1, routed);
        inventory.m_6836_(3, low);
        inventory.m_6836_(20, high);

        // 30 iron: high, at priority 5, takes its 10 first and low takes the other 20, so 15,950 +
        // 20 = 15,970.
        pickUp(stack("iron_ingot", 30));
        assertEquals(16_000L, handler(high).totalStoredItems());
        assertEquals(15_970L, handler(low).totalStoredItems());
        // 90 iron: low takes its last 30, routed takes none, and the remaining 60 land in
        // inventory slot 0.
        pickUp(stack("iron_ingot", 90));
        assertEquals(16_000L, handler(low).totalStoredItems());
        assertEquals(0L, handler(routed).totalStoredItems());
        assertEquals("60 iron_ingot", inventory.m_8020_(0).m_41613_() + " " + path(inventory.m_8020_(0)));
    }

    @Test
    void sneakRightClickUnloadsTheUnlockedCellsIntoAContainer() {
        IItemHandler chest = placeChest();
        ItemStack cell = attunedCell();
        handler(cell).insertAnywhere(stack("diamond", 100), false);
        handler(cell).insertAnywhere(stack("iron_ingot", 20), false);
        // Locking type slot 1, which holds the iron inserted second, keeps the iron in the cell,
        // so only the 100 diamonds leave.
        handler(cell).toggleUnloadLock(1);
        player.m_21008_(InteractionHand.MAIN_HAND, cell);
        player.m_20260_(true);

        mc.f_91072_.useItemOn(InteractionHand.MAIN_HAND, CHEST, Direction.UP);
        assertEquals(List.of("Unloaded 100 items."), chat());
        // The 100 diamonds split into stacks of 64 and 36 across the first two chest slots, and
        // slot 2 stays empty.
        assertEquals(List.of("64 diamond", "36 diamond", "0 "), List.of(shown(chest, 0), shown(chest, 1), shown(chest, 2)));
        assertEquals(20L, handler(cell).totalStoredItems());
    }

    @Test
    void sneakLeftClickCollectsAContainerIntoTheCell() {
        IItemHandler chest = placeChest();
        // 30 coal and 10 iron in two scattered chest slots; collecting takes both, 40 in all.
        chest.insertItem(4, stack("coal", 30), false);
        chest.insertItem(9, stack("iron_ingot", 10), false);
        ItemStack cell = attunedCell();
        player.m_21008_(InteractionHand.MAIN_HAND, cell);
        player.m_20260_(true);

        mc.f_91072_.startDestroyBlock(CHEST, Direction.UP);
        assertEquals(List.of("Collected 40 items."), chat());
        assertEquals("0 ", shown(chest, 4));
        assertEquals("0 ", shown(chest, 9));
        assertEquals(40L, handler(cell).totalStoredItems());
    }

    @Test
    void quickTransfersNeedSneakingTheFacetsAndRoom() {
        IItemHandler chest = placeChest();
        // All 27 chest slots are filled with 64 dirt, 1,728 in all.
        for (int slot = 0; slot < 27; slot++) chest.insertItem(slot, stack("dirt", 64), false);
        ItemStack cell = attunedCell();
        handler(cell).insertAnywhere(stack("diamond", 10), false);
        handler(cell).insertAnywhere(stack("dirt", 15_000), false);
        player.m_21008_(InteractionHand.MAIN_HAND, cell);
        // Without sneaking, neither click moves anything.
        mc.f_91072_.useItemOn(InteractionHand.MAIN_HAND, CHEST, Direction.UP);
        mc.f_91072_.startDestroyBlock(CHEST, Direction.UP);
        player.m_20260_(true);
        // Sneaking now, but the chest is full, so unloading moves nothing and sends no chat line.
        mc.f_91072_.useItemOn(InteractionHand.MAIN_HAND, CHEST, Direction.UP);
        assertEquals(List.of(), chat());
        assertEquals(15_010L, handler(cell).totalStoredItems());

        // Collecting is limited by the cell's room: dirt holds 15,000 of 16,000, so 1,000 come
        // out, which empties chest slots 0 to 14 (960 items) and takes 40 from slot 15, leaving 24
        // there.
        mc.f_91072_.startDestroyBlock(CHEST, Direction.UP);
        assertEquals(List.of("Collected 1000 items."), chat());
        assertEquals(16_010L, handler(cell).totalStoredItems());
        assertEquals("24 dirt", shown(chest, 15));
        assertEquals("64 dirt", shown(chest, 26));

        // A fresh, unattuned cell is swapped in, and neither click changes its 5 coal.
        player.m_21008_(InteractionHand.MAIN_HAND, cell());
        handler(player.m_21205_()).insertAnywhere(stack("coal", 5), false);
        mc.f_91072_.useItemOn(InteractionHand.MAIN_HAND, CHEST, Direction.UP);
        mc.f_91072_.startDestroyBlock(CHEST, Direction.UP);
        assertEquals(1, chat().size());
        assertEquals(5L, handler(player.m_21205_()).totalStoredItems());
    }

    /**
     * Count and id of a chest slot as one string, "0 " for an empty slot.
     */
    private static String shown(IItemHandler chest, int slot) {
        return chest.getStackInSlot(slot).m_41613_() + " " + path(chest.getStackInSlot(slot));
    }
}
