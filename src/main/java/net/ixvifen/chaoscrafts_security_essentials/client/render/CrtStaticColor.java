/*
 * Three static tints given as red, green and blue components in 0..1, with a cycling next() and an
 * id lookup that ignores case.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.render;

import java.util.Locale;

public enum CrtStaticColor {
    /**
     * Near-white, with green slightly highest. WARM lowers blue the most and COLD lowers red the
     * most.
     */
    NEUTRAL("neutral", "Neutral", 0.96f, 0.98f, 0.96f),
    WARM("warm", "Warm", 1.0f, 0.91f, 0.76f),
    COLD("cold", "Cold", 0.78f, 0.90f, 1.0f);

    private final String id;
    private final String label;
    private final float red;
    private final float green;
    private final float blue;

    CrtStaticColor(String id, String label, float red, float green, float blue) {
        this.id = id;
        this.label = label;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public String id() {
        return id;
    }

    public String label() {
        return label;
    }

    public float red() {
        return red;
    }

    public float green() {
        return green;
    }

    public float blue() {
        return blue;
    }

    /**
     * Order is NEUTRAL, WARM, COLD, then back to NEUTRAL.
     */
    public CrtStaticColor next() {
        CrtStaticColor[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    /**
     * Lowercases with Locale.ROOT before comparing, so the result does not depend on the default
     * locale. Null or unknown ids give NEUTRAL.
     */
    public static CrtStaticColor fromId(String value) {
        if (value != null) {
            String normalized = value.toLowerCase(Locale.ROOT);
            for (CrtStaticColor color : values()) {
                if (color.id.equals(normalized)) {
                    return color;
                }
            }
        }
        return NEUTRAL;
    }
}
