package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Forge's network events. */
public final class NetworkEvent {
    private NetworkEvent() {
    }

    /** A packet's context on the server: who sent it; queued work runs on the server thread, here at once. */
    public static final class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        /** Every packet is handed over at once here, so there is nothing left to mark. */
        public void setPacketHandled(boolean handled) {
        }
    }
}
