// Stand-in for Minecraft's NativeImage: an RGBA image in memory, read and written as PNG through ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** read(InputStream) */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) throw new IOException("Not an image");
        NativeImage result = new NativeImage(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < result.height; y++) {
            for (int x = 0; x < result.width; x++) result.pixels[y * result.width + x] = argbToAbgr(image.getRGB(x, y));
        }
        return result;
    }

    static int argbToAbgr(int argb) {
        return argb & 0xFF00FF00 | (argb & 0xFF) << 16 | (argb >> 16) & 0xFF;
    }

    /** getWidth */
    public int m_84982_() { return width; }

    /** getHeight */
    public int m_85084_() { return height; }

    /** getPixelRGBA: ABGR packed, as Minecraft stores it */
    public int m_84985_(int x, int y) { return pixels[y * width + x]; }

    /** setPixelRGBA */
    public void m_84988_(int x, int y, int abgr) { pixels[y * width + x] = abgr; }

    public int[] pixels() { return pixels; }

    @Override
    public void close() {}
}
