/*
 * Sets up the mod's single Forge SimpleChannel and sends its packets. The two register methods
 * give each packet class the next number from a shared counter, so ids depend on call order. They
 * wrap every handler so the packet is marked handled once the handler returns. The send helpers
 * send to the server, to one player, to players within a radius of a block, or to everyone.
 * sendToNearby filters players itself and passes each match to sendToPlayer.
 */
package net.ixvifen.chaoscrafts_security_essentials.network;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.ixvifen.chaoscrafts_security_essentials.network.packet.CameraPackets;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.SecurityPackets;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.TurretPackets;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {
    /**
     * Both the client and the server accept only this exact string, so a peer with a different
     * value cannot join the channel; the value has to change whenever the packet set or its order
     * changes.
     */
    private static final String PROTOCOL = "6";
    private static final ResourceLocation CHANNEL = ResourceLocation.fromNamespaceAndPath("chaoscrafts_security_essentials", "net");
    private static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            CHANNEL,
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );
    /**
     * Counter for message ids, bumped once per registerMessage call. Both sides must register the
     * same classes in the same order, or equal ids would refer to different packets.
     */
    private static int id = 0;

    public static <T> void registerMessage(Class<T> clazz, BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder, BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
        // The id comes from the counter before it is incremented, so the first registration gets
        // 0.
        INSTANCE.registerMessage(id++, clazz, encoder, decoder, (msg, ctxSupplier) -> {
            handler.accept(msg, ctxSupplier);
            // This runs only after the handler returns normally; if the handler throws, the packet
            // is not marked handled. The handler gets the context supplier, so it can queue its
            // own work on the main thread.
            ctxSupplier.get().setPacketHandled(true);
        });
    }

    /**
     * Registers the security packets as well as the camera ones, 19 in all. If this runs first
     * they get ids 0 to 18, and registerTurretPackets continues from 19; calling the two in the
     * other order gives different ids.
     */
    public static void registerCameraPackets() {
        registerMessage(CameraPackets.CameraNearbyRequest.class, CameraPackets.CameraNearbyRequest::encode, CameraPackets.CameraNearbyRequest::decode, CameraPackets.CameraNearbyRequest::handle);
        registerMessage(CameraPackets.CameraNearbyResponse.class, CameraPackets.CameraNearbyResponse::encode, CameraPackets.CameraNearbyResponse::decode, CameraPackets.CameraNearbyResponse::handle);
        registerMessage(CameraPackets.CameraListRequest.class, CameraPackets.CameraListRequest::encode, CameraPackets.CameraListRequest::decode, CameraPackets.CameraListRequest::handle);
        registerMessage(CameraPackets.CameraListResponse.class, CameraPackets.CameraListResponse::encode, CameraPackets.CameraListResponse::decode, CameraPackets.CameraListResponse::handle);
        registerMessage(CameraPackets.CameraRemovePacket.class, CameraPackets.CameraRemovePacket::encode, CameraPackets.CameraRemovePacket::decode, CameraPackets.CameraRemovePacket::handle);
        registerMessage(CameraPackets.CameraSubscribeRequest.class, CameraPackets.CameraSubscribeRequest::encode, CameraPackets.CameraSubscribeRequest::decode, CameraPackets.CameraSubscribeRequest::handle);
        registerMessage(CameraPackets.CameraUnsubscribeRequest.class, CameraPackets.CameraUnsubscribeRequest::encode, CameraPackets.CameraUnsubscribeRequest::decode, CameraPackets.CameraUnsubscribeRequest::handle);
        registerMessage(CameraPackets.CameraPairRequest.class, CameraPackets.CameraPairRequest::encode, CameraPackets.CameraPairRequest::decode, CameraPackets.CameraPairRequest::handle);
        registerMessage(CameraPackets.CameraUnpairRequest.class, CameraPackets.CameraUnpairRequest::encode, CameraPackets.CameraUnpairRequest::decode, CameraPackets.CameraUnpairRequest::handle);
        registerMessage(CameraPackets.CameraPatrolSettingsRequest.class, CameraPackets.CameraPatrolSettingsRequest::encode, CameraPackets.CameraPatrolSettingsRequest::decode, CameraPackets.CameraPatrolSettingsRequest::handle);
        registerMessage(SecurityPackets.RenameDeviceRequest.class, SecurityPackets.RenameDeviceRequest::encode, SecurityPackets.RenameDeviceRequest::decode, SecurityPackets.RenameDeviceRequest::handle);
        registerMessage(SecurityPackets.GrantAccessRequest.class, SecurityPackets.GrantAccessRequest::encode, SecurityPackets.GrantAccessRequest::decode, SecurityPackets.GrantAccessRequest::handle);
        registerMessage(SecurityPackets.RevokeAccessRequest.class, SecurityPackets.RevokeAccessRequest::encode, SecurityPackets.RevokeAccessRequest::decode, SecurityPackets.RevokeAccessRequest::handle);
        registerMessage(SecurityPackets.SetTurretProtectedRequest.class, SecurityPackets.SetTurretProtectedRequest::encode, SecurityPackets.SetTurretProtectedRequest::decode, SecurityPackets.SetTurretProtectedRequest::handle);
        registerMessage(SecurityPackets.AccessListRequest.class, SecurityPackets.AccessListRequest::encode, SecurityPackets.AccessListRequest::decode, SecurityPackets.AccessListRequest::handle);
        registerMessage(SecurityPackets.AccessListResponse.class, SecurityPackets.AccessListResponse::encode, SecurityPackets.AccessListResponse::decode, SecurityPackets.AccessListResponse::handle);
        registerMessage(SecurityPackets.PlayerDirectoryRequest.class, SecurityPackets.PlayerDirectoryRequest::encode, SecurityPackets.PlayerDirectoryRequest::decode, SecurityPackets.PlayerDirectoryRequest::handle);
        registerMessage(SecurityPackets.PlayerDirectoryResponse.class, SecurityPackets.PlayerDirectoryResponse::encode, SecurityPackets.PlayerDirectoryResponse::decode, SecurityPackets.PlayerDirectoryResponse::handle);
        registerMessage(SecurityPackets.MutationResultPacket.class, SecurityPackets.MutationResultPacket::encode, SecurityPackets.MutationResultPacket::decode, SecurityPackets.MutationResultPacket::handle);
    }

    /**
     * Registers 13 turret packets, with ids that follow on from whatever was registered before.
     */
    public static void registerTurretPackets() {
        registerMessage(TurretPackets.TurretNearbyRequest.class, TurretPackets.TurretNearbyRequest::encode, TurretPackets.TurretNearbyRequest::decode, TurretPackets.TurretNearbyRequest::handle);
        registerMessage(TurretPackets.TurretListResponse.class, TurretPackets.TurretListResponse::encode, TurretPackets.TurretListResponse::decode, TurretPackets.TurretListResponse::handle);
        registerMessage(TurretPackets.TurretPairRequest.class, TurretPackets.TurretPairRequest::encode, TurretPackets.TurretPairRequest::decode, TurretPackets.TurretPairRequest::handle);
        registerMessage(TurretPackets.TurretUnpairRequest.class, TurretPackets.TurretUnpairRequest::encode, TurretPackets.TurretUnpairRequest::decode, TurretPackets.TurretUnpairRequest::handle);
        registerMessage(TurretPackets.TurretUpdateSettingsRequest.class, TurretPackets.TurretUpdateSettingsRequest::encode, TurretPackets.TurretUpdateSettingsRequest::decode, TurretPackets.TurretUpdateSettingsRequest::handle);
        registerMessage(TurretPackets.TurretUpdatePacket.class, TurretPackets.TurretUpdatePacket::encode, TurretPackets.TurretUpdatePacket::decode, TurretPackets.TurretUpdatePacket::handle);
        registerMessage(TurretPackets.TurretRemovePacket.class, TurretPackets.TurretRemovePacket::encode, TurretPackets.TurretRemovePacket::decode, TurretPackets.TurretRemovePacket::handle);

        // Status and subscription packets
        registerMessage(TurretPackets.TurretStatusPacket.class, TurretPackets.TurretStatusPacket::encode, TurretPackets.TurretStatusPacket::decode, TurretPackets.TurretStatusPacket::handle);
        registerMessage(TurretPackets.TurretAmmoStatusPacket.class, TurretPackets.TurretAmmoStatusPacket::encode, TurretPackets.TurretAmmoStatusPacket::decode, TurretPackets.TurretAmmoStatusPacket::handle);
        registerMessage(TurretPackets.TurretSoundPacket.class, TurretPackets.TurretSoundPacket::encode, TurretPackets.TurretSoundPacket::decode, TurretPackets.TurretSoundPacket::handle);
        registerMessage(TurretPackets.TurretAiOverlayData.class, TurretPackets.TurretAiOverlayData::encode, TurretPackets.TurretAiOverlayData::decode, TurretPackets.TurretAiOverlayData::handle);
        registerMessage(TurretPackets.TurretSubscribeRequest.class, TurretPackets.TurretSubscribeRequest::encode, TurretPackets.TurretSubscribeRequest::decode, TurretPackets.TurretSubscribeRequest::handle);
        registerMessage(TurretPackets.TurretUnsubscribeRequest.class, TurretPackets.TurretUnsubscribeRequest::encode, TurretPackets.TurretUnsubscribeRequest::decode, TurretPackets.TurretUnsubscribeRequest::handle);
    }

    /**
     * Exposes the channel for callers that need a distributor these helpers don't cover.
     */
    public static SimpleChannel getChannel() {
        return INSTANCE;
    }

    /**
     * Sent from the client side; the registered handler runs on the server.
     */
    public static void sendToServer(Object pkt) {
        INSTANCE.sendToServer(pkt);
    }

    public static void sendToPlayer(Object pkt, ServerPlayer player) {
        // A null player is dropped silently, which also protects sendToNearby's loop.
        if (player == null) return;
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), pkt);
    }

    public static void sendToNearby(Object pkt, ServerLevel level, BlockPos pos, double radius) {
        // Missing level or position, or a radius of zero or less, sends to nobody instead of
        // failing.
        if (level == null || pos == null || radius <= 0) return;
        // Adds 0.5 to each of the three values read from pos, so block (10, 64, -3) gives (10.5,
        // 64.5, -2.5).
        double x = pos.m_123341_() + 0.5;
        double y = pos.m_123342_() + 0.5;
        double z = pos.m_123343_() + 0.5;
        // Squaring the radius once lets each player be checked without a square root; a radius of
        // 16 gives 256.
        double radiusSqr = radius * radius;
        for (ServerPlayer player : level.m_6907_()) {
            // A player is included when its m_20275_ value for that point is at most radiusSqr, so
            // the boundary counts as inside; each match gets its own send.
            if (player.m_20275_(x, y, z) <= radiusSqr) {
                sendToPlayer(pkt, player);
            }
        }
    }

    /**
     * Goes to every connected player, whatever level or position they are in.
     */
    public static void sendToAll(Object pkt) {
        INSTANCE.send(PacketDistributor.ALL.noArg(), pkt);
    }
}
