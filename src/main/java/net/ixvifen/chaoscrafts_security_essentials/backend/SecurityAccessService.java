/*
 * Decides on the server what role a player holds on each camera or turret, and builds the
 * per-viewer device lists that are sent to clients. Every permission check goes through role():
 * the device owner is ADMIN, and anyone else takes the role stored in SecurityAccessSavedData, so
 * the can* methods differ only in the threshold they test. The listing methods filter the
 * CameraManager and TurretManager registries by those checks and auto-link devices the viewer
 * owns. They return fresh copies carrying the viewer's role, link state and whether the block
 * still exists. grant and revoke write the saved data, then resend both lists to the target when
 * that player is online.
 */
package net.ixvifen.chaoscrafts_security_essentials.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.ixvifen.chaoscrafts_security_essentials.block.entity.SecurityCameraEntity;
import net.ixvifen.chaoscrafts_security_essentials.block.entity.minigun_turret.MinigunTurretEntity;
import net.ixvifen.chaoscrafts_security_essentials.network.NetworkHandler;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.CameraPackets;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.TurretPackets;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Central, server-authoritative permission and discovery rules for devices. */
public final class SecurityAccessService {
    private SecurityAccessService() {}

    /**
     * A null result means no access. Ownership is tested first, so an owner gets ADMIN even with
     * no stored entry; anyone else needs an entry keyed by device id and player id. For example, a
     * player with no entry on a device they do not own gets null, and every can* method treats
     * that as denied.
     */
    public static SecurityPermissionRole role(ServerPlayer player, String deviceId, UUID owner) {
        if (player == null || deviceId == null) return null;
        if (owner != null && owner.equals(player.m_20148_())) return SecurityPermissionRole.ADMIN;
        MinecraftServer server = player.f_8924_;
        SecurityAccessEntry entry = SecurityAccessSavedData.get(server.m_129783_())
            .getEntry(deviceId, player.m_20148_());
        if (entry == null) return null;
        // Refresh the stored name when the player's current name differs from it.
        if (!player.m_36316_().getName().equals(entry.lastKnownName)) {
            // This is a read path that can still write saved data, so every permission check or
            // listing can update a stored name; the role returned afterwards is read from the
            // entry fetched above.
            SecurityAccessSavedData.get(server.m_129783_()).updateName(
                deviceId,
                player.m_20148_(),
                player.m_36316_().getName(),
                server.m_129921_()
            );
        }
        return entry.role;
    }

    /**
     * Unlike canAccess, this also requires the enabled flag, so a disabled camera fails here even
     * for its owner.
     */
    public static boolean canView(ServerPlayer player, CameraInfo camera) {
        return camera != null && camera.enabled && role(player, camera.id, camera.owner) != null;
    }

    /**
     * Ignores the enabled flag, so disabled cameras still show up in visibleCamerasTo and
     * visibleCamerasNear.
     */
    public static boolean canAccess(ServerPlayer player, CameraInfo camera) {
        return camera != null && role(player, camera.id, camera.owner) != null;
    }

    /**
     * Owners pass because role() gives them ADMIN, which atLeast is asked to compare against
     * OPERATOR.
     */
    public static boolean canOperate(ServerPlayer player, CameraInfo camera) {
        SecurityPermissionRole role = camera == null ? null : role(player, camera.id, camera.owner);
        return role != null && role.atLeast(SecurityPermissionRole.OPERATOR);
    }

    /**
     * Passes for the owner and for players whose stored role is ADMIN.
     */
    public static boolean canAdminister(ServerPlayer player, CameraInfo camera) {
        SecurityPermissionRole role = camera == null ? null : role(player, camera.id, camera.owner);
        return role == SecurityPermissionRole.ADMIN;
    }

    /**
     * Turrets have no enabled gate, so viewing a turret needs only some role, the same test
     * canAccess applies to cameras.
     */
    public static boolean canView(ServerPlayer player, TurretInfo turret) {
        return turret != null && role(player, turret.id, turret.owner) != null;
    }

    public static boolean canOperate(ServerPlayer player, TurretInfo turret) {
        SecurityPermissionRole role = turret == null ? null : role(player, turret.id, turret.owner);
        return role != null && role.atLeast(SecurityPermissionRole.OPERATOR);
    }

    public static boolean canAdminister(ServerPlayer player, TurretInfo turret) {
        SecurityPermissionRole role = turret == null ? null : role(player, turret.id, turret.owner);
        return role == SecurityPermissionRole.ADMIN;
    }

