/*
 * Uses a fresh cell from each hand in turn; each use must give the server player a StorageMenu
 * still valid for them, and the client a StorageScreen over a StorageMenu of its own.
 */
package com.fentario;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentario.client.StorageScreen;

import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.Test;

class OpenCellTest extends OnHost {
    @Test
    void rightClickWithACellOpensItsMenuAndScreenFromEitherHand() {
        for (InteractionHand hand : InteractionHand.values()) {
            // A new world per hand, so the menu opened from the first hand can't pass the second
            // hand's checks.
            mc.startWorld();
            player = mc.f_91074_.serverPlayer;
            player.m_21008_(hand, cell());
            mc.f_91072_.useItem(hand);
            assertInstanceOf(StorageMenu.class, player.f_36096_, hand.name());
            assertTrue(player.f_36096_.m_6875_(player), hand.name());
            assertInstanceOf(StorageScreen.class, mc.f_91080_, hand.name());
            assertInstanceOf(StorageMenu.class, mc.f_91074_.f_36096_, hand.name());
        }
    }
}
