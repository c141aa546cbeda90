package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

/** Stand-in for Forge's capability key. */
public final class Capability<T> {
    private final String name;

    public Capability(String name) {
        this.name = name;
    }

    /** The instance when asked for this capability, nothing otherwise. */
    public <R> LazyOptional<R> orEmpty(Capability<R> asked, LazyOptional<T> instance) {
        return asked == this ? instance.cast() : LazyOptional.empty();
    }

    @Override
    public String toString() {
        return name;
    }
}
