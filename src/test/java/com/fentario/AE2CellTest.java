package com.fentario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.CellState;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;

/** The ME network's part is played by calling the cell as an IO port does; ae2 counts as loaded. */
class AE2CellTest extends OnHost {
    private static final Actionable DO = Actionable.MODULATE;

    static {
        System.setProperty("mods", "ae2");
    }

    /** The IO port working the cell, standing in the player's world. */
    private static final class Port extends BlockEntity implements IActionHost {
        Port() {
            super(new BlockPos(0, 1, 0));
        }
    }

    private static AEItemKey key(String id) {
        return AEItemKey.of(stack(id, 1));
    }

    private List<String> tooltip(ItemStack stack) {
        return text(stack.m_41651_(player, TooltipFlag.Default.NORMAL));
    }

    private void assertTooltipShows(ItemStack cell, String... lines) {
        List<String> tooltip = tooltip(cell);
        assertTrue(tooltip.containsAll(List.of(lines)), tooltip.toString());
    }

    @Test
    void theCellTakesGivesListsAndReportsForTheMENetwork() {
        ItemStack cell = cell();
        inventory.m_6836_(0, cell);
        Port port = new Port();
        player.f_19853_.m_151523_(port);
        IActionSource source = () -> Optional.of(port);
        mc.tick();

        StorageCell me = StorageCells.getCellInventory(cell, null);
        AEItemKey diamond = key("diamond");
        assertEquals(500L, me.insert(diamond, 500, Actionable.SIMULATE, source));
        assertEquals(CellState.EMPTY, me.getStatus());
        assertEquals(500L, me.insert(diamond, 500, DO, source));
        mc.tick();
        List<String> onClient = text(mc.f_91074_.m_150109_().m_8020_(0).m_41651_(mc.f_91074_, TooltipFlag.Default.NORMAL));
        assertTrue(onClient.containsAll(List.of("AE2 loading...", "Received: 500")), onClient.toString());

        assertEquals(200L, me.extract(diamond, 200, Actionable.SIMULATE, source));
        assertEquals(200L, me.extract(diamond, 200, DO, source));
        KeyCounter listed = new KeyCounter();
        me.getAvailableStacks(listed);
        assertEquals(300L, listed.get(diamond));
        assertEquals(CellState.NOT_EMPTY, me.getStatus());
        assertTooltipShows(cell, "AE2 unloading...", "Unloaded: 200, left: 300");

        mc.f_91072_.useItem(InteractionHand.MAIN_HAND);
        assertFalse(tooltip(cell).stream().anyMatch(line -> line.contains("AE2") || line.startsWith("Unloaded")));
    }

    @Test
    void aCellInADriveStoresAndListsForTheNetwork() {
        ItemStack cell = cell();
        ISaveProvider drive = new ISaveProvider() {};
        StorageCell me = StorageCells.getCellInventory(cell, drive);
        assertEquals(64L, me.insert(key("diamond"), 64, DO, null));
        KeyCounter listed = new KeyCounter();
        me.getAvailableStacks(listed);
        assertEquals(64L, listed.get(key("diamond")));
    }

    @Test
    void theAE2TabSwitchesAndFilterEntriesReachTheServer() {
        ItemStack cell = cell();
        inventory.m_6836_(0, cell);
        inventory.m_6836_(1, stack("diamond", 3));
        mc.f_91072_.useItem(InteractionHand.MAIN_HAND);
        press("ME");
        mc.tick();
        for (String button : List.of("Import: On", "Export: On", "Existing types only: Off", "Respect unload locks: On", "AE2 filter: Accept all")) {
            press(button);
        }
        clickSlot(StorageMenu.PLAYER_START + 28, 0, false);
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) mc.f_91080_;
        mc.mouseClick(screen.getGuiLeft() + 60 + 19 * 20 + 1, screen.getGuiTop() + 225 + 2 * 20 + 1, 0);
        mc.tick();

