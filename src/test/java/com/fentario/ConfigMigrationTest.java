/*
 * Checks how ConfigMigration handles the common config. A file in the old list-based format is
 * renamed to a backup, and a fresh file with the defaults is written in its place. The static
 * block plants a legacy file and an already taken first backup before the mod loads, so the move
 * must choose the next free backup name.
 */
package com.fentario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

class ConfigMigrationTest extends OnHost {
    private static final Path CONFIG = GAME_DIR.resolve("config/astral_storage-common.toml");
    private static final String LEGACY = "[storage]\ncompressionCapacity = [100, 200]\n";

    static {
        try {
            Files.writeString(CONFIG, LEGACY);
            Files.writeString(backup(""), "first backup");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Backup path for a suffix: "" gives the plain backup name, "-2" and "-3" the later ones.
     */
    private static Path backup(String suffix) {
        return GAME_DIR.resolve("config/astral_storage-common-0.1.0-backup" + suffix + ".toml");
    }

    @Test
    void anOldConfigIsMovedAsideAndAFreshOneWithTheDefaultsTakesItsPlace() throws IOException {
        // The plain name was taken, so the legacy text lands in the "-2" backup and the first
        // backup is left as it was.
        assertEquals(LEGACY, Files.readString(backup("-2")));
        assertEquals("first backup", Files.readString(backup("")));
        assertTrue(Files.readString(CONFIG).contains("compressionLevel1Capacity = 16000"));
        assertTrue(text(cell().m_41651_(player, TooltipFlag.Default.NORMAL)).contains("Compression I: 16.0k per type"));
    }

    @Test
    void onlyAnOldConfigMovesAndToTheNextFreeName() throws IOException {
        String fresh = Files.readString(CONFIG);
        // A file whose only content is a comment naming itemFamilyOverrides is treated as old: it
        // moves to "-3", the next free name, and nothing is left in its place.
        Files.writeString(CONFIG, "# itemFamilyOverrides were here\n");
        ConfigMigration.prepareForScalarConfig();
        assertFalse(Files.exists(CONFIG));
        assertEquals("# itemFamilyOverrides were here\n", Files.readString(backup("-3")));

        // With no file present the call runs without error, and a file in the current format is
        // left unchanged.
        ConfigMigration.prepareForScalarConfig();
        Files.writeString(CONFIG, fresh);
        ConfigMigration.prepareForScalarConfig();
        assertEquals(fresh, Files.readString(CONFIG));
    }
}
