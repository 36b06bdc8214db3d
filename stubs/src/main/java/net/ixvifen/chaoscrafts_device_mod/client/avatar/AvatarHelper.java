// Stand-in for the device mod's AvatarHelper: every avatar is one blank grey texture.
package net.ixvifen.chaoscrafts_device_mod.client.avatar;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

public final class AvatarHelper {
    private static final ResourceLocation BLANK = new ResourceLocation("chaoscrafts_device_mod", "avatar/blank");
    private static final int SIZE = 8;
    private static final int GREY = 0xFF808080;

    private AvatarHelper() {}

    public static ResourceLocation getAvatarTexture(UUID playerId, int size) { return blank(); }

    public static ResourceLocation getDefaultAvatar(int size) { return blank(); }

    /** Registers the blank texture with the texture manager on first use (on the render thread). */
    private static ResourceLocation blank() {
        TextureManager textures = Minecraft.m_91087_().m_91097_();
        if (textures.m_118506_(BLANK) == null) {
            DynamicTexture texture = new DynamicTexture(SIZE, SIZE, false);
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) texture.m_117991_().m_84988_(x, y, GREY);
            }
            texture.m_117985_();
            textures.m_118495_(BLANK, texture);
        }
        return BLANK;
    }
}
