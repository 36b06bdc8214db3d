/*
 * Maps UV coordinates between a flat source image and a curved screen under two separate models,
 * working in -1..1 internally. The curvature model scales each point by screenToSourceFactor, and
 * sourceToScreen inverts that by fixed-point iteration. The legacy tube model bows each axis by
 * the other and adds a cubic centre bulge, and sourceToLegacyTube undoes both steps in reverse
 * order. The two measure methods report the worst round-trip drift of each forward and inverse
 * pair.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.render;

public final class CrtProjectionMath {
    public static final float RADIAL_X_WEIGHT = 0.78f;
    public static final float RADIAL_Y_WEIGHT = 1.0f;
    public static final float QUARTIC_WEIGHT = 0.12f;

    /**
     * There is no convergence test, so after these passes the last estimate is returned as is.
     */
    private static final int INVERSE_ITERATIONS = 8;

    private CrtProjectionMath() {
    }

    /**
     * Solves screen = target / factor(screen) by repeating that assignment. With curvature 0 and
     * overscan 1.1 the factor is 1/1.1 everywhere, so source U 0.75 gives target 0.5, screen 0.55
     * and result 0.775. Clamping keeps points that fall past the edge on the edge.
     */
    public static float[] sourceToScreen(float sourceU, float sourceV, float curvature, float overscan) {
        float targetX = sourceU * 2.0f - 1.0f;
        float targetY = sourceV * 2.0f - 1.0f;
        float screenX = targetX * Math.max(overscan, 1.0f);
        float screenY = targetY * Math.max(overscan, 1.0f);

        for (int iteration = 0; iteration < INVERSE_ITERATIONS; iteration++) {
            float[] factor = screenToSourceFactor(screenX, screenY, curvature, overscan);
            screenX = targetX / Math.max(factor[0], 0.001f);
            screenY = targetY / Math.max(factor[1], 0.001f);
        }

        return new float[] {
                clamp01(screenX * 0.5f + 0.5f),
                clamp01(screenY * 0.5f + 0.5f)
        };
    }

    /**
     * Undoes legacyTubeToSource backwards: first the bulge by Newton's method, then the bow by
     * fixed-point iteration, with each new pair computed from the previous one.
     */
    public static float[] sourceToLegacyTube(
            float sourceU,
            float sourceV,
            float horizontalBow,
            float verticalBow,
            float centerBulge
    ) {
        float sourceX = sourceU * 2.0f - 1.0f;
        float sourceY = sourceV * 2.0f - 1.0f;

        float tubeX = inverseCenterBulge(sourceX, centerBulge);
        float tubeY = inverseCenterBulge(sourceY, centerBulge);
        float screenX = tubeX;
        float screenY = tubeY;
        float bowX = Math.max(0.0f, horizontalBow);
        float bowY = Math.max(0.0f, verticalBow);

        for (int iteration = 0; iteration < INVERSE_ITERATIONS; iteration++) {
            float previousX = screenX;
            float previousY = screenY;
            screenX = tubeX / (1.0f + bowX * previousY * previousY);
            screenY = tubeY / (1.0f + bowY * previousX * previousX);
        }

        return new float[] {
                clamp01(screenX * 0.5f + 0.5f),
                clamp01(screenY * 0.5f + 0.5f)
        };
    }

    /**
     * With bulge 0.22, a tube value of 0.5 becomes 0.5*(0.78+0.055) = 0.4175, while ±1 stays ±1,
     * so the bulge squeezes the centre and keeps the edges. Bows below 0 count as 0, and the
     * result is not clamped.
     */
    public static float[] legacyTubeToSource(
            float screenU,
            float screenV,
            float horizontalBow,
            float verticalBow,
            float centerBulge
    ) {
        float screenX = screenU * 2.0f - 1.0f;
        float screenY = screenV * 2.0f - 1.0f;
        float tubeX = screenX * (1.0f + Math.max(0.0f, horizontalBow) * screenY * screenY);
        float tubeY = screenY * (1.0f + Math.max(0.0f, verticalBow) * screenX * screenX);
        float bulge = clamp(centerBulge, 0.0f, 0.45f);
        float sourceX = tubeX * (1.0f - bulge + bulge * tubeX * tubeX);
        float sourceY = tubeY * (1.0f - bulge + bulge * tubeY * tubeY);

        return new float[] {
                sourceX * 0.5f + 0.5f,
                sourceY * 0.5f + 0.5f
        };
    }

    /**
     * Maps each point of the 9 by 9 grid from 0.1 to 0.9 forward and then back, and returns the
     * largest absolute UV difference.
     */
    public static float measureLegacyRoundTripError(float horizontalBow, float verticalBow, float centerBulge) {
        float maximum = 0.0f;
        for (int y = 1; y < 10; y++) {
            for (int x = 1; x < 10; x++) {
                float sourceU = x / 10.0f;
                float sourceV = y / 10.0f;
                float[] screen = sourceToLegacyTube(sourceU, sourceV, horizontalBow, verticalBow, centerBulge);
                float[] restored = legacyTubeToSource(
                        screen[0],
                        screen[1],
                        horizontalBow,
                        verticalBow,
                        centerBulge
                );
                maximum = Math.max(maximum, Math.abs(restored[0] - sourceU));
                maximum = Math.max(maximum, Math.abs(restored[1] - sourceV));
            }
        }
        return maximum;
    }

    /**
     * Takes six Newton steps from c = source. Bulge is clamped to at most 0.45, so the derivative
     * is at least 0.55 and the 0.001 floor never engages. Bulge 0.22 with source 0.4175 converges
     * to 0.5.
     */
    private static float inverseCenterBulge(float source, float centerBulge) {
        float bulge = clamp(centerBulge, 0.0f, 0.45f);
        float coordinate = source;
        for (int iteration = 0; iteration < 6; iteration++) {
            float squared = coordinate * coordinate;
            float value = coordinate * (1.0f - bulge + bulge * squared) - source;
            float derivative = 1.0f - bulge + 3.0f * bulge * squared;
            coordinate -= value / Math.max(derivative, 0.001f);
        }
        return coordinate;
    }

    /**
     * The result is not clamped: with positive curvature and overscan 1, the screen corners map
     * outside 0..1.
     */
    public static float[] screenToSource(float screenU, float screenV, float curvature, float overscan) {
        float screenX = screenU * 2.0f - 1.0f;
        float screenY = screenV * 2.0f - 1.0f;
        float[] factor = screenToSourceFactor(screenX, screenY, curvature, overscan);

        return new float[] {
                screenX * factor[0] * 0.5f + 0.5f,
                screenY * factor[1] * 0.5f + 0.5f
        };
    }

    public static float measureRoundTripError(float curvature, float overscan) {
        float maximum = 0.0f;
        for (int y = 1; y < 10; y++) {
            for (int x = 1; x < 10; x++) {
                float sourceU = x / 10.0f;
                float sourceV = y / 10.0f;
                float[] screen = sourceToScreen(sourceU, sourceV, curvature, overscan);
                float[] restored = screenToSource(screen[0], screen[1], curvature, overscan);
                maximum = Math.max(maximum, Math.abs(restored[0] - sourceU));
                maximum = Math.max(maximum, Math.abs(restored[1] - sourceV));
            }
        }
        return maximum;
    }

    /**
     * normalizationX equals radial at (1,0) and normalizationY equals radial at (0,1), so those
     * edge midpoints get exactly 1/overscan. With curvature 1, the centre gets 1/1.853 ≈ 0.54 on X
     * and 1/2.12 ≈ 0.47 on Y, which magnifies the middle.
     */
    private static float[] screenToSourceFactor(float screenX, float screenY, float curvature, float overscan) {
        float curve = Math.max(0.0f, curvature);
        float radiusSquared = screenX * screenX * RADIAL_X_WEIGHT + screenY * screenY * RADIAL_Y_WEIGHT;
        float radiusFourth = radiusSquared * radiusSquared;
        float radial = 1.0f
                + curve * radiusSquared
                + curve * QUARTIC_WEIGHT * radiusFourth;
        float normalizationX = 1.0f
                + curve * RADIAL_X_WEIGHT
                + curve * QUARTIC_WEIGHT * RADIAL_X_WEIGHT * RADIAL_X_WEIGHT;
        float normalizationY = 1.0f
                + curve * RADIAL_Y_WEIGHT
                + curve * QUARTIC_WEIGHT * RADIAL_Y_WEIGHT * RADIAL_Y_WEIGHT;
        // Overscan below 1 counts as 1, so it only ever shrinks the factor.
        float safeOverscan = Math.max(overscan, 1.0f);
        return new float[] {
                radial / Math.max(normalizationX, 0.001f) / safeOverscan,
                radial / Math.max(normalizationY, 0.001f) / safeOverscan
        };
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    private static float clamp(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
