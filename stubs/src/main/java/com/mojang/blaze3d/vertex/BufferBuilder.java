// Stand-in for Mojang's BufferBuilder: collects the vertices of one draw.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    /** One vertex: position, colour, uv. */
    public record Vertex(float x, float y, float z, float r, float g, float b, float a, float u, float v) {}

    /** The finished vertices of one draw. */
    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, List<Vertex> vertices) {}

    private VertexFormat.Mode mode;
    private VertexFormat format;
    private List<Vertex> vertices = new ArrayList<>();
    private double x, y, z;
    private float r = 1, g = 1, b = 1, a = 1, u, v;
    private boolean building;

    /**
     * capacity is ignored; Minecraft allocates a native buffer of that size.
     */
    public BufferBuilder(int capacity) {}

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        this.mode = mode;
        this.format = format;
        this.vertices = new ArrayList<>();
        building = true;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        this.r = r / 255.0F;
        this.g = g / 255.0F;
        this.b = b / 255.0F;
        this.a = a / 255.0F;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    /**
     * This setter and the next two ignore their arguments, so vertices keep none of that data;
     * Minecraft's BufferBuilder writes every element its vertex format lists.
     */
    @Override
    public VertexConsumer m_7122_(int u, int v) { return this; }

    @Override
    public VertexConsumer m_7120_(int u, int v) { return this; }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) { return this; }

    @Override
    public void m_5752_() {
        vertices.add(new Vertex((float) x, (float) y, (float) z, r, g, b, a, u, v));
        r = g = b = a = 1;
    }

    /** end */
    public RenderedBuffer m_231175_() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        return new RenderedBuffer(mode, format, vertices);
    }
}
