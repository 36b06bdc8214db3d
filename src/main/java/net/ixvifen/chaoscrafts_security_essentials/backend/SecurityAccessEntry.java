/*
 * Holds one player's grant on a device: a fixed player id plus a name, role and last-seen tick
 * that are changed in place; a null role becomes VIEWER, and the name goes through
 * SecurityDeviceIdentity.name with a default.
 */
package net.ixvifen.chaoscrafts_security_essentials.backend;

import java.util.UUID;

public final class SecurityAccessEntry {
	public final UUID playerId;
	public String lastKnownName;
	public SecurityPermissionRole role;
	public long lastSeen;
	public transient boolean online;

	public SecurityAccessEntry(UUID playerId, String lastKnownName, SecurityPermissionRole role, long lastSeen) {
		this.playerId = playerId;
		this.lastKnownName = SecurityDeviceIdentity.name(lastKnownName, "Unknown player");
		this.role = role == null ? SecurityPermissionRole.VIEWER : role;
		this.lastSeen = lastSeen;
	}
}
