// Stand-in for Mojang's RenderSystem: the render state (matrices, shader, textures, colour, fog) and the GL state calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

public class RenderSystem {
    private static Thread renderThread;
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static final PoseStack modelViewStack = new PoseStack();
    private static Matrix4f modelViewMatrix = new Matrix4f();
    private static Matrix3f inverseViewRotationMatrix = new Matrix3f();
    private static Supplier<ShaderInstance> shader = () -> null;
    private static final int[] shaderTextures = new int[12];
    private static final float[] shaderColor = {1, 1, 1, 1};
    private static final float[] fogColor = {0, 0, 0, 0};
    private static float fogStart;
    private static float fogEnd = 1.0F;
    private static FogShape fogShape = FogShape.SPHERE;

    /** Marks the calling thread as the one with the GL context. */
    public static void initRenderThread() { renderThread = Thread.currentThread(); }

    /** setupDefaultState: the GL state the game starts from (depth test on, LEQUAL, so coplanar GUI layers draw in order) */
    public static void setupDefaultState(int x, int y, int width, int height) {
        // Unlike Minecraft's setupDefaultState, this leaves the stored projection and model-view
        // matrices as they are instead of resetting them to identity.
        GL11.glClearDepth(1.0);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_LEQUAL);
        GL11.glViewport(x, y, width, height);
    }

    public static boolean isOnRenderThread() { return Thread.currentThread() == renderThread; }

    public static void assertOnRenderThread() {
        if (!isOnRenderThread()) throw new IllegalStateException("Rendersystem called from wrong thread");
    }

    /** The sorting is not applied here, so it is not kept. */
    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) { projectionMatrix = new Matrix4f(matrix); }

    public static Matrix4f getProjectionMatrix() { return projectionMatrix; }

    public static PoseStack getModelViewStack() { return modelViewStack; }

    public static void applyModelViewMatrix() { modelViewMatrix = new Matrix4f(modelViewStack.m_85850_().m_252922_()); }

    public static Matrix4f getModelViewMatrix() { return modelViewMatrix; }

    public static void setInverseViewRotationMatrix(Matrix3f matrix) { inverseViewRotationMatrix = new Matrix3f(matrix); }

    public static Matrix3f getInverseViewRotationMatrix() { return inverseViewRotationMatrix; }

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier; }

    public static ShaderInstance getShader() { return shader.get(); }

    public static void setShaderTexture(int unit, int textureId) { shaderTextures[unit] = textureId; }

    public static void setShaderTexture(int unit, ResourceLocation location) {
        AbstractTexture texture = Minecraft.m_91087_().m_91097_().m_118506_(location);
        // A null result leaves the unit at 0, so no texture is bound; in Minecraft, getTexture
        // loads and registers an unknown location instead of returning null.
        shaderTextures[unit] = texture == null ? 0 : texture.m_117963_();
    }

    public static int getShaderTexture(int unit) { return shaderTextures[unit]; }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public static float[] getShaderColor() { return shaderColor; }

    public static void setShaderFogColor(float r, float g, float b, float a) {
        fogColor[0] = r;
        fogColor[1] = g;
        fogColor[2] = b;
        fogColor[3] = a;
    }

    public static float[] getShaderFogColor() { return fogColor; }

    public static void setShaderFogStart(float start) { fogStart = start; }

    public static float getShaderFogStart() { return fogStart; }

    public static void setShaderFogEnd(float end) { fogEnd = end; }

    public static float getShaderFogEnd() { return fogEnd; }

    public static void setShaderFogShape(FogShape shape) { fogShape = shape; }

    public static FogShape getShaderFogShape() { return fogShape; }

    public static void viewport(int x, int y, int width, int height) { GL11.glViewport(x, y, width, height); }

    public static void clearColor(float r, float g, float b, float a) { GL11.glClearColor(r, g, b, a); }

    public static void clearDepth(double depth) { GL11.glClearDepth(depth); }

    /**
     * checkError is ignored, whereas Minecraft reads back the GL error after clearing when it is
     * true.
     */
    public static void clear(int mask, boolean checkError) { GL11.glClear(mask); }

    public static void depthMask(boolean flag) { GL11.glDepthMask(flag); }

    public static void colorMask(boolean r, boolean g, boolean b, boolean a) { GL11.glColorMask(r, g, b, a); }

    /**
     * These state calls go straight to GL every time; Minecraft's GlStateManager caches blend,
     * depth and cull state and skips calls that change nothing.
     */
    public static void enableBlend() { GL11.glEnable(GL11.GL_BLEND); }

    public static void disableBlend() { GL11.glDisable(GL11.GL_BLEND); }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) { GL11.glBlendFunc(source.value, dest.value); }

    public static void defaultBlendFunc() { GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA); }

    public static void enableDepthTest() { GL11.glEnable(GL11.GL_DEPTH_TEST); }

    public static void disableDepthTest() { GL11.glDisable(GL11.GL_DEPTH_TEST); }

    public static void enableCull() { GL11.glEnable(GL11.GL_CULL_FACE); }

    public static void disableCull() { GL11.glDisable(GL11.GL_CULL_FACE); }

    public static void bindTexture(int id) { GL11.glBindTexture(GL11.GL_TEXTURE_2D, id); }

    public static void activeTexture(int unit) { GL13.glActiveTexture(unit); }
}
