/*
 * Carries camera data between the client and the server, each message as a nested class with
 * static encode, decode and handle methods. Client requests carry at most a camera id or patrol
 * settings. The server handlers find the sender, check access through the access services, act on
 * CameraManager, CameraSessionManager or SecurityAccessService, and often reply with a fresh
 * CameraListResponse. Server-to-client messages update HomeSecurityClientState. Camera lists share
 * one codec whose field order is the wire format in both directions.
 */
package net.ixvifen.chaoscrafts_security_essentials.network.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.ixvifen.chaoscrafts_security_essentials.backend.CameraAccessService;
import net.ixvifen.chaoscrafts_security_essentials.backend.CameraDeviceLinker;
import net.ixvifen.chaoscrafts_security_essentials.backend.CameraInfo;
import net.ixvifen.chaoscrafts_security_essentials.backend.CameraManager;
import net.ixvifen.chaoscrafts_security_essentials.backend.CameraSessionManager;
import net.ixvifen.chaoscrafts_security_essentials.backend.PatrolMode;
import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityAccessService;
import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityPermissionRole;
import net.ixvifen.chaoscrafts_security_essentials.client.app.HomeSecurityClientState;
import net.ixvifen.chaoscrafts_security_essentials.network.NetworkHandler;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client <-> Server camera packets.
 */
public class CameraPackets {

    /**
     * Length limit passed to every string read in this file, covering ids, owner names, dimensions
     * and camera names alike.
     */
    private static final int MAX_ID_LENGTH = 256;
    /**
     * decodeCameraList reads any count above this, or below zero, as zero.
     */
    private static final int MAX_CAMERA_LIST_SIZE = 128;

    /**
     * Has no payload; the reply holds the cameras near the sender whose blocks are loaded.
     */
    public static class CameraNearbyRequest {
        /**
         * With nothing written and a new object built on decode, the message is identified by its
         * type alone.
         */
        public static void encode(CameraNearbyRequest msg, FriendlyByteBuf buf) {}
        public static CameraNearbyRequest decode(FriendlyByteBuf buf) { return new CameraNearbyRequest(); }

        public static void handle(CameraNearbyRequest msg, Supplier<NetworkEvent.Context> ctx) {
            // The body runs later on the main thread, not on the network thread that calls handle.
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                // With no sending player there is no one to reply to, so the request is dropped.
                if (sender == null) return;
                NetworkHandler.sendToPlayer(
                        new CameraNearbyResponse(CameraDeviceLinker.findNearbyCameras(sender)),
                        sender);
            });
            // This is set outside the queued lambda, so the packet counts as handled before the
            // queued work has run.
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Unlike CameraListResponse, the client merges these cameras into its cache one by one.
     */
    public static class CameraNearbyResponse {
        /**
         * Filled by CameraDeviceLinker.findNearbyCameras on the server.
         */
        public final List<CameraInfo> cameras;
        public CameraNearbyResponse(List<CameraInfo> cameras) { this.cameras = cameras; }

        public static void encode(CameraNearbyResponse msg, FriendlyByteBuf buf) { encodeCameraList(msg.cameras, buf); }
        public static CameraNearbyResponse decode(FriendlyByteBuf buf) { return new CameraNearbyResponse(decodeCameraList(buf)); }

