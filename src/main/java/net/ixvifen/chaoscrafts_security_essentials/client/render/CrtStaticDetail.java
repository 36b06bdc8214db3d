/*
 * Four static detail levels, each with a cell size that falls from 10 for PIXELATED to 1 for FINE,
 * plus a cycling next() and an id lookup that ignores case.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.render;

import java.util.Locale;

public enum CrtStaticDetail {
    PIXELATED("pixelated", "Pixelated", 10.0f),
    COARSE("coarse", "Coarse", 5.0f),
    MEDIUM("medium", "Medium", 3.0f),
    FINE("fine", "Fine", 1.0f);

    private final String id;
    private final String label;
    private final float cellSize;

    CrtStaticDetail(String id, String label, float cellSize) {
        this.id = id;
        this.label = label;
        this.cellSize = cellSize;
    }

    public String id() {
        return id;
    }

    public String label() {
        return label;
    }

    public float cellSize() {
        return cellSize;
    }

    /**
     * FINE wraps back to PIXELATED.
     */
    public CrtStaticDetail next() {
        CrtStaticDetail[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    /**
     * Null or unknown ids fall back to MEDIUM, the third constant, not the first.
     */
    public static CrtStaticDetail fromId(String value) {
        if (value != null) {
            String normalized = value.toLowerCase(Locale.ROOT);
            for (CrtStaticDetail detail : values()) {
                if (detail.id.equals(normalized)) {
                    return detail;
                }
            }
        }
        return MEDIUM;
    }
}
