/*
 * Edits the value table file in this class's own game folder and checks what AstralValue reports
 * once the reload check has run, both through the development tab's Stored value line and through
 * direct calls.
 */
package com.fentario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ValueTableTest extends OnHost {
    private static final Path VALUES = GAME_DIR.resolve("config/astral_storage-values.json");

    /** Writes the table, then waits past the once-a-second reload check. */
    private static void edit(String json) throws Exception {
        Files.writeString(VALUES, json);
        Thread.sleep(1100);
    }

    private static String storedValue() {
        press("✦");
        return mc.render(0, 0).stream().filter(line -> line.startsWith("Stored value")).findFirst().orElseThrow();
    }

    @Test
    void editsToTheValueTableApplyAfterTheReloadCheck() throws Exception {
        assertTrue(Files.readString(VALUES).contains("\"minecraft:diamond\": 40"));
        // A non-number value for diamond is not taken: 10 sticks at 7 plus one diamond still at 40
        // gives 70 + 40 = 110.
        edit("{\"values\": {\"minecraft:stick\": 7, \"minecraft:diamond\": \"lots\"}, \"families\": {\"minecraft:stick\": \"wood\"}}");

        inventory.m_6836_(0, cell());
        inventory.m_6836_(1, stack("stick", 10));
        inventory.m_6836_(2, stack("diamond", 1));
        mc.f_91072_.useItem(InteractionHand.MAIN_HAND);
        // PLAYER_START + 28 is inventory index 1, as slotOf maps hotbar slots.
        clickSlot(StorageMenu.PLAYER_START + 28, 0, true);
        clickSlot(StorageMenu.PLAYER_START + 29, 0, true);
        assertEquals("Stored value: 110", storedValue());

        // A cut-off file changes nothing: 10 more sticks at 7 add 70, giving 180.
        edit("{\"values\": {\"minecraft:stick\": ");
        press("□");
        inventory.m_6836_(1, stack("stick", 10));
        clickSlot(StorageMenu.PLAYER_START + 28, 0, true);
        assertEquals("Stored value: 180", storedValue());
    }

    @Test
    void tableRulesForZeroNegativeBlankDamagedNonObjectAndMissingTables() throws Exception {
        edit("""
                {"values": {"minecraft:diamond": 0, "minecraft:emerald": -5, "minecraft:iron_pickaxe": 100},
                 "families": {"minecraft:coal": "  ", "minecraft:emerald": "gems"}}""");
        ItemStack pickaxe = stack("iron_pickaxe", 1);
        // Damage 125 of an iron pickaxe's 250 durability halves its 100 to 50; the negative
        // emerald value and the blank coal family are not taken, giving 50 and coal's own path.
        pickaxe.m_41784_().m_128405_("Damage", 125);
        assertEquals(0, AstralValue.valueOf(stack("diamond", 1)));
        assertEquals(50, AstralValue.valueOf(stack("emerald", 1)));
        assertEquals(50, AstralValue.valueOf(pickaxe));
        assertEquals("coal", AstralValue.familyOf(stack("coal", 1)));
        assertEquals("gems", AstralValue.familyOf(stack("emerald", 1)));

        edit("[1, 2]");
        // A non-object table is not taken either: diamond stays 0 from the previous table rather
        // than the default 40.
        assertEquals(0, AstralValue.valueOf(stack("diamond", 1)));

        Files.delete(VALUES);
        Thread.sleep(1100);
        // Deleting the file brings back the default values, and the file is written anew.
        assertEquals(40, AstralValue.valueOf(stack("diamond", 1)));
        assertEquals(23, AstralValue.valueOf(pickaxe));
        assertTrue(Files.readString(VALUES).contains("\"minecraft:nether_star\": \"wither\""));
    }
}
