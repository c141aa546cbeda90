/*
 * Checks that edited values in the common config file reach the cell's tooltip, its menu, its
 * facets and the BalanceConfig lookups, while unedited keys keep their defaults. The static block
 * registers the config spec so that its file exists with defaults, then rewrites nine keys in that
 * file before any test runs.
 */
package com.fentario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

class ConfigFileTest extends OnHost {
    /** A first start writes the file with its defaults; the player edits it before the next start. */
    static {
        Path file = GAME_DIR.resolve("config/astral_storage-common.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, FentaRioConfig.SPEC, file.getFileName().toString());
        try {
            String text = Files.readString(file);
            for (String edit : List.of("compressionLevel1Capacity = 100", "expansionLevel1TypeSlots = 3", "defaultCaptureMode = 5",
                    "valueMultiplier = \"high\"", "transition9To10RequiredFamilies = 4", "familyContributionPercent = 0.95",
                    "sortingAltarLevel = 3", "enableShiftRightQuickUnload = false", "developerMode = true")) {
                // (?m) lets ^ and $ match at each line, the first word of the edit is the key, and
                // $1 puts back the line's leading whitespace so the key keeps its indentation.
                text = text.replaceFirst("(?m)^(\\s*)" + edit.split(" ")[0] + " = .*$", "$1" + edit);
            }
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    void valuesInTheConfigFileDriveTheCellAndOthersKeepTheirDefaults() {
        inventory.m_6836_(0, cell());
        inventory.m_6836_(1, stack("diamond", 64));
        inventory.m_6836_(2, stack("diamond", 64));
        // The tooltip shows the edits (capacity 100, 3 type slots, capture mode 5 as "Routed
        // only"), while the 200 expansion target comes from a key left unedited.
        List<String> tooltip = text(inventory.m_8020_(0).m_41651_(player, TooltipFlag.Default.NORMAL));
        assertTrue(tooltip.containsAll(List.of("Compression I: 100 per type", "Expansion I: 3 types",
                "Auto intake: Routed only", "Expansion progress: 0 / 200")), tooltip.toString());

        // Opening the cell and shift-clicking both 64-diamond stacks stores only the capacity of
        // 100, leaving 28 of the 128 in the inventory.
        mc.f_91072_.useItem(InteractionHand.MAIN_HAND);
        clickSlot(StorageMenu.PLAYER_START + 28, 0, true);
        clickSlot(StorageMenu.PLAYER_START + 29, 0, true);
        assertEquals(28, inventory.m_8020_(1).m_41613_() + inventory.m_8020_(2).m_41613_());

        // Developer mode unlocks every facet of an unattuned cell; a switched-off one stays off.
        press("✦");
        List<String> shown = mc.render(0, 0);
        // Sorting reads tier III from sortingAltarLevel = 3, and quick unload shows as disabled
        // from enableShiftRightQuickUnload = false.
        assertTrue(shown.containsAll(List.of("Sorting (tier III): Enabled", "Quick Unload (tier I): Disabled")), shown.toString());
    }

    @Test
    void perLevelLookupsClampTheLevelAndReadTheirOwnKeys() {
        // Level 0 is raised to level 1 and reads its edited 100, while level 11 reads 32,000,000,
        // a value no edit sets.
        assertEquals(100L, BalanceConfig.capacity(0));
        assertEquals(32_000_000L, BalanceConfig.capacity(11));
        assertEquals(1, BalanceConfig.requiredFamilies(1));
        // Level 9 reads transition9To10RequiredFamilies = 4, and level 12 returns the same 4.
        assertEquals(4, BalanceConfig.requiredFamilies(9));
        assertEquals(4, BalanceConfig.requiredFamilies(12));
        assertEquals(40, BalanceConfig.minFamilyItemValue(9));
        // Level 1 keeps the 1.0 default, and only level 9 reads the edited
        // familyContributionPercent = 0.95.
        assertEquals(1.0D, BalanceConfig.maxFamilyContributionPercent(1));
        assertEquals(0.95D, BalanceConfig.maxFamilyContributionPercent(9));
        assertEquals(128, BalanceConfig.maximumConfiguredSlots());
    }
}
