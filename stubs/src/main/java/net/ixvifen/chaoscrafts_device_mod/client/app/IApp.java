// Stand-in for the device mod's IApp: an app that a DraggableWindow draws and feeds input to.
package net.ixvifen.chaoscrafts_device_mod.client.app;

import com.mojang.blaze3d.vertex.PoseStack;
import net.ixvifen.chaoscrafts_device_mod.client.screen.DraggableWindow;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Coordinates are the window's own: the pose stack is translated to the window's top-left corner,
 * the mouse is relative to it, and {@link DraggableWindow#getAnimatedRenderRect} gives the window's
 * rectangle in that space.
 */
public interface IApp {
    /** Called once, after the app is wrapped in its window. */
    default void onOpen(DraggableWindow window) {}

    /** Draws the app, every frame. */
    void renderContent(GuiGraphics graphics, PoseStack poseStack, DraggableWindow window, int mouseRelX, int mouseRelY, float partialTick);

    default boolean mouseClicked(DraggableWindow window, double mouseRelX, double mouseRelY, int button) { return false; }

    default void mouseReleased(DraggableWindow window, double mouseRelX, double mouseRelY, int button) {}

    default boolean mouseDragged(DraggableWindow window, double mouseRelX, double mouseRelY, double dragX, double dragY) { return false; }

    default boolean charTyped(DraggableWindow window, char codePoint, int modifiers) { return false; }

    default boolean keyPressed(DraggableWindow window, int keyCode, int scanCode, int modifiers) { return false; }

    /** Called when the window closes; false keeps it open. */
    default boolean onClose(DraggableWindow window) { return true; }
}
