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

    private static Path backup(String suffix) {
        return GAME_DIR.resolve("config/astral_storage-common-0.1.0-backup" + suffix + ".toml");
    }

    @Test
    void anOldConfigIsMovedAsideAndTheDefaultsApply() throws IOException {
        assertFalse(Files.exists(CONFIG));
        assertEquals(LEGACY, Files.readString(backup("-2")));
        assertEquals("first backup", Files.readString(backup("")));
        assertTrue(text(cell().m_41651_(player, TooltipFlag.Default.NORMAL)).contains("Compression I: 16.0k per type"));
    }

    @Test
    void onlyAnOldConfigMovesAndToTheNextFreeName() throws IOException {
        ConfigMigration.prepareForScalarConfig();
        assertFalse(Files.exists(CONFIG));

        String current = "[storage]\ncompressionLevel1Capacity = 100\n[expansion]\ntransition1To2RequiredFamilies = 1\n";
        Files.writeString(CONFIG, current);
        ConfigMigration.prepareForScalarConfig();
        assertEquals(current, Files.readString(CONFIG));

        Files.writeString(CONFIG, "# itemFamilyOverrides were here\n");
        ConfigMigration.prepareForScalarConfig();
        assertFalse(Files.exists(CONFIG));
        assertEquals("# itemFamilyOverrides were here\n", Files.readString(backup("-3")));
    }
}
