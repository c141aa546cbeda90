package com.fentario.client;

import com.fentario.FentaRio;
import com.fentario.ModContent;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Client setup: registers the screen for each of the mod's menus. */
@Mod.EventBusSubscriber(modid = FentaRio.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    private ClientSetup() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(ModContent.STORAGE_MENU.get(), StorageScreen::new);
            MenuScreens.m_96206_(ModContent.ALTAR_MENU.get(), AltarScreen::new);
        });
    }
}
