package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** Stand-in for Forge's event bus. */
public interface IEventBus {
    /** The event type is read off the listener, as Forge does. */
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    /** Registers the static @SubscribeEvent methods of a class. */
    void register(Class<?> subscriber);

    /** True when the event was cancelled. */
    boolean post(Event event);
}
