/*
 * Runs one smoke test after the mod loads. It checks that the mod's block, items and two menu
 * types are registered and that the item value table is written to the config folder. It then
 * sends a search packet without an exception and checks that each menu type opens its client
 * screen. Each screen is built from a menu created with a buffer in the layout that menu type
 * reads.
 */
package com.fentario;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentario.client.AltarScreen;
import com.fentario.client.StorageScreen;
import com.fentario.network.ModNetwork;
import com.fentario.network.StorageSearchPacket;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class LoadTest extends OnHost {
    @Test
    void loadingRegistersTheModAndWritesTheValueTable() throws Exception {
        assertTrue(ForgeRegistries.BLOCKS.containsKey(new ResourceLocation("fentario:astral_storage_altar")));
        for (String id : new String[] {"astral_storage_cell", "astral_storage_altar", "resonance_catalyst", "singularity_catalyst", "astral_singularity"}) {
            assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("fentario", id)), id);
        }
        assertTrue(ForgeRegistries.MENU_TYPES.containsKey(new ResourceLocation("fentario:storage_menu")));
        assertTrue(ForgeRegistries.MENU_TYPES.containsKey(new ResourceLocation("fentario:altar_menu")));

        Path values = GAME_DIR.resolve("config/astral_storage-values.json");
        // The value table written on load lists nether star at 250.
        assertTrue(Files.readString(values).contains("\"minecraft:nether_star\": 250"));

        // Sending this search packet must not throw.
        assertDoesNotThrow(() -> ModNetwork.CHANNEL.sendToServer(new StorageSearchPacket(99, "stale")));

        // The storage menu's extra data is a single int, 0 here.
        FriendlyByteBuf storageData = new FriendlyByteBuf().writeInt(0);
        assertInstanceOf(StorageScreen.class, MenuScreens.create(ModContent.STORAGE_MENU.get(),
                ModContent.STORAGE_MENU.get().create(1, inventory, storageData), inventory, Component.m_237119_()));
        // The altar menu's extra data is a block position.
        FriendlyByteBuf altarData = new FriendlyByteBuf().m_130064_(new BlockPos(0, 0, 1));
        assertInstanceOf(AltarScreen.class, MenuScreens.create(ModContent.ALTAR_MENU.get(),
                ModContent.ALTAR_MENU.get().create(2, inventory, altarData), inventory, Component.m_237119_()));
    }
}
