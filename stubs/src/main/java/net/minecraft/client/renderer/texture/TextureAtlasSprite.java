// Stand-in for Minecraft's TextureAtlasSprite: a region of an atlas (each sprite fills its own blank placeholder here).
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    /** getU0 */
    public float m_118409_() { return 0.0F; }

    /** getU1 */
    public float m_118412_() { return 1.0F; }

    /** getV0 */
    public float m_118411_() { return 0.0F; }

    /** getV1 */
    public float m_118410_() { return 1.0F; }
}
