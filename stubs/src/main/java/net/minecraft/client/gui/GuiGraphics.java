// Stand-in for Minecraft's GuiGraphics: fills, bitmap text and texture blits into the bound target, through the pose stack.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import org.joml.Matrix4f;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    /** pose */
    public PoseStack m_280168_() { return pose; }

    /** flush */
    public void m_280262_() { bufferSource.m_109911_(); }

    /** fill(x1, y1, x2, y2, argb) */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        if (x1 > x2) { int t = x1; x1 = x2; x2 = t; }
        if (y1 > y2) { int t = y1; y1 = y2; y2 = t; }
        Matrix4f m = pose.m_85850_().m_252922_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        b.m_252986_(m, x1, y1, 0).m_193479_(color).m_5752_();
        b.m_252986_(m, x1, y2, 0).m_193479_(color).m_5752_();
        b.m_252986_(m, x2, y2, 0).m_193479_(color).m_5752_();
        b.m_252986_(m, x2, y1, 0).m_193479_(color).m_5752_();
        // Drawn at once here; Minecraft's fill queues into the buffer source under the gui render
        // type until a flush.
        BufferUploader.m_231202_(b.m_231175_());
        RenderSystem.disableBlend();
    }

    /** drawString(Font, String, x, y, color, shadow) */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        if (shadow) drawText(font, text, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | color & 0xFF000000);
        drawText(font, text, x, y, color);
        // Minecraft's Font adds 1 to this end position when a shadow is drawn; this stub does not.
        return x + font.m_92895_(text);
    }

    /** drawString(Font, Component, x, y, color, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        // Component styles are dropped here; Minecraft draws the component's formatted character
        // sequence, so styled colours show there.
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    /** drawCenteredString(Font, String, x, y, color) */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    /** drawCenteredString(Font, Component, x, y, color) */
    public void m_280653_(Font font, Component text, int x, int y, int color) { m_280137_(font, text.getString(), x, y, color); }

    private void drawText(Font font, String text, int x, int y, int color) {
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        Matrix4f m = pose.m_85850_().m_252922_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, font.atlasTexture());
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        for (int i = 0; i < text.length(); i++) {
            float[] uv = font.glyphUv(text.charAt(i));
            float x0 = x + i * Font.GLYPH_WIDTH;
            float x1 = x0 + Font.GLYPH_WIDTH;
            b.m_252986_(m, x0, y, 0).m_193479_(argb).m_7421_(uv[0], uv[1]).m_5752_();
            b.m_252986_(m, x0, y + Font.GLYPH_HEIGHT, 0).m_193479_(argb).m_7421_(uv[0], uv[3]).m_5752_();
            b.m_252986_(m, x1, y + Font.GLYPH_HEIGHT, 0).m_193479_(argb).m_7421_(uv[2], uv[3]).m_5752_();
            b.m_252986_(m, x1, y, 0).m_193479_(argb).m_7421_(uv[2], uv[1]).m_5752_();
        }
        BufferUploader.m_231202_(b.m_231175_());
        RenderSystem.disableBlend();
    }

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        m_280411_(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    /** blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight) */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        Matrix4f m = pose.m_85850_().m_252922_();
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShader(GameRenderer::m_172817_);
        // Minecraft's blit leaves blending as the caller set it; this stub turns it on, then off
        // after the draw.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        float u0 = u / textureWidth, u1 = (u + uWidth) / textureWidth;
        float v0 = v / textureHeight, v1 = (v + vHeight) / textureHeight;
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        b.m_252986_(m, x, y, 0).m_7421_(u0, v0).m_5752_();
        b.m_252986_(m, x, y + height, 0).m_7421_(u0, v1).m_5752_();
        b.m_252986_(m, x + width, y + height, 0).m_7421_(u1, v1).m_5752_();
        b.m_252986_(m, x + width, y, 0).m_7421_(u1, v0).m_5752_();
        BufferUploader.m_231202_(b.m_231175_());
        RenderSystem.disableBlend();
    }

    /** renderItem: runs the item's custom renderer, then draws a plain swatch with the item's initial */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack == null || stack.m_41619_()) return;
        BlockEntityWithoutLevelRenderer renderer = IClientItemExtensions.of(stack.m_41720_()).getCustomRenderer();
        if (renderer != null) renderer.m_108829_(stack, ItemDisplayContext.GUI, pose, bufferSource, 0xF000F0, 0);
        // Minecraft renders the item's model; this stub draws a grey 16x16 swatch with the first
        // letter after the last colon of the stack's string form.
        m_280509_(x, y, x + 16, y + 16, 0xFF8B8B8B);
        String name = String.valueOf(stack).replaceAll(".*:", "");
        m_280056_(minecraft.f_91062_, name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase(), x + 5, y + 4, 0xFFFFFFFF, false);
    }
}
