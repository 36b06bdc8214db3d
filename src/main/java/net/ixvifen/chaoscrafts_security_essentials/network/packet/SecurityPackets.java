/*
 * Carries the client–server messages that rename security cameras and turrets, grant and revoke
 * per-player roles on them, mark players as protected from a turret, and fetch the access list and
 * online player directory. Each nested class pairs an encode and a decode that must read fields in
 * exactly the order they were written, plus a handle. The request types run on the server inside
 * enqueueWork, check SecurityAccessService.canAdminister first, change state through the managers
 * or the access service, then reply. Replies go out through the shared private helpers as an
 * AccessListResponse and a MutationResultPacket, which the client handlers pass to
 * SecurityAccessClientState.
 */
package net.ixvifen.chaoscrafts_security_essentials.network.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.ixvifen.chaoscrafts_security_essentials.backend.CameraInfo;
import net.ixvifen.chaoscrafts_security_essentials.backend.CameraManager;
import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityAccessEntry;
import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityAccessSavedData;
import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityAccessService;
import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityDeviceIdentity;
import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityPermissionRole;
import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityPlayerRef;
import net.ixvifen.chaoscrafts_security_essentials.backend.TurretInfo;
import net.ixvifen.chaoscrafts_security_essentials.backend.TurretManager;
import net.ixvifen.chaoscrafts_security_essentials.block.entity.SecurityCameraEntity;
import net.ixvifen.chaoscrafts_security_essentials.client.app.SecurityAccessClientState;
import net.ixvifen.chaoscrafts_security_essentials.network.NetworkHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class SecurityPackets {
    /**
     * Upper bound that every decode passes when reading a device id; MutationResultPacket also
     * uses it for its free-text message.
     */
    private static final int MAX_ID_LENGTH = 256;
    /**
     * Bound for device names in rename requests and for player names in both response lists,
     * applied on encode and on decode.
     */
    private static final int MAX_NAME_LENGTH = 32;

    /**
     * Only a holder for the nested packet classes and shared helpers, so it is never instantiated.
     */
    private SecurityPackets() {
    }

    /**
     * Asks the server to rename one device; the turret flag picks TurretManager or CameraManager
     * for the id lookup.
     */
    public static final class RenameDeviceRequest {
        public final boolean turret;
        public final String deviceId;
        public final String name;

        public RenameDeviceRequest(boolean turret, String deviceId, String name) {
            this.turret = turret;
            this.deviceId = deviceId;
            this.name = name;
        }

        /**
         * Null id and name are written as empty strings, so decode never sees a missing field and
         * the next read stays aligned.
         */
        public static void encode(RenameDeviceRequest msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.turret);
            buf.m_130070_(msg.deviceId == null ? "" : msg.deviceId);
            buf.m_130072_(msg.name == null ? "" : msg.name, MAX_NAME_LENGTH);
        }

        public static RenameDeviceRequest decode(FriendlyByteBuf buf) {
            // Java evaluates arguments left to right, so the reads happen in the same order as
            // encode wrote boolean, id, name.
            return new RenameDeviceRequest(buf.readBoolean(), buf.m_130136_(MAX_ID_LENGTH), buf.m_130136_(MAX_NAME_LENGTH));
        }

        /**
         * With no sender the work ends with no reply at all; every other path ends with a
         * MutationResultPacket telling the client whether the rename worked.
         */
        public static void handle(RenameDeviceRequest msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                if (sender == null) return;
                if (msg.turret) {
                    // getTurret may give null for an unknown id, and info is dereferenced only
                    // after canAdminister has passed.
                    TurretInfo info = TurretManager.getInstance().getTurret(msg.deviceId);
                    if (!SecurityAccessService.canAdminister(sender, info)) {
                        sendMutation(sender, true, msg.deviceId, "rename", false, "Admin permission required");
                        return;
                    }
                    // The requested name goes through SecurityDeviceIdentity.name with "Turret" as
                    // the default label, so a blank request still yields a usable name.
                    info.name = SecurityDeviceIdentity.name(msg.name, "Turret");
                    // The stored settings are updated first, then copied onto the live entity only
                    // when the device's dimension resolves to a loaded ServerLevel.
                    TurretManager.getInstance().updateTurretSettings(info);
                    ServerLevel level = SecurityAccessService.findLevel(sender.f_8924_, info.dimension);
                    if (level != null) TurretManager.getInstance().applySettingsToEntity(info, level);
                } else {
                    CameraInfo info = CameraManager.getInstance().getCamera(msg.deviceId);
                    if (!SecurityAccessService.canAdminister(sender, info)) {
                        sendMutation(sender, false, msg.deviceId, "rename", false, "Admin permission required");
                        return;
                    }
                    info.name = SecurityDeviceIdentity.name(msg.name, "Security Camera");
                    // Cameras store the new name by registering the info again, not through a
                    // separate settings update.
                    CameraManager.getInstance().registerCamera(info);
                    ServerLevel level = SecurityAccessService.findLevel(sender.f_8924_, info.dimension);
                    if (level != null) {
                        BlockPos pos = new BlockPos(info.x, info.y, info.z);
                        // The block entity is touched only when the position passes this level
                        // check and actually holds a SecurityCameraEntity; otherwise only the
                        // stored record carries the new name.
                        if (level.m_46805_(pos)) {
                            BlockEntity blockEntity = level.m_7702_(pos);
                            if (blockEntity instanceof SecurityCameraEntity camera) {
                                camera.applyRemoteName(info.name);
                            }
                        }
                    }
                }
                // Renaming changes what the camera and turret lists show, so both visible lists
                // are resent before the access list and the result message.
                sendVisibleLists(sender);
                sendAccessList(sender, msg.turret, msg.deviceId);
                sendMutation(sender, msg.turret, msg.deviceId, "rename", true, "Device renamed");
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Asks the server to give a player a role on a device; the role travels as its ordinal, with
     * -1 standing for no role.
     */
    public static final class GrantAccessRequest {
        public final boolean turret;
        public final String deviceId;
        public final UUID playerId;
        public final int roleOrdinal;

        public GrantAccessRequest(boolean turret, String deviceId, UUID playerId, SecurityPermissionRole role) {
            this.turret = turret;
            this.deviceId = deviceId;
            this.playerId = playerId;
            this.roleOrdinal = role == null ? -1 : role.ordinal();
        }

        public static void encode(GrantAccessRequest msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.turret);
            buf.m_130070_(msg.deviceId == null ? "" : msg.deviceId);
            // A null player id is replaced before writing so the fixed-size UUID field is always
            // present in the stream.
            buf.m_130077_(msg.playerId == null ? new UUID(0L, 0L) : msg.playerId);
            buf.writeInt(msg.roleOrdinal);
        }

        public static GrantAccessRequest decode(FriendlyByteBuf buf) {
            // The raw int goes through SecurityPermissionRole.fromOrdinal and back through the
            // constructor, so whatever role that lookup yields is what roleOrdinal holds.
            return new GrantAccessRequest(buf.readBoolean(), buf.m_130136_(MAX_ID_LENGTH), buf.m_130259_(), SecurityPermissionRole.fromOrdinal(buf.readInt()));
        }

        public static void handle(GrantAccessRequest msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                // The role is rebuilt from the ordinal; a null sender, player id or role stops the
                // work silently, with no result message.
                SecurityPermissionRole role = SecurityPermissionRole.fromOrdinal(msg.roleOrdinal);
                if (sender == null || msg.playerId == null || role == null) return;
                // The owner and the admin check each fetch the device info again from the manager;
                // ownerOf returns null for an unknown device.
                UUID owner = msg.turret ? ownerOf(TurretManager.getInstance().getTurret(msg.deviceId)) : ownerOf(CameraManager.getInstance().getCamera(msg.deviceId));
                boolean allowed = msg.turret
                        ? SecurityAccessService.canAdminister(sender, TurretManager.getInstance().getTurret(msg.deviceId))
                        : SecurityAccessService.canAdminister(sender, CameraManager.getInstance().getCamera(msg.deviceId));
                // One shared message covers both failures. With a null owner, equals(null) is
                // false, so a device without an owner fails here only on the admin check.
                if (!allowed || msg.playerId.equals(owner)) {
                    sendMutation(sender, msg.turret, msg.deviceId, "grant", false, "Admin permission required or target is the owner");
                    return;
                }
                // Checked after the admin test, so a non-admin trying to change their own role
                // gets the admin message, not this one.
                if (sender.m_20148_().equals(msg.playerId)) {
                    sendMutation(sender, msg.turret, msg.deviceId, "grant", false, "You cannot change your own permission");
                    return;
                }
                // The display name comes from the online player's profile; an offline target is
                // stored under the literal "Offline player".
                ServerPlayer target = sender.f_8924_.m_6846_().m_11259_(msg.playerId);
                String name = target == null ? "Offline player" : target.m_36316_().getName();
                SecurityAccessService.grant(sender, msg.deviceId, msg.playerId, name, role);
                // Only the access list is resent here, because granting does not change which
                // devices appear in the visible lists.
                sendAccessList(sender, msg.turret, msg.deviceId);
                sendMutation(sender, msg.turret, msg.deviceId, "grant", true, "Access updated");
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static final class RevokeAccessRequest {
        public final boolean turret;
        public final String deviceId;
        public final UUID playerId;

        public RevokeAccessRequest(boolean turret, String deviceId, UUID playerId) {
            this.turret = turret;
            this.deviceId = deviceId;
            this.playerId = playerId;
        }

        public static void encode(RevokeAccessRequest msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.turret);
            buf.m_130070_(msg.deviceId == null ? "" : msg.deviceId);
            buf.m_130077_(msg.playerId == null ? new UUID(0L, 0L) : msg.playerId);
        }

        public static RevokeAccessRequest decode(FriendlyByteBuf buf) {
            return new RevokeAccessRequest(buf.readBoolean(), buf.m_130136_(MAX_ID_LENGTH), buf.m_130259_());
        }

        /**
         * Unlike grant, the admin check comes before the owner and self checks. A device without
         * an owner gives a null owner, so only the self check applies then.
         */
        public static void handle(RevokeAccessRequest msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                boolean allowed = msg.turret
                        ? SecurityAccessService.canAdminister(sender, TurretManager.getInstance().getTurret(msg.deviceId))
                        : SecurityAccessService.canAdminister(sender, CameraManager.getInstance().getCamera(msg.deviceId));
                if (!allowed) {
                    sendMutation(sender, msg.turret, msg.deviceId, "revoke", false, "Admin permission required");
                    return;
                }
                UUID owner = msg.turret ? ownerOf(TurretManager.getInstance().getTurret(msg.deviceId)) : ownerOf(CameraManager.getInstance().getCamera(msg.deviceId));
                // && binds tighter than ||, so this reads as "sender is the target, or a non-null
                // owner is the target".
                if (sender.m_20148_().equals(msg.playerId) || owner != null && owner.equals(msg.playerId)) {
                    sendMutation(sender, msg.turret, msg.deviceId, "revoke", false, "You cannot change your own permission or remove the owner");
                    return;
                }
                // The saved entry is removed through the access service, and then the refreshed
                // access list and the result message are sent, in that order.
                SecurityAccessService.revoke(sender, msg.deviceId, msg.playerId);
                sendAccessList(sender, msg.turret, msg.deviceId);
                sendMutation(sender, msg.turret, msg.deviceId, "revoke", true, "Access removed");
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Toggles whether a player is protected from one turret; cameras have no such setting, so
     * there is no turret flag and every reply uses true.
     */
    public static final class SetTurretProtectedRequest {
        public final String turretId;
        public final UUID playerId;
        public final boolean protectedPlayer;

        public SetTurretProtectedRequest(String turretId, UUID playerId, boolean protectedPlayer) {
            this.turretId = turretId;
            this.playerId = playerId;
            this.protectedPlayer = protectedPlayer;
        }

        public static void encode(SetTurretProtectedRequest msg, FriendlyByteBuf buf) {
            buf.m_130070_(msg.turretId == null ? "" : msg.turretId);
            buf.m_130077_(msg.playerId == null ? new UUID(0L, 0L) : msg.playerId);
            buf.writeBoolean(msg.protectedPlayer);
        }

        public static SetTurretProtectedRequest decode(FriendlyByteBuf buf) {
            return new SetTurretProtectedRequest(buf.m_130136_(MAX_ID_LENGTH), buf.m_130259_(), buf.readBoolean());
        }

        public static void handle(SetTurretProtectedRequest msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                // A missing sender makes info null, so the admin check below receives null for
                // both arguments instead of doing a lookup.
                TurretInfo info = sender == null ? null : TurretManager.getInstance().getTurret(msg.turretId);
                if (!SecurityAccessService.canAdminister(sender, info)) {
                    sendMutation(sender, true, msg.turretId, "protected", false, "Admin permission required");
                    return;
                }
                // The owner can never be toggled. The access list is still resent on this failure
                // so the client row goes back to showing the owner as protected.
                if (info.owner != null && info.owner.equals(msg.playerId)) {
                    sendAccessList(sender, true, msg.turretId);
                    sendMutation(sender, true, msg.turretId, "protected", false, "The turret owner is always protected");
                    return;
                }
                // On success the message text follows the requested state: true gives "Player
                // protected" and false gives "Protection removed".
                SecurityAccessService.setProtected(sender, msg.turretId, msg.playerId, msg.protectedPlayer);
                sendAccessList(sender, true, msg.turretId);
                sendMutation(sender, true, msg.turretId, "protected", true, msg.protectedPlayer ? "Player protected" : "Protection removed");
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Requests the current access snapshot for one device; a denied request gets no reply at all,
     * not even a failure message.
     */
    public static final class AccessListRequest {
        public final boolean turret;
        public final String deviceId;

        public AccessListRequest(boolean turret, String deviceId) {
            this.turret = turret;
            this.deviceId = deviceId;
        }

        public static void encode(AccessListRequest msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.turret);
            buf.m_130070_(msg.deviceId == null ? "" : msg.deviceId);
        }

        public static AccessListRequest decode(FriendlyByteBuf buf) {
            return new AccessListRequest(buf.readBoolean(), buf.m_130136_(MAX_ID_LENGTH));
        }

        public static void handle(AccessListRequest msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                boolean allowed = msg.turret
                        ? SecurityAccessService.canAdminister(sender, TurretManager.getInstance().getTurret(msg.deviceId))
                        : SecurityAccessService.canAdminister(sender, CameraManager.getInstance().getCamera(msg.deviceId));
                if (!allowed) return;
                sendAccessList(sender, msg.turret, msg.deviceId);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Requests the list of online players for the grant picker; it is admin-gated on the named
     * device like the other requests.
     */
    public static final class PlayerDirectoryRequest {
        public final boolean turret;
        public final String deviceId;

        public PlayerDirectoryRequest(boolean turret, String deviceId) {
            this.turret = turret;
            this.deviceId = deviceId;
        }

        public static void encode(PlayerDirectoryRequest msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.turret);
            buf.m_130072_(msg.deviceId == null ? "" : msg.deviceId, MAX_ID_LENGTH);
        }

        public static PlayerDirectoryRequest decode(FriendlyByteBuf buf) {
            return new PlayerDirectoryRequest(buf.readBoolean(), buf.m_130136_(MAX_ID_LENGTH));
        }

        public static void handle(PlayerDirectoryRequest msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                if (sender == null) return;
                boolean allowed = msg.turret
                        ? SecurityAccessService.canAdminister(sender, TurretManager.getInstance().getTurret(msg.deviceId))
                        : SecurityAccessService.canAdminister(sender, CameraManager.getInstance().getCamera(msg.deviceId));
                if (!allowed) return;
                // Every player in the server's player list becomes a SecurityPlayerRef with online
                // set to true, since only connected players are listed.
                List<SecurityPlayerRef> players = sender.f_8924_.m_6846_().m_11314_().stream()
                        .map(player -> new SecurityPlayerRef(player.m_20148_(), player.m_36316_().getName(), true))
                        .toList();
                NetworkHandler.sendToPlayer(new PlayerDirectoryResponse(players), sender);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Server-to-client list of online players; the constructor makes an unmodifiable copy and
     * turns null into an empty list.
     */
    public static final class PlayerDirectoryResponse {
        public final List<SecurityPlayerRef> players;

        public PlayerDirectoryResponse(List<SecurityPlayerRef> players) {
            this.players = players == null ? List.of() : List.copyOf(players);
        }

        public static void encode(PlayerDirectoryResponse msg, FriendlyByteBuf buf) {
            // The count is written before the entries so decode knows how many id, name and online
            // triples to read.
            buf.writeInt(msg.players.size());
            for (SecurityPlayerRef player : msg.players) {
                buf.m_130077_(player.playerId);
                buf.m_130072_(player.lastKnownName, MAX_NAME_LENGTH);
                buf.writeBoolean(player.online);
            }
        }

        public static PlayerDirectoryResponse decode(FriendlyByteBuf buf) {
            // The count is clamped to 0..128 before looping: a sent -5 reads zero entries and 1000
            // reads 128.
            int count = Math.min(128, Math.max(0, buf.readInt()));
            List<SecurityPlayerRef> players = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                players.add(new SecurityPlayerRef(buf.m_130259_(), buf.m_130136_(MAX_NAME_LENGTH), buf.readBoolean()));
            }
            return new PlayerDirectoryResponse(players);
        }

        public static void handle(PlayerDirectoryResponse msg, Supplier<NetworkEvent.Context> ctx) {
            // The inner lambda runs only on the client distribution, so SecurityAccessClientState
            // is never touched on a dedicated server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SecurityAccessClientState.setOnlinePlayers(msg.players));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Server-to-client snapshot for one device: role entries plus protected players, each list
     * copied as unmodifiable by the constructor.
     */
    public static final class AccessListResponse {
        public final boolean turret;
        public final String deviceId;
        public final List<SecurityAccessEntry> entries;
        public final List<SecurityPlayerRef> protectedPlayers;

        public AccessListResponse(boolean turret, String deviceId, List<SecurityAccessEntry> entries,
                                  List<SecurityPlayerRef> protectedPlayers) {
            this.turret = turret;
            this.deviceId = deviceId;
            this.entries = entries == null ? List.of() : List.copyOf(entries);
            this.protectedPlayers = protectedPlayers == null ? List.of() : List.copyOf(protectedPlayers);
        }

        public static void encode(AccessListResponse msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.turret);
            // deviceId is written with no null substitute; sendAccessList returns early on a null
            // id, so that path never builds a response without one.
            buf.m_130070_(msg.deviceId);
            buf.writeInt(msg.entries.size());
            for (SecurityAccessEntry entry : msg.entries) {
                buf.m_130077_(entry.playerId);
                buf.m_130072_(entry.lastKnownName, MAX_NAME_LENGTH);
                // Each entry is written as id, name, role ordinal, last-seen long and online flag,
                // and decode must follow the same five-field order.
                buf.writeInt(entry.role.ordinal());
                buf.writeLong(entry.lastSeen);
                buf.writeBoolean(entry.online);
            }
            buf.writeInt(msg.protectedPlayers.size());
            for (SecurityPlayerRef player : msg.protectedPlayers) {
                buf.m_130077_(player.playerId);
                buf.m_130072_(player.lastKnownName, MAX_NAME_LENGTH);
                buf.writeBoolean(player.online);
            }
        }

        public static AccessListResponse decode(FriendlyByteBuf buf) {
            boolean turret = buf.readBoolean();
            String id = buf.m_130136_(MAX_ID_LENGTH);
            // Both list counts are clamped to 0..512 on read, for example 600 becomes 512 and -1
            // becomes 0.
            int count = Math.min(512, Math.max(0, buf.readInt()));
            List<SecurityAccessEntry> entries = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                UUID player = buf.m_130259_();
                String name = buf.m_130136_(MAX_NAME_LENGTH);
                SecurityPermissionRole role = SecurityPermissionRole.fromOrdinal(buf.readInt());
                long lastSeen = buf.readLong();
                boolean online = buf.readBoolean();
                // An entry whose ordinal maps to no role is dropped only after all five fields are
                // read, so the following entries stay aligned.
                if (role != null) {
                    SecurityAccessEntry entry = new SecurityAccessEntry(player, name, role, lastSeen);
                    // online is not a constructor parameter, so it is set after construction.
                    entry.online = online;
                    entries.add(entry);
                }
            }
            int protectedCount = Math.min(512, Math.max(0, buf.readInt()));
            List<SecurityPlayerRef> protectedPlayers = new ArrayList<>();
            for (int i = 0; i < protectedCount; i++) {
                protectedPlayers.add(new SecurityPlayerRef(buf.m_130259_(), buf.m_130136_(MAX_NAME_LENGTH), buf.readBoolean()));
            }
            return new AccessListResponse(turret, id, entries, protectedPlayers);
        }

        public static void handle(AccessListResponse msg, Supplier<NetworkEvent.Context> ctx) {
            // The whole decoded message goes to the client state as the current access snapshot.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SecurityAccessClientState.setAccessSnapshot(msg));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Outcome of one request, where operation is one of "rename", "grant", "revoke" or
     * "protected", with a success flag and readable text.
     */
    public static final class MutationResultPacket {
        public final boolean turret;
        public final String deviceId;
        public final String operation;
        public final boolean success;
        public final String message;

        public MutationResultPacket(boolean turret, String deviceId, String operation, boolean success, String message) {
            this.turret = turret;
            this.deviceId = deviceId;
            this.operation = operation;
            this.success = success;
            this.message = message;
        }

        public static void encode(MutationResultPacket msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.turret);
            buf.m_130070_(msg.deviceId == null ? "" : msg.deviceId);
            // The operation string uses a literal bound of 32 and the message uses MAX_ID_LENGTH,
            // and decode passes the same two bounds.
            buf.m_130072_(msg.operation == null ? "" : msg.operation, 32);
            buf.writeBoolean(msg.success);
            buf.m_130072_(msg.message == null ? "" : msg.message, MAX_ID_LENGTH);
        }

        public static MutationResultPacket decode(FriendlyByteBuf buf) {
            return new MutationResultPacket(buf.readBoolean(), buf.m_130136_(MAX_ID_LENGTH), buf.m_130136_(32), buf.readBoolean(), buf.m_130136_(MAX_ID_LENGTH));
        }

        public static void handle(MutationResultPacket msg, Supplier<NetworkEvent.Context> ctx) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SecurityAccessClientState.setMutationResult(msg));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Builds the access snapshot that a device's admin sees, from the saved data and the live
     * player list, and sends it to that one player.
     */
    private static void sendAccessList(ServerPlayer player, boolean turret, String deviceId) {
        if (player == null || deviceId == null) return;
        SecurityAccessSavedData data = SecurityAccessSavedData.get(player.m_284548_());
        List<SecurityAccessEntry> entries = new ArrayList<>();
        for (SecurityAccessEntry source : data.getEntries(deviceId).values()) {
            // Entries are copied before setting online, so the flag is computed per send and the
            // saved entries stay unchanged.
            SecurityAccessEntry copy = new SecurityAccessEntry(source.playerId, source.lastKnownName, source.role, source.lastSeen);
            // A player counts as online when the lookup by UUID finds a connected player; the
            // saved lastSeen is passed through as is.
            copy.online = player.f_8924_.m_6846_().m_11259_(source.playerId) != null;
            entries.add(copy);
        }
        List<SecurityPlayerRef> protectedPlayers = new ArrayList<>();
        // Only turrets have an owner row at the top of the protected list; for a camera turretInfo
        // is null and the list holds just the saved protected ids.
        TurretInfo turretInfo = turret ? TurretManager.getInstance().getTurret(deviceId) : null;
        UUID ownerId = turretInfo == null ? null : turretInfo.owner;
        if (ownerId != null) {
            ServerPlayer onlineOwner = player.f_8924_.m_6846_().m_11259_(ownerId);
            // An online owner shows their current profile name; otherwise the stored ownerName is
            // used, with "Owner" as the default label.
            String ownerName = onlineOwner == null ? SecurityDeviceIdentity.name(turretInfo.ownerName, "Owner") : onlineOwner.m_36316_().getName();
            protectedPlayers.add(new SecurityPlayerRef(ownerId, ownerName, onlineOwner != null));
        }
        for (UUID id : data.getProtectedPlayers(deviceId)) {
            // The owner already heads the list, so a saved protected entry for the owner is
            // skipped to avoid a duplicate row.
            if (ownerId != null && ownerId.equals(id)) continue;
            SecurityAccessEntry entry = data.getEntry(deviceId, id);
            ServerPlayer online = player.f_8924_.m_6846_().m_11259_(id);
            // The name is chosen in this order: the live profile name, then the access entry's
            // last known name, then the literal "Offline player".
            String name = online == null ? (entry == null ? "Offline player" : entry.lastKnownName) : online.m_36316_().getName();
            protectedPlayers.add(new SecurityPlayerRef(id, name, online != null));
        }
        NetworkHandler.sendToPlayer(new AccessListResponse(turret, deviceId, entries, protectedPlayers), player);
    }

    /**
     * Resends the camera list and then the turret list, each filtered by SecurityAccessService to
     * what this player may see.
     */
    private static void sendVisibleLists(ServerPlayer player) {
        NetworkHandler.sendToPlayer(new CameraPackets.CameraListResponse(SecurityAccessService.visibleCamerasTo(player)), player);
        NetworkHandler.sendToPlayer(new TurretPackets.TurretListResponse(SecurityAccessService.visibleTurretsTo(player)), player);
    }

    /**
     * Wraps one outcome into a MutationResultPacket sent only to the requesting player.
     */
    private static void sendMutation(ServerPlayer player, boolean turret, String deviceId, String operation, boolean success, String message) {
        NetworkHandler.sendToPlayer(new MutationResultPacket(turret, deviceId, operation, success, message), player);
    }

    /**
     * Null-safe owner lookups, so an unknown device id gives a null owner instead of throwing.
     */
    private static UUID ownerOf(TurretInfo info) { return info == null ? null : info.owner; }
    private static UUID ownerOf(CameraInfo info) { return info == null ? null : info.owner; }
}
