// Stand-in for Minecraft's TextureManager: textures by id; an id not registered is loaded from its PNG in the resources.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    /** register */
    public void m_118495_(ResourceLocation id, AbstractTexture texture) { textures.put(id, texture); }

    /** release */
    public void m_118513_(ResourceLocation id) {
        AbstractTexture texture = textures.remove(id);
        if (texture != null) texture.close();
    }

    /** getTexture: null when the id is neither registered nor a resource */
    public AbstractTexture m_118506_(ResourceLocation id) {
        AbstractTexture texture = textures.get(id);
        if (texture != null) return texture;
        try (InputStream in = ResourceProvider.CLASS_PATH.open(id)) {
            texture = new DynamicTexture(NativeImage.m_85058_(in));
        } catch (IOException e) {
            return null;
        }
        textures.put(id, texture);
        return texture;
    }
}
