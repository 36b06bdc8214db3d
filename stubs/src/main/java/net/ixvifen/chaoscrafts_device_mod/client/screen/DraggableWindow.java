// Stand-in for the device mod's DraggableWindow: a titled frame around one app, drawn and fed input in the window's own coordinates.
package net.ixvifen.chaoscrafts_device_mod.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import net.ixvifen.chaoscrafts_device_mod.client.app.IApp;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * The app sees the window with its top-left corner at (0, 0): render translates the pose stack to
 * (x, y), mouse positions are passed as (mouseX - x, mouseY - y), and getAnimatedRenderRect gives
 * {0, 0, width, height}. The title bar is the top TITLE_BAR_HEIGHT pixels, with a close box at its right.
 */
public class DraggableWindow {
    public static final int TITLE_BAR_HEIGHT = 26;
    private static final int CLOSE_SIZE = 16;
    private final String title;
    private final IApp app;
    private final int width, height, x, y;

    public DraggableWindow(String title, IApp app, int width, int height, int x, int y) {
        this.title = title;
        this.app = app;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    public IApp getApp() { return app; }

    /** The window's rectangle {x, y, width, height} in the app's coordinates; nothing animates here. */
    public int[] getAnimatedRenderRect(int titleBarHeight) { return new int[] {0, 0, width, height}; }

    /** Draws the frame and title bar, then the app, with the pose stack translated to the window. */
    public void render(GuiGraphics graphics, PoseStack poseStack, int mouseX, int mouseY, boolean focused, int layer, float partialTick) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280509_(0, 0, width, height, 0xFF202020);
        graphics.m_280509_(0, 0, width, TITLE_BAR_HEIGHT, focused ? 0xFF2F5F8F : 0xFF505050);
        graphics.m_280056_(Minecraft.m_91087_().f_91062_, title, 8, 9, 0xFFFFFFFF, false);
        int closeX = width - CLOSE_SIZE - 5, closeY = (TITLE_BAR_HEIGHT - CLOSE_SIZE) / 2;
        graphics.m_280509_(closeX, closeY, closeX + CLOSE_SIZE, closeY + CLOSE_SIZE, 0xFFB03030);
        graphics.m_280056_(Minecraft.m_91087_().f_91062_, "x", closeX + 5, closeY + 4, 0xFFFFFFFF, false);
        app.renderContent(graphics, poseStack, this, mouseX - x, mouseY - y, partialTick);
        graphics.m_280168_().m_85849_();
    }

    /** Whether the screen point lies on the window. */
    public boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /** Whether the screen point lies on the title bar (close box included). */
    public boolean onTitleBar(double mouseX, double mouseY) {
        return contains(mouseX, mouseY) && mouseY < y + TITLE_BAR_HEIGHT;
    }

    /** Whether the screen point lies on the close box. */
    public boolean onCloseBox(double mouseX, double mouseY) {
        int closeX = x + width - CLOSE_SIZE - 5, closeY = y + (TITLE_BAR_HEIGHT - CLOSE_SIZE) / 2;
        return mouseX >= closeX && mouseX < closeX + CLOSE_SIZE && mouseY >= closeY && mouseY < closeY + CLOSE_SIZE;
    }

    // Input, given in screen coordinates, reaches the app relative to the window.

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return app.mouseClicked(this, mouseX - x, mouseY - y, button);
    }

    public void mouseReleased(double mouseX, double mouseY, int button) {
        app.mouseReleased(this, mouseX - x, mouseY - y, button);
    }

    public boolean charTyped(char codePoint, int modifiers) { return app.charTyped(this, codePoint, modifiers); }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return app.keyPressed(this, keyCode, scanCode, modifiers); }
}
