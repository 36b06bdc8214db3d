// Stand-in for Mojang's BufferUploader: draws finished buffers with the current shader (a GL program, or GL's fixed pipeline for built-ins).
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.renderer.ShaderInstance;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public class BufferUploader {
    /** drawWithShader */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        ShaderInstance shader = RenderSystem.getShader();
        if (shader != null && shader.getId() != 0) {
            drawProgram(shader, buffer);
        } else {
            // Minecraft has no such fallback and always draws through a shader program.
            drawFixed(buffer, shader == null || shader.getVertexFormat().has("UV0"));
        }
    }

    private static void drawProgram(ShaderInstance shader, BufferBuilder.RenderedBuffer buffer) {
        // Only these three uniforms are filled; Minecraft's draw also sets samplers, fog, screen
        // size and other standard uniforms from RenderSystem before applying the shader.
        setMatrix(shader.m_173348_("ProjMat"), RenderSystem.getProjectionMatrix());
        setMatrix(shader.m_173348_("ModelViewMat"), RenderSystem.getModelViewMatrix());
        Uniform color = shader.m_173348_("ColorModulator");
        if (color != null) {
            float[] c = RenderSystem.getShaderColor();
            color.m_5805_(c[0], c[1], c[2], c[3]);
        }
        shader.m_173363_();
        java.util.List<String> elements = shader.getVertexFormat().elements();
        GL11.glBegin(buffer.mode().glMode);
        for (BufferBuilder.Vertex v : buffer.vertices()) {
            // Attribute 0 goes last: it issues the vertex.
            for (int i = elements.size() - 1; i >= 0; i--) {
                switch (elements.get(i)) {
                    case "Position" -> GL20.glVertexAttrib3f(i, v.x(), v.y(), v.z());
                    case "UV0" -> GL20.glVertexAttrib2f(i, v.u(), v.v());
                    case "Color" -> GL20.glVertexAttrib4f(i, v.r(), v.g(), v.b(), v.a());
                    default -> GL20.glVertexAttrib4f(i, 0, 0, 0, 0);
                }
            }
        }
        GL11.glEnd();
        shader.m_173362_();
    }

    private static void setMatrix(Uniform uniform, org.joml.Matrix4f matrix) {
        if (uniform != null) uniform.m_5679_(matrix);
    }

    private static void drawFixed(BufferBuilder.RenderedBuffer buffer, boolean textured) {
        float[] m = new float[16];
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadMatrixf(RenderSystem.getProjectionMatrix().get(m));
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadMatrixf(RenderSystem.getModelViewMatrix().get(m));
        int texture = RenderSystem.getShaderTexture(0);
        boolean useTexture = textured && texture != 0 && buffer.format().has("UV0");
        if (useTexture) {
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        } else {
            GL11.glDisable(GL11.GL_TEXTURE_2D);
        }
        float[] c = RenderSystem.getShaderColor();
        GL11.glBegin(buffer.mode().glMode);
        for (BufferBuilder.Vertex v : buffer.vertices()) {
            GL11.glColor4f(v.r() * c[0], v.g() * c[1], v.b() * c[2], v.a() * c[3]);
            GL11.glTexCoord2f(v.u(), v.v());
            GL11.glVertex3f(v.x(), v.y(), v.z());
        }
        GL11.glEnd();
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f(1, 1, 1, 1);
    }
}
