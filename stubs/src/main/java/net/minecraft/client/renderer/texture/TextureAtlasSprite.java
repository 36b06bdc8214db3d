// Stand-in for Minecraft's TextureAtlasSprite: a named region of an atlas (each sprite fills its own blank placeholder here).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name) { this.name = name; }

    public ResourceLocation name() { return name; }

    /** getU0 */
    public float m_118409_() { return 0.0F; }

    /** getU1 */
    public float m_118412_() { return 1.0F; }

    /** getV0 */
    public float m_118411_() { return 0.0F; }

    /** getV1 */
    public float m_118410_() { return 1.0F; }
}
