/*
 * Renders one camera feed into a screen rectangle by one of three paths. With the CRT shader
 * loaded, it paints a bezel and then a blended textured quad, passing the shader many named values
 * taken from the global settings and the feed. With no shader but a live feed, it draws a plain
 * textured quad or a 12×8 bent mesh. Otherwise it draws a grid of static cells. The public draw,
 * drawAtTime, drawCalibrationAtTime and drawFitted entries all lead into the private drawAtTime,
 * which finishes every non-empty draw with drawOverlay for status text, a debug stamp and a patrol
 * banner. The shader comes from SecurityScreenShader.get, so the fallbacks apply until
 * registration has stored it.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.ixvifen.chaoscrafts_security_essentials.ConfigHandler;
import net.ixvifen.chaoscrafts_security_essentials.client.app.CameraStreamManager;
import net.ixvifen.chaoscrafts_security_essentials.client.app.HomeSecurityClientState;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

/**
 * Draws a camera feed through the CRT screen shader.
 * Without the shader, live feeds are drawn as plain textures and other feeds as deterministic static.
 */
public final class SecurityScreenRenderer {
    private SecurityScreenRenderer() {}

    /**
     * Uses full power-on progress (1.0) and the shared clock below.
     */
    public static void draw(GuiGraphics gg, int x, int y, int w, int h, CameraStreamManager.Feed feed) {
        draw(gg, x, y, w, h, feed, 1.0F);
    }

    public static void draw(GuiGraphics gg, int x, int y, int w, int h, CameraStreamManager.Feed feed,
                            float powerOnProgress) {
        // The clock value is wrapped at 600000 before dividing by 1000, so the time passed on
        // stays between 0 and just under 600 and then restarts, which keeps the float's fractional
        // steps fine.
        float presentationSeconds = (Util.m_137550_() % 600000L) / 1000.0F;
        drawAtTime(gg, x, y, w, h, feed, powerOnProgress, presentationSeconds);
    }

    /**
     * Takes the time from the caller instead of the clock, with calibration off.
     */
    public static void drawAtTime(GuiGraphics gg, int x, int y, int w, int h, CameraStreamManager.Feed feed,
                                  float powerOnProgress, float presentationTimeSeconds) {
        drawAtTime(gg, x, y, w, h, feed, powerOnProgress, presentationTimeSeconds, false);
    }

    /**
     * Same as drawAtTime but with power-on fixed at 1 and the calibration flag set, which the
     * shader receives as CalibrationMode 1.
     */
    public static void drawCalibrationAtTime(GuiGraphics gg, int x, int y, int w, int h,
                                             CameraStreamManager.Feed feed,
                                             float presentationTimeSeconds) {
        drawAtTime(gg, x, y, w, h, feed, 1.0F, presentationTimeSeconds, true);
    }

