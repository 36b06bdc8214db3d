/*
 * Player reference whose name goes through the display-name cleaner, so a null or blank name reads
 * as "Offline player".
 */
package net.ixvifen.chaoscrafts_security_essentials.backend;

import java.util.UUID;

public final class SecurityPlayerRef {
    public final UUID playerId;
    public final String lastKnownName;
    public final boolean online;

    public SecurityPlayerRef(UUID playerId, String lastKnownName, boolean online) {
        this.playerId = playerId;
        this.lastKnownName = SecurityDeviceIdentity.name(lastKnownName, "Offline player");
        this.online = online;
    }
}