    /**
     * Walks the whole camera registry, so its cost grows with every registered camera and not only
     * with those the player can see.
     */
    public static List<CameraInfo> visibleCamerasTo(ServerPlayer player) {
        if (player == null) return List.of();
        List<CameraInfo> result = new ArrayList<>();
        for (CameraInfo camera : CameraManager.getInstance().listCameras()) {
            if (!canAccess(player, camera)) continue;
            // Owners get their devices linked unless they suppressed auto-linking.
            if (player.m_20148_().equals(camera.owner)) autoLinkIfAllowed(player, camera.id);
            // decorate builds a new object, so per-viewer fields never touch the registry's shared
            // CameraInfo.
            result.add(decorate(player, camera));
        }
        return result;
    }

    public static List<TurretInfo> visibleTurretsTo(ServerPlayer player) {
        if (player == null) return List.of();
        List<TurretInfo> result = new ArrayList<>();
        for (TurretInfo turret : TurretManager.getInstance().listTurrets()) {
            if (!canView(player, turret)) continue;
            // Auto-linking runs before decorateTurretForViewer, so the linked flag it reads
            // already includes a link made on this pass.
            if (player.m_20148_().equals(turret.owner)) autoLinkIfAllowed(player, turret.id);
            result.add(decorateTurretForViewer(player, turret));
        }
        return result;
    }

    /**
     * The dimension is passed in the same string form that findLevel compares against; unlike
     * visibleCamerasTo, this path never auto-links.
     */
    public static List<CameraInfo> visibleCamerasNear(ServerPlayer player, double radius) {
        if (player == null) return List.of();
        return CameraManager.getInstance().listCamerasNear(
            player.m_9236_().m_46472_().m_135782_().toString(),
            player.m_20185_(),
            player.m_20186_(),
            player.m_20189_(),
            radius
        ).stream()
            .filter(camera -> canAccess(player, camera))
            .map(camera -> decorate(player, camera))
            .toList();
    }

    public static List<TurretInfo> visibleTurretsNear(ServerPlayer player, double radius) {
        if (player == null) return List.of();
        return TurretManager.getInstance().listTurretsNear(
            player.m_9236_().m_46472_().m_135782_().toString(),
            player.m_20185_(),
            player.m_20186_(),
            player.m_20189_(),
            radius
        ).stream()
            .filter(turret -> canView(player, turret))
            .map(turret -> decorateTurretForViewer(player, turret))
            .toList();
    }

    /**
     * Same two writes as link(), in the same order: allowAutoLink is the counterpart of
     * removeFromConsole's suppressAutoLink, so the placed device is linked now and stays eligible
     * for later auto-linking.
     */
    public static void onPlaced(ServerPlayer owner, String deviceId) {
        if (owner == null || deviceId == null) return;
        HomeSecuritySavedData data = HomeSecuritySavedData.get(owner.m_284548_());
        data.allowAutoLink(owner.m_20148_(), deviceId);
        data.link(owner.m_20148_(), deviceId);
    }

    public static void link(ServerPlayer player, String deviceId) {
        if (player == null || deviceId == null) return;
        HomeSecuritySavedData data = HomeSecuritySavedData.get(player.m_284548_());
        data.allowAutoLink(player.m_20148_(), deviceId);
        data.link(player.m_20148_(), deviceId);
    }

    /**
     * Only records suppression, so later listing passes skip autoLinkIfAllowed's relinking of this
     * device for the player.
     */
    public static void removeFromConsole(ServerPlayer player, String deviceId) {
        if (player == null || deviceId == null) return;
        HomeSecuritySavedData.get(player.m_284548_()).suppressAutoLink(player.m_20148_(), deviceId);
    }

    /**
     * Removes the link without suppressing it, so if the player owns the device, the next
     * visibleCamerasTo or visibleTurretsTo pass links it again.
     */
    public static void unlink(ServerPlayer player, String deviceId) {
        if (player == null || deviceId == null) return;
        HomeSecuritySavedData.get(player.m_284548_()).unlink(player.m_20148_(), deviceId);
    }

    /**
     * Used by the listing methods for owned devices; a suppressed device is left as it is.
     */
    public static void autoLinkIfAllowed(ServerPlayer player, String deviceId) {
        if (player == null || deviceId == null) return;
        HomeSecuritySavedData data = HomeSecuritySavedData.get(player.m_284548_());
        if (!data.isAutoLinkSuppressed(player.m_20148_(), deviceId)) data.link(player.m_20148_(), deviceId);
    }