        assertTrue(mc.render(0, 0).containsAll(List.of("Import: Off", "Export: Off", "Existing types only: On",
                "Respect unload locks: Off", "AE2 filter: Whitelist")));
        FentaRioHandler storage = handler(cell);
        assertFalse(storage.ae2ImportEnabled() || storage.ae2ExportEnabled() || storage.ae2RespectUnloadLocks());
        assertTrue(storage.ae2ExistingTypesOnly());
        assertEquals(FentaRioHandler.FILTER_WHITELIST, storage.ae2FilterMode());
        assertTrue(storage.getAE2FilterStack(59).m_150930_(item("diamond")));
    }

    @Test
    void insertsObeyImportTheAE2FilterExistingTypesAndSpace() {
        ItemStack cell = cell();
        FentaRioHandler storage = handler(cell);
        StorageCell me = StorageCells.getCellInventory(cell, null);
        AEItemKey diamond = key("diamond");
        AEItemKey iron = key("iron_ingot");
        storage.toggleAE2Import();
        assertEquals(0L, me.insert(diamond, 5, DO, null));
        assertTooltipShows(cell, "AE2 transfer blocked", "Import is off.");

        storage.toggleAE2Import();
        storage.cycleAE2FilterMode();
        storage.setAE2FilterSlot(59, stack("diamond", 1));
        assertEquals(0L, me.insert(iron, 5, DO, null));
        assertTooltipShows(cell, "The AE2 filter refused the item.");
        assertEquals(16_000L, me.insert(diamond, 20_000, DO, null));
        assertTooltipShows(cell, "AE2 loading paused", "Received: 16.0k");
        assertEquals(0L, me.insert(diamond, 1, DO, null));
        assertTooltipShows(cell, "No room for that item.");

        storage.cycleAE2FilterMode();
        storage.cycleAE2FilterMode();
        storage.toggleAE2ExistingTypesOnly();
        assertEquals(0L, me.insert(iron, 5, DO, null));
        assertTooltipShows(cell, "Only existing types are allowed.");
        assertEquals(0L, me.insert(diamond, 1, DO, null));
        assertTooltipShows(cell, "AE2 loading complete");
        assertEquals(CellState.FULL, me.getStatus());
        assertTrue(me.isPreferredStorageFor(diamond, null));
        assertFalse(me.isPreferredStorageFor(iron, null));
    }

    @Test
    void extractsAndListingsObeyExportAndUnloadLocks() {
        ItemStack cell = cell();
        FentaRioHandler storage = handler(cell);
        StorageCell me = StorageCells.getCellInventory(cell, null);
        List<String> others = List.of("iron_ingot", "coal", "emerald", "bone");
        me.insert(key("diamond"), 10, DO, null);
        others.forEach(id -> me.insert(key(id), 10, DO, null));
        assertEquals(CellState.TYPES_FULL, me.getStatus());

        storage.toggleAE2Export();
        KeyCounter listed = new KeyCounter();
        me.getAvailableStacks(listed);
        assertEquals(0, listed.size());
        assertEquals(0L, me.extract(key("diamond"), 5, DO, null));
        assertTooltipShows(cell, "AE2 transfer blocked", "Export is off.");

        storage.toggleAE2Export();
        storage.attuneToAltar(1);
        storage.toggleUnloadLock(storage.findExistingTypeSlot(stack("diamond", 1)));
        me.getAvailableStacks(listed);
        assertEquals(4, listed.size());
        assertEquals(0L, me.extract(key("diamond"), 5, DO, null));
        others.forEach(id -> assertEquals(10L, me.extract(key(id), 10, DO, null)));
        assertEquals(CellState.EMPTY, me.getStatus());
        assertTooltipShows(cell, "AE2 unloading complete", "Transferred: 40", "10 locked items stay in the cell.");

        storage.toggleAE2RespectUnloadLocks();
        assertEquals(10L, me.extract(key("diamond"), 10, DO, null));
    }
}
