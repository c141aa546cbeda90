package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

/** Stand-in for the host's client translations. */
public final class I18n {
    private I18n() {
    }

    public static boolean m_118936_(String key) {
        return Language.getInstance().has(key);
    }
}
