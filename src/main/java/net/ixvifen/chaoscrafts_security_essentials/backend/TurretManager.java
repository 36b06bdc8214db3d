/*
 * Server-wide turret registry, reached through a lazily created singleton, that keeps no turret
 * state itself and reads and writes `TurretSavedData` fetched from the current server on every
 * call. When no server is running, lookups return null or empty and updates do nothing.
 * Registering and removing turrets change the saved data and then send update or remove packets to
 * each online player that `SecurityAccessService.canView` allows. A per-turret subscriber map lets
 * ammo status go to interested players. Ammo snapshot fields on `TurretInfo` are filled from the
 * loaded block entity or from a supplied summary.
 */
package net.ixvifen.chaoscrafts_security_essentials.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.ixvifen.chaoscrafts_security_essentials.block.entity.minigun_turret.MinigunTurretEntity;
import net.ixvifen.chaoscrafts_security_essentials.network.NetworkHandler;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.TurretPackets;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Server-side; stores turret registry and pushes updates to subscribed clients.
 */
public class TurretManager {

    /**
     * Created on first `getInstance` call; the method is synchronized so two threads racing on the
     * first call still share one instance.
     */
    private static TurretManager INSTANCE;

    /**
     * Maps turret id to subscribed players; the concurrent map makes `computeIfAbsent` atomic, and
     * copy-on-write lists let `removePlayer` and `sendAmmoStatus` iterate while others add or
     * remove.
     */
    private final Map<String, CopyOnWriteArrayList<ServerPlayer>> subscribers = new ConcurrentHashMap<>();

    private TurretManager() { }

    public static synchronized TurretManager getInstance() {
        if (INSTANCE == null) INSTANCE = new TurretManager();
        return INSTANCE;
    }

