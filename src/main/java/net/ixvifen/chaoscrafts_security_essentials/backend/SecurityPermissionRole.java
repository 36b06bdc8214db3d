package net.ixvifen.chaoscrafts_security_essentials.backend;

/** Access levels, lowest first; the ordinal is what is saved and sent. */
public enum SecurityPermissionRole {
	VIEWER,
	OPERATOR,
	ADMIN;

	/** Gives null for an ordinal out of range, so callers can drop the entry. */
	public static SecurityPermissionRole fromOrdinal(int value) {
		SecurityPermissionRole[] roles = values();
		return value >= 0 && value < roles.length ? roles[value] : null;
	}

	public boolean atLeast(SecurityPermissionRole other) {
		return ordinal() >= other.ordinal();
	}
}