    private static void drawAtTime(GuiGraphics gg, int x, int y, int w, int h,
                                   CameraStreamManager.Feed feed, float powerOnProgress,
                                   float presentationTimeSeconds, boolean calibration) {
        // A zero or negative size draws nothing, not even the overlay.
        if (w <= 0 || h <= 0) return;
        // A feed's texture is sampled only when the feed is live; otherwise texture 0 is bound and
        // the shader is told the signal state instead.
        boolean live = feed != null && feed.isLive();
        int texture = live ? feed.colorTextureId() : 0;
        ShaderInstance shader = SecurityScreenShader.get();
        var settings = HomeSecurityClientState.getGlobalSettings();
        var profile = settings.getCrtPresentationProfile();
        var mode = settings.getCrtProjectionMode();
        var quality = settings.getCrtQuality();
        var staticColor = settings.getStaticColor();
        float intensity = settings.getCrtEffectIntensity();
        boolean reducedMotion = settings.isReducedMotion();

        // Shader path: each named entry is looked up with m_173348_ and set only when it is
        // non-null, so a shader program lacking a name just skips it. Many strengths are
        // multiplied by the effect intensity setting, so an intensity of 0 sets them to 0.
        if (shader != null) {
            // The bezel is filled first, underneath the blended quad, so it shows wherever the
            // shader output is not fully opaque.
            drawBezel(gg, x, y, w, h, profile);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(() -> shader);
            RenderSystem.setShaderTexture(0, texture);
            if (shader.m_173348_("SignalTime") != null) {
                shader.m_173348_("SignalTime").m_5985_(presentationTimeSeconds);
            }
            if (shader.m_173348_("SignalState") != null) {
                shader.m_173348_("SignalState").m_5985_(signalState(feed));
            }
            // Presentation is disabled only for a live feed on the OFF profile; static for
            // non-live feeds keeps the effects even under OFF.
            if (shader.m_173348_("PresentationEnabled") != null) {
                shader.m_173348_("PresentationEnabled")
                        .m_5985_(live && profile == CrtPresentationProfile.OFF ? 0.0F : 1.0F);
            }
            if (shader.m_173348_("Curvature") != null) {
                shader.m_173348_("Curvature").m_5985_(profile.curvature() * mode.curvatureScale() * intensity);
            }
            if (shader.m_173348_("Overscan") != null) {
                // Overscan is moved from 1 toward the profile's value by the mode scale and the
                // intensity: a profile value of 1.04 with scale 1 and intensity 0.5 gives 1 + 0.04
                // × 0.5 = 1.02, and intensity 0 leaves 1.
                shader.m_173348_("Overscan")
                        .m_5985_(1.0F + ((profile.overscan() - 1.0F) * mode.overscanEffectScale() * intensity));
            }
            if (shader.m_173348_("EdgeSoftness") != null) {
                shader.m_173348_("EdgeSoftness").m_5985_(profile.edgeSoftness());
            }
            if (shader.m_173348_("MaskExponent") != null) {
                shader.m_173348_("MaskExponent").m_5985_(mode.maskExponent());
            }
            if (shader.m_173348_("MaskScale") != null) {
                shader.m_173348_("MaskScale").m_7971_(mode.maskScaleX(), mode.maskScaleY());
            }
            if (shader.m_173348_("TubeProjection") != null) {
                shader.m_173348_("TubeProjection").m_5985_(mode.usesLegacyTubeMesh() ? 1.0F : 0.0F);
            }
            if (shader.m_173348_("TubeBow") != null) {
                shader.m_173348_("TubeBow").m_7971_(mode.horizontalBow(), mode.verticalBow());
            }
            if (shader.m_173348_("TubeBulge") != null) {
                shader.m_173348_("TubeBulge").m_5985_(mode.centerBulge() * intensity);
            }
            if (shader.m_173348_("NoiseStrength") != null) {
                // Non-live feeds use fixed noise and brightness values instead of the profile's
                // live ones.
                shader.m_173348_("NoiseStrength").m_5985_(live ? profile.liveNoiseStrength() : 0.88F);
            }
            if (shader.m_173348_("ScreenSize") != null) {
                shader.m_173348_("ScreenSize").m_7971_(w, h);
            }
            if (shader.m_173348_("ScanlineStrength") != null) {
                shader.m_173348_("ScanlineStrength").m_5985_(profile.scanlineStrength() * intensity);
            }
            if (shader.m_173348_("VignetteStrength") != null) {
                shader.m_173348_("VignetteStrength").m_5985_(profile.vignetteStrength() * intensity);
            }
            if (shader.m_173348_("ChromaticAberration") != null) {
                shader.m_173348_("ChromaticAberration")
                        .m_5985_(profile.chromaticAberration() * intensity);
            }
            if (shader.m_173348_("Brightness") != null) {
                shader.m_173348_("Brightness").m_5985_(live ? profile.brightness() : 0.94F);
            }
            if (shader.m_173348_("PhosphorStrength") != null) {
                shader.m_173348_("PhosphorStrength")
                        .m_5985_(profile.phosphorStrength() * quality.phosphorScale() * intensity);
            }
            if (shader.m_173348_("FlickerStrength") != null) {
                // Reduced motion zeroes flicker and TemporalMotion and pins PowerOnProgress at 1,
                // whatever the caller passed.
                shader.m_173348_("FlickerStrength")
                        .m_5985_(reducedMotion ? 0.0F : profile.flickerStrength() * intensity);
            }
            if (shader.m_173348_("Saturation") != null) {
                shader.m_173348_("Saturation").m_5985_(profile.saturation());
            }
            if (shader.m_173348_("HalationStrength") != null) {
                shader.m_173348_("HalationStrength")
                        .m_5985_(profile.halationStrength() * quality.phosphorScale() * intensity);
            }
            if (shader.m_173348_("GlassStrength") != null) {
                shader.m_173348_("GlassStrength").m_5985_(profile.glassStrength() * intensity);
            }
            if (shader.m_173348_("TemporalMotion") != null) {
                shader.m_173348_("TemporalMotion").m_5985_(reducedMotion ? 0.0F : 1.0F);
            }
            if (shader.m_173348_("NoiseCellSize") != null) {
                shader.m_173348_("NoiseCellSize").m_5985_(settings.getStaticDetail().cellSize());
            }
            if (shader.m_173348_("NoiseRefreshRate") != null) {
                shader.m_173348_("NoiseRefreshRate").m_5985_(settings.getStaticRefreshRate());
            }
            if (shader.m_173348_("NoiseIntensity") != null) {
                shader.m_173348_("NoiseIntensity").m_5985_(settings.getStaticIntensity());
            }
            if (shader.m_173348_("InterferenceStrength") != null) {
                shader.m_173348_("InterferenceStrength").m_5985_(settings.getStaticInterference());
            }
            if (shader.m_173348_("VerticalRollStrength") != null) {
                shader.m_173348_("VerticalRollStrength").m_5985_(settings.getStaticVerticalRoll());
            }
            if (shader.m_173348_("NoiseSeed") != null) {
                shader.m_173348_("NoiseSeed").m_5985_(signalSeed(feed));
            }
            if (shader.m_173348_("PowerOnProgress") != null) {
                // Progress is clamped into 0..1, so 1.7 becomes 1 and -0.2 becomes 0.
                shader.m_173348_("PowerOnProgress")
                        .m_5985_(reducedMotion ? 1.0F : Math.max(0.0F, Math.min(1.0F, powerOnProgress)));
            }
            if (shader.m_173348_("CalibrationMode") != null) {
                shader.m_173348_("CalibrationMode").m_5985_(calibration ? 1.0F : 0.0F);
            }
            if (shader.m_173348_("ColorTint") != null) {
                shader.m_173348_("ColorTint").m_5889_(
                        profile.tintRed(), profile.tintGreen(), profile.tintBlue());
            }
            if (shader.m_173348_("NoiseTint") != null) {
                shader.m_173348_("NoiseTint").m_5889_(
                        staticColor.red(), staticColor.green(), staticColor.blue());
            }
            // drawQuad draws with the shader set above; blending is turned off afterwards so later
            // GUI drawing starts without it.
            drawQuad(gg, x, y, w, h);
            RenderSystem.disableBlend();
        } else if (live) {
            RenderSystem.setShader(GameRenderer::m_172817_);
            RenderSystem.setShaderTexture(0, texture);
            if (mode.usesLegacyTubeMesh()) {
                drawLegacyTube(gg, x, y, w, h, mode);
            } else {
                drawQuad(gg, x, y, w, h);
            }
        } else {
            // No shader and no live frame: static is painted as blocks of cells.
            drawFallbackStatic(gg, x, y, w, h, feed);
        }
        drawOverlay(gg, x, y, w, h, feed, live);
    }

