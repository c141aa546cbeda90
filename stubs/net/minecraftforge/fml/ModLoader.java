package net.minecraftforge.fml;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.server.Bootstrap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Stand-in for Forge's mod loader. After the vanilla registrations, for each mod in ModList: the
 * classes under its mods.toml are scanned, the static @SubscribeEvent methods of its
 * @Mod.EventBusSubscriber classes are registered on their bus, its @Mod class is constructed with
 * a bus of its own, the registries are filled, then common and client set-up are posted.
 */
public final class ModLoader {
    private static boolean loaded;

    private ModLoader() {
    }

    public static void loadMods() {
        if (loaded) return;
        loaded = true;
        Bootstrap.m_135870_();
        // Each mod goes through every stage before the next starts, unlike Forge, which runs each
        // stage across all mods.
        for (Map.Entry<String, URL> mod : ModList.get().declared().entrySet()) load(mod.getKey(), mod.getValue());
    }

    private static void load(String modId, URL root) {
        IEventBus modBus = new EventBus();
        FMLJavaModLoadingContext.set(modBus);
        Class<?> main = null;
        for (Class<?> type : classesUnder(root)) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) main = type;
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // Loads as a client only: subscribers not marked for CLIENT are skipped, where Forge
            // checks the side actually running.
            if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))
                    && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
            }
        }
        if (main == null) throw new IllegalStateException("No @Mod class for mod " + modId);
        try {
            main.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + modId + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod " + modId + " cannot be constructed", e);
        }
        // Only these three registries get a RegisterEvent, whereas Forge posts one for every
        // registry.
        modBus.post(new RegisterEvent(ForgeRegistries.BLOCKS));
        modBus.post(new RegisterEvent(ForgeRegistries.ITEMS));
        modBus.post(new RegisterEvent(ForgeRegistries.MENU_TYPES));
        for (ParallelDispatchEvent setup : List.of(new FMLCommonSetupEvent(), new FMLClientSetupEvent())) {
            modBus.post(setup);
            setup.runWork();
        }
    }

    private static List<Class<?>> classesUnder(URL root) {
        List<Class<?>> classes = new ArrayList<>();
        try {
            Path base = Paths.get(root.toURI());
            try (Stream<Path> files = Files.walk(base)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    String name = base.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, ModLoader.class.getClassLoader()));
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot scan the classes under " + root, e);
        }
        return classes;
    }
}
