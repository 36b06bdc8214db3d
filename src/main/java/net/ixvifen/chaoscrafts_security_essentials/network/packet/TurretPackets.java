/*
 * Defines the turret network messages exchanged between client and server, each as a nested class
 * with static encode, decode and handle methods. Client requests (nearby list, pair, unpair,
 * settings, subscribe, unsubscribe) run on the server's work queue, check the sender and its
 * access through SecurityAccessService, and most answer with a TurretListResponse or
 * TurretUpdatePacket. Server pushes (lists, single updates, removals, status, ammo, sound, AI
 * overlay) are applied only on the client, through DistExecutor, into HomeSecurityClientState or
 * TurretSoundManager. Full TurretInfo records share one private codec at the bottom, so its encode
 * and decode halves must keep identical field order.
 */
package net.ixvifen.chaoscrafts_security_essentials.network.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.ixvifen.chaoscrafts_security_essentials.backend.PatrolMode;
import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityAccessService;
import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityDeviceIdentity;
import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityPermissionRole;
import net.ixvifen.chaoscrafts_security_essentials.backend.TurretInfo;
import net.ixvifen.chaoscrafts_security_essentials.backend.TurretManager;
import net.ixvifen.chaoscrafts_security_essentials.block.entity.minigun_turret.MinigunTurretEntity;
import net.ixvifen.chaoscrafts_security_essentials.client.app.HomeSecurityClientState;
import net.ixvifen.chaoscrafts_security_essentials.client.sound.TurretSoundManager;
import net.ixvifen.chaoscrafts_security_essentials.network.NetworkHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client <-> Server turret packets.
 */
public class TurretPackets {

    /**
     * Cap passed to every string read in this class, so ids, dimensions, names, owner names and
     * overlay entity types all share this one limit.
     */
    private static final int MAX_ID_LENGTH = 256;
    /**
     * Upper bound on the record count accepted by TurretListResponse.decode; the encoder writes
     * whatever size the list has without checking it.
     */
    private static final int MAX_TURRET_LIST_SIZE = 128;

    /**
     * Carries no payload: encode writes nothing and decode just builds an empty instance, so the
     * request is only a trigger for the server to send back the sender's visible turrets.
     */
    public static class TurretNearbyRequest {
        public static void encode(TurretNearbyRequest msg, FriendlyByteBuf buf) {}
        public static TurretNearbyRequest decode(FriendlyByteBuf buf) { return new TurretNearbyRequest(); }

