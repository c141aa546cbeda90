/*
 * Mod entry point: the constructor registers blocks, items and menus on the mod event bus,
 * prepares config migration and then registers the common config file, initializes value overrides
 * and networking, and hooks common setup.
 */
package com.fentario;

import com.fentario.network.ModNetwork;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(FentaRio.MODID)
public final class FentaRio {
    public static final String MODID = "fentario";
    public static final String VERSION = "0.2.7";
    public static final Logger LOGGER = LogManager.getLogger();

    public FentaRio() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModContent.BLOCKS.register(modBus);
        ModContent.ITEMS.register(modBus);
        ModContent.MENUS.register(modBus);
        ConfigMigration.prepareForScalarConfig();
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, FentaRioConfig.SPEC, "astral_storage-common.toml");
        AstralValueOverrides.initialize();
        ModNetwork.register();
        modBus.addListener(this::commonSetup);
        LOGGER.info("Astral Storage {} initialized", VERSION);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the compatibility registration on the main thread instead of on the
        // parallel setup worker.
        event.enqueueWork(AE2Compat::registerIfPresent);
    }
}
