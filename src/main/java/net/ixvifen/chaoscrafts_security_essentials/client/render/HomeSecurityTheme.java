/*
 * Two visual themes, each bundling a Palette of 21 packed integer values named for UI roles such
 * as panels, text, status states and bezel. next() cycles between the two themes, and fromId()
 * maps an id string back to a theme, falling back to INDUSTRIAL_RETRO.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.render;

import java.util.Locale;

public enum HomeSecurityTheme {
    /**
     * The Palette constructor is positional: the 21 values must follow the record's component
     * order, with appBackground first and glassShadow last. Adding a component means extending
     * both themes.
     */
    INDUSTRIAL_RETRO("industrial_retro", "Industrial Retro", new Palette(
            0xFF11120F, 0xFF191A16, 0xFF151611, 0xFF20211B, 0xFF292A22, 0xFF171812,
            0xFF3B3A2E, 0xFF696451, 0xFFE9E1C7, 0xFFB8AE91, 0xFF77715F, 0xFFD99A32,
            0xFFF0B650, 0xFF76B86A, 0xFFD7A33D, 0xFFD95B45, 0xFF343329,
            0xFF24231C, 0xFF090A08, 0xFF4D4A3C, 0xFF181914
    )),
    MODERN_PREMIUM("modern_premium", "Modern Premium", new Palette(
            0xFF0F1213, 0xFF171B1D, 0xFF121617, 0xFF1B2022, 0xFF252B2D, 0xFF14191A,
            0xFF343C3F, 0xFF667276, 0xFFE3E9E7, 0xFFAAB5B2, 0xFF687472, 0xFFC79A55,
            0xFFE0B874, 0xFF6EB78A, 0xFFD7A85A, 0xFFD96959, 0xFF2C3436,
            0xFF202628, 0xFF080B0C, 0xFF536064, 0xFF151A1B
    ));

    private final String id;
    private final String label;
    /**
     * One immutable Palette per theme, shared by every caller of palette().
     */
    private final Palette palette;

    HomeSecurityTheme(String id, String label, Palette palette) {
        this.id = id;
        this.label = label;
        this.palette = palette;
    }

    public String id() {
        return id;
    }

    public String label() {
        return label;
    }

    public Palette palette() {
        return palette;
    }

    public HomeSecurityTheme next() {
        HomeSecurityTheme[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    /**
     * Ignores case through Locale.ROOT lowercasing. Null or unknown ids yield INDUSTRIAL_RETRO.
     */
    public static HomeSecurityTheme fromId(String value) {
        if (value != null) {
            String normalized = value.toLowerCase(Locale.ROOT);
            for (HomeSecurityTheme theme : values()) {
                if (theme.id.equals(normalized)) {
                    return theme;
                }
            }
        }
        return INDUSTRIAL_RETRO;
    }

    /**
     * Being a record, each component gets a same-named accessor, and equality compares all 21
     * values.
     */
    public record Palette(
            int appBackground,
            int header,
            int navigation,
            int panel,
            int raisedPanel,
            int input,
            int border,
            int strongBorder,
            int textPrimary,
            int textSecondary,
            int textMuted,
            int accent,
            int accentHover,
            int live,
            int warning,
            int danger,
            int inactive,
            int bezelOuter,
            int bezelInner,
            int metalHighlight,
            int glassShadow
    ) {
    }
}
