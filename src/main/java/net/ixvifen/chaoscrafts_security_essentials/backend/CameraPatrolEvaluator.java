/*
 * Derives a patrolling camera's yaw from the game time alone, so callers asking at the same time
 * get the same angle and no sweep state is stored. One cycle sweeps from yaw−arc to yaw+arc with
 * an eased motion, pauses, sweeps back, and pauses again. A phase offset taken from the id's hash
 * spreads the cycles of different cameras apart.
 */
package net.ixvifen.chaoscrafts_security_essentials.backend;

/** Computes the yaw a patrolling camera faces at a given game time. */
public final class CameraPatrolEvaluator {
    private CameraPatrolEvaluator() {
    }

    public static float effectiveYaw(CameraInfo camera, long gameTime) {
        return effectiveYaw(camera, (double) gameTime);
    }

    public static float effectiveYaw(CameraInfo camera, double gameTime) {
        if (camera == null || camera.patrolMode != PatrolMode.PATROL) {
            return camera == null ? 0.0F : camera.yaw;
        }
        if (camera.id != null && camera.id.startsWith("turretcam_")) {
            // Turret viewpoints keep their own yaw and never patrol.
            return camera.yaw;
        }
        float arc = camera.patrolArcDegrees > 0.0F ? camera.patrolArcDegrees : 55.0F;
        float speed = camera.patrolSpeedDegreesPerTick > 0.0F ? camera.patrolSpeedDegreesPerTick : 1.5F;
        // The time for one sweep is the full 2×arc span divided by the speed. Example: arc 55 and
        // speed 1.5 give about 73.3 ticks per sweep; with a pause of 12 the cycle is about 170.7
        // ticks.
        float halfTripTicks = Math.max(1.0F, arc * 2.0F / speed);
        long pause = Math.max(0, camera.patrolPauseTicks);
        float cycle = halfTripTicks * 2.0F + pause * 2.0F;
        // floorMod keeps the seed in [0, round(cycle)) even when the hash code is negative.
        int phaseSeed = camera.id == null ? 0 : Math.floorMod(camera.id.hashCode(), Math.max(1, Math.round(cycle)));
        double t = (gameTime + phaseSeed) % cycle;
        // The double % keeps the sign of the dividend, so a negative time is shifted back into [0,
        // cycle).
        if (t < 0) t += cycle;
        float offset;
        if (t < halfTripTicks) {
            offset = -arc + smoothStep((float) (t / halfTripTicks)) * (arc * 2.0F);
        } else if (t < halfTripTicks + pause) {
            offset = arc;
        } else if (t < halfTripTicks * 2.0F + pause) {
            offset = arc - smoothStep((float) ((t - halfTripTicks - pause) / halfTripTicks)) * (arc * 2.0F);
        } else {
            offset = -arc;
        }
        return wrap(camera.yaw + offset);
    }

    /**
     * Normalises yaw into (-180, 180], so both 180 and -180 come out as 180.
     */
    public static float wrap(float yaw) {
        while (yaw <= -180.0F) yaw += 360.0F;
        while (yaw > 180.0F) yaw -= 360.0F;
        return yaw;
    }

    /**
     * Clamped smoothstep 3t²−2t³: it maps 0, 0.5 and 1 to themselves and has zero slope at both
     * ends, easing the sweep in and out.
     */
    private static float smoothStep(float value) {
        float t = Math.max(0.0F, Math.min(1.0F, value));
        return t * t * (3.0F - 2.0F * t);
    }
}