    /**
     * The seed comes from the camera id's hash, masked to 16 bits and scaled, so it lies between 0
     * and about 4096. A null feed or id hashes the string "unassigned", so all unassigned screens
     * share one noise pattern.
     */
    private static float signalSeed(CameraStreamManager.Feed feed) {
        String id = feed != null && feed.cameraId() != null ? feed.cameraId() : "unassigned";
        return (id.hashCode() & 0xFFFF) * 0.06250095F;
    }

    /**
     * Maps the status to the number the shader reads as SignalState. A null feed reads as
     * CONNECTING (4), matching the text drawOverlay shows. DEGRADED gets 5 only while the feed
     * still has a renderable frame; otherwise it also falls back to 4.
     */
    private static float signalState(CameraStreamManager.Feed feed) {
        if (feed == null) return 4.0F;
        return switch (feed.status()) {
            case LIVE -> 0.0F;
            case INITIALIZING -> 1.0F;
            case NO_CONNECTION -> 2.0F;
            case ERROR -> 3.0F;
            case CONNECTING -> 4.0F;
            case DEGRADED -> feed.hasRenderableFrame() ? 5.0F : 4.0F;
        };
    }

    /**
     * Letterboxes the feed inside the box: it fits the width first and shrinks to the height if
     * the result is too tall. Example: a 160×120 box with a 16×9 source gives drawH = round(160 /
     * 1.778) = 90, which fits, so a 160×90 image is drawn 15 px down. A missing or zero source
     * size defaults to 16:9.
     */
    public static void drawFitted(GuiGraphics gg, int x, int y, int w, int h, CameraStreamManager.Feed feed) {
        if (w <= 0 || h <= 0) return;
        int sourceW = feed != null && feed.width() > 0 ? feed.width() : 16;
        int sourceH = feed != null && feed.height() > 0 ? feed.height() : 9;
        float sourceAspect = sourceW / (float) sourceH;
        int drawW = w;
        int drawH = Math.round(drawW / sourceAspect);
        if (drawH > h) { drawH = h; drawW = Math.round(drawH * sourceAspect); }
        // The black fill covers the whole box so the bars around the fitted image are solid.
        gg.m_280509_(x, y, x + w, y + h, 0xFF000000);
        draw(gg, x + (w - drawW) / 2, y + (h - drawH) / 2, drawW, drawH, feed);
    }

