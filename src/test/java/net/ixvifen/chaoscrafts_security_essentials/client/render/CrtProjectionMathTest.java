/*
 * Checks the CRT projection maths in two ways. First, one source point is mapped to the screen and
 * back. Then every CrtProjectionMode must keep its measured round-trip error within one shared
 * bound.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CrtProjectionMathTest {

    @Test
    void forwardAndInverseProjectionRoundTrip() {
        // The expected 0.775 matches 0.5 + (0.75 − 0.5) × 1.1.
        float[] screen = CrtProjectionMath.sourceToScreen(0.75f, 0.5f, 0.0f, 1.1f);
        assertEquals(0.775f, screen[0], 1e-5f);
        float[] source = CrtProjectionMath.screenToSource(screen[0], screen[1], 0.0f, 1.1f);
        assertEquals(0.75f, source[0], 1e-5f);
        assertEquals(0.5f, source[1], 1e-5f);
        // Modes with the legacy tube mesh are measured from their own bow and bulge values. The
        // others use the CLASSIC_CCTV curvature times the mode's scale, and an overscan blended
        // toward 1 by the mode's effect scale (a scale of 0 gives 1.0, a scale of 1 gives the
        // profile's own overscan).
        for (CrtProjectionMode mode : CrtProjectionMode.values()) {
            // The self-test's bound: 0.0015 UV, under half a pixel on a 320 px target.
            float error = mode.usesLegacyTubeMesh()
                    ? CrtProjectionMath.measureLegacyRoundTripError(mode.horizontalBow(), mode.verticalBow(), mode.centerBulge())
                    : CrtProjectionMath.measureRoundTripError(
                            CrtPresentationProfile.CLASSIC_CCTV.curvature() * mode.curvatureScale(),
                            1.0f + (CrtPresentationProfile.CLASSIC_CCTV.overscan() - 1.0f) * mode.overscanEffectScale());
            // The message names the failing mode and its error.
            assertTrue(error <= 0.0015f, mode.id() + " " + error);
        }
    }
}
