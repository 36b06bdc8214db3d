/*
 * Mutable record for one camera: its id, owner, block position and dimension, stream size and
 * rate, facing, and patrol settings. CameraSavedData writes and reads the non-transient fields
 * explicitly; the transient flags are never written, so they are false or null after a load.
 */
package net.ixvifen.chaoscrafts_security_essentials.backend;

import java.util.UUID;

public class CameraInfo {
    public String id;
    public UUID owner; // optional player owner
    public String ownerName;
    public transient boolean ownerOnline;
    public int x;
    public int y;
    public int z;
    public String dimension;
    public String name;
    /**
     * These 320×180 at 30 fps defaults apply only to new objects, because CameraSavedData.load
     * overwrites width, height and fps even when the tag lacks them.
     */
    public int width = 320;
    public int height = 180;
    public int fps = 30;
    public float yaw;
    public float pitch;
    public boolean enabled = true;
    public transient SecurityPermissionRole accessRole;
    public transient boolean devicePresent;
    public transient boolean linked;
    /**
     * New cameras patrol by default, but a loaded camera with no stored mode becomes STATIONARY.
     */
    public PatrolMode patrolMode = PatrolMode.PATROL;
    /**
     * CameraPatrolEvaluator swaps in 55 and 1.5 whenever these values are not positive.
     */
    public float patrolArcDegrees = 55.0F;
    public float patrolSpeedDegreesPerTick = 1.5F;
    public int patrolPauseTicks = 12;

    public CameraInfo() {
    }

    /**
     * ownerName starts as the empty string; every field this constructor does not set keeps its
     * default.
     */
    public CameraInfo(String id, UUID owner, int x, int y, int z, String dimension, String name, float yaw, float pitch) {
        this.id = id;
        this.owner = owner;
        this.ownerName = "";
        this.x = x;
        this.y = y;
        this.z = z;
        this.dimension = dimension;
        this.name = name;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    @Override
    public String toString() {
        return "CameraInfo{" +
                "id='" + id + '\'' +
                ", dim='" + dimension + '\'' +
                ", pos=[" + x + "," + y + "," + z + "]" +
                ", enabled=" + enabled +
                '}';
    }
}
