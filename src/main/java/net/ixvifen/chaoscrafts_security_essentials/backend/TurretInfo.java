package net.ixvifen.chaoscrafts_security_essentials.backend;

import java.util.UUID;

/**
 * Transient fields hold per-viewer or live values. Role, link and presence are filled in by
 * SecurityAccessService on each copy it builds.
 */
public class TurretInfo {

    /** Determines what the turret is allowed to engage. */
    public enum TargetMode {
        HOSTILE_ONLY,
        ALL_MOBS,
        PLAYERS_AND_MOBS;

        /** Returns the mode at the given ordinal, or HOSTILE_ONLY when out of range. */
        public static TargetMode fromOrdinal(int ordinal) {
            TargetMode[] values = values();
            if (ordinal >= 0 && ordinal < values.length) {
                return values[ordinal];
            }
            return HOSTILE_ONLY;
        }
    }

    public String id;
    public UUID   owner;
    public String ownerName;
    public transient boolean ownerOnline;
    public int x, y, z;
    public String dimension;
    public String name;
    public boolean enabled = true;
    public transient SecurityPermissionRole accessRole;
    public transient boolean devicePresent;
    public transient boolean linked;

    // ── Targeting configuration ────────────────────────────────
    public TargetMode targetMode = TargetMode.HOSTILE_ONLY;
    public PatrolMode patrolMode = PatrolMode.PATROL;
    public float patrolArcDegrees = 55.0f;
    public float patrolSpeedDegreesPerTick = 1.5f;

    // ── Runtime state ─────────────────────────────────────────
    // Not persisted to disk
    public transient boolean cameraViewEnabled  = false;
    public transient boolean aiOverlayEnabled   = false;
    public transient float   currentYaw         = 0f;
    public transient float   currentPitch       = 0f;
    /** Entity ID of current focus target, or -1 if none. */
    public transient int     currentTargetId    = -1;
    public transient boolean overheated         = false;
    /** Server-side ammunition snapshot. */
    public transient boolean ammoSnapshotAvailable = false;
    public transient long ammoRemaining = 0;
    public transient int ammoBoxCount = 0;
    public transient long ammoCapacity = 0;
}
