package com.fentario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentario.client.AltarScreen;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** The altar block, sacrifice, evolution, upgrades and screen on the default config, then the rules they rest on. */
class AltarTest extends OnHost {
    static final BlockPos ALTAR = new BlockPos(0, 0, 2);

    /**
     * Places the altar from hotbar slot 8 as the player does, writes the given tier to its block
     * state, right-clicks it and shift-clicks the given hotbar slots into it.
     */
    static void openAltar(int tier, int... hotbarSlots) {
        ServerPlayer player = mc.f_91074_.serverPlayer;
        player.m_150109_().m_6836_(8, new ItemStack(ModContent.ASTRAL_STORAGE_ALTAR_ITEM.get()));
        player.m_150109_().f_35977_ = 8;
        mc.f_91072_.useItemOn(InteractionHand.MAIN_HAND, ALTAR.m_121945_(Direction.DOWN), Direction.UP);
        setTier(tier);
        mc.f_91072_.useItemOn(InteractionHand.MAIN_HAND, ALTAR, Direction.UP);
        for (int slot : hotbarSlots) clickSlot(33 + slot, 0, true);
    }

    static void setTier(int tier) {
        Level level = mc.f_91074_.serverPlayer.f_19853_;
        level.m_7731_(ALTAR, level.m_8055_(ALTAR).m_61124_(FentaRioAltarBlock.TIER, tier), 3);
    }

    static int tier() {
        return mc.f_91074_.serverPlayer.f_19853_.m_8055_(ALTAR).m_61143_(FentaRioAltarBlock.TIER);
    }

    /** The server menu's input slot: 0 the cell, 1-4 the lanes, 5 the catalyst. */
    static ItemStack input(int slot) {
        return mc.f_91074_.serverPlayer.f_36096_.f_38839_.get(slot).m_7993_();
    }

