// Stand-in for the device mod's DesktopScreen: a plain desktop holding app windows, topmost last.
package net.ixvifen.chaoscrafts_device_mod.client.screen;

import java.util.ArrayList;
import java.util.List;
import net.ixvifen.chaoscrafts_device_mod.client.app.AppFactory;
import net.ixvifen.chaoscrafts_device_mod.client.app.AppRegistry;
import net.ixvifen.chaoscrafts_device_mod.client.app.IApp;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Mouse presses go to the topmost window under the cursor, which comes to the front and takes the
 * focus; a press on its title bar closes it (close box) and never reaches the app. Releases go to
 * the focused window, as do typed characters and keys.
 */
public class DesktopScreen extends Screen {
    public static final int DEFAULT_WINDOW_WIDTH = 800;
    public static final int DEFAULT_WINDOW_HEIGHT = 520;
    private static final int BACKGROUND = 0xFF1D3B53;
    private final List<DraggableWindow> windows = new ArrayList<>();

    public DesktopScreen() { super(Component.m_237113_("Desktop")); }

    /** Opens the app at the top-left corner, 800x520 or the screen size if smaller; null when the id is unknown. */
    public DraggableWindow openApp(String id) {
        int width = f_96543_ > 0 ? Math.min(DEFAULT_WINDOW_WIDTH, f_96543_) : DEFAULT_WINDOW_WIDTH;
        int height = f_96544_ > 0 ? Math.min(DEFAULT_WINDOW_HEIGHT, f_96544_) : DEFAULT_WINDOW_HEIGHT;
        return openApp(id, width, height, 0, 0);
    }

    /** Creates the app, wraps it in a window on top of the others and calls onOpen. */
    public DraggableWindow openApp(String id, int width, int height, int x, int y) {
        IApp app = AppFactory.createApp(id);
        if (app == null) return null;
        AppRegistry.AppInfo info = AppRegistry.getInstance().getAppInfo(id);
        DraggableWindow window = new DraggableWindow(info == null ? id : info.name(), app, width, height, x, y);
        windows.add(window);
        app.onOpen(window);
        return window;
    }

    /** Asks the app to close; removes the window when it agrees. */
    public boolean closeWindow(DraggableWindow window) {
        if (!window.getApp().onClose(window)) return false;
        windows.remove(window);
        return true;
    }

    /** The window that receives keys and characters: the topmost one. */
    public DraggableWindow getFocusedWindow() { return windows.isEmpty() ? null : windows.get(windows.size() - 1); }

    /** render: the background, then each window bottom to top. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, BACKGROUND);
        for (int i = 0; i < windows.size(); i++) {
            DraggableWindow window = windows.get(i);
            window.render(graphics, graphics.m_280168_(), mouseX, mouseY, i == windows.size() - 1, i, partialTick);
        }
    }

    /** mouseClicked */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (int i = windows.size() - 1; i >= 0; i--) {
            DraggableWindow window = windows.get(i);
            if (!window.contains(mouseX, mouseY)) continue;
            windows.remove(i);
            windows.add(window);
            if (window.onCloseBox(mouseX, mouseY)) {
                closeWindow(window);
            } else if (!window.onTitleBar(mouseX, mouseY)) {
                window.mouseClicked(mouseX, mouseY, button);
            }
            return true;
        }
        return false;
    }

    /** mouseReleased */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        DraggableWindow focused = getFocusedWindow();
        if (focused == null) return false;
        focused.mouseReleased(mouseX, mouseY, button);
        return true;
    }

    /** charTyped */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        DraggableWindow focused = getFocusedWindow();
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    /** keyPressed */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        DraggableWindow focused = getFocusedWindow();
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    /** removed: the desktop is left, so every app closes. */
    @Override
    public void m_7861_() {
        for (DraggableWindow window : new ArrayList<>(windows)) window.getApp().onClose(window);
        windows.clear();
    }
}