    /**
     * Draws one full-rectangle quad through the GuiGraphics transform matrix, with corners in the
     * order bottom-left, bottom-right, top-right, top-left that drawLegacyTube also uses.
     */
    private static void drawQuad(GuiGraphics gg, int x, int y, int w, int h) {
        Matrix4f matrix = gg.m_280168_().m_85850_().m_252922_();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // Device-space v=0 belongs to the top quad edge, unlike OpenGL UV v=0.
        // The renderer samples OpenGL-bottom coordinates so the live feed is upright.
        buffer.m_252986_(matrix, x, y + h, 0).m_7421_(0, 0).m_5752_();
        buffer.m_252986_(matrix, x + w, y + h, 0).m_7421_(1, 0).m_5752_();
        buffer.m_252986_(matrix, x + w, y, 0).m_7421_(1, 1).m_5752_();
        buffer.m_252986_(matrix, x, y, 0).m_7421_(0, 1).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    private static void drawLegacyTube(GuiGraphics gg, int x, int y, int w, int h,
                                       CrtProjectionMode mode) {
        // 12 columns by 8 rows gives 96 quads, or 384 vertices, uploaded in one batch.
        int columns = 12;
        int rows = 8;
        Matrix4f matrix = gg.m_280168_().m_85850_().m_252922_();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        for (int yCell = 0; yCell < rows; yCell++) {
            float v0 = yCell / (float) rows;
            float v1 = (yCell + 1) / (float) rows;
            for (int xCell = 0; xCell < columns; xCell++) {
                float u0 = xCell / (float) columns;
                float u1 = (xCell + 1) / (float) columns;
                // Each cell emits its corners in the same order as drawQuad; here v1 is the lower
                // edge in source coordinates.
                vertexLegacyTube(buffer, matrix, x, y, w, h, u0, v1, mode);
                vertexLegacyTube(buffer, matrix, x, y, w, h, u1, v1, mode);
                vertexLegacyTube(buffer, matrix, x, y, w, h, u1, v0, mode);
                vertexLegacyTube(buffer, matrix, x, y, w, h, u0, v0, mode);
            }
        }
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    private static void vertexLegacyTube(BufferBuilder buffer, Matrix4f matrix,
                                         int x, int y, int w, int h, float u, float v,
                                         CrtProjectionMode mode) {
        // The projection returns fractions of the rectangle, index 0 across and index 1 down,
        // which are scaled by w and h and offset by x and y.
        float[] destination = CrtProjectionMath.sourceToLegacyTube(
                u, v, mode.horizontalBow(), mode.verticalBow(), mode.centerBulge());
        buffer.m_252986_(matrix, x + destination[0] * w, y + destination[1] * h, 0)
                // The mesh destination remains screen-space, but its texture coordinate
                // is in OpenGL orientation so the sampled camera frame is not vertically flipped.
                .m_7421_(u, 1.0F - v)
                .m_5752_();
    }

    private static void drawBezel(GuiGraphics gg, int x, int y, int w, int h,
                                  CrtPresentationProfile profile) {
        var palette = HomeSecurityClientState.getGlobalSettings().getTheme().palette();
        // The WARM_CRT profile uses its own fixed bezel colour; every other profile takes the
        // theme palette's inner bezel colour.
        int bezel = profile == CrtPresentationProfile.WARM_CRT ? 0xFF17100B : palette.bezelInner();
        gg.m_280509_(x, y, x + w, y + h, bezel);
        // One-pixel strips are drawn along the top and bottom edges over the fill.
        gg.m_280509_(x, y, x + w, y + 1, 0xFF30343A);
        gg.m_280509_(x, y + h - 1, x + w, y + h, 0xFF010203);
    }

    private static void drawFallbackStatic(GuiGraphics gg, int x, int y, int w, int h,
                                           CameraStreamManager.Feed feed) {
        var settings = HomeSecurityClientState.getGlobalSettings();
        // The cell size is rounded and kept at least 1 so the loops always advance.
        int cell = Math.max(1, Math.round(settings.getStaticDetail().cellSize()));
        // The frame duration divides 1000 by the refresh rate and is kept at least 1. A rate of 20
        // gives 50, so the pattern changes every 50 clock units. Reduced motion holds frame 0, so
        // the pattern stays still.
        long frameDuration = Math.max(1L, 1000L / settings.getStaticRefreshRate());
        long frame = settings.isReducedMotion() ? 0L
                : Util.m_137550_() / frameDuration;
        int idSeed = feed != null && feed.cameraId() != null ? feed.cameraId().hashCode() : 31;
        var tint = settings.getStaticColor();
        float staticIntensity = settings.getStaticIntensity();
        for (int yy = y; yy < y + h; yy += cell) {
            for (int xx = x; xx < x + w; xx += cell) {
                // Mixes the frame, camera seed and cell position into one long, then folds its
                // high bits down. Masking the low bits with 183 gives 0..183, so noise ranges over
                // 36..219. The value then blends from base 18 toward noise by the static
                // intensity: noise 118 at intensity 0.5 gives 18 + 100 × 0.5 = 68. The tint then
                // scales that value per channel, capped at 255.
                long mixed = frame * 1103515245L + idSeed * 31L + xx * 73428767L + yy * 912931L;
                mixed = mixed ^ (mixed >>> 17);
                int base = 18;
                int noise = 36 + (int) (mixed & 183L);
                int intensity = Math.round(base + (noise - base) * staticIntensity);
                int red = Math.min(255, Math.round(intensity * tint.red()));
                int green = Math.min(255, Math.round(intensity * tint.green()));
                int blue = Math.min(255, Math.round(intensity * tint.blue()));
                int color = 0xFF000000 | (red << 16) | (green << 8) | blue;
                // The right and bottom cells are clipped to the rectangle when w or h is not a
                // multiple of the cell size.
                gg.m_280509_(xx, yy, Math.min(x + w, xx + cell), Math.min(y + h, yy + cell), color);
            }
        }
    }

    /**
     * Non-live feeds get a centred status band. The debug stamp appears when the client config
     * enables it. The patrol banner appears only for a live feed on PATROL_SECURITY.
     */
    private static void drawOverlay(GuiGraphics gg, int x, int y, int w, int h,
                                    CameraStreamManager.Feed feed, boolean live) {
        if (!live) {
            var status = feed == null
                    ? CameraStreamManager.FeedStatus.CONNECTING : feed.status();
            String signal = switch (status) {
                case LIVE -> "";
                case INITIALIZING -> "INITIALIZING...";
                case NO_CONNECTION -> "NO CONNECTION";
                case ERROR -> "ERROR";
                case CONNECTING -> "CONNECTING...";
                case DEGRADED -> "SIGNAL DEGRADED";
            };
            int signalColor = switch (status) {
                case LIVE -> 0xFFFFFFFF;
                case INITIALIZING, CONNECTING -> 0xFFB8E3FF;
                case NO_CONNECTION -> 0xFFE0E0E0;
                case ERROR -> 0xFFFF8080;
                case DEGRADED -> 0xFFFFC46A;
            };
            // A translucent band 23 px tall sits around the vertical centre, with the text centred
            // horizontally on it.
            gg.m_280509_(x, y + h / 2 - 11, x + w, y + h / 2 + 12, 0xB8000000);
            gg.m_280137_(Minecraft.m_91087_().f_91062_, signal, x + w / 2, y + h / 2 - 4,
                    signalColor);
        }
        // The stamp needs only a non-null feed, so it also appears over static.
        if (feed != null && ConfigHandler.CLIENT.cameraDebugOverlay.get()) {
            String stamp = "CAM " + feed.cameraId() + " @ " + feed.cameraPosition()
                    + " | " + feed.backend() + " | #" + feed.frameSequence();
            gg.m_280509_(x + 3, y + 3, x + 6 + Minecraft.m_91087_().f_91062_.m_92895_(stamp), y + 14, 0xA0000000);
            gg.m_280056_(Minecraft.m_91087_().f_91062_, stamp, x + 4, y + 5, 0xFFB8E3FF, false);
        }
        // live implies a non-null feed here, since it was computed as feed != null &&
        // feed.isLive(); the profile is read again from settings.
        if (live && HomeSecurityClientState.getGlobalSettings().getCrtPresentationProfile()
                == CrtPresentationProfile.PATROL_SECURITY) {
            // The left text sits at the top-left; the right text is right-aligned at the bottom
            // using its measured width.
            String left = "SECURE // " + feed.cameraId();
            String right = "LIVE  PATROL  #" + feed.frameSequence();
            int color = 0xFFB8D9FF;
            gg.m_280509_(x + 5, y + 5, x + 9 + Minecraft.m_91087_().f_91062_.m_92895_(left), y + 16, 0x8A07131F);
            gg.m_280509_(x + w - 9 - Minecraft.m_91087_().f_91062_.m_92895_(right), y + h - 16, x + w - 5, y + h - 5, 0x8A07131F);
            gg.m_280056_(Minecraft.m_91087_().f_91062_, left, x + 7, y + 7, color, false);
            gg.m_280056_(Minecraft.m_91087_().f_91062_, right,
                    x + w - 7 - Minecraft.m_91087_().f_91062_.m_92895_(right), y + h - 14, color, false);
        }
    }
}
