/*
 * Keeps an in-memory map from each player's UUID to the set of camera ids that player is viewing,
 * using concurrent map and set types. subscribe is the only way to add entries and requires
 * CameraAccessService.canView to pass. The remove methods prune by camera, by player, or by one
 * player and camera pair. Nothing is persisted, and CameraLifecycleEvents drops a player's entry
 * on logout.
 */
package net.ixvifen.chaoscrafts_security_essentials.backend;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Tracks which cameras each player is currently viewing.
 */
public final class CameraSessionManager {
    private static final ConcurrentHashMap<UUID, Set<String>> ACTIVE = new ConcurrentHashMap<>();

    private CameraSessionManager() {
    }

    /**
     * The camera is looked up by id before the view check. Subscribing to the same id twice leaves
     * a single entry, since the per-player set ignores duplicates.
     */
    public static boolean subscribe(ServerPlayer player, String cameraId) {
        CameraInfo camera = CameraManager.getInstance().getCamera(cameraId);
        if (!CameraAccessService.canView(player, camera)) {
            return false;
        }
        ACTIVE.computeIfAbsent(player.m_20148_(), ignored -> ConcurrentHashMap.newKeySet()).add(cameraId);
        return true;
    }

    public static void unsubscribe(ServerPlayer player, String cameraId) {
        if (player == null || cameraId == null) return;
        Set<String> sessions = ACTIVE.get(player.m_20148_());
        if (sessions != null) {
            sessions.remove(cameraId);
            // The two-argument remove deletes the entry only if it still maps to this set, so a
            // set that was replaced in the meantime is kept.
            if (sessions.isEmpty()) ACTIVE.remove(player.m_20148_(), sessions);
        }
    }

    public static void removeCamera(String cameraId) {
        // Unlike unsubscribe, this can leave empty sets behind in the map.
        if (cameraId != null) ACTIVE.values().forEach(sessions -> sessions.remove(cameraId));
    }

    public static void removePlayer(UUID playerId) {
        if (playerId != null) ACTIVE.remove(playerId);
    }

    /**
     * Same pruning as unsubscribe, keyed by UUID for callers that have no ServerPlayer.
     */
    public static void removePlayerCamera(UUID playerId, String cameraId) {
        if (playerId == null || cameraId == null) return;
        Set<String> sessions = ACTIVE.get(playerId);
        if (sessions != null) {
            sessions.remove(cameraId);
            if (sessions.isEmpty()) ACTIVE.remove(playerId, sessions);
        }
    }
}
