package com.fentario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The altar with developerMode on. */
class AltarDeveloperModeTest extends OnHost {
    static {
        try {
            Files.writeString(GAME_DIR.resolve("config/astral_storage-common.toml"), "[developer]\ndeveloperMode = true\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    void upgradesAndEvolutionsAreFree() {
        inventory.m_6836_(0, AltarTest.cell(1, 1, stack("coal", 100)));
        AltarTest.openAltar(1, 0);
        assertTrue(mc.render(0, 0).contains("Developer mode: upgrades are free."));
        press("Upgrade");
        press("Evolve Compression");
        press("Evolve Expansion");
        assertEquals(2, AltarTest.tier());
        assertEquals(List.of("The altar awakens to tier II.", "Compression evolved to II: 64.0k per type.",
                "Expansion evolved to II: 8 types."), chat());
        assertEquals(100L, handler(AltarTest.input(0)).countInSlot(0));
    }
}