    /**
     * The actor supplies the level and the server clock passed to the saved data. After the role
     * is stored, the target's auto-link is attempted, and an online target is sent both rebuilt
     * lists so the new device appears without a request.
     */
    public static void grant(ServerPlayer actor, String deviceId, UUID target, String targetName,
                             SecurityPermissionRole grantRole) {
        if (actor == null || target == null || grantRole == null) return;
        SecurityAccessSavedData data = SecurityAccessSavedData.get(actor.m_284548_());
        data.grant(deviceId, target, targetName, grantRole, actor.f_8924_.m_129921_());
        data.autoLinkIfAllowed(actor.m_284548_(), target, deviceId);
        // Lookup by id yields null when the target is offline, in which case nothing is sent.
        ServerPlayer onlineTarget = actor.f_8924_.m_6846_().m_11259_(target);
        if (onlineTarget != null) {
            NetworkHandler.sendToPlayer(
                new CameraPackets.CameraListResponse(visibleCamerasTo(onlineTarget)),
                onlineTarget
            );
            NetworkHandler.sendToPlayer(
                new TurretPackets.TurretListResponse(visibleTurretsTo(onlineTarget)),
                onlineTarget
            );
        }
    }

    /**
     * Removes, in order, the stored role, the target's link and any camera session, plus the
     * turret subscription if the target is online. The lists are built after those removals, so
     * the device drops out unless the target owns it.
     */
    public static void revoke(ServerPlayer actor, String deviceId, UUID target) {
        if (actor == null || target == null) return;
        SecurityAccessSavedData.get(actor.m_284548_()).revoke(deviceId, target);
        HomeSecuritySavedData.get(actor.m_284548_()).unlink(target, deviceId);
        CameraSessionManager.removePlayerCamera(target, deviceId);
        ServerPlayer onlineTarget = actor.f_8924_.m_6846_().m_11259_(target);
        if (onlineTarget != null) {
            TurretManager.getInstance().unsubscribe(deviceId, onlineTarget);
            NetworkHandler.sendToPlayer(
                new CameraPackets.CameraListResponse(visibleCamerasTo(onlineTarget)),
                onlineTarget
            );
            NetworkHandler.sendToPlayer(
                new TurretPackets.TurretListResponse(visibleTurretsTo(onlineTarget)),
                onlineTarget
            );
        }
    }

    /**
     * Only stores the flag, and no lists are resent; isProtectedTarget reads it back.
     */
    public static void setProtected(ServerPlayer actor, String deviceId, UUID target, boolean protectedPlayer) {
        if (actor == null || target == null) return;
        SecurityAccessSavedData.get(actor.m_284548_()).setProtected(deviceId, target, protectedPlayer);
    }

