// Stand-in for Minecraft's TextureManager: textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    /** register */
    public void m_118495_(ResourceLocation id, AbstractTexture texture) { textures.put(id, texture); }

    /** release */
    public void m_118513_(ResourceLocation id) {
        AbstractTexture texture = textures.remove(id);
        if (texture != null) texture.close();
    }

    /** getTexture */
    public AbstractTexture m_118506_(ResourceLocation id) { return textures.get(id); }
}
