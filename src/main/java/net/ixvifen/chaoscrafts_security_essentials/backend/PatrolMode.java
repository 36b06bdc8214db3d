/*
 * Two modes; fromOrdinal maps PATROL's ordinal to PATROL and any other int to STATIONARY.
 */
package net.ixvifen.chaoscrafts_security_essentials.backend;

public enum PatrolMode {
	STATIONARY,
	PATROL;

	public static PatrolMode fromOrdinal(int value) {
		return value == PATROL.ordinal() ? PATROL : STATIONARY;
	}
}
