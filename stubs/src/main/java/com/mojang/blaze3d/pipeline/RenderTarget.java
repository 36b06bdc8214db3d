// Stand-in for Mojang's RenderTarget: a real GL framebuffer with a colour texture and a depth buffer.
package com.mojang.blaze3d.pipeline;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public abstract class RenderTarget {
    /** width, height */
    public int f_83915_, f_83916_;
    /** viewWidth, viewHeight */
    public int f_83917_, f_83918_;
    /** useDepth */
    public final boolean f_83919_;
    /** frameBufferId */
    public int f_83920_ = -1;
    protected int colorTextureId = -1;
    protected int depthBufferId = -1;
    private final float[] clearColor = {1, 1, 1, 0};

    protected RenderTarget(boolean useDepth) { this.f_83919_ = useDepth; }

    /** resize */
    public void m_83941_(int width, int height, boolean clearError) {
        m_83930_();
        f_83915_ = f_83917_ = width;
        f_83916_ = f_83918_ = height;
        f_83920_ = GL30.glGenFramebuffers();
        colorTextureId = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, colorTextureId);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (java.nio.ByteBuffer) null);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, f_83920_);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTextureId, 0);
        // Depth and stencil share one renderbuffer here, whereas Minecraft's RenderTarget attaches
        // a GL_DEPTH_COMPONENT texture as the depth attachment.
        if (f_83919_) {
            depthBufferId = GL30.glGenRenderbuffers();
            GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, depthBufferId);
            GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL30.GL_DEPTH24_STENCIL8, width, height);
            GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, GL30.GL_RENDERBUFFER, depthBufferId);
        }
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) throw new IllegalStateException("Framebuffer incomplete: " + status);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        m_83954_(clearError);
        m_83970_();
    }

    /** destroyBuffers */
    public void m_83930_() {
        if (f_83920_ >= 0) GL30.glDeleteFramebuffers(f_83920_);
        if (colorTextureId >= 0) GL11.glDeleteTextures(colorTextureId);
        if (depthBufferId >= 0) GL30.glDeleteRenderbuffers(depthBufferId);
        f_83920_ = colorTextureId = depthBufferId = -1;
    }

    /** clear */
    public void m_83954_(boolean clearError) {
        // clearError reaches this method but is never used; Minecraft's clear passes it on, so
        // that a GL error is read back after clearing.
        m_83947_(true);
        GL11.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        GL11.glClearDepth(1.0);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | (f_83919_ ? GL11.GL_DEPTH_BUFFER_BIT : 0));
        m_83970_();
    }

    /** bindWrite */
    public void m_83947_(boolean setViewport) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, f_83920_);
        if (setViewport) GL11.glViewport(0, 0, f_83917_, f_83918_);
    }

    /** unbindWrite */
    public void m_83970_() { GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0); }

    /** bindRead: the colour texture, and the framebuffer as the read source */
    public void m_83956_() {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, colorTextureId);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, f_83920_);
    }

    /** unbindRead */
    public void m_83963_() { GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0); }

    /** getColorTextureId */
    public int m_83975_() { return colorTextureId; }
}
