// Stand-in for Mojang's VertexFormat: which elements a vertex carries, and the primitive modes.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final List<String> elements;

    public VertexFormat(List<String> elements) { this.elements = elements; }

    public boolean has(String element) { return elements.contains(element); }

    public List<String> elements() { return elements; }

    public enum Mode {
        LINES(org.lwjgl.opengl.GL11.GL_LINES),
        TRIANGLES(org.lwjgl.opengl.GL11.GL_TRIANGLES),
        QUADS(org.lwjgl.opengl.GL11.GL_QUADS);

        public final int glMode;

        Mode(int glMode) { this.glMode = glMode; }
    }
}
