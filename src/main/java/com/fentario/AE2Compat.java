/*
 * Turns on the optional Applied Energistics 2 integration only when the "ae2" mod is loaded,
 * finding and calling the static register method of the integration class by reflection, so this
 * class never links against AE2 types directly. Reflective or linkage failures are logged and
 * swallowed.
 */
package com.fentario;

import java.lang.reflect.Method;

import net.minecraftforge.fml.ModList;

/** Optional Applied Energistics 2 integration. */
public final class AE2Compat {
    private AE2Compat() {}

    public static boolean isLoaded() {
        return ModList.get().isLoaded("ae2");
    }

    public static void registerIfPresent() {
        if (!isLoaded()) return;
        try {
            Class<?> integration = Class.forName(
                    "com.fentario.integration.ae2.AE2Integration");
            Method register = integration.getMethod("register");
            register.invoke(null);
            FentaRio.LOGGER.info("Applied Energistics 2 integration enabled");
        } catch (ReflectiveOperationException | LinkageError e) {
            FentaRio.LOGGER.error("Failed to initialize optional AE2 integration", e);
        }
    }
}
