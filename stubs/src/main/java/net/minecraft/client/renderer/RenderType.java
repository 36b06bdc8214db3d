// Stand-in for Minecraft's RenderType: a vertex layout with the texture and GL state it is drawn with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT = new HashMap<>();
    private final String name;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final ResourceLocation texture;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, ResourceLocation texture) {
        this.name = name;
        this.format = format;
        this.mode = mode;
        this.texture = texture;
    }

    /** entityCutout */
    public static RenderType m_110488_(ResourceLocation texture) {
        return ENTITY_CUTOUT.computeIfAbsent(texture, t -> new RenderType("entity_cutout", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, t));
    }

    public VertexFormat format() { return format; }

    public VertexFormat.Mode mode() { return mode; }

    public void setup() {
        // Only the position-colour shader and depth test are set, with no texture, lightmap or
        // overlay bound as Minecraft's entity cutout does, and clear undoes nothing.
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableDepthTest();
    }

    public void clear() {}

    @Override
    public String toString() { return name + "[" + texture + "]"; }
}
