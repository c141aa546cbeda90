/*
 * Defines the mod's one Forge network channel, which accepts a connection only when both sides
 * report the same protocol string, and registers StorageSearchPacket on it.
 */
package com.fentario.network;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    private static final String PROTOCOL = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            Objects.requireNonNull(ResourceLocation.m_214293_("fentario", "main")),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);

    private static int id = 0;

    /**
     * Ids come from the counter in registration order, so both sides must register the same
     * messages in the same order.
     */
    public static void register() {
        CHANNEL.registerMessage(id++, StorageSearchPacket.class,
                StorageSearchPacket::encode, StorageSearchPacket::decode, StorageSearchPacket::handle);
    }

    private ModNetwork() {}
}
