// Stand-in for Minecraft's Font: a fixed-width bitmap font (ASCII glyphs drawn once with AWT into a texture).
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import net.minecraft.client.renderer.texture.DynamicTexture;

public class Font {
    /**
     * Every character advances 6 pixels here, so width is length times 6, unlike Minecraft's Font,
     * which measures each glyph's own advance and skips formatting codes.
     */
    public static final int GLYPH_WIDTH = 6;
    public static final int GLYPH_HEIGHT = 9;
    private static final int COLUMNS = 16;
    private static final int ROWS = 6;
    private DynamicTexture atlas;

    /** width */
    public int m_92895_(String text) { return text == null ? 0 : text.length() * GLYPH_WIDTH; }

    /** The glyph atlas texture: ASCII 32..127 in 16 columns, white on transparent. */
    public int atlasTexture() {
        if (atlas == null) {
            BufferedImage image = new BufferedImage(COLUMNS * GLYPH_WIDTH, ROWS * GLYPH_HEIGHT, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
            g.setColor(Color.WHITE);
            for (int c = 32; c < 128; c++) {
                int index = c - 32;
                g.drawString(String.valueOf((char) c), index % COLUMNS * GLYPH_WIDTH, index / COLUMNS * GLYPH_HEIGHT + 7);
            }
            g.dispose();
            NativeImage pixels = new NativeImage(image.getWidth(), image.getHeight(), false);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) pixels.m_84988_(x, y, (image.getRGB(x, y) >>> 24) > 0 ? 0xFFFFFFFF : 0);
            }
            atlas = new DynamicTexture(pixels);
        }
        return atlas.m_117963_();
    }

    /** The atlas cell (u0, v0, u1, v1) of a character; unknown ones show '?'. */
    public float[] glyphUv(char c) {
        int index = (c >= 32 && c < 128 ? c : '?') - 32;
        float u = index % COLUMNS / (float) COLUMNS;
        float v = index / COLUMNS / (float) ROWS;
        return new float[] {u, v, u + 1.0F / COLUMNS, v + 1.0F / ROWS};
    }
}
