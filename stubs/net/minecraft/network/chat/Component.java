package net.minecraft.network.chat;

/** Stand-in for the host's chat text: literal or translatable, read back as plain English by getString(). */
public interface Component {
    String getString();

    MutableComponent m_6881_();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, false);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, true);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(key, true, args);
    }

    static MutableComponent m_237119_() {
        return m_237113_("");
    }
}
