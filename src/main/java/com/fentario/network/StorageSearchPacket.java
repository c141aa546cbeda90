/*
 * Carries a search query from the client to the server for an open storage menu, where it is
 * applied to the sender's current menu. The container id ties the query to one specific menu, so a
 * packet aimed at a menu that has since closed or been replaced is dropped.
 */
package com.fentario.network;

import com.fentario.StorageMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;

public record StorageSearchPacket(int containerId, String query) {
    public static void encode(StorageSearchPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.containerId);
        // A null query is sent as an empty string, and the query is capped at 64 characters on
        // both write and read.
        buf.m_130072_(msg.query == null ? "" : msg.query, 64);
    }

    public static StorageSearchPacket decode(FriendlyByteBuf buf) {
        return new StorageSearchPacket(buf.m_130242_(), buf.m_130136_(64));
    }

    public static void handle(StorageSearchPacket msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The menu update is queued through enqueueWork, while the packet is marked handled
        // immediately.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null || sender.f_36096_.f_38840_ != msg.containerId) {
                return;
            }
            AbstractContainerMenu container = sender.f_36096_;
            if (container instanceof StorageMenu menu) {
                menu.setServerSearch(msg.query);
            }
        });
        context.setPacketHandled(true);
    }
}
