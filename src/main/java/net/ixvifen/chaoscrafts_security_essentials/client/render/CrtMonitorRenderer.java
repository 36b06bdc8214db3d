/*
 * Draws a CRT-style security monitor in a GUI: a bezel frame, a title rail with a state indicator,
 * a glass area holding a camera feed, and a status rail showing frame age or state. layout sizes
 * the four rectangles from Density and the global projection mode's tube aspect. draw reuses that
 * layout, paints the chrome, hands the glass to SecurityScreenRenderer and returns the layout for
 * hit-testing via Rect.contains. mapSourcePoint projects feed coordinates into the same glass
 * rectangle.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.render;

import java.util.Locale;

import net.ixvifen.chaoscrafts_security_essentials.client.app.CameraStreamManager;
import net.ixvifen.chaoscrafts_security_essentials.client.app.HomeSecurityClientState;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class CrtMonitorRenderer {
    private CrtMonitorRenderer() {}

    /**
     * Sets rail heights and inset: COMPACT uses 14/13 px with a 3 px inset, STANDARD 17/16 with 5,
     * and FEATURE 20/20 with 5. FEATURE also adds vents on wide monitors.
     */
    public enum Density { COMPACT, STANDARD, FEATURE }

    public record Rect(int x, int y, int width, int height) {
        /**
         * Both edges are inclusive, so a point exactly at x + width or y + height counts as
         * inside.
         */
        public boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        }
    }

    public record MonitorLayout(Rect outer, Rect titleRail, Rect glass, Rect statusRail) {}

    /**
     * The glass width first fills the inset area; if the height that width implies is too tall,
     * the height is capped and the width recomputed, then the glass is centred. Example, STANDARD
     * 200x150 with a tube aspect of 4/3: the usable area is 190x107, and 190/1.333 rounds to 143,
     * which is more than 107. So the glass is 143x107 at x+28, y+22.
     */
    public static MonitorLayout layout(int x, int y, int width, int height, Density density) {
        CrtProjectionMode mode = HomeSecurityClientState.getGlobalSettings().getCrtProjectionMode();
        int titleHeight = density == Density.COMPACT ? 14 : density == Density.FEATURE ? 20 : 17;
        int statusHeight = density == Density.COMPACT ? 13 : density == Density.FEATURE ? 20 : 16;
        int inset = density == Density.COMPACT ? 3 : 5;
        int glassWidth = Math.max(1, width - inset * 2);
        int glassHeight = Math.max(1, height - titleHeight - statusHeight - inset * 2);
        int glassDrawWidth = glassWidth;
        int glassDrawHeight = Math.round(glassDrawWidth / mode.tubeAspect());
        if (glassDrawHeight > glassHeight) {
            glassDrawHeight = glassHeight;
            glassDrawWidth = Math.round(glassDrawHeight * mode.tubeAspect());
        }
        int glassX = x + (width - glassDrawWidth) / 2;
        int glassY = y + titleHeight + inset + (glassHeight - glassDrawHeight) / 2;
        return new MonitorLayout(
                new Rect(x, y, width, height),
                new Rect(x + inset, y + 2, width - inset * 2, titleHeight - 2),
                new Rect(glassX, glassY, Math.max(1, glassDrawWidth), Math.max(1, glassDrawHeight)),
                new Rect(x + inset, y + height - statusHeight, width - inset * 2, statusHeight - 2));
    }

    public static MonitorLayout draw(GuiGraphics graphics, int x, int y, int width, int height, CameraStreamManager.Feed feed, String title, boolean selected, Density density) {
        return draw(graphics, x, y, width, height, feed, title, selected ? 1.0F : 0.0F, 1.0F, density);
    }

    public static MonitorLayout draw(GuiGraphics graphics, int x, int y, int width, int height, CameraStreamManager.Feed feed, String title, float selectedProgress, float powerProgress, Density density) {
        MonitorLayout layout = layout(x, y, width, height, density);
        HomeSecurityTheme theme = HomeSecurityClientState.getGlobalSettings().getTheme();
        HomeSecurityTheme.Palette palette = theme.palette();
        Rect outer = layout.outer();
        Rect glass = layout.glass();

        // Beveled bezel and shadow.
        graphics.m_280509_(outer.x + 2, outer.y + 3, outer.x + outer.width + 2, outer.y + outer.height + 3, palette.glassShadow());
        graphics.m_280509_(outer.x, outer.y, outer.x + outer.width, outer.y + outer.height, lerpColor(palette.bezelOuter(), palette.raisedPanel(), selectedProgress));
        outline(graphics, outer, lerpColor(palette.border(), palette.strongBorder(), selectedProgress));
        graphics.m_280509_(glass.x - 3, glass.y - 3, glass.x + glass.width + 3, glass.y + glass.height + 3, palette.bezelInner());
        graphics.m_280509_(glass.x - 3, glass.y - 3, glass.x + glass.width + 3, glass.y - 2, palette.metalHighlight());

        // Screws appear only on INDUSTRIAL_RETRO monitors at least 110 px wide; every other case
        // gets a 1 px highlight line just inside the top edge instead.
        if (theme == HomeSecurityTheme.INDUSTRIAL_RETRO && outer.width >= 110) {
            screw(graphics, outer.x + 4, outer.y + 4, palette);
            screw(graphics, outer.x + outer.width - 6, outer.y + 4, palette);
            screw(graphics, outer.x + 4, outer.y + outer.height - 6, palette);
            screw(graphics, outer.x + outer.width - 6, outer.y + outer.height - 6, palette);
        } else {
            graphics.m_280509_(outer.x + 1, outer.y + 1, outer.x + outer.width - 1, outer.y + 2, palette.metalHighlight());
        }
        // Accent rail along the bottom edge grows with the highlight progress.
        if (selectedProgress > 0.01F) {
            // Example: an outer width of 200 at progress 0.5 gives round(188 * 0.5) = 94 px, with
            // the accent alpha scaled by 0.35 + 0.225 = 0.575.
            int signalWidth = Math.max(1, Math.round((outer.width - 12) * selectedProgress));
            graphics.m_280509_(outer.x + 6, outer.y + outer.height - 2, outer.x + 6 + signalWidth, outer.y + outer.height - 1, withAlpha(palette.accent(), 0.35F + selectedProgress * 0.45F));
        }
        if (density == Density.FEATURE && outer.width >= 260) {
            // Nine 2x1 vent marks, spaced 4 px apart across 36 px centred on the monitor, sit 3 px
            // above the status rail's bottom.
            int ventY = layout.statusRail().y + layout.statusRail().height - 3;
            for (int i = outer.x + outer.width / 2 - 18; i < outer.x + outer.width / 2 + 18; i += 4) graphics.m_280509_(i, ventY, i + 2, ventY + 1, palette.glassShadow());
        }

        SecurityScreenRenderer.draw(graphics, glass.x, glass.y, glass.width, glass.height, feed, powerProgress);
        Font font = Minecraft.m_91087_().f_91062_;
        // Null titles show UNASSIGNED. The 34 px reserve keeps the text clear of the state
        // indicator drawn 10 px from the rail's right end, and at least 24 px stays available for
        // text.
        String titleText = ellipsize(font, title == null ? "UNASSIGNED" : title, Math.max(24, layout.titleRail().width - 34));
        graphics.m_280614_(font, Component.m_237113_(titleText), layout.titleRail().x + 3, layout.titleRail().y + 2, palette.textPrimary(), false);
        int stateColor = animatedStateColor(feed, palette);
        int indicatorX = layout.titleRail().x + layout.titleRail().width - 10;
        graphics.m_280509_(indicatorX - 1, layout.titleRail().y + 2, indicatorX + 6, layout.titleRail().y + 9, palette.glassShadow());
        graphics.m_280509_(indicatorX, layout.titleRail().y + 3, indicatorX + 5, layout.titleRail().y + 8, stateColor);

        String statusText = feed == null ? "CONNECTING" : feed.status().name().replace('_', ' ');
        // Live feeds show frame age instead of status, and add the camera position only when the
        // rail is wider than 180 px.
        String detailText = feed != null && feed.isLive() ? frameAge(feed.lastFrameTime()) + (layout.statusRail().width > 180 ? " // " + feed.cameraPosition() : "") : statusText;
        graphics.m_280614_(font, Component.m_237113_(ellipsize(font, detailText, Math.max(20, layout.statusRail().width - 26))), layout.statusRail().x + 3, layout.statusRail().y + 1, stateColor, false);
        if (feed != null && feed.isLive()) graphics.m_280614_(font, Component.m_237113_("REC"), layout.statusRail().x + layout.statusRail().width - 21, layout.statusRail().y + 1, palette.danger(), false);
        return layout;
    }

    /**
     * Only ERROR, INITIALIZING and CONNECTING pulse, and never with reduced motion or a null feed.
     * The sine of Util.m_137550_() divided by 115 for ERROR, or 260 otherwise, gives a pulse of
     * 0..1 that blends at most 28% toward textPrimary.
     */
    private static int animatedStateColor(CameraStreamManager.Feed feed, HomeSecurityTheme.Palette palette) {
        int base = stateColor(feed, palette);
        if (HomeSecurityClientState.getGlobalSettings().isReducedMotion() || feed == null) return base;
        boolean pulses = feed.status() == CameraStreamManager.FeedStatus.ERROR
                || feed.status() == CameraStreamManager.FeedStatus.INITIALIZING
                || feed.status() == CameraStreamManager.FeedStatus.CONNECTING;
        if (!pulses) return base;
        float pulse = 0.5F + 0.5F * (float) Math.sin(Util.m_137550_() / (feed.status() == CameraStreamManager.FeedStatus.ERROR ? 115.0D : 260.0D));
        return lerpColor(base, palette.textPrimary(), pulse * 0.28F);
    }

    /**
     * Maps a 0..1 feed point to GUI pixels inside the glass. Curvature and overscan scale by the
     * mode and the global intensity; for example, CLASSIC_CCTV's overscan of 1.09 at mode scale 1
     * and intensity 0.5 becomes 1.045. With OFF outside the legacy mesh the mapping is linear, so
     * (0.5, 0.5) lands on the glass centre.
     */
    public static float[] mapSourcePoint(MonitorLayout layout, float sourceU, float sourceV) {
        CrtPresentationProfile profile = HomeSecurityClientState.getGlobalSettings().getCrtPresentationProfile();
        CrtProjectionMode mode = HomeSecurityClientState.getGlobalSettings().getCrtProjectionMode();
        float amount = HomeSecurityClientState.getGlobalSettings().getCrtEffectIntensity();
        float curvature = profile.curvature() * mode.curvatureScale() * amount;
        float overscan = 1.0F + (profile.overscan() - 1.0F) * mode.overscanEffectScale() * amount;
        float[] screen;
        // The legacy tube mesh ignores the profile's curvature and overscan, and uses only the
        // mode's bows plus its centre bulge scaled by intensity.
        if (mode.usesLegacyTubeMesh()) {
            screen = CrtProjectionMath.sourceToLegacyTube(sourceU, sourceV, mode.horizontalBow(), mode.verticalBow(), mode.centerBulge() * amount);
        } else {
            screen = profile == CrtPresentationProfile.OFF
                    ? new float[]{sourceU, sourceV}
                    : CrtProjectionMath.sourceToScreen(sourceU, sourceV, curvature, overscan);
        }
        Rect glass = layout.glass();
        return new float[]{glass.x + screen[0] * glass.width, glass.y + screen[1] * glass.height};
    }

    /**
     * A null feed shows the warning colour. The switch has no default, so adding a FeedStatus
     * constant fails compilation here until that constant is given a colour.
     */
    private static int stateColor(CameraStreamManager.Feed feed, HomeSecurityTheme.Palette palette) {
        if (feed == null) return palette.warning();
        return switch (feed.status()) {
            case LIVE -> palette.live();
            case INITIALIZING, CONNECTING, DEGRADED -> palette.warning();
            case NO_CONNECTION, ERROR -> palette.danger();
        };
    }

    /**
     * Non-positive times mean no frame has arrived yet. Ages under a second print as whole
     * milliseconds (450 MS), otherwise as one decimal of seconds (1500 gives 1.5 S); a frame time
     * ahead of the clock clamps to 0 MS.
     */
    private static String frameAge(long frameTime) {
        if (frameTime <= 0L) return "WAITING";
        long age = Math.max(0L, System.currentTimeMillis() - frameTime);
        return age < 1_000L ? age + " MS" : String.format(Locale.ROOT, "%.1f S", age / 1_000.0F);
    }

    /**
     * Trims one character at a time from the end, measuring with m_92895_, until the prefix plus
     * the ellipsis fits. If nothing fits, the result is just the ellipsis, which may still exceed
     * width.
     */
    private static String ellipsize(Font font, String text, int width) {
        if (font.m_92895_(text) <= width) return text;
        String suffix = "...";
        int end = text.length();
        while (end > 0 && font.m_92895_(text.substring(0, end) + suffix) > width) end--;
        return text.substring(0, end) + suffix;
    }

    private static void outline(GuiGraphics graphics, Rect rect, int color) {
        graphics.m_280509_(rect.x, rect.y, rect.x + rect.width, rect.y + 1, color);
        graphics.m_280509_(rect.x, rect.y + rect.height - 1, rect.x + rect.width, rect.y + rect.height, color);
        graphics.m_280509_(rect.x, rect.y, rect.x + 1, rect.y + rect.height, color);
        graphics.m_280509_(rect.x + rect.width - 1, rect.y, rect.x + rect.width, rect.y + rect.height, color);
    }

    private static void screw(GuiGraphics graphics, int x, int y, HomeSecurityTheme.Palette palette) {
        graphics.m_280509_(x, y, x + 2, y + 2, palette.strongBorder());
        graphics.m_280509_(x, y + 1, x + 2, y + 2, palette.glassShadow());
    }

    /**
     * Interpolates each ARGB channel separately after clamping progress to 0..1, and the unsigned
     * shift keeps alpha positive. Example: 0xFF000000 to 0xFFFFFFFF at 0.5 gives 0xFF808080, since
     * 127.5 rounds to 128.
     */
    private static int lerpColor(int start, int end, float progress) {
        float clamped = Math.max(0.0F, Math.min(1.0F, progress));
        int a = Math.round((start >>> 24) + (((end >>> 24) - (start >>> 24)) * clamped));
        int r = Math.round(((start >>> 16) & 0xFF) + ((((end >>> 16) & 0xFF) - ((start >>> 16) & 0xFF)) * clamped));
        int g = Math.round(((start >>> 8) & 0xFF) + ((((end >>> 8) & 0xFF) - ((start >>> 8) & 0xFF)) * clamped));
        int b = Math.round((start & 0xFF) + (((end & 0xFF) - (start & 0xFF)) * clamped));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Scales the colour's existing alpha rather than replacing it and keeps the RGB bits; for
     * example, alpha 255 at 0.8 becomes 204.
     */
    private static int withAlpha(int color, float alpha) { return (Math.round((color >>> 24) * Math.max(0.0F, Math.min(1.0F, alpha))) << 24) | (color & 0x00FFFFFF); }
}
