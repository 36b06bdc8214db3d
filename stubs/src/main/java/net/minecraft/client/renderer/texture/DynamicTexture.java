// Stand-in for Minecraft's DynamicTexture: a NativeImage kept in a GL texture.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/**
 * Keeps a pixel image that is uploaded when constructed and on upload; close frees both.
 */
public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage image) {
        this.pixels = image;
        m_117985_();
    }

    public DynamicTexture(int width, int height, boolean clear) { this(new NativeImage(width, height, clear)); }

    /** upload */
    public void m_117985_() {
        if (pixels != null) pixels.upload(m_117963_());
    }

    /** getPixels */
    public NativeImage m_117991_() { return pixels; }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
        m_117964_();
    }
}
