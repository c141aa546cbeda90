package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** Stand-in for the host's block state property: a name and its possible values, the first one the default. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public String m_61708_() {
        return name;
    }

    public abstract List<T> m_6908_();
}
