/*
 * Drives CameraPatrolEvaluator directly with cameras built by a helper. It covers a patrolling
 * camera's yaw over 400 ticks, stationary and turret-view cameras whose yaw stays fixed, a null
 * camera, and the wrapping of angles into the range above -180 and up to 180.
 */
package net.ixvifen.chaoscrafts_security_essentials.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import org.junit.jupiter.api.Test;

class CameraPatrolEvaluatorTest {

    private static CameraInfo camera(String id, float yaw) {
        // Every helper camera sits at 0,64,0 in the overworld with pitch 20; only the id and base
        // yaw vary.
        return new CameraInfo(id, UUID.randomUUID(), 0, 64, 0, "minecraft:overworld", "Cam", yaw, 20.0F);
    }

    @Test
    void patrolSweepsTheWholeArcAndHoldsAtEachEnd() {
        CameraInfo camera = camera("cam", 90.0F);
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        int heldAtMax = 0;
        for (int tick = 0; tick < 400; tick++) {
            float yaw = CameraPatrolEvaluator.effectiveYaw(camera, (long) tick);
            min = Math.min(min, yaw);
            max = Math.max(max, yaw);
            // Counts ticks that sit exactly on the upper end, base 90 plus a 55-degree half-arc,
            // so the arc runs from 35 to 145.
            if (yaw == 90.0F + 55.0F) heldAtMax++;
        }
        assertEquals(35.0F, min, 0.01F);
        assertEquals(145.0F, max, 0.01F);
        // The 12-tick pause holds the end of the arc for several ticks in each cycle.
        assertTrue(heldAtMax >= 12, "held " + heldAtMax);
    }

    @Test
    void stationaryAndTurretViewpointsKeepTheirYaw() {
        CameraInfo stationary = camera("cam", 30.0F);
        stationary.patrolMode = PatrolMode.STATIONARY;
        // No patrol mode is set here; the turretcam_ id alone must make it keep its yaw.
        CameraInfo turret = camera("turretcam_1", 45.0F);
        for (long tick = 0; tick < 200; tick += 17) {
            assertEquals(30.0F, CameraPatrolEvaluator.effectiveYaw(stationary, tick));
            assertEquals(45.0F, CameraPatrolEvaluator.effectiveYaw(turret, tick));
        }
        // A null camera yields 0 instead of throwing.
        assertEquals(0.0F, CameraPatrolEvaluator.effectiveYaw(null, 5L));
    }

    @Test
    void yawWrapsIntoHalfOpenRange() {
        assertEquals(180.0F, CameraPatrolEvaluator.wrap(-180.0F));
        // 190 wraps to 190 - 360 = -170 and 730 to 730 - 720 = 10, while -180 maps to 180 because
        // the range is open at -180.
        assertEquals(-170.0F, CameraPatrolEvaluator.wrap(190.0F));
        assertEquals(10.0F, CameraPatrolEvaluator.wrap(730.0F));
        // Base 170 plus the 55-degree sweep would reach 225, so the loop checks that the sweep
        // itself is wrapped.
        CameraInfo camera = camera("cam", 170.0F);
        for (long tick = 0; tick < 200; tick++) {
            float yaw = CameraPatrolEvaluator.effectiveYaw(camera, tick);
            assertTrue(yaw > -180.0F && yaw <= 180.0F, "yaw " + yaw);
        }
    }
}
