// Stand-in for Minecraft's AbstractTexture: a GL texture id made on first use.
package net.minecraft.client.renderer.texture;

import org.lwjgl.opengl.GL11;

public abstract class AbstractTexture implements AutoCloseable {
    protected int id = -1;

    /** getId */
    public int m_117963_() {
        if (id == -1) id = GL11.glGenTextures();
        return id;
    }

    /** releaseId */
    public void m_117964_() {
        if (id != -1) GL11.glDeleteTextures(id);
        id = -1;
    }

    @Override
    public void close() {}
}