    static String lastChat() {
        List<String> chat = chat();
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1);
    }

    static List<String> hover(AbstractWidget widget) {
        return mc.render(widget.f_93620_ + 1, widget.f_93621_ + 1);
    }

    static List<String> hover(String label) {
        for (AbstractWidget widget : mc.f_91080_.m_6702_()) {
            if (widget.f_93624_ && widget.m_6035_().getString().equals(label)) return hover(widget);
        }
        throw new AssertionError("No visible button " + label);
    }

    /** A cell storing the given stacks, forced to the given levels as the altar would raise them. */
    static ItemStack cell(int compression, int expansion, ItemStack... stored) {
        ItemStack cell = cell();
        for (int i = 1; i < compression; i++) handler(cell).forceEvolveCompression();
        for (int i = 1; i < expansion; i++) handler(cell).forceEvolveExpansion();
        for (ItemStack stack : stored) handler(cell).insertAnywhere(stack, false);
        return cell;
    }

    /** Puts a cell straight into the open altar's cell slot. */
    static void putCell(ItemStack cell) {
        mc.f_91074_.serverPlayer.f_36096_.f_38839_.get(0).m_5852_(cell);
    }

    @Test
    void placingAndRightClickingTheAltarOpensItsMenuAndScreenAtItsTier() {
        openAltar(1);
        assertTrue(inventory.m_8020_(8).m_41619_());
        assertEquals(1, tier());
        assertInstanceOf(AltarMenu.class, player.f_36096_);
        assertInstanceOf(AltarScreen.class, mc.f_91080_);
        assertTrue(mc.render(0, 0).contains("Astral Storage Altar - Tier I"));

        mc.keyPress(256);
        setTier(4);
        mc.f_91072_.useItemOn(InteractionHand.MAIN_HAND, ALTAR, Direction.UP);
        assertTrue(mc.render(0, 0).contains("Astral Storage Altar - Tier IV"));

        assertTrue(mc.f_91072_.destroyBlock(ALTAR));
        mc.tick();
        assertSame(player.f_36095_, player.f_36096_);
        assertNull(mc.f_91080_);
    }

    @Test
    void sacrificeFeedsLaneAndStoredItemsToExpansion() {
        inventory.m_6836_(0, cell(1, 1, stack("iron_ingot", 1000)));
        inventory.m_6836_(1, stack("diamond", 64));
        inventory.m_6836_(2, stack("coal", 64));
        openAltar(1, 0, 1, 2);
        press("Sacrifice");
        assertEquals("Sacrifice accepted: 14.7k / 32.0k, families 2 / 1.", lastChat());
        assertTrue(input(1).m_41619_() && input(2).m_41619_());
        assertEquals(0, handler(input(0)).usedTypeCount());
        assertTrue(mc.render(0, 0).contains("Expansion: 14.7k / 32.0k"));
    }

    @Test
    void evolvingUsesAFullSlotForCompressionAndTheSacrificeForExpansion() {
        inventory.m_6836_(0, cell(1, 1, stack("coal", 16000), stack("diamond", 800)));
        openAltar(2, 0);
        press("Evolve Compression");
        assertEquals("Compression evolved to II: 64.0k per type.", lastChat());
        assertEquals(-1, handler(input(0)).findExistingTypeSlot(stack("coal", 1)));
        press("Sacrifice");
        press("Evolve Expansion");
        assertEquals("Expansion evolved to II: 8 types.", lastChat());
        assertEquals(0L, handler(input(0)).expansionProgress());

        press("Evolve Compression");
        assertEquals("Compression cannot evolve yet.", lastChat());
        press("Evolve Expansion");
        assertEquals("Expansion cannot evolve yet.", lastChat());
        mc.tick();
        assertTrue(hover("Evolve Compression").contains("Needs altar tier III."));
    }

    @Test
    void upgradingTheAltarUsesOneCatalystOfTheNextTier() {
        inventory.m_6836_(0, stack("fentario:reinforced_resonance_catalyst", 2));
        openAltar(1, 0);
        press("Upgrade");
        assertEquals(2, tier());
        assertEquals("The altar awakens to tier II.", lastChat());
        assertEquals(1, input(5).m_41613_());

        press("Upgrade");
        assertEquals(2, tier());
        assertEquals("The altar needs Spatial Shift Catalyst.", lastChat());

        setTier(10);
        press("Upgrade");
        assertEquals("The altar is already at tier X.", lastChat());
        mc.keyPress(256);
        assertEquals(1, inventory.m_8020_(0).m_41613_());
    }

    @Test
    void altarScreenTabsTooltipsAndShiftClickRouting() {
        inventory.m_6836_(0, cell());
        inventory.m_6836_(1, new ItemStack(ModContent.RESONANCE_CATALYST.get()));
        inventory.m_6836_(2, stack("diamond", 64));
        inventory.m_6836_(3, stack("dirt", 10));
        openAltar(1);
        mc.tick();
        assertFalse(mc.render(0, 0).stream().anyMatch(line -> line.startsWith("Compression")));
        for (int slot = 0; slot < 4; slot++) clickSlot(33 + slot, 0, true);
        assertTrue(input(0).m_150930_(ModContent.ASTRAL_STORAGE_CELL.get()));
        assertTrue(input(5).m_150930_(ModContent.RESONANCE_CATALYST.get()));
        assertEquals(64, input(1).m_41613_());
        assertEquals(10, inventory.m_8020_(3).m_41613_());

        mc.tick();
        assertTrue(mc.render(0, 0).containsAll(List.of("Acceptable value: 2.6k", "Compression I / Expansion I")));
        assertTrue(hover("Upgrade").contains("Use the catalyst to raise the altar one tier."));
        assertTrue(hover("Evolve Expansion").containsAll(List.of("Needs altar tier II.", "Value: 0 / 32.0k", "Families: 0 / 1")));
        assertTrue(hover("Sacrifice").contains("What is not needed stays."));
        press("Sacrifice");
        AltarScreen screen = (AltarScreen) mc.f_91080_;
        List<String> table = mc.render(screen.getGuiLeft() + 300, screen.getGuiTop() + 114);
        assertTrue(table.containsAll(List.of("Resonance", "1/1", "Diamond", "Given: 2.6k of at most 32.0k", "Counts as a family.")));

        press("Guidance");
        List<String> guidance = mc.render(0, 0);
        assertTrue(guidance.contains("The altar feeds a storage cell and lets it grow."));
        assertFalse(guidance.contains("Sacrifice"));
        press("Facets");
        mc.tick();
        assertTrue(mc.render(0, 0).contains("Sorting"));
        mc.mouseScroll(300, 200, -1);
        mc.tick();
        List<String> scrolled = mc.render(0, 0);
        assertTrue(scrolled.contains("Annihilation Mode"));
        assertFalse(scrolled.contains("Sorting"));

        mc.keyPress(256);
        assertNull(mc.f_91080_);
        assertTrue(inventory.m_8020_(0).m_150930_(ModContent.ASTRAL_STORAGE_CELL.get()));
        assertTrue(inventory.m_8020_(1).m_150930_(ModContent.RESONANCE_CATALYST.get()));
    }

    @Test
    void eachSacrificeOutcomeSendsItsMessage() {
        openAltar(1);
        press("Sacrifice");
        assertEquals("Place a storage cell in the altar first.", lastChat());
        putCell(cell());
        press("Sacrifice");
        assertEquals("Nothing here has any value to sacrifice.", lastChat());

        putCell(cell(1, 1, stack("coal", 16000)));
        press("Sacrifice");
        assertEquals("Sacrifice accepted: 32.0k / 32.0k, families 1 / 1.", lastChat());
        press("Sacrifice");
        assertEquals("Expansion is full; the altar's tier is too low to evolve it.", lastChat());
        setTier(2);
        press("Sacrifice");
        assertEquals("Expansion is full and ready to evolve.", lastChat());

        putCell(cell(1, 3, stack("netherite_ingot", 500)));
        press("Sacrifice");
        press("Sacrifice");
        assertEquals("Expansion is full; evolve Compression first.", lastChat());

        // Expansion V needs two families, each giving at most 921.6k of the 1.02M.
        putCell(cell(1, 5, stack("netherite_ingot", 2000)));
        press("Sacrifice");
        press("Sacrifice");
        assertEquals("102.5k value left needs other families: 1 / 2 families.", lastChat());
        handler(input(0)).insertAnywhere(stack("emerald", 500), false);
        press("Sacrifice");
        assertEquals("Sacrifice accepted: 946.5k / 1.02M, families 2 / 2.", lastChat());
        press("Sacrifice");
        assertEquals("These items cannot add any more value now.", lastChat());

        putCell(cell(1, 10));
        press("Sacrifice");
        assertEquals("The cell is at maximum Expansion.", lastChat());
    }

    @Test
    void familyCapDiversityReserveAndMinimumItemValue() {
        // Expansion V: target 1,024,000, two families of at least 20,480 from items worth 5 or more,
        // one family at most 921,600.
        FentaRioHandler cell = handler(cell(1, 5, stack("coal", 16000)));
        assertEquals(32_000L, cell.sacrificeStoredExpansion());
        assertEquals(0, cell.qualifiedFamilies());
        assertEquals(40_960L, cell.diversityOutstandingValue());

        cell.insertAnywhere(stack("netherite_ingot", 2000), false);
        assertEquals(921_471L, cell.previewExpansionSacrifice(List.of()));
        assertEquals(921_471L, cell.sacrificeStoredExpansion());
        assertEquals(1, cell.qualifiedFamilies());
        assertEquals(20_480L, cell.diversityOutstandingValue());
        assertEquals(64, cell.sacrificeExpansion(stack("diamond", 64)));
        assertEquals(17_920L, cell.diversityOutstandingValue());
        assertEquals(0, cell.sacrificeExpansion(stack("netherite_ingot", 64)));

        // Expansion IX: eight families of 640,000 each, so one family stops 4,480,000 short of 32M.
        FentaRioHandler late = handler(cell(9, 9, stack("netherite_ingot", 60000)));
        assertEquals(27_519_783L, late.sacrificeStoredExpansion());
        assertTrue(late.needsMoreFamilies());
    }

    @Test
    void theLastItemMayFinishTheTargetForOnlyTheGap() {
        FentaRioHandler cell = handler(cell(1, 1, stack("coal", 15995)));
        assertEquals(31_990L, cell.sacrificeStoredExpansion());
        ItemStack diamonds = stack("diamond", 5);
        assertEquals(10L, cell.previewExpansionSacrifice(List.of(diamonds)));
        assertEquals(1, cell.sacrificeExpansion(diamonds));
        assertEquals(32_000L, cell.expansionProgress());
        assertTrue(cell.isExpansionSacrificeComplete());
    }

    @Test
    void branchGapGatesEvolutionWithItsMessages() {
        assertTrue(FentaRioHandler.branchGapAllowed(3, 1));
        assertFalse(FentaRioHandler.branchGapAllowed(1, 4));
        assertTrue(FentaRioHandler.branchGapAllowed(6, 4));
        assertFalse(FentaRioHandler.branchGapAllowed(7, 5));
        assertTrue(FentaRioHandler.branchGapAllowed(10, 9));

        openAltar(10);
        putCell(cell(1, 3, stack("netherite_ingot", 500)));
        press("Sacrifice");
        press("Evolve Expansion");
        assertEquals("Evolve Compression first.", lastChat());
        assertEquals(3, handler(input(0)).expansionLevel());

        putCell(cell(3, 1, stack("coal", 128000)));
        press("Evolve Compression");
        assertEquals("Evolve Expansion first.", lastChat());
        assertEquals(3, handler(input(0)).compressionLevel());
        mc.tick();
        assertTrue(hover("Evolve Compression").containsAll(List.of("Evolve Expansion first.",
                "Compression has run ahead: evolve Expansion before Compression again.")));
    }

    @Test
    void compressionUsesTheFirstFullSlotAndExpansionStartsAfresh() {
        FentaRioHandler cell = handler(cell(1, 1, stack("coal", 16000), stack("diamond", 16000)));
        cell.attuneToAltar(1);
        cell.toggleReservation(0, ItemStack.f_41583_);
        assertFalse(cell.evolveCompression(1));
        assertTrue(cell.evolveCompression(2));
        assertEquals(2, cell.compressionLevel());
        assertEquals(0L, cell.countInSlot(0));
        assertTrue(cell.isReserved(0));
        assertEquals(16_000L, cell.countInSlot(1));

        assertEquals(32_000L, cell.sacrificeStoredExpansion());
        assertFalse(cell.evolveExpansion(1));
        assertTrue(cell.evolveExpansion(2));
        assertEquals(2, cell.expansionLevel());
        assertEquals(0L, cell.expansionProgress());
        assertEquals(0, cell.qualifiedFamilies());
        assertTrue(cell.topFamilyContributions(6).isEmpty());
        assertEquals(15_200L, cell.countInSlot(1));
    }
}
