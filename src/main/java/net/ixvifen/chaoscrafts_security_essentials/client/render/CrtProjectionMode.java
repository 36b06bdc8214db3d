/*
 * Holds a fixed set of screen-shape and mask parameters for each mode, read through plain
 * accessors. next() cycles through the modes in declaration order, and fromId() turns an id string
 * back into a mode, falling back to WIDE_ANALOG.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.render;

import java.util.Locale;

public enum CrtProjectionMode {
    /**
     * WIDE_ANALOG is the only mode with legacyTubeMesh set and with nonzero bow and bulge. Its
     * curvature and overscan scales are 0, the reverse of the other two modes.
     */
    WIDE_ANALOG(
            "wide_analog",
            "Wide Analog",
            16.0f / 9.0f,
            0.0f,
            9.0f,
            1.1f,
            1.1f,
            0.0f,
            true,
            0.07f,
            0.08f,
            0.22f
    ),
    NATIVE_16_9(
            "native_16_9",
            "Native 16:9",
            16.0f / 9.0f,
            1.0f,
            4.5f,
            0.988f,
            0.972f,
            1.0f,
            false,
            0.0f,
            0.0f,
            0.0f
    ),
    BROADCAST_4_3(
            "broadcast_4_3",
            "Broadcast 4:3",
            4.0f / 3.0f,
            1.04f,
            3.8f,
            0.992f,
            0.978f,
            0.86f,
            false,
            0.0f,
            0.0f,
            0.0f
    );

    private final String id;
    private final String label;
    /**
     * Holds width over height, stored as a ratio, for example 16/9 ≈ 1.778.
     */
    private final float tubeAspect;
    private final float curvatureScale;
    private final float maskExponent;
    private final float maskScaleX;
    private final float maskScaleY;
    private final float overscanEffectScale;
    /**
     * Read through usesLegacyTubeMesh(), not through a same-named accessor.
     */
    private final boolean legacyTubeMesh;
    private final float horizontalBow;
    private final float verticalBow;
    /**
     * WIDE_ANALOG's 0.22 lies inside the 0..0.45 range that CrtProjectionMath clamps a centre
     * bulge to.
     */
    private final float centerBulge;

    CrtProjectionMode(
            String id,
            String label,
            float tubeAspect,
            float curvatureScale,
            float maskExponent,
            float maskScaleX,
            float maskScaleY,
            float overscanEffectScale,
            boolean legacyTubeMesh,
            float horizontalBow,
            float verticalBow,
            float centerBulge
    ) {
        this.id = id;
        this.label = label;
        this.tubeAspect = tubeAspect;
        this.curvatureScale = curvatureScale;
        this.maskExponent = maskExponent;
        this.maskScaleX = maskScaleX;
        this.maskScaleY = maskScaleY;
        this.overscanEffectScale = overscanEffectScale;
        this.legacyTubeMesh = legacyTubeMesh;
        this.horizontalBow = horizontalBow;
        this.verticalBow = verticalBow;
        this.centerBulge = centerBulge;
    }

    public String id() {
        return id;
    }

    public String label() {
        return label;
    }

    public float tubeAspect() {
        return tubeAspect;
    }

    public float curvatureScale() {
        return curvatureScale;
    }

    public float maskExponent() {
        return maskExponent;
    }

    public float maskScaleX() {
        return maskScaleX;
    }

    public float maskScaleY() {
        return maskScaleY;
    }

    public float overscanEffectScale() {
        return overscanEffectScale;
    }

    public boolean usesLegacyTubeMesh() {
        return legacyTubeMesh;
    }

    public float horizontalBow() {
        return horizontalBow;
    }

    public float verticalBow() {
        return verticalBow;
    }

    public float centerBulge() {
        return centerBulge;
    }

    /**
     * Wraps by modulo, so BROADCAST_4_3 returns to WIDE_ANALOG, and reordering the constants
     * changes the cycle.
     */
    public CrtProjectionMode next() {
        CrtProjectionMode[] modes = values();
        return modes[(ordinal() + 1) % modes.length];
    }

    /**
     * Matching ignores case because the input is lowercased and every id is lower case. Null or an
     * unknown id yields WIDE_ANALOG rather than an exception. Locale.ROOT keeps the lowercasing
     * independent of the user's locale.
     */
    public static CrtProjectionMode fromId(String value) {
        if (value != null) {
            String normalized = value.toLowerCase(Locale.ROOT);
            for (CrtProjectionMode mode : values()) {
                if (mode.id.equals(normalized)) {
                    return mode;
                }
            }
        }
        return WIDE_ANALOG;
    }
}
