/*
 * Makes random UUID strings for device ids, tests whether a string parses as a UUID, and cleans
 * display names to at most 32 non-control characters.
 */
package net.ixvifen.chaoscrafts_security_essentials.backend;

import java.util.UUID;

/** Device ids and display-name sanitizing. */
public final class SecurityDeviceIdentity {
    public static final int MAX_NAME_LENGTH = 32;

    private SecurityDeviceIdentity() {}

    public static String newId() { return UUID.randomUUID().toString(); }

    /**
     * Any string UUID.fromString accepts counts, not only ids from newId.
     */
    public static boolean isStableId(String id) {
        if (id == null || id.isBlank()) return false;
        try {
            UUID.fromString(id);
            return true;
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    /** Trims the text, drops control characters and bounds its length; falls back when nothing is left. */
    public static String name(String requested, String fallback) {
        String value = requested == null ? "" : requested.trim();
        StringBuilder clean = new StringBuilder(Math.min(value.length(), MAX_NAME_LENGTH));
        // Stops after 32 kept characters, so cutting happens after cleaning: 40 letters with one
        // tab keep the first 32 letters.
        for (int i = 0; i < value.length() && clean.length() < MAX_NAME_LENGTH; i++) {
            char c = value.charAt(i);
            if (!Character.isISOControl(c)) clean.append(c);
        }
        // A blank fallback falls back again to the fixed default.
        if (clean.isEmpty()) {
            return fallback == null || fallback.isBlank()
                ? "Security Device"
                : fallback;
        }
        return clean.toString();
    }
}
