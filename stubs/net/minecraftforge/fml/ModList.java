package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Forge's list of loaded mods: the mods each META-INF/mods.toml on the class path
 * declares, plus the ids the "mods" setting lists (comma-separated, e.g. ae2,astraldragonpickaxe).
 */
public final class ModList {
    private static ModList instance;
    /** Mod id to the class-path root its mods.toml lies in. */
    private final Map<String, URL> mods = new LinkedHashMap<>();

    private ModList() {
        try {
            for (URL url : Collections.list(ModList.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    List<Config> declared = new TomlParser().parse(reader).get("mods");
                    URL root = new URL(url, "..");
                    for (Config mod : declared) mods.put(mod.get("modId"), root);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read mods.toml", e);
        }
    }

    public static ModList get() {
        if (instance == null) instance = new ModList();
        return instance;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId) || List.of(System.getProperty("mods", "").split(",")).contains(modId);
    }

    /** The mods from mods.toml files, with the class-path root of each. */
    public Map<String, URL> declared() {
        return mods;
    }

    /** "minecraft" and every declared mod id. */
    public List<String> namespaces() {
        List<String> namespaces = new ArrayList<>(List.of("minecraft"));
        namespaces.addAll(mods.keySet());
        return namespaces;
    }
}