        public static void handle(CameraNearbyResponse msg, Supplier<NetworkEvent.Context> ctx) {
            // DistExecutor runs the inner body only on the client dist, so HomeSecurityClientState
            // is used only there.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                for (CameraInfo camera : msg.cameras) HomeSecurityClientState.updateCamera(camera);
            }));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Has no payload; the reply lists every camera visibleTo returns for the sender.
     */
    public static class CameraListRequest {
        public static void encode(CameraListRequest msg, FriendlyByteBuf buf) {}
        public static CameraListRequest decode(FriendlyByteBuf buf) { return new CameraListRequest(); }

        public static void handle(CameraListRequest msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                if (sender == null) return;
                NetworkHandler.sendToPlayer(
                        new CameraListResponse(CameraAccessService.visibleTo(sender)),
                        sender);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Holds the sender's complete visible list; the list, pair, unpair and patrol-settings
     * handlers all send it.
     */
    public static class CameraListResponse {
        public final List<CameraInfo> cameras;
        public CameraListResponse(List<CameraInfo> cameras) { this.cameras = cameras; }

        public static void encode(CameraListResponse msg, FriendlyByteBuf buf) { encodeCameraList(msg.cameras, buf); }
        public static CameraListResponse decode(FriendlyByteBuf buf) { return new CameraListResponse(decodeCameraList(buf)); }

        public static void handle(CameraListResponse msg, Supplier<NetworkEvent.Context> ctx) {
            // The whole list goes to setCameras in a single call.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> HomeSecurityClientState.setCameras(msg.cameras)));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Sent to the client; its handler acts only on the client dist and has no sender or access
     * check.
     */
    public static class CameraRemovePacket {
        public final String cameraId;
        public CameraRemovePacket(String cameraId) { this.cameraId = cameraId; }

        public static void encode(CameraRemovePacket msg, FriendlyByteBuf buf) { buf.m_130070_(msg.cameraId); }
        public static CameraRemovePacket decode(FriendlyByteBuf buf) {
            // Any string longer than MAX_ID_LENGTH is rejected at read time.
            return new CameraRemovePacket(buf.m_130136_(MAX_ID_LENGTH));
        }

        public static void handle(CameraRemovePacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> HomeSecurityClientState.removeCamera(msg.cameraId)));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Asks the server to start a view session for the sender on one camera.
     */
    public static class CameraSubscribeRequest {
        public final String cameraId;
        public CameraSubscribeRequest(String cameraId) { this.cameraId = cameraId; }

        public static void encode(CameraSubscribeRequest msg, FriendlyByteBuf buf) { buf.m_130070_(msg.cameraId); }
        public static CameraSubscribeRequest decode(FriendlyByteBuf buf) {
            return new CameraSubscribeRequest(buf.m_130136_(MAX_ID_LENGTH));
        }

        public static void handle(CameraSubscribeRequest msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                // Both the sender and the id must be present before the session manager is called.
                if (sender == null || msg.cameraId == null) return;
                // The view check happens inside subscribe; a denied request records nothing.
                CameraSessionManager.subscribe(sender, msg.cameraId);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Ends a view session; the handler does no access check itself and passes the sender and id
     * straight through.
     */
    public static class CameraUnsubscribeRequest {
        public final String cameraId;
        public CameraUnsubscribeRequest(String cameraId) { this.cameraId = cameraId; }

        public static void encode(CameraUnsubscribeRequest msg, FriendlyByteBuf buf) { buf.m_130070_(msg.cameraId); }
        public static CameraUnsubscribeRequest decode(FriendlyByteBuf buf) {
            return new CameraUnsubscribeRequest(buf.m_130136_(MAX_ID_LENGTH));
        }

        public static void handle(CameraUnsubscribeRequest msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                if (sender == null || msg.cameraId == null) return;
                CameraSessionManager.unsubscribe(sender, msg.cameraId);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Links a camera to the sender after an access check.
     */
    public static class CameraPairRequest {
        public final String cameraId;
        public CameraPairRequest(String cameraId) { this.cameraId = cameraId; }

        public static void encode(CameraPairRequest msg, FriendlyByteBuf buf) { buf.m_130070_(msg.cameraId); }
        public static CameraPairRequest decode(FriendlyByteBuf buf) {
            return new CameraPairRequest(buf.m_130136_(MAX_ID_LENGTH));
        }

        public static void handle(CameraPairRequest msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                if (sender == null) return;
                CameraInfo info = CameraManager.getInstance().getCamera(msg.cameraId);
                // An unknown id or a failed check ends the work silently: nothing is linked and no
                // reply is sent.
                if (info == null || !SecurityAccessService.canAccess(sender, info)) return;

                SecurityAccessService.link(sender, msg.cameraId);
                // The full list is sent again after linking, so the client sees the new link
                // without asking.
                NetworkHandler.sendToPlayer(
                        new CameraListResponse(CameraAccessService.visibleTo(sender)),
                        sender);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Takes a camera off the sender's console and ends the sender's session on it.
     */
    public static class CameraUnpairRequest {
        public final String cameraId;
        public CameraUnpairRequest(String cameraId) { this.cameraId = cameraId; }

        public static void encode(CameraUnpairRequest msg, FriendlyByteBuf buf) { buf.m_130070_(msg.cameraId); }
        public static CameraUnpairRequest decode(FriendlyByteBuf buf) {
            return new CameraUnpairRequest(buf.m_130136_(MAX_ID_LENGTH));
        }

        public static void handle(CameraUnpairRequest msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                // The lookup happens only when there is a sender; an unknown id leaves info null,
                // and that null is still passed to canAccess.
                CameraInfo info = sender == null ? null : CameraManager.getInstance().getCamera(msg.cameraId);
                if (sender == null || !SecurityAccessService.canAccess(sender, info)) return;

                // The camera leaves the sender's console and the sender's view session ends too.
                SecurityAccessService.removeFromConsole(sender, msg.cameraId);
                CameraSessionManager.unsubscribe(sender, msg.cameraId);
                // The reply is built after both removals, so visibleTo already reflects them.
                NetworkHandler.sendToPlayer(
                        new CameraListResponse(CameraAccessService.visibleTo(sender)),
                        sender);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Sets a camera's patrol mode, arc, speed and pause; a reply follows only when the change is
     * applied.
     */
    public static class CameraPatrolSettingsRequest {
        public final String cameraId;
        public final PatrolMode patrolMode;
        public final float patrolArcDegrees;
        public final float patrolSpeedDegreesPerTick;
        public final int patrolPauseTicks;

        public CameraPatrolSettingsRequest(String cameraId, PatrolMode patrolMode, float patrolArcDegrees,
                                           float patrolSpeedDegreesPerTick, int patrolPauseTicks) {
            this.cameraId = cameraId; this.patrolMode = patrolMode; this.patrolArcDegrees = patrolArcDegrees;
            this.patrolSpeedDegreesPerTick = patrolSpeedDegreesPerTick; this.patrolPauseTicks = patrolPauseTicks;
        }

        /**
         * The write order is id, mode ordinal, arc, speed, pause, and decode must read in the same
         * order.
         */
        public static void encode(CameraPatrolSettingsRequest msg, FriendlyByteBuf buf) {
            buf.m_130070_(msg.cameraId);
            buf.writeInt(msg.patrolMode.ordinal());
            buf.writeFloat(msg.patrolArcDegrees);
            buf.writeFloat(msg.patrolSpeedDegreesPerTick);
            buf.writeInt(msg.patrolPauseTicks);
        }

        public static CameraPatrolSettingsRequest decode(FriendlyByteBuf buf) {
            // Java evaluates arguments left to right, so the reads happen in the order encode
            // wrote them.
            return new CameraPatrolSettingsRequest(buf.m_130136_(MAX_ID_LENGTH),
                    PatrolMode.fromOrdinal(buf.readInt()), buf.readFloat(), buf.readFloat(), buf.readInt());
        }

        public static void handle(CameraPatrolSettingsRequest msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                if (sender == null) return;
                CameraInfo existing = CameraManager.getInstance().getCamera(msg.cameraId);
                // The gate here is canConfigure, not the canAccess check used for pairing and
                // unpairing.
                if (existing == null || !CameraAccessService.canConfigure(sender, existing)) return;

                // The registry's own record is changed in place, and then registerCamera is called
                // with that same object.
                existing.patrolMode = msg.patrolMode;
                existing.patrolArcDegrees = msg.patrolArcDegrees;
                existing.patrolSpeedDegreesPerTick = msg.patrolSpeedDegreesPerTick;
                existing.patrolPauseTicks = msg.patrolPauseTicks;
                // The camera block picks the new settings up from the registry when it next
                // validates its registration.
                CameraManager.getInstance().registerCamera(existing);
                NetworkHandler.sendToPlayer(
                        new CameraListResponse(CameraAccessService.visibleTo(sender)),
                        sender);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ---------------------------------------------------------------------
    // CameraInfo codec.
    // ---------------------------------------------------------------------

    private static void encodeCameraList(List<CameraInfo> cameras, FriendlyByteBuf buf) {
        // A count comes first, followed by the records back to back with no separator.
        buf.writeInt(cameras.size());
        for (CameraInfo c : cameras) encodeCameraInfo(c, buf);
    }

    private static List<CameraInfo> decodeCameraList(FriendlyByteBuf buf) {
        int n = buf.readInt();
        // A count of 200 or -1 becomes 0, which gives an empty list.
        if (n < 0 || n > MAX_CAMERA_LIST_SIZE) n = 0;
        List<CameraInfo> list = new ArrayList<>();
        // Each record is read in full before the next starts, so one misaligned field shifts every
        // record after it.
        for (int i = 0; i < n; i++) list.add(decodeCameraInfo(buf));
        return list;
    }

    private static void encodeCameraInfo(CameraInfo c, FriendlyByteBuf buf) {
        // Field order is the wire format: decodeCameraInfo reads exactly these fields in this
        // order. Null strings go out as empty strings, a null owner as the all-zero UUID.
        buf.m_130070_(c.id == null ? "" : c.id);
        buf.m_130077_(c.owner == null ? new UUID(0,0) : c.owner);
        buf.m_130070_(c.ownerName == null ? "" : c.ownerName);
        buf.writeBoolean(c.ownerOnline);
        buf.writeInt(c.x);
        buf.writeInt(c.y);
        buf.writeInt(c.z);
        buf.m_130070_(c.dimension == null ? "" : c.dimension);
        buf.m_130070_(c.name == null ? "" : c.name);
        buf.writeInt(c.width);
        buf.writeInt(c.height);
        buf.writeInt(c.fps);
        buf.writeFloat(c.yaw);
        buf.writeFloat(c.pitch);
        buf.writeBoolean(c.enabled);
        buf.writeInt(c.patrolMode.ordinal());
        buf.writeFloat(c.patrolArcDegrees);
        buf.writeFloat(c.patrolSpeedDegreesPerTick);
        buf.writeInt(c.patrolPauseTicks);
        // A null role is written as -1, and SecurityPermissionRole.fromOrdinal(-1) returns null,
        // so a missing role comes back as null.
        buf.writeInt(c.accessRole == null ? -1 : c.accessRole.ordinal());
        buf.writeBoolean(c.devicePresent);
        buf.writeBoolean(c.linked);
    }

    /**
     * Builds a CameraInfo by reading fields in exactly the order encodeCameraInfo wrote them.
     */
    private static CameraInfo decodeCameraInfo(FriendlyByteBuf buf) {
        CameraInfo c = new CameraInfo();
        // Every string field is read with MAX_ID_LENGTH as its limit.
        c.id = buf.m_130136_(MAX_ID_LENGTH);
        c.owner = buf.m_130259_();
        if (c.owner.getMostSignificantBits() == 0L && c.owner.getLeastSignificantBits() == 0L) c.owner = null;
        c.ownerName = buf.m_130136_(MAX_ID_LENGTH);
        c.ownerOnline = buf.readBoolean();
        c.x = buf.readInt();
        c.y = buf.readInt();
        c.z = buf.readInt();
        c.dimension = buf.m_130136_(MAX_ID_LENGTH);
        c.name = buf.m_130136_(MAX_ID_LENGTH);
        c.width = buf.readInt();
        c.height = buf.readInt();
        c.fps = buf.readInt();
        c.yaw = buf.readFloat();
        c.pitch = buf.readFloat();
        c.enabled = buf.readBoolean();
        c.patrolMode = PatrolMode.fromOrdinal(buf.readInt());
        c.patrolArcDegrees = buf.readFloat();
        c.patrolSpeedDegreesPerTick = buf.readFloat();
        c.patrolPauseTicks = buf.readInt();
        // Any ordinal outside 0..2 gives a null role, the same as a role that was null when sent.
        c.accessRole = SecurityPermissionRole.fromOrdinal(buf.readInt());
        c.devicePresent = buf.readBoolean();
        c.linked = buf.readBoolean();
        return c;
    }
}
