/*
 * Preset looks for the CRT monitor view. Each constant pairs a lowercase id and a display label
 * with sixteen float parameters, read through plain getters. fromId resolves id strings back to a
 * constant. CrtMonitorRenderer.mapSourcePoint reads curvature and overscan, and for OFF it skips
 * the curvature projection unless the mode uses the legacy tube mesh.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.render;

import java.util.Locale;

public enum CrtPresentationProfile {
    /**
     * Arguments follow the constructor order: id, label, curvature, overscan, edge softness,
     * scanline, vignette, phosphor, chromatic aberration, flicker, live noise, brightness,
     * saturation, halation, glass, then red, green and blue tint. A value in the wrong position
     * silently changes a different effect.
     */
    CLASSIC_CCTV("classic_cctv", "Classic CCTV", 0.280F, 1.090F, 0.020F, 0.180F, 0.380F, 0.780F, 0.700F, 0.0030F, 0.0120F, 1.080F, 0.940F, 0.110F, 0.160F, 0.910F, 1.000F, 0.920F),
    WARM_CRT("warm_crt", "Warm CRT", 0.340F, 1.110F, 0.024F, 0.220F, 0.440F, 0.920F, 1.050F, 0.0035F, 0.0160F, 1.110F, 0.900F, 0.160F, 0.200F, 1.080F, 0.960F, 0.820F),
    CLEAN_MONITOR("clean_monitor", "Clean Monitor", 0.140F, 1.050F, 0.016F, 0.055F, 0.180F, 0.220F, 0.220F, 0.0015F, 0.0050F, 1.040F, 1.000F, 0.060F, 0.100F, 0.980F, 1.000F, 1.030F),
    PATROL_SECURITY("patrol_security", "Patrol Security", 0.100F, 1.030F, 0.014F, 0.025F, 0.240F, 0.100F, 0.080F, 0.0010F, 0.0040F, 1.060F, 0.800F, 0.035F, 0.080F, 0.860F, 0.960F, 1.060F),
    /**
     * OFF zeroes the effect strengths and keeps overscan, brightness, saturation and the tints at
     * the neutral 1; edgeSoftness stays at 0.010 rather than 0.
     */
    OFF("off", "Off", 0.000F, 1.000F, 0.010F, 0.000F, 0.000F, 0.000F, 0.000F, 0.0000F, 0.0000F, 1.000F, 1.000F, 0.000F, 0.000F, 1.000F, 1.000F, 1.000F);
    /**
     * All fields are final and set once in the constructor, so a constant's values never change at
     * runtime.
     */
    private final String id; private final String label; private final float curvature; private final float overscan; private final float edgeSoftness; private final float scanlineStrength; private final float vignetteStrength;
    private final float phosphorStrength; private final float chromaticAberration; private final float flickerStrength; private final float liveNoiseStrength; private final float brightness; private final float saturation;
    private final float halationStrength; private final float glassStrength; private final float tintRed; private final float tintGreen; private final float tintBlue;

    CrtPresentationProfile(String id, String label, float curvature, float overscan, float edgeSoftness, float scanlineStrength, float vignetteStrength, float phosphorStrength, float chromaticAberration,
            float flickerStrength, float liveNoiseStrength, float brightness, float saturation, float halationStrength, float glassStrength, float tintRed, float tintGreen, float tintBlue) {
        this.id = id; this.label = label; this.curvature = curvature; this.overscan = overscan; this.edgeSoftness = edgeSoftness; this.scanlineStrength = scanlineStrength;
        this.vignetteStrength = vignetteStrength; this.phosphorStrength = phosphorStrength; this.chromaticAberration = chromaticAberration; this.flickerStrength = flickerStrength;
        this.liveNoiseStrength = liveNoiseStrength; this.brightness = brightness; this.saturation = saturation; this.halationStrength = halationStrength;
        this.glassStrength = glassStrength; this.tintRed = tintRed; this.tintGreen = tintGreen; this.tintBlue = tintBlue;
    }

    public String id() { return id; } public String label() { return label; } public float curvature() { return curvature; } public float overscan() { return overscan; }
    public float edgeSoftness() { return edgeSoftness; } public float scanlineStrength() { return scanlineStrength; } public float vignetteStrength() { return vignetteStrength; }
    public float phosphorStrength() { return phosphorStrength; } public float chromaticAberration() { return chromaticAberration; } public float flickerStrength() { return flickerStrength; }
    public float liveNoiseStrength() { return liveNoiseStrength; } public float brightness() { return brightness; } public float saturation() { return saturation; }
    public float halationStrength() { return halationStrength; } public float glassStrength() { return glassStrength; } public float tintRed() { return tintRed; }
    public float tintGreen() { return tintGreen; } public float tintBlue() { return tintBlue; }

    /**
     * Lowercasing with Locale.ROOT makes matching case-insensitive without locale-specific case
     * rules. Null, empty or unknown ids all fall back to CLASSIC_CCTV; for example, WARM_CRT
     * resolves to WARM_CRT and sepia to CLASSIC_CCTV.
     */
    public static CrtPresentationProfile fromId(String id) {
        String normalised = id == null ? "" : id.toLowerCase(Locale.ROOT);
        for (CrtPresentationProfile profile : values()) if (profile.id.equals(normalised)) return profile;
        return CLASSIC_CCTV;
    }
}
