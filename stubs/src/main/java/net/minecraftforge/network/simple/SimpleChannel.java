// Stand-in for Forge's SimpleChannel: messages encoded to bytes, queued, then decoded and handled on the other side in this JVM.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private final Queue<Queued> toServer = new ArrayDeque<>();
    private final Queue<Queued> toClient = new ArrayDeque<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    private record Message<T>(int id, Class<T> type, BiConsumer<T, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, T> decoder, BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {}

    private record Queued(byte[] bytes, UUID sender) {}

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (byId.containsKey(index)) throw new IllegalArgumentException("Duplicate message id " + index + " on " + name);
        Message<M> message = new Message<>(index, type, encoder, decoder, handler);
        byClass.put(type, message);
        byId.put(index, message);
    }

    /** The registered message classes in id order. */
    public List<Class<?>> messageTypes() {
        List<Class<?>> types = new ArrayList<>();
        for (int i = 0; byId.containsKey(i); i++) types.add(byId.get(i).type());
        return types;
    }

    @SuppressWarnings("unchecked")
    private <M> byte[] encode(M msg) {
        Message<M> message = (Message<M>) byClass.get(msg.getClass());
        if (message == null) throw new IllegalArgumentException("Unregistered message " + msg.getClass().getName());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(message.id());
        message.encoder().accept(msg, buf);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.unwrap().readBytes(bytes);
        return bytes;
    }

    /** Sends from the client, as its player. */
    public <M> void sendToServer(M msg) {
        Minecraft mc = Minecraft.m_91087_();
        toServer.add(new Queued(encode(msg), mc.f_91074_ == null ? null : mc.f_91074_.m_20148_()));
    }

    /** Sends from the server; only a target that is the client's player reaches the client. */
    public <M> void send(PacketDistributor.PacketTarget target, M msg) {
        byte[] bytes = encode(msg);
        Minecraft mc = Minecraft.m_91087_();
        for (ServerPlayer player : target.players()) {
            // Any target other than the local client's player is dropped, while Forge sends the
            // message to each target player.
            if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(player.m_20148_())) toClient.add(new Queued(bytes, null));
        }
    }

    /**
     * Nothing arrives until deliver is called, for example through NetworkRegistry.deliverAll;
     * Forge handles messages as they come off the connection.
     */
    public void deliver() {
        Queued queued;
        while ((queued = toServer.poll()) != null) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            ServerPlayer sender = server == null || queued.sender() == null ? null : server.m_6846_().m_11259_(queued.sender());
            if (sender != null) handle(queued.bytes(), new NetworkEvent.Context(sender));
        }
        while ((queued = toClient.poll()) != null) {
            handle(queued.bytes(), new NetworkEvent.Context(null));
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void handle(byte[] bytes, NetworkEvent.Context context) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        Message<M> message = (Message<M>) byId.get((int) buf.readByte());
        M msg = message.decoder().apply(buf);
        // The handler runs on whichever thread calls deliver, not on a network thread as in Forge.
        message.handler().accept(msg, () -> context);
    }
}
