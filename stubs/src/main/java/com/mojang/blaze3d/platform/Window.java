// Stand-in for Mojang's Window: a hidden GLFW window whose GL context the game renders with.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public class Window implements AutoCloseable {
    private final long handle;
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start (is DISPLAY set? run under xvfb-run)");
        GLFW.glfwDefaultWindowHints();
        // The window is hidden and asks for a GL 2.1 context, whereas Minecraft's own window is
        // visible and asks for a 3.2 core profile.
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 1);
        handle = GLFW.glfwCreateWindow(width, height, "Minecraft", 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("Could not create the GLFW window");
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
    }

    /** getWidth */
    public int m_85441_() { return width; }

    /** getHeight */
    public int m_85442_() { return height; }

    /** getGuiScaledWidth */
    public int m_85445_() { return width / guiScale; }

    /** getGuiScaledHeight */
    public int m_85446_() { return height / guiScale; }

    /** updateDisplay */
    public void m_85435_() { GLFW.glfwSwapBuffers(handle); GLFW.glfwPollEvents(); }

    @Override
    public void close() {
        GLFW.glfwDestroyWindow(handle);
        GLFW.glfwTerminate();
    }
}
