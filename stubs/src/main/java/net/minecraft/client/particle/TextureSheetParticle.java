// Stand-in for Minecraft's TextureSheetParticle: a quad particle showing one sprite of its set.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    /** setSprite */
    protected void m_108337_(TextureAtlasSprite sprite) { this.sprite = sprite; }

    /** pickSprite */
    public void m_108335_(SpriteSet sprites) { m_108337_(sprites.m_213979_(f_107223_)); }

    /**
     * Without a sprite these return a fixed 0 or 1, while Minecraft's reads the sprite directly
     * and throws when none is set.
     */
    @Override
    protected float m_5970_() { return sprite == null ? 1 : sprite.m_118410_(); }

    @Override
    protected float m_5952_() { return sprite == null ? 1 : sprite.m_118412_(); }

    @Override
    protected float m_5951_() { return sprite == null ? 0 : sprite.m_118411_(); }

    @Override
    protected float m_5950_() { return sprite == null ? 0 : sprite.m_118409_(); }
}