        public static void handle(TurretNearbyRequest msg, Supplier<NetworkEvent.Context> ctx) {
            // enqueueWork defers the body to the main thread where player and turret state can be
            // touched; setPacketHandled(true) is set right after queuing, so the packet counts as
            // handled even when the queued body later returns early.
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                // getSender is null when the packet did not arrive from a player connection, and
                // the request is then dropped without reply.
                if (sender == null) return;
                NetworkHandler.sendToPlayer(
                        new TurretListResponse(SecurityAccessService.visibleTurretsTo(sender)),
                        sender);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Server-to-client snapshot of every turret the receiving player may see; the given list
     * reference is stored as is.
     */
    public static class TurretListResponse {
        public final List<TurretInfo> turrets;
        public TurretListResponse(List<TurretInfo> turrets) { this.turrets = turrets; }

        public static void encode(TurretListResponse msg, FriendlyByteBuf buf) {
            // Wire layout is an int count followed by that many TurretInfo records from the shared
            // codec.
            buf.writeInt(msg.turrets.size());
            for (TurretInfo t : msg.turrets) encodeTurretInfo(t, buf);
        }

        public static TurretListResponse decode(FriendlyByteBuf buf) {
            int n = buf.readInt();
            // A count below zero or above MAX_TURRET_LIST_SIZE becomes zero, so for example n =
            // 500 yields an empty list and the records that follow are left unread.
            if (n < 0 || n > MAX_TURRET_LIST_SIZE) n = 0;
            List<TurretInfo> list = new ArrayList<>();
            for (int i = 0; i < n; i++) list.add(decodeTurretInfo(buf));
            return new TurretListResponse(list);
        }

        public static void handle(TurretListResponse msg, Supplier<NetworkEvent.Context> ctx) {
            // The inner supplier-of-runnable only runs when the current dist is CLIENT, so
            // HomeSecurityClientState is referenced only inside a lambda body that a dedicated
            // server never invokes; setTurrets receives the whole list in one call.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> HomeSecurityClientState.setTurrets(msg.turrets)));
            ctx.get().setPacketHandled(true);
        }
    }

    public static class TurretPairRequest {
        public final String turretId;
        public TurretPairRequest(String turretId) { this.turretId = turretId; }

        /**
         * The id is written with m_130070_ and read back with m_130136_ capped at MAX_ID_LENGTH;
         * the other id-only packets below use the same pair.
         */
        public static void encode(TurretPairRequest msg, FriendlyByteBuf buf) { buf.m_130070_(msg.turretId); }
        public static TurretPairRequest decode(FriendlyByteBuf buf) {
            return new TurretPairRequest(buf.m_130136_(MAX_ID_LENGTH));
        }

        public static void handle(TurretPairRequest msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                if (sender == null) return;
                TurretInfo info = TurretManager.getInstance().getTurret(msg.turretId);
                // An unknown id or a turret the sender may not view ends the request silently,
                // with no list sent back.
                if (info == null || !SecurityAccessService.canView(sender, info)) return;

                // link runs before the list is built, so the response already reflects the new
                // pairing.
                SecurityAccessService.link(sender, msg.turretId);
                NetworkHandler.sendToPlayer(
                        new TurretListResponse(SecurityAccessService.visibleTurretsTo(sender)),
                        sender);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class TurretUnpairRequest {
        public final String turretId;
        public TurretUnpairRequest(String turretId) { this.turretId = turretId; }

        public static void encode(TurretUnpairRequest msg, FriendlyByteBuf buf) { buf.m_130070_(msg.turretId); }
        public static TurretUnpairRequest decode(FriendlyByteBuf buf) {
            return new TurretUnpairRequest(buf.m_130136_(MAX_ID_LENGTH));
        }

        public static void handle(TurretUnpairRequest msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                TurretInfo info = sender == null ? null : TurretManager.getInstance().getTurret(msg.turretId);
                if (sender == null || !SecurityAccessService.canView(sender, info)) return;

                // Removes the turret from the sender's console and also drops the sender's
                // subscription, which TurretSubscribeRequest otherwise adds, before a refreshed
                // list is sent.
                SecurityAccessService.removeFromConsole(sender, msg.turretId);
                TurretManager.getInstance().unsubscribe(msg.turretId, sender);
                NetworkHandler.sendToPlayer(
                        new TurretListResponse(SecurityAccessService.visibleTurretsTo(sender)),
                        sender);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * The client sends a whole TurretInfo, but the server only reads selected settings from it and
     * edits its own stored record.
     */
    public static class TurretUpdateSettingsRequest {
        public final TurretInfo info;
        public TurretUpdateSettingsRequest(TurretInfo info) { this.info = info; }

        public static void encode(TurretUpdateSettingsRequest msg, FriendlyByteBuf buf) {
            encodeTurretInfo(msg.info, buf);
        }

        public static TurretUpdateSettingsRequest decode(FriendlyByteBuf buf) {
            return new TurretUpdateSettingsRequest(decodeTurretInfo(buf));
        }

        public static void handle(TurretUpdateSettingsRequest msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                if (sender == null) return;

                // The lookup uses the id from the request; all changes go to the server's copy, so
                // position, owner, ammo, access role and the other fields of the decoded object
                // have no effect.
                TurretInfo existing = TurretManager.getInstance().getTurret(msg.info.id);
                if (existing == null) return;
                // This request needs canOperate, while pairing and subscribing check only canView.
                if (!SecurityAccessService.canOperate(sender, existing)) return;

                // Apply ONLY user-controllable settings.
                existing.enabled = msg.info.enabled;
                existing.targetMode = msg.info.targetMode;
                existing.patrolMode = msg.info.patrolMode;
                existing.patrolArcDegrees = msg.info.patrolArcDegrees;
                existing.patrolSpeedDegreesPerTick = msg.info.patrolSpeedDegreesPerTick;
                // The requested name and the current stored name are both handed to
                // SecurityDeviceIdentity.name, and its result becomes the stored name.
                existing.name = SecurityDeviceIdentity.name(msg.info.name, existing.name);

                // The manager's record is updated first; the live block entity is only touched
                // afterwards and only when findLevel returns a level for the turret's dimension,
                // otherwise just the stored record changes.
                TurretManager.getInstance().updateTurretSettings(existing);

                ServerLevel turretLevel = SecurityAccessService.findLevel(sender.f_8924_, existing.dimension);
                if (turretLevel != null) {
                    TurretManager.getInstance().applySettingsToEntity(existing, turretLevel);
                }

                // The reply goes only to the sender and carries the record as decorated for that
                // viewer by decorateTurretForViewer.
                NetworkHandler.sendToPlayer(
                        new TurretUpdatePacket(SecurityAccessService.decorateTurretForViewer(sender, existing)),
                        sender);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Single full TurretInfo pushed to a client, which merges it through
     * HomeSecurityClientState.updateTurret rather than replacing the whole list.
     */
    public static class TurretUpdatePacket {
        public final TurretInfo info;
        public TurretUpdatePacket(TurretInfo info) { this.info = info; }

        public static void encode(TurretUpdatePacket msg, FriendlyByteBuf buf) { encodeTurretInfo(msg.info, buf); }
        public static TurretUpdatePacket decode(FriendlyByteBuf buf) { return new TurretUpdatePacket(decodeTurretInfo(buf)); }

        public static void handle(TurretUpdatePacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> HomeSecurityClientState.updateTurret(msg.info)));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Tells a client to drop one turret by id; no other data travels with it.
     */
    public static class TurretRemovePacket {
        public final String turretId;
        public TurretRemovePacket(String turretId) { this.turretId = turretId; }

        public static void encode(TurretRemovePacket msg, FriendlyByteBuf buf) { buf.m_130070_(msg.turretId); }
        public static TurretRemovePacket decode(FriendlyByteBuf buf) {
            return new TurretRemovePacket(buf.m_130136_(MAX_ID_LENGTH));
        }

        public static void handle(TurretRemovePacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> HomeSecurityClientState.removeTurret(msg.turretId)));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Lightweight live state (yaw, pitch, target entity id, overheat flag) for one turret, sent
     * without the rest of the TurretInfo record.
     */
    public static class TurretStatusPacket {
        public final String turretId;
        public final float yaw;
        public final float pitch;
        public final int targetEntityId;
        public final boolean overheated;

        public TurretStatusPacket(String turretId, float yaw, float pitch, int targetEntityId, boolean overheated) {
            this.turretId = turretId; this.yaw = yaw; this.pitch = pitch;
            this.targetEntityId = targetEntityId; this.overheated = overheated;
        }

        public static void encode(TurretStatusPacket msg, FriendlyByteBuf buf) {
            buf.m_130070_(msg.turretId);
            buf.writeFloat(msg.yaw);
            buf.writeFloat(msg.pitch);
            buf.writeInt(msg.targetEntityId);
            buf.writeBoolean(msg.overheated);
        }

        public static TurretStatusPacket decode(FriendlyByteBuf buf) {
            // Java evaluates constructor arguments left to right, so the reads happen in the same
            // order encode wrote the fields; reordering the parameters or the writes would
            // misalign the stream.
            return new TurretStatusPacket(buf.m_130136_(MAX_ID_LENGTH),
                    buf.readFloat(), buf.readFloat(), buf.readInt(), buf.readBoolean());
        }

        public static void handle(TurretStatusPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> HomeSecurityClientState.updateTurretStatus(
                            msg.turretId, msg.yaw, msg.pitch, msg.targetEntityId, msg.overheated)));
            ctx.get().setPacketHandled(true);
        }
    }


    /**
     * Minigun ammo snapshot sent to clients.
     */
    public static class TurretAmmoStatusPacket {
        /**
         * Fields mirror the ammo fields of TurretInfo so ammo can be refreshed without resending
         * the full record.
         */
        public final String turretId;
        public final long ammoRemaining;
        public final int ammoBoxCount;
        public final long ammoCapacity;
        public final boolean snapshotAvailable;

        public TurretAmmoStatusPacket(String turretId, long ammoRemaining, int ammoBoxCount,
                                      long ammoCapacity, boolean snapshotAvailable) {
            this.turretId = turretId;
            this.ammoRemaining = ammoRemaining;
            this.ammoBoxCount = ammoBoxCount;
            this.ammoCapacity = ammoCapacity;
            this.snapshotAvailable = snapshotAvailable;
        }

        public static void encode(TurretAmmoStatusPacket msg, FriendlyByteBuf buf) {
            buf.m_130070_(msg.turretId);
            buf.writeLong(msg.ammoRemaining);
            buf.writeInt(msg.ammoBoxCount);
            buf.writeLong(msg.ammoCapacity);
            buf.writeBoolean(msg.snapshotAvailable);
        }

        public static TurretAmmoStatusPacket decode(FriendlyByteBuf buf) {
            // As in the status packet, argument order here must match the write order in encode:
            // id, long, int, long, boolean.
            return new TurretAmmoStatusPacket(buf.m_130136_(MAX_ID_LENGTH),
                    buf.readLong(), buf.readInt(), buf.readLong(), buf.readBoolean());
        }

        public static void handle(TurretAmmoStatusPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> HomeSecurityClientState.updateTurretAmmoStatus(
                            msg.turretId, msg.ammoRemaining, msg.ammoBoxCount,
                            msg.ammoCapacity, msg.snapshotAvailable)));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Identified by block position instead of turret id, so TurretSoundManager.update receives the
     * position plus the spinning flag.
     */
    public static class TurretSoundPacket {
        public final BlockPos pos;
        public final boolean spinning;

        public TurretSoundPacket(BlockPos pos, boolean spinning) { this.pos = pos; this.spinning = spinning; }

        public static void encode(TurretSoundPacket msg, FriendlyByteBuf buf) {
            // Position is written with m_130064_ and read with m_130135_, then the flag follows in
            // both directions.
            buf.m_130064_(msg.pos);
            buf.writeBoolean(msg.spinning);
        }

        public static TurretSoundPacket decode(FriendlyByteBuf buf) {
            return new TurretSoundPacket(buf.m_130135_(), buf.readBoolean());
        }

        public static void handle(TurretSoundPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> TurretSoundManager.update(msg.pos, msg.spinning)));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Per-turret list of entities, each with an entity id, a type string and an int color, handed
     * to HomeSecurityClientState.setAiOverlayData.
     */
    public static class TurretAiOverlayData {
        public static class OverlayEntry {
            public final int entityId;
            public final String entityType;
            public final int color;
            public OverlayEntry(int entityId, String entityType, int color) {
                this.entityId = entityId; this.entityType = entityType; this.color = color;
            }
        }

        public final String turretId;
        public final List<OverlayEntry> entries;

        public TurretAiOverlayData(String turretId, List<OverlayEntry> entries) {
            this.turretId = turretId; this.entries = entries;
        }

        public static void encode(TurretAiOverlayData msg, FriendlyByteBuf buf) {
            buf.m_130070_(msg.turretId);
            // Layout after the turret id is an int count, then per entry an int entity id, a
            // string type and an int color.
            buf.writeInt(msg.entries.size());
            for (OverlayEntry e : msg.entries) {
                buf.writeInt(e.entityId);
                buf.m_130070_(e.entityType);
                buf.writeInt(e.color);
            }
        }

        public static TurretAiOverlayData decode(FriendlyByteBuf buf) {
            // The turret id is read before the count because encode writes it first.
            String id = buf.m_130136_(MAX_ID_LENGTH);
            int n = buf.readInt();
            if (n < 0 || n > MAX_ID_LENGTH) n = 0;
            List<OverlayEntry> entries = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                // Argument order again follows the write order: int id, capped type string, int
                // color.
                entries.add(new OverlayEntry(buf.readInt(), buf.m_130136_(MAX_ID_LENGTH), buf.readInt()));
            }
            return new TurretAiOverlayData(id, entries);
        }

        public static void handle(TurretAiOverlayData msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> HomeSecurityClientState.setAiOverlayData(msg.turretId, msg.entries)));
            ctx.get().setPacketHandled(true);
        }
    }

    public static class TurretSubscribeRequest {
        public final String turretId;
        public TurretSubscribeRequest(String turretId) { this.turretId = turretId; }

        public static void encode(TurretSubscribeRequest msg, FriendlyByteBuf buf) { buf.m_130070_(msg.turretId); }
        public static TurretSubscribeRequest decode(FriendlyByteBuf buf) {
            return new TurretSubscribeRequest(buf.m_130136_(MAX_ID_LENGTH));
        }

        public static void handle(TurretSubscribeRequest msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                // Besides a missing sender, a null id also stops the request before any lookup.
                if (sender == null || msg.turretId == null) return;
                TurretInfo info = TurretManager.getInstance().getTurret(msg.turretId);
                if (info == null || !SecurityAccessService.canView(sender, info)) return;

                // Subscription is recorded before the ammo snapshot below, and regardless of
                // whether that snapshot can be sent.
                TurretManager.getInstance().subscribe(msg.turretId, sender);

                // The stored dimension string is compared with the string form of the sender's
                // current level key; a turret in another dimension gets subscribed but sends no
                // immediate ammo status.
                if (info != null
                        && info.dimension != null
                        && info.dimension.equals(sender.m_9236_().m_46472_().m_135782_().toString())) {
                    BlockPos pos = new BlockPos(info.x, info.y, info.z);
                    // The block entity is only fetched with m_7702_ after m_46805_ returns true
                    // for that position.
                    if (sender.m_9236_().m_46805_(pos)) {
                        BlockEntity blockEntity = sender.m_9236_().m_7702_(pos);
                        // Only a MinigunTurretEntity at the stored position sends its current ammo
                        // status to the new subscriber; any other block entity there is ignored.
                        if (blockEntity instanceof MinigunTurretEntity turret) {
                            turret.sendAmmoStatusTo(sender);
                        }
                    }
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Needs no access check, since it only removes the sender's own subscription.
     */
    public static class TurretUnsubscribeRequest {
        public final String turretId;
        public TurretUnsubscribeRequest(String turretId) { this.turretId = turretId; }

        public static void encode(TurretUnsubscribeRequest msg, FriendlyByteBuf buf) { buf.m_130070_(msg.turretId); }
        public static TurretUnsubscribeRequest decode(FriendlyByteBuf buf) {
            return new TurretUnsubscribeRequest(buf.m_130136_(MAX_ID_LENGTH));
        }

        public static void handle(TurretUnsubscribeRequest msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                if (sender == null || msg.turretId == null) return;
                TurretManager.getInstance().unsubscribe(msg.turretId, sender);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ---------------------------------------------------------------------
    // TurretInfo codec.
    // ---------------------------------------------------------------------

    private static void encodeTurretInfo(TurretInfo t, FriendlyByteBuf buf) {
        // Null strings are written as empty strings, so they decode as empty strings rather than
        // null.
        buf.m_130070_(t.id == null ? "" : t.id);
        // A null owner is written as new UUID(0,0); the decoder turns that same value back into
        // null.
        buf.m_130077_(t.owner == null ? new UUID(0,0) : t.owner);
        buf.writeInt(t.x);
        buf.writeInt(t.y);
        buf.writeInt(t.z);
        buf.m_130070_(t.dimension == null ? "" : t.dimension);
        buf.m_130070_(t.name == null ? "" : t.name);
        buf.m_130070_(t.ownerName == null ? "" : t.ownerName);
        buf.writeBoolean(t.ownerOnline);
        buf.writeBoolean(t.enabled);
        // Enums travel as ordinal ints, so both sides must share the same constant order;
        // reordering TargetMode or PatrolMode constants changes what each number means.
        buf.writeInt(t.targetMode.ordinal());
        buf.writeInt(t.patrolMode.ordinal());
        buf.writeFloat(t.patrolArcDegrees);
        buf.writeFloat(t.patrolSpeedDegreesPerTick);
        buf.writeFloat(t.currentYaw);
        buf.writeFloat(t.currentPitch);
        buf.writeInt(t.currentTargetId);
        buf.writeBoolean(t.overheated);
        buf.writeLong(t.ammoRemaining);
        buf.writeInt(t.ammoBoxCount);
        buf.writeLong(t.ammoCapacity);
        buf.writeBoolean(t.ammoSnapshotAvailable);
        // A missing access role is sent as -1, which the decoder passes straight to
        // SecurityPermissionRole.fromOrdinal.
        buf.writeInt(t.accessRole == null ? -1 : t.accessRole.ordinal());
        buf.writeBoolean(t.devicePresent);
        buf.writeBoolean(t.linked);
    }

    /**
     * Fills a fresh TurretInfo in exactly the order encodeTurretInfo writes; a new field must be
     * added at the same position in both methods or every later read shifts.
     */
    private static TurretInfo decodeTurretInfo(FriendlyByteBuf buf) {
        TurretInfo t = new TurretInfo();
        t.id = buf.m_130136_(MAX_ID_LENGTH);
        t.owner = buf.m_130259_();
        if (t.owner.getMostSignificantBits() == 0L && t.owner.getLeastSignificantBits() == 0L) t.owner = null;
        t.x = buf.readInt();
        t.y = buf.readInt();
        t.z = buf.readInt();
        t.dimension = buf.m_130136_(MAX_ID_LENGTH);
        t.name = buf.m_130136_(MAX_ID_LENGTH);
        t.ownerName = buf.m_130136_(MAX_ID_LENGTH);
        t.ownerOnline = buf.readBoolean();
        t.enabled = buf.readBoolean();
        // Ordinals are mapped back through each enum's fromOrdinal rather than by indexing
        // values() directly.
        t.targetMode = TurretInfo.TargetMode.fromOrdinal(buf.readInt());
        t.patrolMode = PatrolMode.fromOrdinal(buf.readInt());
        t.patrolArcDegrees = buf.readFloat();
        t.patrolSpeedDegreesPerTick = buf.readFloat();
        t.currentYaw = buf.readFloat();
        t.currentPitch = buf.readFloat();
        t.currentTargetId = buf.readInt();
        t.overheated = buf.readBoolean();
        t.ammoRemaining = buf.readLong();
        t.ammoBoxCount = buf.readInt();
        t.ammoCapacity = buf.readLong();
        t.ammoSnapshotAvailable = buf.readBoolean();
        // Role decoding mirrors the -1 written for a null role, leaving its handling to
        // SecurityPermissionRole.fromOrdinal.
        t.accessRole = SecurityPermissionRole.fromOrdinal(buf.readInt());
        t.devicePresent = buf.readBoolean();
        t.linked = buf.readBoolean();
        return t;
    }
}
