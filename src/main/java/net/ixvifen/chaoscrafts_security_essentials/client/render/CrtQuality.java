/*
 * Three quality levels, each carrying a phosphor scale from 0 for PERFORMANCE to 1 for HIGH, with
 * a cycling next() and an id lookup that ignores case.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.render;

import java.util.Locale;

public enum CrtQuality {
    PERFORMANCE("performance", "Performance", 0.0f),
    BALANCED("balanced", "Balanced", 0.65f),
    HIGH("high", "High", 1.0f);

    private final String id;
    private final String label;
    private final float phosphorScale;

    CrtQuality(String id, String label, float phosphorScale) {
        this.id = id;
        this.label = label;
        this.phosphorScale = phosphorScale;
    }

    public String id() {
        return id;
    }

    public String label() {
        return label;
    }

    public float phosphorScale() {
        return phosphorScale;
    }

    /**
     * Wraps from HIGH back to PERFORMANCE.
     */
    public CrtQuality next() {
        CrtQuality[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    /**
     * Null or unrecognised ids fall back to HIGH, the top level, not the first constant.
     */
    public static CrtQuality fromId(String value) {
        if (value != null) {
            String normalized = value.toLowerCase(Locale.ROOT);
            for (CrtQuality quality : values()) {
                if (quality.id.equals(normalized)) {
                    return quality;
                }
            }
        }
        return HIGH;
    }
}