    /**
     * The store comes from the server's `m_129783_` level, not from any caller's level, so one
     * registry serves every dimension; null means no server is running.
     */
    private TurretSavedData getData() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        return TurretSavedData.get(server.m_129783_());
    }

    public List<TurretInfo> listTurrets() {
        TurretSavedData data = getData();
        return data != null ? data.getAllTurrets() : Collections.emptyList();
    }

    public TurretInfo getTurret(String id) {
        TurretSavedData data = getData();
        return data != null ? data.getTurret(id) : null;
    }

    public TurretInfo findTurretAt(String dimension, int x, int y, int z) {
        TurretSavedData data = getData();
        return data == null ? null : data.findByLocation(dimension, x, y, z);
    }

    /** Add a new turret to registry. */
    public void registerTurret(TurretInfo info) {
        // Entries without an id are dropped silently; an unstable id is replaced, so callers must
        // read `info.id` afterwards rather than reuse the id they passed in.
        if (info == null || info.id == null) return;
        if (!SecurityDeviceIdentity.isStableId(info.id)) info.id = SecurityDeviceIdentity.newId();
        if (info.dimension == null || info.dimension.isEmpty()) info.dimension = "minecraft:overworld";
        info.name = SecurityDeviceIdentity.name(info.name, "Turret");
        TurretSavedData data = getData();
        if (data != null) {
            // `addTurret` puts by id, so registering an id that already exists overwrites that
            // entry.
            data.addTurret(info);
            // Push live update to allowed clients
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    if (SecurityAccessService.canView(player, info)) {
                        // Each viewer gets its own decorated copy, built by
                        // `decorateTurretForViewer` for that player, rather than the shared
                        // registry object.
                        NetworkHandler.sendToPlayer(new TurretPackets.TurretUpdatePacket(SecurityAccessService.decorateTurretForViewer(player, info)), player);
                    }
                }
            }
        }
    }

    /** Remove a turret by id. */
    public void unregisterTurret(String id) {
        if (id == null) return;
        TurretSavedData data = getData();
        // Read before removal because `canView` needs the entry to choose recipients; an unknown
        // id therefore sends no packets.
        TurretInfo removed = data == null ? null : data.getTurret(id);
        if (data != null) {
            data.removeTurret(id);
            // Push removal notice to allowed clients
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null && removed != null) {
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    if (SecurityAccessService.canView(player, removed)) {
                        NetworkHandler.sendToPlayer(new TurretPackets.TurretRemovePacket(id), player);
                    }
                }
            }
        }
        // Runs even when no server or data exists, so access state for the id is cleared
        // regardless.
        SecurityAccessService.onRemoved(id);
    }

    /** Update a turret's settings in registry only (does not touch world). */
    public void updateTurretSettings(TurretInfo info) {
        // Unlike `registerTurret`, nothing is normalised or broadcast: the object replaces the
        // stored entry as given.
        if (info == null || info.id == null) return;
        TurretSavedData data = getData();
        if (data != null) data.addTurret(info);
    }

    /** List turrets within a radius from a position (3D). */
    public List<TurretInfo> listTurretsNear(String dimension, double x, double y, double z, double radius) {
        List<TurretInfo> result = new ArrayList<>();
        TurretSavedData data = getData();
        if (data == null) return result;
        // Squared distances avoid a square root and include the boundary; for example, a turret at
        // (10,64,10) has its centre at (10.5,64.5,10.5), which is exactly 10 from
        // (10.5,64.5,20.5), so it is kept when the radius is 10.
        double r2 = radius * radius;
        for (TurretInfo t : data.getAllTurrets()) {
            // Turrets with no dimension never match; the dimension check is an exact string
            // comparison.
            if (t.dimension == null) continue;
            if (!t.dimension.equals(dimension)) continue;
            double dx = (t.x + 0.5) - x;
            double dy = (t.y + 0.5) - y;
            double dz = (t.z + 0.5) - z;
            if (dx * dx + dy * dy + dz * dz <= r2) {
                result.add(t);
            }
        }
        return result;
    }

    /** Apply settings directly to the in-world turret block entity (if loaded). */
    public void applySettingsToEntity(TurretInfo info, ServerLevel level) {
        if (info == null || level == null) return;
        BlockPos pos = new BlockPos(info.x, info.y, info.z);
        if (!level.m_46805_(pos)) return; // don't force-load
        BlockEntity be = level.m_7702_(pos);
        // Any other block entity at that position is ignored without error.
        if (be instanceof MinigunTurretEntity turret) {
            turret.applyRemoteSettings(info);
        }
    }

    /** Subscribe a player to updates for a turret id. */
    public void subscribe(String turretId, ServerPlayer player) {
        TurretInfo info = getTurret(turretId);
        // The request is refused silently for an unknown turret or a player who may not view it;
        // `addIfAbsent` keeps one entry per player.
        if (info == null || !SecurityAccessService.canView(player, info)) return;
        CopyOnWriteArrayList<ServerPlayer> list = subscribers.computeIfAbsent(turretId, k -> new CopyOnWriteArrayList<>());
        list.addIfAbsent(player);
    }

    /** Remove a player from subscriptions for a turret id. */
    public void unsubscribe(String turretId, ServerPlayer player) {
        CopyOnWriteArrayList<ServerPlayer> list = subscribers.get(turretId);
        if (list != null) {
            list.remove(player);
        }
    }

    public void clearSubscribers(String turretId) {
        if (turretId == null) return;
        subscribers.remove(turretId);
    }

    /**
     * Removes the player from every turret's list; lists left empty stay in the map.
     */
    public void removePlayer(ServerPlayer player) {
        if (player == null) return;
        subscribers.values().forEach(list -> list.remove(player));
    }

    public List<ServerPlayer> getSubscribers(String turretId) {
        CopyOnWriteArrayList<ServerPlayer> list = subscribers.get(turretId);
        if (list == null) return Collections.emptyList();
        // A copy is returned so callers can iterate it while subscriptions change.
        return new ArrayList<>(list);
    }

    /** Populate ammo fields in TurretInfo from the in-world turret entity (if loaded). */
    public void populateAmmoSnapshot(TurretInfo info, ServerLevel level) {
        if (info == null) return;
        // The fields are reset first, so every early return leaves the snapshot marked unavailable
        // instead of keeping stale counts.
        info.ammoSnapshotAvailable = false;
        info.ammoRemaining = 0L;
        info.ammoBoxCount = 0;
        info.ammoCapacity = 0L;
        if (level == null) return;
        String currentDim = level.m_46472_().m_135782_().toString();
        // The turret's dimension must equal this level's key string; otherwise no block-entity
        // read is attempted.
        if (info.dimension == null || !info.dimension.equals(currentDim)) return;
        BlockPos pos = new BlockPos(info.x, info.y, info.z);
        if (!level.m_46805_(pos)) return;
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof MinigunTurretEntity turret) {
            AmmoBoxInventory.AmmoSummary summary = AmmoBoxInventory.summarize(turret);
            info.ammoSnapshotAvailable = true;
            info.ammoRemaining = summary.remainingAmmo();
            info.ammoBoxCount = summary.ammoBoxCount();
            info.ammoCapacity = summary.totalCapacity();
        }
    }

    /** Update ammo snapshot for a registry entry. */
    public void updateAmmoSnapshot(String turretId, AmmoBoxInventory.AmmoSummary summary) {
        if (turretId == null || summary == null) return;
        // `getTurret` returns the stored instance, so these writes are visible to later registry
        // reads; `m_7176_` does not write ammo fields.
        TurretInfo info = getTurret(turretId);
        if (info == null) return;
        info.ammoSnapshotAvailable = true;
        info.ammoRemaining = summary.remainingAmmo();
        info.ammoBoxCount = summary.ammoBoxCount();
        info.ammoCapacity = summary.totalCapacity();
    }

    /** Send a targeted ammo status update to the owner and all subscribers. */
    public void sendAmmoStatus(String turretId, UUID owner, TurretPackets.TurretAmmoStatusPacket packet) {
        if (turretId == null || packet == null) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // An identity set means an owner who is also a subscriber receives the packet only once.
        Set<ServerPlayer> recipients = Collections.newSetFromMap(new IdentityHashMap<>());
        if (owner != null) {
            ServerPlayer ownerPlayer = server.m_6846_().m_11259_(owner);
            if (ownerPlayer != null) {
                recipients.add(ownerPlayer);
            }
        }
        recipients.addAll(getSubscribers(turretId));
        TurretInfo info = getTurret(turretId);
        for (ServerPlayer player : recipients) {
            // Every recipient, the owner included, is checked again with `canView`; if the turret
            // is no longer registered, nobody receives the packet.
            if (info == null || !SecurityAccessService.canView(player, info)) continue;
            NetworkHandler.sendToPlayer(packet, player);
        }
    }

    /** Find nearby turrets for a player within a default radius and populate ammo fields. */
    public static List<TurretInfo> findNearbyTurrets(ServerPlayer player) {
        if (player == null) return Collections.emptyList();
        TurretManager mgr = TurretManager.getInstance();
        String dim = player.m_9236_().m_46472_().m_135782_().toString();
        // Radius of 256 blocks around the player's position, using the player's own level key as
        // the dimension.
        List<TurretInfo> result = mgr.listTurretsNear(dim, player.m_20185_(), player.m_20186_(), player.m_20189_(), 256.0)
                .stream()
                .filter(t -> SecurityAccessService.canView(player, t))
                .filter(t -> turretExists(player, t))
                .toList();

        for (TurretInfo info : result) {
            // The list holds the registry's own `TurretInfo` objects, so filling the snapshot
            // changes the stored entries too.
            mgr.populateAmmoSnapshot(info, player.m_284548_());
        }

        return result;
    }

    /**
     * Positions that are not loaded count as existing, so distant turrets stay listed; loaded
     * positions must actually hold a `MinigunTurretEntity`.
     */
    private static boolean turretExists(ServerPlayer player, TurretInfo info) {
        if (info == null || info.id == null) return false;
        BlockPos pos = new BlockPos(info.x, info.y, info.z);
        if (!player.m_9236_().m_46805_(pos)) {
            return true;
        }
        return player.m_9236_().m_7702_(pos) instanceof MinigunTurretEntity;
    }
}
