// Stand-in for Forge's NetworkEvent with its Context: who sent a message and work for the main thread.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) { this.sender = sender; }

        /** The player who sent a server-bound message; null on the client. */
        public ServerPlayer getSender() { return sender; }

        /** Messages are delivered on the main thread, so the work runs at once. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        /** Delivery does not depend on it here. */
        public void setPacketHandled(boolean handled) {}
    }
}
