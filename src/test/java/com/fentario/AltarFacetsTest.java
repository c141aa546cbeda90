package com.fentario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

/** Facets with Filters awakened at tier III and the Destruction Slot switched off in the config. */
class AltarFacetsTest extends OnHost {
    static {
        try {
            Files.writeString(GAME_DIR.resolve("config/astral_storage-common.toml"),
                    "[matrixFacets]\nfiltersAltarLevel = 3\nenableDestructionSlot = false\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The facet buttons follow the seven fixed buttons, in ability order. */
    private static AbstractWidget facet(AstralAbility ability) {
        return mc.f_91080_.m_6702_().get(7 + ability.ordinal());
    }

    private static void click(AstralAbility ability) {
        AbstractWidget button = facet(ability);
        mc.mouseClick(button.f_93620_ + 1, button.f_93621_ + 1, 0);
        mc.tick();
    }

    @Test
    void facetsToggleForTheCellInTheAltarUpToItsAttunedTier() {
        inventory.m_6836_(0, cell());
        AltarTest.openAltar(1, 0);
        press("Facets");
        mc.tick();
        click(AstralAbility.SORTING);
        assertEquals("Sorting disabled.", AltarTest.lastChat());
        assertFalse(handler(AltarTest.input(0)).abilityEnabled(AstralAbility.SORTING));
        assertEquals("Disabled", facet(AstralAbility.SORTING).m_6035_().getString());

        assertEquals("Locked", facet(AstralAbility.FILTERS).m_6035_().getString());
        click(AstralAbility.FILTERS);
        assertEquals("Sorting disabled.", AltarTest.lastChat());
        assertTrue(AltarTest.hover(facet(AstralAbility.FILTERS)).containsAll(List.of("Requires altar tier III",
                "Attune the cell at a higher altar tier to unlock it.")));

        mc.mouseScroll(300, 200, -1);
        mc.tick();
        assertEquals("Off in config", facet(AstralAbility.DESTRUCTION_SLOT).m_6035_().getString());
        assertTrue(AltarTest.hover(facet(AstralAbility.DESTRUCTION_SLOT)).contains("Switched off in the server config."));
        assertFalse(handler(AltarTest.input(0)).abilityEnabled(AstralAbility.DESTRUCTION_SLOT));

        AltarTest.setTier(3);
        mc.tick();
        assertTrue(mc.render(0, 0).contains("Attuned: tier III"));
        for (AstralAbility ability : AstralAbility.values()) {
            if (ability == AstralAbility.DESTRUCTION_SLOT) continue;
            mc.mouseScroll(300, 200, ability.ordinal() < 2 ? 1 : -1);
            mc.tick();
            boolean before = handler(AltarTest.input(0)).abilityEnabled(ability);
            click(ability);
            assertEquals(before, !handler(AltarTest.input(0)).abilityEnabled(ability), ability.name());
            assertEquals(Component.m_237115_("ability.fentario." + ability.id()).getString()
                    + (before ? " disabled." : " enabled."), AltarTest.lastChat());
        }
    }
}
