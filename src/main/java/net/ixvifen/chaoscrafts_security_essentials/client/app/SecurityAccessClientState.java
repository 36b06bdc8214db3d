/*
 * Holds the latest server replies for the access UI in atomic references, so packet handlers can
 * publish and screens can read without locks. Only one access list is kept at a time. The getters
 * return it only when its turret flag and device id match the caller's, and otherwise return null
 * or empty collections. The mutation result is a one-shot slot, and clear resets all three slots.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.app;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityAccessEntry;
import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityPlayerRef;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.SecurityPackets;

/** Client-only response cache consumed by the access-control UI. */
public final class SecurityAccessClientState {
    private static final AtomicReference<SecurityPackets.AccessListResponse> ACCESS = new AtomicReference<>();
    private static final AtomicReference<List<SecurityPlayerRef>> ONLINE_PLAYERS = new AtomicReference<>(List.of());
    private static final AtomicReference<SecurityPackets.MutationResultPacket> LAST_MUTATION = new AtomicReference<>();

    private SecurityAccessClientState() { }

    public static void setAccessSnapshot(SecurityPackets.AccessListResponse response) {
        ACCESS.set(response);
    }

    public static SecurityPackets.AccessListResponse getAccessSnapshot(boolean turret, String deviceId) {
        SecurityPackets.AccessListResponse current = ACCESS.get();
        // A snapshot for another device, or with the other turret flag, counts as absent, so a
        // reply for one screen isn't shown on another.
        return current != null && current.turret == turret && current.deviceId.equals(deviceId) ? current : null;
    }

    public static List<SecurityAccessEntry> getEntries(boolean turret, String deviceId) {
        SecurityPackets.AccessListResponse current = getAccessSnapshot(turret, deviceId);
        // Wraps the snapshot's list in a read-only view rather than copying it.
        return current == null ? List.of() : Collections.unmodifiableList(current.entries);
    }

    public static List<SecurityPlayerRef> getProtectedPlayers(boolean turret, String deviceId) {
        SecurityPackets.AccessListResponse current = getAccessSnapshot(turret, deviceId);
        return current == null ? List.of() : Collections.unmodifiableList(current.protectedPlayers);
    }

    public static Set<UUID> getProtectedPlayerIds(boolean turret, String deviceId) {
        // Duplicate player ids collapse into one set entry.
        return getProtectedPlayers(turret, deviceId).stream().map(ref -> ref.playerId).collect(Collectors.toSet());
    }

    public static void setOnlinePlayers(List<SecurityPlayerRef> players) {
        // Null becomes an empty list, and List.copyOf takes an immutable copy, so later changes to
        // the caller's list don't show here.
        ONLINE_PLAYERS.set(players == null ? List.of() : List.copyOf(players));
    }

    public static List<SecurityPlayerRef> getOnlinePlayers() {
        return ONLINE_PLAYERS.get();
    }

    public static void setMutationResult(SecurityPackets.MutationResultPacket packet) {
        LAST_MUTATION.set(packet);
    }

    public static SecurityPackets.MutationResultPacket consumeMutationResult() {
        // getAndSet clears the slot atomically, so each result is handed to at most one caller.
        return LAST_MUTATION.getAndSet(null);
    }

    public static void clear() {
        ACCESS.set(null);
        ONLINE_PLAYERS.set(List.of());
        LAST_MUTATION.set(null);
    }
}