    /**
     * No player is involved, so the global server handle is used; nothing happens when no server
     * is running. It clears role entries, link state, camera sessions and turret subscribers for
     * this id.
     */
    public static void onRemoved(String deviceId) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || deviceId == null) return;
        SecurityAccessSavedData.get(server.m_129783_()).removeDevice(deviceId);
        HomeSecuritySavedData.get(server.m_129783_()).removeDevice(deviceId);
        CameraSessionManager.removeCamera(deviceId);
        TurretManager.getInstance().clearSubscribers(deviceId);
    }

    /**
     * Non-players, and turrets outside a ServerLevel, give false. Spared players are the owner,
     * anyone holding any role on the turret, and anyone marked protected.
     */
    public static boolean isProtectedTarget(MinigunTurretEntity turret, LivingEntity entity) {
        if (!(entity instanceof Player player) || turret == null || turret.getTurretId() == null) return false;
        UUID target = player.m_20148_();
        if (!(turret.m_58904_() instanceof ServerLevel level)) return false;
        MinecraftServer server = level.m_7654_();
        TurretInfo registered = TurretManager.getInstance().getTurret(turret.getTurretId());
        // The owner comes from the block entity first and the registry record second, so a turret
        // whose entity has no owner but is registered to player A still spares A.
        UUID owner = turret.getOwner() != null ? turret.getOwner()
            : registered == null ? null : registered.owner;
        // target is non-null, so a null owner simply compares unequal.
        if (target.equals(owner)) return true;
        SecurityAccessSavedData data = SecurityAccessSavedData.get(server.m_129783_());
        return data.getEntry(turret.getTurretId(), target) != null
            || data.isProtected(turret.getTurretId(), target);
    }

    /**
     * Copies the listed fields into a new CameraInfo, then fills the viewer-specific ones; any
     * field not copied keeps its default.
     */
    private static CameraInfo decorate(ServerPlayer player, CameraInfo source) {
        CameraInfo camera = new CameraInfo();
        camera.id = source.id;
        camera.owner = source.owner;
        camera.ownerName = ownerName(player, source.ownerName, source.owner);
        // Online status is computed from the live player list at listing time.
        camera.ownerOnline = source.owner != null
            && player.f_8924_.m_6846_().m_11259_(source.owner) != null;
        camera.x = source.x;
        camera.y = source.y;
        camera.z = source.z;
        camera.dimension = source.dimension;
        camera.name = source.name;
        camera.width = source.width;
        camera.height = source.height;
        camera.fps = source.fps;
        camera.yaw = source.yaw;
        camera.pitch = source.pitch;
        camera.enabled = source.enabled;
        camera.patrolMode = source.patrolMode;
        camera.patrolArcDegrees = source.patrolArcDegrees;
        camera.patrolSpeedDegreesPerTick = source.patrolSpeedDegreesPerTick;
        camera.patrolPauseTicks = source.patrolPauseTicks;
        // Calling role() again repeats its name refresh once per device listed.
        camera.accessRole = role(player, source.id, source.owner);
        camera.linked = HomeSecuritySavedData.get(player.m_284548_()).isLinked(player.m_20148_(), source.id);
        camera.devicePresent = isCameraPresent(player.f_8924_, source);
        return camera;
    }

    /**
     * Works like decorate but also copies turret telemetry. Ammo fields are refilled from the live
     * level only when the block entity exists; otherwise they keep the copied snapshot values.
     */
    public static TurretInfo decorateTurretForViewer(ServerPlayer player, TurretInfo source) {
        TurretInfo turret = new TurretInfo();
        turret.id = source.id;
        turret.owner = source.owner;
        turret.ownerName = ownerName(player, source.ownerName, source.owner);
        turret.ownerOnline = source.owner != null
            && player.f_8924_.m_6846_().m_11259_(source.owner) != null;
        turret.x = source.x;
        turret.y = source.y;
        turret.z = source.z;
        turret.dimension = source.dimension;
        turret.name = source.name;
        turret.enabled = source.enabled;
        turret.targetMode = source.targetMode;
        turret.patrolMode = source.patrolMode;
        turret.patrolArcDegrees = source.patrolArcDegrees;
        turret.patrolSpeedDegreesPerTick = source.patrolSpeedDegreesPerTick;
        // Copy the runtime telemetry along with the configuration.
        turret.currentYaw = source.currentYaw;
        turret.currentPitch = source.currentPitch;
        turret.currentTargetId = source.currentTargetId;
        turret.overheated = source.overheated;
        turret.ammoSnapshotAvailable = source.ammoSnapshotAvailable;
        turret.ammoRemaining = source.ammoRemaining;
        turret.ammoBoxCount = source.ammoBoxCount;
        turret.ammoCapacity = source.ammoCapacity;
        turret.accessRole = role(player, source.id, source.owner);
        turret.linked = HomeSecuritySavedData.get(player.m_284548_()).isLinked(player.m_20148_(), source.id);
        turret.devicePresent = isTurretPresent(player.f_8924_, source);
        if (turret.devicePresent) {
            // Cannot be null here, since isTurretPresent already found a level for this same
            // dimension string.
            ServerLevel level = findLevel(player.f_8924_, source.dimension);
            TurretManager.getInstance().populateAmmoSnapshot(turret, level);
        }
        return turret;
    }

    /**
     * An online owner's current name wins over the stored one. Otherwise the stored name is
     * cleaned, so a null owner with a blank stored name yields "Unclaimed".
     */
    private static String ownerName(ServerPlayer viewer, String stored, UUID owner) {
        if (owner != null) {
            ServerPlayer online = viewer.f_8924_.m_6846_().m_11259_(owner);
            if (online != null) return online.m_36316_().getName();
        }
        return SecurityDeviceIdentity.name(stored, "Unclaimed");
    }

    /**
     * Needs a level for the stored dimension, the position to pass the level check first, and a
     * SecurityCameraEntity there; any other block entity at that spot counts as absent.
     */
    private static boolean isCameraPresent(MinecraftServer server, CameraInfo info) {
        ServerLevel level = findLevel(server, info.dimension);
        if (level == null) return false;
        BlockPos pos = new BlockPos(info.x, info.y, info.z);
        return level.m_46805_(pos) && level.m_7702_(pos) instanceof SecurityCameraEntity;
    }

    private static boolean isTurretPresent(MinecraftServer server, TurretInfo info) {
        ServerLevel level = findLevel(server, info.dimension);
        if (level == null) return false;
        BlockPos pos = new BlockPos(info.x, info.y, info.z);
        return level.m_46805_(pos) && level.m_7702_(pos) instanceof MinigunTurretEntity;
    }

    /**
     * Linear scan over the server's levels using the same string form the near-queries build from
     * the player's level; an unknown dimension gives null.
     */
    public static ServerLevel findLevel(MinecraftServer server, String dimension) {
        if (server == null || dimension == null) return null;
        for (ServerLevel level : server.m_129785_()) {
            if (dimension.equals(level.m_46472_().m_135782_().toString())) return level;
        }
        return null;
    }
}
