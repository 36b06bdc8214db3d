/*
 * Runs a client-side home-security console window. Each frame renderContent copies the device
 * lists from HomeSecurityClientState, refreshes the theme colors, draws the current tab, then
 * reconciles which camera streams CameraStreamManager keeps running. mouseClicked recomputes the
 * geometry the renderers used and hands the click to a per-tab handler, so drawing offsets and hit
 * boxes must change together. Server-side changes travel as NetworkHandler packets, while locally
 * held streams are tracked in activeMultiStreams, streamingCameraId and activeTurretCamId. setTab
 * releases a departing tab's streams, and onClose tears all of them down and clears the shared
 * client state.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.app;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.ixvifen.chaoscrafts_device_mod.client.app.IApp;
import net.ixvifen.chaoscrafts_device_mod.client.avatar.AvatarHelper;
import net.ixvifen.chaoscrafts_device_mod.client.screen.DraggableWindow;
import net.ixvifen.chaoscrafts_security_essentials.ConfigHandler;
import net.ixvifen.chaoscrafts_security_essentials.backend.CameraInfo;
import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityAccessEntry;
import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityDeviceIdentity;
import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityPermissionRole;
import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityPlayerRef;
import net.ixvifen.chaoscrafts_security_essentials.backend.TurretInfo;
import net.ixvifen.chaoscrafts_security_essentials.client.render.CrtMonitorRenderer;
import net.ixvifen.chaoscrafts_security_essentials.client.render.CrtPresentationProfile;
import net.ixvifen.chaoscrafts_security_essentials.client.render.CrtProjectionMode;
import net.ixvifen.chaoscrafts_security_essentials.client.render.HomeSecurityTheme;
import net.ixvifen.chaoscrafts_security_essentials.item.SecurityItems;
import net.ixvifen.chaoscrafts_security_essentials.network.NetworkHandler;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.CameraPackets;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.SecurityPackets;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.TurretPackets;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

public class HomeSecurityApp implements IApp {

    /**
     * CAMERAS is the single-camera view. It has no pill in the nav bar and is reached from
     * Devices, the Dashboard monitors or a Multi-View cell, and while it is open the Monitor pill
     * is lit in its place.
     */
    private enum Tab {
        DASHBOARD, DEVICES, CAMERAS, MULTI_VIEW, TURRETS, SETTINGS
    }

    private Tab currentTab = Tab.DASHBOARD;
    private DraggableWindow window;

    // ===== Paired / available devices =====
    private final CopyOnWriteArrayList<CameraInfo> pairedCameras = new CopyOnWriteArrayList<>();
    /**
     * Nearby cameras listed in the Add Device dialog. Like the other three device lists here, it
     * is cleared and refilled from HomeSecurityClientState at the start of every frame, so nothing
     * written into these lists survives to the next frame.
     */
    private final CopyOnWriteArrayList<CameraInfo> availableCameras = new CopyOnWriteArrayList<>();
    /**
     * Camera ids this app has activated in CameraStreamManager and subscribed on the server for
     * the Dashboard and Multi-View grids. An id is added only when activation was not
     * CAPACITY_REJECTED, and every removal path here pairs deactivateStream with an unsubscribe
     * packet, which keeps local and server state in step. A concurrent key set, so removeIf during
     * reconciliation is allowed.
     */
    private final Set<String> activeMultiStreams = ConcurrentHashMap.newKeySet();

    // ===== Single Camera View State =====
    private long lastSnapshotRequest = 0;
    private static final long SNAPSHOT_INTERVAL_MS = 250;
    /**
     * Camera whose stream was activated for the single-camera view. ensureStreamingCamera sets it
     * and stopStreamingCamera clears it. It tracks only the local CameraStreamManager stream; the
     * subscribe and unsubscribe packets for that view are sent by the click handlers and onClose.
     */
    private String streamingCameraId = null;

    /**
     * Set when a camera is opened into the CAMERAS tab and cleared by Close or by removing that
     * camera. renderCameraView and handleCameraViewClick treat the view as empty unless this is
     * true and an active camera exists.
     */
    private boolean showLiveView = false;

    private final CopyOnWriteArrayList<TurretInfo> pairedTurrets = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<TurretInfo> availableTurrets = new CopyOnWriteArrayList<>();
    /**
     * Turret shown on the Turrets tab, chosen by Config on the Devices list. renderTurretPanel
     * clears it when HomeSecurityClientState no longer knows the turret, and the panel's Back
     * button clears it too.
     */
    private String selectedTurretId = null;

    /**
     * When non-null, the Devices tab shows the detail page for this id instead of the list.
     * selectedDeviceTurret says whether to look it up with getTurret or getCamera, and both render
     * and click code branch on it.
     */
    private String selectedDeviceId;
    private boolean selectedDeviceTurret;
    /**
     * SAFETY applies only to turrets: its pill is drawn and clickable only when
     * selectedDeviceTurret is true, and renderDeviceDetail falls back to the overview if it is
     * selected for a camera.
     */
    private enum DetailTab {
        OVERVIEW,
        PERMISSIONS,
        SAFETY
    }
    private DetailTab selectedDetailTab = DetailTab.OVERVIEW;
    /**
     * Editable copy of the device name while renameEditing is true. Editing starts from the
     * current name (null becomes empty), charTyped and keyPressed change it, and sendRename sends
     * it and ends editing.
     */
    private String renameDraft = "";
    private boolean renameEditing;
    /**
     * Remembers which device the access-list and player-directory requests were last sent for, so
     * requestAccessData sends them once per device rather than every frame. onOpen and
     * openDeviceDetail set it to null to force a fresh request.
     */
    private String accessRequestKey;
    /**
     * Message from the most recent mutation result, filled in by syncState and drawn under the
     * device overview in detailFeedbackColor. onOpen and openDeviceDetail clear it.
     */
    private String detailFeedback = "";
    private int detailFeedbackColor;

    // ===== Add Device Dialog =====
    private boolean addDeviceDialogOpen = false;
    /**
     * Which list the Add Device dialog shows; it is not reset when the dialog closes, so the
     * dialog reopens on the last chosen type.
     */
    private enum AddDeviceType { CAMERA, TURRET }
    private AddDeviceType addDeviceType = AddDeviceType.CAMERA;

    // ===== Scroll offsets =====
    private int deviceScrollOffset = 0;
    private int turretScrollOffset = 0;

    // ===== Turret Camera Stream =====
    private String activeTurretCamId = null;

    // ===== Settings: resolution & aspect controls =====
    private int settingsResolutionPreset = 0;
    /**
     * Indices used for the labels on the Resolution and Aspect cards and advanced by their clicks.
     * Both start at 0 and are also moved by applySettingsProfile so the labels match a chosen
     * capture profile.
     */
    private int settingsAspectPreset = 0;

    /**
     * Capture presets applied by applySettingsProfile. The selected value only decides which pill
     * is highlighted; it is not read back from the stored settings.
     */
    private enum SettingsProfile { ECO, BALANCED, QUALITY }
    private SettingsProfile settingsProfile = SettingsProfile.BALANCED;
    /**
     * Copied from the global settings by syncThemeTokens every frame; high contrast swaps animated
     * borders for TEXT_PRIMARY in several controls.
     */
    private boolean highContrastUi;
    /**
     * Also copied each frame; when true the tab transition jumps straight to its end and the
     * motion controller is told at the start of the frame.
     */
    private boolean reducedMotion;
    private boolean diagnosticsExpanded = true;
    /**
     * Id of the last control clicked on the Settings tab. renderSettingCard compares it with each
     * card's id to keep that card's border and rail highlighted.
     */
    private String focusedSetting = "";
    /**
     * Collected during a frame: any hovered control with help text writes it here, renderContent
     * draws it as a tooltip after all content and then clears it. If several controls report hover
     * in one frame, the last one drawn wins.
     */
    private String hoveredHelp = "";
    /**
     * Text the tooltip animation was started for. When hoveredHelp differs from it, the tooltip
     * animation is reset so the new text fades in again rather than appearing at full strength.
     */
    private String tooltipMotionText = "";
    private final HomeSecurityMotionController motion = new HomeSecurityMotionController();
    /**
     * Mouse position saved at the start of renderContent for helpers such as renderToggleRow and
     * renderDropdownRow, which are not passed the mouse coordinates.
     */
    private int frameMouseX;
    private int frameMouseY;
    /**
     * Reading of the Util clock taken by setTab; renderContent eases new tab content in over 155
     * units of that clock measured from here.
     */
    private long tabTransitionStarted = Util.m_137550_();
    /**
     * Feed status shown on the settings calibration monitor. It starts at NO_CONNECTION and the
     * label pill steps it through SIGNAL_PREVIEW_STATES.
     */
    private CameraStreamManager.FeedStatus settingsPreviewState = CameraStreamManager.FeedStatus.NO_CONNECTION;

    /**
     * Parallel to RESOLUTION_LABELS: the click handler indexes presets and the card indexes labels
     * with the same settingsResolutionPreset, so both arrays must keep the same length and order.
     */
    private static final int[][] RESOLUTION_PRESETS = {
            {320, 180}, {640, 360}, {960, 540}, {1280, 720}
    };
    private static final String[] RESOLUTION_LABELS = {
            "320x180", "640x360", "960x540", "1280x720"
    };
    /**
     * Parallel to ASPECT_LABELS; both are passed together to setAspect, for example index 1 gives
     * 4/3 ≈ 1.333 with the label 4:3.
     */
    private static final float[] ASPECT_VALUES = {
            16f / 9f, 4f / 3f, 21f / 9f
    };
    private static final String[] ASPECT_LABELS = {"16:9", "4:3", "21:9"};

    /**
     * Must stay in ascending order: the Static speed click picks the first preset above the
     * current rate and wraps to the first entry when none is larger.
     */
    private static final int[] STATIC_REFRESH_PRESETS = {8, 12, 18, 24, 30};
    /**
     * The order here is the order the calibration preview cycles through; after DEGRADED it wraps
     * back to INITIALIZING.
     */
    private static final CameraStreamManager.FeedStatus[] SIGNAL_PREVIEW_STATES = {
            CameraStreamManager.FeedStatus.INITIALIZING, CameraStreamManager.FeedStatus.CONNECTING,
            CameraStreamManager.FeedStatus.NO_CONNECTION, CameraStreamManager.FeedStatus.ERROR,
            CameraStreamManager.FeedStatus.DEGRADED
    };

    /**
     * Header and tab bar heights are shared by rendering and mouseClicked; content starts HEADER_H
     * + TAB_H + 2 = 60 px below the content top in both.
     */
    private static final int HEADER_H = 32;
    private static final int TAB_H = 26;
    /**
     * Setting cards are 24 tall and placed 27 apart, leaving 3 px gaps. Click tests use the same
     * height and step, so a click in a gap selects nothing.
     */
    private static final int SETTING_ROW_H = 24;
    private static final int SETTING_ROW_STEP = 27;

    // ===== Colors (filled from the active theme palette) =====
    private int ACCENT;
    private int ACCENT_HOVER;
    private int BG_APP;
    private int BG_CARD;
    private int BG_CARD_ALT;
    private int BG_HEADER;
    private int BG_INPUT;
    private int BORDER;
    private int RED;
    private int GREEN;
    private int ORANGE;
    private int TEXT_PRIMARY;
    private int TEXT_SECONDARY;
    private int TEXT_MUTED;
    private int TAB_INACTIVE;

    /**
     * Starts the window on the device list rather than a leftover detail page, drops any rename in
     * progress, and asks the server for nearby cameras and turrets so the lists fill in.
     */
    @Override
    public void onOpen(DraggableWindow window) {
        this.window = window;
        selectedDeviceId = null;
        renameEditing = false;
        accessRequestKey = null;
        detailFeedback = "";
        requestNearbyCameras();
        requestNearbyTurrets();
    }

    /**
     * Called every frame. Drawing and stream upkeep both happen here, so a tab's streams are
     * reconciled only while that tab is being rendered.
     */
    @Override
    public void renderContent(GuiGraphics g, PoseStack poseStack, DraggableWindow window, int mouseRelX, int mouseRelY, float partialTick) {
        // syncState runs before drawing so every renderer reads this frame's copies of the device
        // lists; syncThemeTokens then refreshes the color fields the renderers use.
        syncState();
        syncThemeTokens();
        frameMouseX = mouseRelX;
        frameMouseY = mouseRelY;
        motion.beginFrame(reducedMotion);

        // Content rectangle inside the window: 4 px side margins, a 30 px top offset and 36 px
        // less height. A 600×400 render rect gives a 592×364 box; mouseClicked and the dialog
        // repeat this arithmetic exactly.
        int[] rect = window.getAnimatedRenderRect(26);
        int cx = rect[0] + 4;
        int cy = rect[1] + 30;
        int cw = rect[2] - 8;
        int ch = rect[3] - 36;

        // ── Background ──
        g.m_280509_(cx, cy, cx + cw, cy + ch, BG_APP);
        // Theme-dependent decoration is drawn right after the app background so the header, tabs
        // and content cover it.
        drawConsoleMaterial(g, cx, cy, cw, ch);

        // ── Header bar ──
        g.m_280509_(cx, cy, cx + cw, cy + HEADER_H, BG_HEADER);
        g.m_280509_(cx, cy + HEADER_H - 1, cx + cw, cy + HEADER_H, BORDER);
        g.m_280509_(cx, cy, cx + 3, cy + HEADER_H, ACCENT);
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("HOME SECURITY // CONSOLE"), cx + 10, cy + 7, TEXT_PRIMARY, false);
        String consoleMode = HomeSecurityClientState.getGlobalSettings().getTheme()
                == HomeSecurityTheme.INDUSTRIAL_RETRO ? "INDUSTRIAL BUS" : "PREMIUM CONTROL";
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(consoleMode), cx + 10, cy + 18, TEXT_MUTED, false);

        // Header buttons
        int hbx = cx + cw - 164;
        // Header buttons are right aligned: ADD DEVICE starts 164 px from the right edge and
        // REFRESH 92 px after it, matching the hit boxes in mouseClicked.
        drawPill(g, hbx, cy + 7, 86, 18, "+ ADD DEVICE", ACCENT, mouseRelX, mouseRelY);
        drawPill(g, hbx + 92, cy + 7, 64, 18, "REFRESH", TAB_INACTIVE, mouseRelX, mouseRelY);

        // ── Tab bar ──
        int tabY = cy + HEADER_H;
        // The tab bar takes its own navigation color from the theme palette rather than one of the
        // cached color fields.
        g.m_280509_(cx, tabY, cx + cw, tabY + TAB_H, HomeSecurityClientState.getGlobalSettings()
                .getTheme().palette().navigation());

        // Tab width is an even share of the bar clamped to 54..94. With cw 500, (500-28)/5 = 94;
        // with cw 200 the share is 34 and is raised to 54. mouseClicked computes the same width.
        Tab[] nav = {Tab.DASHBOARD, Tab.DEVICES, Tab.MULTI_VIEW, Tab.TURRETS, Tab.SETTINGS};
        int tabW = Math.min(94, Math.max(54, (cw - 28) / nav.length));
        for (int i = 0; i < nav.length; i++) {
            int tx = cx + 6 + i * (tabW + 4);
            // CAMERAS has no pill, so the Monitor pill is lit while a single camera is open.
            boolean sel = (nav[i] == currentTab) || (nav[i] == Tab.DASHBOARD && currentTab == Tab.CAMERAS);
            drawPill(g, tx, tabY + 4, tabW, 18, tabLabel(nav[i]), sel ? ACCENT : TAB_INACTIVE, mouseRelX, mouseRelY);
        }
        // The underline slides toward the selected pill through motion.scalar. CAMERAS maps to
        // index 0, and indexOf's -1 for any other tab missing from nav is clamped to 0.
        int selectedNav = currentTab == Tab.CAMERAS ? 0 : Math.max(0, Arrays.asList(nav).indexOf(currentTab));
        float indicatorX = motion.scalar("selected-tab", cx + 6 + selectedNav * (tabW + 4), 165);
        g.m_280509_(Math.round(indicatorX) + 5, tabY + TAB_H - 2, Math.round(indicatorX) + tabW - 5, tabY + TAB_H - 1, ACCENT);

        // ── Content area ──
        int contentY = tabY + TAB_H + 2;
        // Content height removes header, tab bar and a 4 px margin; mouseClicked uses the same
        // value.
        int contentH = ch - HEADER_H - TAB_H - 4;
        // Tab content eases in: tabAge rises 0→1 as the clock moves 155 past tabTransitionStarted,
        // tabEase = 1-(1-age)^4, and content is shifted down round((1-ease)*2) px. At age 0 the
        // shift is 2, at 0.2 ease is 0.5904 and the shift 1, and from about age 0.29 on it is 0.
        float tabAge = reducedMotion ? 1.0f : Math.min(1.0f,
                (Util.m_137550_() - tabTransitionStarted) / 155.0f);
        float tabEase = 1.0f - (float) Math.pow(1.0f - tabAge, 4.0);
        // The shift is applied only around the tab content and undone right after the switch, so
        // the header, tab bar, dialog and tooltip never move.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0.0f, Math.round((1.0f - tabEase) * 2.0f), 0.0f);

        switch (currentTab) {
            case DASHBOARD  -> renderDashboard(g, cx + 6, contentY, cw - 12, contentH, mouseRelX, mouseRelY);
            case DEVICES    -> renderDeviceList(g, cx + 6, contentY, cw - 12, contentH, mouseRelX, mouseRelY);
            case CAMERAS    -> renderCameraView(g, cx + 6, contentY, cw - 12, contentH, mouseRelX, mouseRelY);
            case MULTI_VIEW -> renderMultiCamera(g, cx + 6, contentY, cw - 12, contentH, mouseRelX, mouseRelY);
            case TURRETS    -> renderTurretPanel(g, cx + 6, contentY, cw - 12, contentH, mouseRelX, mouseRelY);
            case SETTINGS   -> renderSettings(g, cx + 6, contentY, cw - 12, contentH, mouseRelX, mouseRelY);
        }
        g.m_280168_().m_85849_();

        // The Add Device dialog and the tooltip are drawn after the tab content so they sit on top
        // of it.
        if (addDeviceDialogOpen) {
            renderAddDeviceDialog(g, window, mouseRelX, mouseRelY);
        }
        // A change of help text resets the tooltip animation. When nothing is hovered the delayed
        // animation is driven with false so it fades out, and hoveredHelp is cleared so the next
        // frame starts empty.
        if (!hoveredHelp.isEmpty()) {
            if (!hoveredHelp.equals(tooltipMotionText)) motion.reset("tooltip");
            tooltipMotionText = hoveredHelp;
            drawHelpTooltip(g, cx + 8, cy + ch - 24, hoveredHelp);
        } else {
            tooltipMotionText = "";
            motion.delayed("tooltip", false, 240, 130, 90);
        }
        hoveredHelp = "";

        // Stream upkeep runs after drawing: Multi-View and Dashboard reconcile their desired
        // camera sets every frame, and updateFocusedStream then tells CameraStreamManager which
        // stream the current tab features.
        if (showLiveView && currentTab == Tab.CAMERAS) {
            requestSnapshotIfDue();
        }
        if (currentTab == Tab.MULTI_VIEW) {
            tickMultiCameraStreams();
        }
        if (currentTab == Tab.DASHBOARD) {
            tickDashboardStreams();
        }
        updateFocusedStream();
    }

    /**
     * Lays out one monitor per id from getDashboardCameraIds below a 21 px status strip. The first
     * id, where getDashboardCameraIds places the active camera, gets FEATURE density and the rest
     * COMPACT. handleDashboardClick rebuilds the same layout so cell i maps to the same id.
     */
    private void renderDashboard(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
        List<String> cameras = getDashboardCameraIds();
        renderStatusStrip(g, x, y, w, cameras);
        if (cameras.isEmpty()) {
            renderEmptyState(g, x, y + 24, w, h - 24, "NO MONITORED CAMERAS",
                    "Pair a camera in Devices, then assign it to this console.");
            return;
        }
        List<HomeSecurityLayout.Rect> monitors = HomeSecurityLayout.dashboard(x, y + 25, w, h - 25, cameras.size());
        for (int i = 0; i < monitors.size(); i++) {
            HomeSecurityLayout.Rect monitor = monitors.get(i);
            renderMonitorCard(g, cameras.get(i), monitor.x(), monitor.y(), monitor.width(), monitor.height(),
                    mx, my, i == 0 ? CrtMonitorRenderer.Density.FEATURE : CrtMonitorRenderer.Density.COMPACT);
        }
    }

    /**
     * Falls back to the raw id when the camera is unknown or unnamed. The animation key is
     * prefixed with dashboard: so hover and power-on state stay separate from the same camera's
     * cell in other views.
     */
    private void renderMonitorCard(GuiGraphics g, String cameraId, int x, int y, int w, int h, int mx, int my,
                                   CrtMonitorRenderer.Density density) {
        CameraInfo camera = HomeSecurityClientState.getCamera(cameraId);
        CameraStreamManager.Feed feed = CameraStreamManager.getFeed(cameraId);
        boolean hovered = within(mx, my, x, y, w, h);
        String name = camera != null && camera.name != null ? camera.name : cameraId;
        drawAnimatedMonitor(g, "dashboard:" + cameraId, x, y, w, h, feed, name.toUpperCase(Locale.ROOT),
                hovered, density);
    }

    // ═══════════════════════════════════════════════════════════════
    // DEVICE LIST (cameras + turrets)
    // ═══════════════════════════════════════════════════════════════

    private void renderDeviceList(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
        // A selected device replaces the whole list with its detail page; clicks follow the same
        // switch in handleDeviceListClick.
        if (selectedDeviceId != null) {
            renderDeviceDetail(g, x, y, w, h, mx, my);
            return;
        }

        // Layout: section header 18 px, each device row 42 px tall on a 46 px step, and a row is
        // drawn only while 44 px still fit above y+h. handleDeviceListClick walks the same
        // offsets, so any change here must be made there too.
        int offsetY = y + 2;

        // ── Cameras Section ──
        drawSectionHeader(g, x, offsetY, w, "CAMERAS", ACCENT, pairedCameras.size());
        offsetY += 18;

        if (pairedCameras.isEmpty()) {
            g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("No cameras paired yet."), x + 8, offsetY + 4, TEXT_MUTED, false);
            offsetY += 20;
        } else {
            List<String> multiSel = HomeSecurityClientState.getMultiCameraSelection();
            for (CameraInfo cam : pairedCameras) {
                // Rows that would overflow are dropped, not scrolled; the turret section still
                // follows wherever the camera loop stopped.
                if (offsetY + 44 > y + h) break;
                boolean hover = mx >= x && mx <= x + w && my >= offsetY && my <= offsetY + 42;
                // Cameras in the multi-camera selection get a green strip and an [M] tag after the
                // name.
                boolean inMulti = multiSel.contains(cam.id);
                g.m_280509_(x, offsetY, x + w, offsetY + 42, hover ? BG_CARD_ALT : BG_CARD);
                // Accent strip
                g.m_280509_(x, offsetY, x + 3, offsetY + 42, inMulti ? GREEN : ACCENT);
                // Camera name + status
                String name = cam.name == null ? cam.id : cam.name;
                String status = cam.devicePresent ? "" : " OFFLINE";
                renderDeviceDisplayModel(g, false, x + 8, offsetY + 5);
                int textX = x + 48;
                g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(name), textX, offsetY + 6, TEXT_PRIMARY, false);
                if (!status.isEmpty()) {
                    int nameW = Minecraft.m_91087_().f_91062_.m_92895_(name);
                    g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(status), textX + nameW, offsetY + 6, ORANGE, false);
                }
                if (inMulti) {
                    int nameW = Minecraft.m_91087_().f_91062_.m_92895_(name);
                    g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(" [M]"), textX + nameW, offsetY + 6, GREEN, false);
                }
                // Location
                g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("Pos: " + cam.x + ", " + cam.y + ", " + cam.z),
                        textX, offsetY + 18, TEXT_MUTED, false);
                // Buttons
                drawSettingsButton(g, x + w - 223, offsetY + 10, mx, my);
                // The settings icon at w-223 and Multi, View and Remove at w-195, w-138 and w-80
                // are the exact rectangles handleDeviceListClick tests.
                drawPill(g, x + w - 195, offsetY + 10, 50, 20, "Multi", inMulti ? GREEN : TAB_INACTIVE, mx, my);
                drawPill(g, x + w - 138, offsetY + 10, 50, 20, "View", ACCENT, mx, my);
                drawPill(g, x + w - 80, offsetY + 10, 68, 20, "Remove", RED, mx, my);
                offsetY += 46;
            }
        }

        // 8 px gap before the turret header; together with the header's 18 px this is the 26 px
        // skip in handleDeviceListClick.
        offsetY += 8;

        // ── Turrets Section ──
        drawSectionHeader(g, x, offsetY, w, "TURRETS", ORANGE, pairedTurrets.size());
        offsetY += 18;

        if (pairedTurrets.isEmpty()) {
            g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("No turrets paired yet."), x + 8, offsetY + 4, TEXT_MUTED, false);
            return;
        }

        for (TurretInfo turret : pairedTurrets) {
            // Unlike the camera loop this returns, since nothing is drawn after the turret rows.
            if (offsetY + 44 > y + h) return;
            boolean hover = mx >= x && mx <= x + w && my >= offsetY && my <= offsetY + 42;
            g.m_280509_(x, offsetY, x + w, offsetY + 42, hover ? BG_CARD_ALT : BG_CARD);
            // Strip color: red when overheated or when enabled with a target (currentTargetId
            // other than -1), green when enabled and idle, muted when disabled.
            int stripColor = turret.overheated ? RED : (turret.enabled ? (turret.currentTargetId != -1 ? RED : GREEN) : TEXT_MUTED);
            g.m_280509_(x, offsetY, x + 3, offsetY + 42, stripColor);

            String name = turret.name == null ? turret.id : turret.name;
            // Badge precedence is OFFLINE, then OVERHEAT, then OFF, then FIRING; an online,
            // enabled, idle turret gets no badge. The badge color below follows the same order.
            String badge = !turret.devicePresent
                    ? " OFFLINE"
                    : turret.overheated
                    ? " OVERHEAT"
                    : (!turret.enabled ? " OFF" : (turret.currentTargetId != -1 ? " FIRING" : ""));
            renderDeviceDisplayModel(g, true, x + 8, offsetY + 5);
            int textX = x + 48;
            g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(name), textX, offsetY + 6, TEXT_PRIMARY, false);
            if (!badge.isEmpty()) {
                int badgeColor = !turret.devicePresent
                        ? ORANGE
                        : turret.overheated
                        ? RED
                        : (!turret.enabled ? TEXT_MUTED : ORANGE);
                int nameW = Minecraft.m_91087_().f_91062_.m_92895_(name);
                g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(badge), textX + nameW, offsetY + 6, badgeColor, false);
            }
            g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("Pos: " + turret.x + ", " + turret.y + ", " + turret.z),
                    textX, offsetY + 18, TEXT_MUTED, false);
            // Third text line shows ammo through formatAmmoCompact, colored by ammoTextColor:
            // muted without data, red when empty.
            g.m_280614_(Minecraft.m_91087_().f_91062_,
                    Component.m_237113_(formatAmmoCompact(turret)),
                    textX, offsetY + 30, ammoTextColor(turret), false);

            // Buttons
            drawSettingsButton(g, x + w - 166, offsetY + 10, mx, my);
            // Config at w-138 opens the Turrets tab for this turret, the settings icon at w-166
            // opens the detail page and Remove unpairs; the click handler uses these same offsets.
            drawPill(g, x + w - 138, offsetY + 10, 50, 20, "Config", ACCENT, mx, my);
            drawPill(g, x + w - 80, offsetY + 10, 68, 20, "Remove", RED, mx, my);
            offsetY += 46;
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // CAMERA VIEW (single camera)
    // ═══════════════════════════════════════════════════════════════

    private void renderCameraView(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
        // Renders only when an active camera is set and showLiveView is true; otherwise an empty
        // state is shown and handleCameraViewClick ignores clicks as well.
        String activeId = HomeSecurityClientState.getActiveCamera();
        if (activeId == null || !showLiveView) {
            renderEmptyState(g, x, y, w, h, "No Camera Selected", "Select a camera from the Devices tab to start streaming.");
            return;
        }

        // Called every frame so that a change of active camera swaps the local stream; it does
        // nothing while the id matches streamingCameraId.
        ensureStreamingCamera(activeId);
        CameraStreamManager.Feed feed = CameraStreamManager.getFeed(activeId);

        CameraInfo camera = HomeSecurityClientState.getCamera(activeId);
        String title = camera != null && camera.name != null ? camera.name : activeId;
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("CAMERA // " + title.toUpperCase(Locale.ROOT)),
                x, y + 7, TEXT_PRIMARY, false);

        // Button rectangles come from the same helpers the click handler uses, so drawing and hit
        // testing stay aligned.
        HomeSecurityLayout.Rect close = cameraCloseRect(x, y, w);
        HomeSecurityLayout.Rect details = cameraDetailsRect(x, y, w);
        HomeSecurityLayout.Rect snapshot = cameraSnapshotRect(x, y, w);
        drawPill(g, snapshot.x(), snapshot.y(), snapshot.width(), snapshot.height(), "SNAPSHOT", ACCENT, mx, my);
        drawPill(g, details.x(), details.y(), details.width(), details.height(),
                diagnosticsExpanded ? "DETAILS -" : "DETAILS +", TAB_INACTIVE, mx, my);
        drawPill(g, close.x(), close.y(), close.width(), close.height(), "CLOSE", RED, mx, my);

        HomeSecurityLayout.Rect monitor = cameraMonitorRect(x, y, w, h);
        drawAnimatedMonitor(g, "single:" + activeId, monitor.x(), monitor.y(), monitor.width(), monitor.height(),
                feed, title.toUpperCase(Locale.ROOT), monitor.contains(mx, my),
                CrtMonitorRenderer.Density.FEATURE);

        // The diagnostics column is 158 wide and appears only when expanded and the area is at
        // least 560 wide; cameraMonitorRect shrinks the monitor area by 166 (158 plus an 8 px gap)
        // under the same condition.
        if (diagnosticsExpanded && w >= 560) {
            int dx = x + w - 158;
            int dy = y + 30;
            int dh = h - 30;
            g.m_280509_(dx, dy, dx + 158, dy + dh, BG_CARD);
            outline(g, dx, dy, 158, dh, BORDER);
            drawSectionHeader(g, dx + 8, dy + 6, 142, "SIGNAL DIAGNOSTICS", ACCENT, -1);
            // STATE is green when live, red for NO_CONNECTION and orange for every other non-live
            // status; underscores in the name become spaces, so NO_CONNECTION reads NO CONNECTION.
            drawDiagnosticLine(g, dx + 9, dy + 28, "STATE", feed.status().name().replace('_', ' '),
                    feed.isLive() ? GREEN : feed.status() == CameraStreamManager.FeedStatus.NO_CONNECTION
                    ? RED : ORANGE);
            drawDiagnosticLine(g, dx + 9, dy + 50, "LAST FRAME", formatFrameAge(feed.lastFrameTime()),
                    TEXT_PRIMARY);
            drawDiagnosticLine(g, dx + 9, dy + 72, "SOURCE", feed.width() + " x " + feed.height(),
                    TEXT_PRIMARY);
            drawDiagnosticLine(g, dx + 9, dy + 94, "LOCATION", feed.cameraPosition(), TEXT_SECONDARY);
            drawDiagnosticLine(g, dx + 9, dy + 116, "BACKEND", feed.backend(), TEXT_SECONDARY);
            drawDiagnosticLine(g, dx + 9, dy + 138, "SEQUENCE", "#" + feed.frameSequence(), TEXT_PRIMARY);
            drawDiagnosticLine(g, dx + 9, dy + 160, "CRT",
                    HomeSecurityClientState.getGlobalSettings().getCrtPresentationProfile().label(), ACCENT);
            // Non-live feeds also print the feed's detail text, ellipsized to 142 px and kept at
            // least 16 px above the panel bottom.
            if (!feed.isLive()) {
                g.m_280614_(Minecraft.m_91087_().f_91062_,
                        Component.m_237113_(ellipsize(feed.detail(), 142)), dx + 9,
                        Math.min(dy + dh - 16, dy + 184), ORANGE, false);
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // MULTI-CAMERA VIEW
    // ═══════════════════════════════════════════════════════════════

    private void renderMultiCamera(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
        // Cells come from the slot count, not the number of selected cameras: the first
        // activeIds.size() cells get monitors and the rest are labeled UNASSIGNED. With 4 slots
        // and 2 selected cameras, cells 2 and 3 are placeholders.
        List<String> activeIds = HomeSecurityClientState.getMultiCameraSelection();
        if (activeIds.isEmpty()) {
            renderEmptyState(g, x, y, w, h, "MATRIX HAS NO ASSIGNED CHANNELS",
                    "Assign cameras with the MATRIX control in Devices.");
            return;
        }
        int slots = HomeSecurityClientState.getGlobalSettings().getMultiCameraSlots();
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("CAMERAS // "
                        + activeIds.size() + "/" + slots + " ACTIVE"),
                x, y + 5, TEXT_PRIMARY, false);

        List<HomeSecurityLayout.Rect> cells = HomeSecurityLayout.multi(x, y + 20, w, h - 20, slots);

        for (int i = 0; i < cells.size(); i++) {
            HomeSecurityLayout.Rect cell = cells.get(i);

            if (i < activeIds.size()) {
                String camId = activeIds.get(i);
                CameraInfo camInfo = HomeSecurityClientState.getCamera(camId);
                String label = camInfo != null && camInfo.name != null ? camInfo.name : camId;
                // Three or fewer cells use STANDARD density, more use COMPACT; each camera's
                // animation key is prefixed with matrix:.
                drawAnimatedMonitor(g, "matrix:" + camId, cell.x(), cell.y(), cell.width(), cell.height(),
                        CameraStreamManager.getFeed(camId), label.toUpperCase(Locale.ROOT),
                        cell.contains(mx, my),
                        cells.size() <= 3 ? CrtMonitorRenderer.Density.STANDARD : CrtMonitorRenderer.Density.COMPACT);
                continue;
            }
            g.m_280509_(cell.x(), cell.y(), cell.x() + cell.width(), cell.y() + cell.height(), BG_CARD);
            outline(g, cell.x(), cell.y(), cell.width(), cell.height(), BORDER);
            g.m_280653_(Minecraft.m_91087_().f_91062_, Component.m_237113_("UNASSIGNED CHANNEL"),
                    cell.x() + cell.width() / 2, cell.y() + cell.height() / 2 - 4, TEXT_MUTED);
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // TURRET PANEL
    // ═══════════════════════════════════════════════════════════════

    private void renderTurretPanel(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
        // With no selection an empty state is shown. If the selected turret has vanished from
        // client state the selection is cleared and nothing is drawn this frame.
        if (selectedTurretId == null) {
            renderEmptyState(g, x, y, w, h, "No Turret Selected", "Select a turret via Config on the Devices tab.");
            return;
        }
        TurretInfo turret = HomeSecurityClientState.getTurret(selectedTurretId);
        if (turret == null) {
            selectedTurretId = null;
            return;
        }

        // Header
        g.m_280509_(x, y, x + w, y + 28, BG_HEADER);
        g.m_280509_(x, y, x + 3, y + 28, ORANGE);
        g.m_280509_(x, y + 27, x + w, y + 28, BORDER);
        String tName = turret.name != null ? turret.name : turret.id;
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("TURRET // " + tName.toUpperCase(Locale.ROOT)), x + 10, y + 10, TEXT_PRIMARY, false);
        drawPill(g, x + w - 55, y + 4, 45, 20, "BACK", TAB_INACTIVE, mx, my);

        // ── Two-column layout ──
        int col1 = x + 4;
        // Two columns each w/2-12 wide, starting at x+4 and x+w/2+4. handleTurretPanelClick
        // rebuilds these columns and the row offsets below (header 34, section title 14, rows 32),
        // so the toggle and Save hit boxes depend on them.
        int col2 = x + w / 2 + 4;
        int colW = w / 2 - 12;
        int line = y + 34;

        // LEFT: Settings Controls
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("CONTROLS"), col1, line, ACCENT, false);
        line += 14;
        // Each row helper returns the y for the next row, 32 below the one it drew.
        line = renderToggleRow(g, "Enabled", turret.enabled, col1, line, colW);
        line = renderDropdownRow(g, "Target Mode", turret.targetMode.name(), col1, line, colW);
        line += 4;
        drawPill(g, col1, line, 100, 22, "Save Settings", GREEN, mx, my);
        line += 30;

        // The read-only server config block sits below Save and returns its own bottom, 110 px
        // further down.
        line = renderServerConfig(g, col1, line, colW);
        line += 8;

        // LEFT: Turret Status
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("LIVE STATUS"), col1, line, ACCENT, false);
        line += 14;
        g.m_280509_(col1, line, col1 + colW, line + 68, BG_INPUT);
        // Status content
        String statusText = turret.overheated ? "OVERHEATED"
                : turret.enabled ? (turret.currentTargetId != -1 ? "ENGAGED" : "IDLE") : "DISABLED";
        int statusColor = turret.overheated ? RED : (turret.currentTargetId != -1 ? ORANGE : (turret.enabled ? GREEN : TEXT_MUTED));
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("Status"), col1 + 6, line + 4, TEXT_SECONDARY, false);
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(statusText), col1 + 6, line + 16, statusColor, false);
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("Yaw " + String.format("%.1f", turret.currentYaw) + "  Pitch " + String.format("%.1f", turret.currentPitch)),
                col1 + 6, line + 30, TEXT_MUTED, false);
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(formatAmmoPanel(turret)),
                col1 + 6, line + 46, ammoTextColor(turret), false);
        line += 74;

        // LEFT: AI Detection Overlay
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("DETECTED ENTITIES"), col1, line, ORANGE, false);
        line += 12;
        // AI overlay entries for this turret come from client state; the list stops when the next
        // 12 px line would pass the panel bottom.
        List<TurretPackets.TurretAiOverlayData.OverlayEntry> entries = HomeSecurityClientState.getAiOverlayData(selectedTurretId);
        if (!turret.aiOverlayEnabled) {
            g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("AI detection disabled"), col1 + 4, line, TEXT_MUTED, false);
        } else if (entries.isEmpty()) {
            g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("No entities in range"), col1 + 4, line, TEXT_MUTED, false);
        } else {
            for (TurretPackets.TurretAiOverlayData.OverlayEntry e : entries) {
                if (line + 14 > y + h) break;
                // Color dot
                g.m_280509_(col1 + 2, line + 2, col1 + 8, line + 8, e.color | 0xFF000000);
                g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(e.entityType), col1 + 12, line, TEXT_SECONDARY, false);
                line += 12;
            }
        }

        // RIGHT: Turret Camera View
        int rl = y + 34;
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("TURRET VIEW"), col2, rl, ACCENT, false);
        rl += 14;
        rl = renderToggleRow(g, "Turret Camera", turret.cameraViewEnabled, col2, rl, colW);
        rl = renderToggleRow(g, "AI Detection", turret.aiOverlayEnabled, col2, rl, colW);

        if (turret.cameraViewEnabled) {
            // Camera height follows colW/1.52 but is capped by the space left minus 80, and the
            // monitor is skipped when 46 or less remains. Example: colW 200 gives round(131.6) =
            // 132.
            int camH = Math.min(Math.round(colW / 1.52f), y + h - rl - 80);
            if (camH > 46) {
                // getOrCreateTurretCamera runs before getTurretCameraId so a camera entry exists
                // for the turret; ensureTurretCameraStream then starts or swaps the stream.
                HomeSecurityClientState.getOrCreateTurretCamera(turret);
                String turretCamId = HomeSecurityClientState.getTurretCameraId(selectedTurretId);

                ensureTurretCameraStream(turretCamId);
                CameraStreamManager.Feed turretFeed = CameraStreamManager.getFeed(turretCamId);

                CrtMonitorRenderer.MonitorLayout turretMonitor =
                        drawAnimatedMonitor(g, "turret:" + selectedTurretId, col2, rl, colW, camH,
                                turretFeed, "TURRET CAMERA", within(mx, my, col2, rl, colW, camH),
                                CrtMonitorRenderer.Density.COMPACT);

                // Boxes are drawn only over a live feed, but the AI TRACK tag is drawn whenever AI
                // detection is on.
                if (turret.aiOverlayEnabled && turretFeed.isLive()) {
                    renderAiOverlayOnCamera(g, selectedTurretId, turret, turretMonitor);
                }
                if (turret.aiOverlayEnabled) {
                    CrtMonitorRenderer.Rect glass = turretMonitor.glass();
                    g.m_280509_(glass.x() + 3, glass.y() + 3, glass.x() + 51, glass.y() + 13, 0xB810120E);
                    g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("AI TRACK"), glass.x() + 6, glass.y() + 4, ORANGE, false);
                }
                rl += camH + 4;
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // SETTINGS
    // ═══════════════════════════════════════════════════════════════

    private void renderSettings(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
        // Settings are read through the shared GlobalCameraSettings; clicks write back to the same
        // object.
        HomeSecurityClientState.GlobalCameraSettings s = HomeSecurityClientState.getGlobalSettings();
        // On areas 620 or wider the left column takes 3/5 of w-8 and the calibration panel the
        // rest: w 700 gives leftW 415 and a 277 wide right panel. Narrower areas give the left
        // column everything and rightW becomes -8, hiding the right panel; handleSettingsClick
        // uses the same split.
        int leftW = w >= 620 ? (w - 8) * 3 / 5 : w;
        int rightX = x + leftW + 8;
        int rightW = w - leftW - 8;

        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("CONSOLE THEME"), x, y + 3, ACCENT, false);
        // Theme pills share the column two to a row width, never narrower than 90; the hovered one
        // supplies the tooltip text.
        int themeW = Math.max(90, (leftW - 4) / 2);
        for (int i = 0; i < HomeSecurityTheme.values().length; i++) {
            HomeSecurityTheme theme = HomeSecurityTheme.values()[i];
            int tx = x + i * (themeW + 4);
            drawPill(g, tx, y + 16, themeW, 20, theme.label().toUpperCase(Locale.ROOT),
                    theme == s.getTheme() ? ACCENT : TAB_INACTIVE, mx, my);
            if (within(mx, my, tx, y + 16, themeW, 20)) {
                hoveredHelp = theme == HomeSecurityTheme.INDUSTRIAL_RETRO
                        ? "Painted steel, tactile controls, warm labels, and equipment-console styling."
                        : "Graphite console, wider spacing, and the same retro CRT tubes.";
            }
        }

        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("CAPTURE PROFILE"), x, y + 47, ACCENT, false);
        int profileW = Math.max(56, (leftW - 8) / 3);
        for (int i = 0; i < SettingsProfile.values().length; i++) {
            SettingsProfile p = SettingsProfile.values()[i];
            int px = x + i * (profileW + 4);
            boolean selected = p == settingsProfile;
            drawPill(g, px, y + 60, profileW, 20, p.name(), selected ? ACCENT : TAB_INACTIVE, mx, my);
            if (within(mx, my, px, y + 60, profileW, 20)) hoveredHelp = profileHelp(p);
        }

        g.m_280614_(Minecraft.m_91087_().f_91062_,
                Component.m_237113_("CRT SIGNAL PROFILE"), x, y + 91, ACCENT, false);
        CrtPresentationProfile selectedCrt = s.getCrtPresentationProfile();
        // CRT profile pills share the column evenly, one per CrtPresentationProfile value and at
        // least 52 wide, with the current one in GREEN.
        int displayProfileW = Math.max(52, (leftW - 12) / CrtPresentationProfile.values().length);
        for (int i = 0; i < CrtPresentationProfile.values().length; i++) {
            CrtPresentationProfile profile = CrtPresentationProfile.values()[i];
            int px = x + i * (displayProfileW + 4);
            drawPill(g, px, y + 104, displayProfileW, 20, profile.label(),
                    profile == selectedCrt ? GREEN : TAB_INACTIVE, mx, my);
            if (within(mx, my, px, y + 104, displayProfileW, 20)) {
                hoveredHelp = crtProfileHelp(profile);
            }
        }

        // Eleven cards follow at 27 px steps from y+132; handleSettingsClick tests them in this
        // same order, so inserting a card means inserting its click branch at the same position.
        int line = y + 132;
        line = renderSettingCard(g, "CRT quality", s.getCrtQuality().label(),
                "Changes the monitor effect only; camera resolution stays the same.", "crt quality", x, line, leftW, mx, my);
        // Intensity is stored as a fraction and shown as a rounded percent: 0.75 shows 75%.
        line = renderSettingCard(g, "Effect intensity", Math.round(s.getCrtEffectIntensity() * 100) + "%",
                "Changes curvature and phosphor strength without changing the camera texture.", "effect intensity", x, line, leftW, mx, my);
        line = renderSettingCard(g, "Tube projection", s.getCrtProjectionMode().label(),
                crtProjectionHelp(s.getCrtProjectionMode()), "tube projection", x, line, leftW, mx, my);
        line = renderSettingCard(g, "Resolution", RESOLUTION_LABELS[settingsResolutionPreset],
                "Output size; higher values cost more GPU time.", "resolution", x, line, leftW, mx, my);
        line = renderSettingCard(g, "Aspect", ASPECT_LABELS[settingsAspectPreset],
                "Camera output shape. Height is recalculated from width.", "aspect", x, line, leftW, mx, my);
        line = renderSettingCard(g, "Capture FPS", s.getTargetFps() + " FPS",
                "Bounded by the client safety cap.", "fps", x, line, leftW, mx, my);
        line = renderSettingCard(g, "Monitor slots", String.valueOf(s.getMultiCameraSlots()),
                "Maximum feeds shown at once.", "slots", x, line, leftW, mx, my);
        line = renderSettingCard(g, "Capture distance", s.getRenderDistance() + " blocks",
                "Never exceeds your actual Minecraft render distance.", "distance", x, line, leftW, mx, my);
        line = renderSettingCard(g, "Entity layer", s.isShowEntities() ? "Enabled" : "Disabled",
                "Controls entity rendering in security feeds.", "entities", x, line, leftW, mx, my);
        line = renderSettingCard(g, "High contrast", s.isHighContrast() ? "Enabled" : "Disabled",
                "Makes controls and panel edges easier to see.", "high contrast", x, line, leftW, mx, my);
        renderSettingCard(g, "Reduced motion", s.isReducedMotion() ? "Enabled" : "Disabled",
                "Freezes decorative CRT shimmer while retaining live video and state changes.", "reduced motion", x, line, leftW, mx, my);

        if (rightW > 0) {
            g.m_280509_(rightX, y, rightX + rightW, y + h, BG_CARD);
            outline(g, rightX, y, rightW, h, highContrastUi ? TEXT_PRIMARY : BORDER);
            g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("SIGNAL CALIBRATION"),
                    rightX + 8, y + 7, ACCENT, false);
            String previewLabel = settingsPreviewState.name().replace('_', ' ');
            drawPill(g, rightX + Math.max(8, rightW - 112), y + 3, 104, 16, previewLabel,
                    TAB_INACTIVE, mx, my);

            // The preview is 122 tall; handleSettingsClick hard-codes y + 23 + 122 + 6 for the
            // first signal card, so changing this height means changing that too.
            int previewHeight = 122;
            CameraStreamManager.Feed previewFeed = settingsPreviewFeed();
            drawAnimatedMonitor(g, "settings-preview:" + settingsPreviewState.name(), rightX + 7, y + 23,
                    rightW - 14, previewHeight, previewFeed, "CALIBRATION CHANNEL",
                    within(mx, my, rightX + 7, y + 23, rightW - 14, previewHeight),
                    CrtMonitorRenderer.Density.COMPACT);

            int signalLine = y + 23 + previewHeight + 6;
            signalLine = renderSettingCard(g, "Static detail", s.getStaticDetail().label(),
                    "Coarse uses larger noise blocks; Fine uses smaller blocks.", "static detail", rightX + 6, signalLine, rightW - 12, mx, my);
            signalLine = renderSettingCard(g, "Static speed", s.getStaticRefreshRate() + " Hz",
                    "Noise refresh rate. 18 Hz matches the default surveillance look.", "static speed", rightX + 6, signalLine, rightW - 12, mx, my);
            signalLine = renderSettingCard(g, "Static intensity", Math.round(s.getStaticIntensity() * 100) + "%",
                    "Changes snow contrast for unavailable signals.", "static intensity", rightX + 6, signalLine, rightW - 12, mx, my);
            signalLine = renderSettingCard(g, "Interference", Math.round(s.getStaticInterference() * 100) + "%",
                    "Horizontal jitter and broken synchronization strength.", "static interference", rightX + 6, signalLine, rightW - 12, mx, my);
            signalLine = renderSettingCard(g, "Vertical roll", Math.round(s.getStaticVerticalRoll() * 100) + "%",
                    "Vertical hold band strength for unavailable and initializing signals.", "static roll", rightX + 6, signalLine, rightW - 12, mx, my);
            signalLine = renderSettingCard(g, "Static color", s.getStaticColor().label(),
                    "Neutral, warm, or cold phosphor tint for diagnostic snow.", "static color", rightX + 6, signalLine, rightW - 12, mx, my);

            String profile = HomeSecurityClientState.getDesiredWidth() + "x"
                    + HomeSecurityClientState.getDesiredHeight() + " @ " + s.getTargetFps() + " FPS";
            g.m_280614_(Minecraft.m_91087_().f_91062_,
                    Component.m_237113_("CAPTURE " + profile), rightX + 8, signalLine + 4, TEXT_SECONDARY, false);
            g.m_280614_(Minecraft.m_91087_().f_91062_,
                    Component.m_237113_(s.isReducedMotion() ? "MOTION REDUCED // SIGNAL FROZEN"
                            : "MOTION FULL // ANALOGUE DRIFT ACTIVE"),
                    rightX + 8, signalLine + 18, s.isReducedMotion() ? ORANGE : GREEN, false);
        }
    }

    /**
     * Draws one clickable setting row and returns the y of the next row (y + 27). Hover and focus
     * each drive an animation keyed by the card id; the border blends from BORDER toward ACCENT by
     * the larger of focus and 42% of hover, and a left rail grows to 20×max(hover, focus) px, e.g.
     * 10 px at 0.5. High contrast replaces the animated border with TEXT_PRIMARY.
     */
    private int renderSettingCard(GuiGraphics g, String label, String value, String help, String id,
                                   int x, int y, int w, int mx, int my) {
        boolean hovered = within(mx, my, x, y, w, SETTING_ROW_H);
        boolean focused = id.equals(focusedSetting);
        float hover = motion.animate("setting-hover:" + id, hovered, 150, 95);
        float focus = motion.animate("setting-focus:" + id, focused, 170, 110);
        g.m_280509_(x, y, x + w, y + SETTING_ROW_H,
                HomeSecurityMotionController.lerpColor(BG_INPUT, BG_CARD_ALT, hover));
        int border = highContrastUi ? TEXT_PRIMARY : HomeSecurityMotionController.lerpColor(
                BORDER, ACCENT, Math.max(focus, hover * 0.42f));
        g.m_280509_(x, y, x + w, y + 1, border);
        g.m_280509_(x, y + SETTING_ROW_H - 1, x + w, y + SETTING_ROW_H, border);
        if (hover > 0.02f || focus > 0.02f) {
            int railHeight = Math.max(1, Math.round((SETTING_ROW_H - 4) * Math.max(hover, focus)));
            g.m_280509_(x, y + 2, x + 2, y + 2 + railHeight, ACCENT);
        }
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(label), x + 8, y + 5, TEXT_SECONDARY, false);
        // The value is placed by its own width 14 px from the right edge, so the appended arrow
        // lands in that margin.
        int valueWidth = Minecraft.m_91087_().f_91062_.m_92895_(value);
        g.m_280614_(Minecraft.m_91087_().f_91062_,
                Component.m_237113_(value + "  ›"), x + w - 14 - valueWidth, y + 5, TEXT_PRIMARY, false);
        if (hovered) hoveredHelp = help;
        return y + SETTING_ROW_STEP;
    }

    /**
     * Writes resolution, aspect, FPS and slot count to the settings and moves the preset indices
     * to the matching labels, so the Resolution card reads 320x180, 640x360 or 960x540 after ECO,
     * BALANCED or QUALITY. All three force 16:9, aspect index 0. The values match the text in
     * profileHelp, which must be updated with them.
     */
    private void applySettingsProfile(HomeSecurityClientState.GlobalCameraSettings settings,
                                      SettingsProfile profile) {
        switch (profile) {
            case ECO -> {
                settingsResolutionPreset = 0;
                settingsAspectPreset = 0;
                settings.setResolution(320, 180);
                settings.setAspect(16f / 9f, "16:9");
                settings.setTargetFps(30);
                settings.setMultiCameraSlots(2);
            }
            case BALANCED -> {
                settingsResolutionPreset = 1;
                settingsAspectPreset = 0;
                settings.setResolution(640, 360);
                settings.setAspect(16f / 9f, "16:9");
                settings.setTargetFps(60);
                settings.setMultiCameraSlots(4);
            }
            case QUALITY -> {
                settingsResolutionPreset = 2;
                settingsAspectPreset = 0;
                settings.setResolution(960, 540);
                settings.setAspect(16f / 9f, "16:9");
                settings.setTargetFps(60);
                settings.setMultiCameraSlots(4);
            }
        }
    }

    /**
     * Draws the turret or camera item scaled 1.55 around the center of a 32 px box at x+16, y+16;
     * the -8 offset centers the 16 px item on that point. Any exception while building or drawing
     * the item falls back to a 20 px colored square with an outline.
     */
    private void renderDeviceDisplayModel(GuiGraphics g, boolean turret, int x, int y) {
        try {
            ItemStack stack = new ItemStack(turret
                    ? SecurityItems.MINIGUN_TURRET.get()
                    : SecurityItems.SECURITY_CAMERA.get());
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x + 16.0f, y + 16.0f, 0.0f);
            g.m_280168_().m_85841_(1.55f, 1.55f, 1.55f);
            g.m_280480_(stack, -8, -8);
            g.m_280168_().m_85849_();
        } catch (Exception ignored) {
            g.m_280509_(x + 6, y + 8, x + 26, y + 28, turret ? ORANGE : ACCENT);
            outline(g, x + 6, y + 8, 20, 20, BORDER);
        }
    }

    /**
     * Looks up the device in the map chosen by selectedDeviceTurret; if it is gone, the selection
     * is dropped so the next frame shows the list again. admin is true only for the ADMIN access
     * role and gates renaming, permissions and safety editing.
     */
    private void renderDeviceDetail(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
        CameraInfo camera = selectedDeviceTurret ? null : HomeSecurityClientState.getCamera(selectedDeviceId);
        TurretInfo turret = selectedDeviceTurret ? HomeSecurityClientState.getTurret(selectedDeviceId) : null;
        if (camera == null && turret == null) {
            selectedDeviceId = null;
            return;
        }

        String name = selectedDeviceTurret ? turret.name : camera.name;
        if (name == null || name.isBlank()) name = selectedDeviceId;
        String type = selectedDeviceTurret ? "TURRET" : "CAMERA";
        boolean present = selectedDeviceTurret ? turret.devicePresent : camera.devicePresent;
        boolean admin = (selectedDeviceTurret ? turret.accessRole : camera.accessRole) == SecurityPermissionRole.ADMIN;
        UUID ownerId = selectedDeviceTurret ? turret.owner : camera.owner;
        String ownerName = selectedDeviceTurret ? turret.ownerName : camera.ownerName;
        boolean ownerOnline = selectedDeviceTurret ? turret.ownerOnline : camera.ownerOnline;

        g.m_280509_(x, y, x + w, y + 44, BG_HEADER);
        g.m_280509_(x, y, x + 3, y + 44, selectedDeviceTurret ? ORANGE : ACCENT);
        // The owner's head and name come from the device record; the device name gets w-300 px of
        // width but never less than 120.
        drawPlayerHead(g, ownerId, x + 10, y + 8, 28, ownerOnline);
        g.m_280614_(Minecraft.m_91087_().f_91062_,
                Component.m_237113_(type + " // " + ellipsize(name, Math.max(120, w - 300))),
                x + 46, y + 7, TEXT_PRIMARY, false);
        String signal = present ? "LIVE" : "OFFLINE / NO SIGNAL";
        int signalColor = present ? GREEN : ORANGE;
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(signal),
                x + 46, y + 20, signalColor, false);
        g.m_280614_(Minecraft.m_91087_().f_91062_,
                Component.m_237113_("OWNER  " + ellipsize(ownerName, 120) + (ownerOnline ? "  ONLINE" : "  OFFLINE")),
                x + 46, y + 32, ownerOnline ? TEXT_SECONDARY : TEXT_MUTED, false);
        drawPill(g, x + w - 54, y + 5, 48, 20, "BACK", TAB_INACTIVE, mx, my);

        // Detail tabs at x, x+98 and x+214 with widths 94, 112 and 82; handleDeviceDetailClick
        // uses the same rectangles.
        int tabY = y + 50;
        drawPill(g, x, tabY, 94, 20, "OVERVIEW", selectedDetailTab == DetailTab.OVERVIEW ? ACCENT : TAB_INACTIVE, mx, my);
        drawPill(g, x + 98, tabY, 112, 20, "PERMISSIONS", selectedDetailTab == DetailTab.PERMISSIONS ? ACCENT : TAB_INACTIVE, mx, my);
        if (selectedDeviceTurret) {
            drawPill(g, x + 214, tabY, 82, 20, "SAFETY", selectedDetailTab == DetailTab.SAFETY ? ORANGE : TAB_INACTIVE, mx, my);
        }
        int bodyY = tabY + 28;
        if (selectedDetailTab == DetailTab.PERMISSIONS) {
            renderDevicePermissions(g, x, bodyY, w, h - (bodyY - y), mx, my, admin, ownerId, ownerName, ownerOnline);
        } else if (selectedDetailTab == DetailTab.SAFETY && selectedDeviceTurret) {
            renderTurretSafety(g, x, bodyY, w, h - (bodyY - y), mx, my, admin, ownerId);
        } else {
            renderDeviceOverview(g, x, bodyY, w, h - (bodyY - y), mx, my, admin, ownerId, ownerName, ownerOnline, name, present);
        }
    }

    /**
     * Two cards: the left one 3/5 of w-10 but at least 210 wide, the right one the remainder. Both
     * are capped at 156 tall, and the feedback line sits at y+174 or 12 above the bottom,
     * whichever is smaller.
     */
    private void renderDeviceOverview(GuiGraphics g, int x, int y, int w, int h, int mx, int my,
                                      boolean admin, UUID ownerId, String ownerName, boolean ownerOnline,
                                      String name, boolean present) {
        int leftW = Math.max(210, (w - 10) * 3 / 5);
        int rightX = x + leftW + 10;
        int rightW = w - leftW - 10;
        g.m_280509_(x, y, x + leftW, y + Math.min(h, 156), BG_CARD);
        outline(g, x, y, leftW, Math.min(h, 156), BORDER);
        drawSectionHeader(g, x + 8, y + 7, leftW - 16, "DEVICE PROFILE", ACCENT, -1);
        int line = y + 31;
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("STATUS"), x + 10, line, TEXT_MUTED, false);
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(present ? "LIVE / CHUNK LOADED" : "OFFLINE / NO SIGNAL"),
                x + 10, line + 11, present ? GREEN : ORANGE, false);
        line += 30;
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("LOCATION"), x + 10, line, TEXT_MUTED, false);
        String location = selectedDeviceTurret ? turretLocation() : cameraLocation();
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(ellipsize(location, leftW - 20)),
                x + 10, line + 11, TEXT_SECONDARY, false);
        line += 30;
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("YOUR ROLE"), x + 10, line, TEXT_MUTED, false);
        // A null role is shown as ACCESS DENIED in red. The device is looked up again here;
        // renderDeviceDetail has already checked that it exists.
        SecurityPermissionRole role = selectedDeviceTurret ? HomeSecurityClientState.getTurret(selectedDeviceId).accessRole
                : HomeSecurityClientState.getCamera(selectedDeviceId).accessRole;
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(role == null ? "ACCESS DENIED" : role.name()),
                x + 10, line + 11, role == null ? RED : ACCENT, false);

        g.m_280509_(rightX, y, rightX + rightW, y + Math.min(h, 156), BG_CARD);
        outline(g, rightX, y, rightW, Math.min(h, 156), BORDER);
        drawSectionHeader(g, rightX + 8, y + 7, rightW - 16, "IDENTITY", selectedDeviceTurret ? ORANGE : ACCENT, -1);
        int fieldY = y + 31;
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("DEVICE NAME"),
                rightX + 10, fieldY, TEXT_MUTED, false);
        // The name field is at least 100 wide; while editing it shows the draft with an accent
        // border, otherwise the current name.
        int inputW = Math.max(100, rightW - 20);
        g.m_280509_(rightX + 10, fieldY + 10, rightX + 10 + inputW, fieldY + 29, BG_INPUT);
        outline(g, rightX + 10, fieldY + 10, inputW, 19, renameEditing ? ACCENT : BORDER);
        String displayedName = ellipsize(renameEditing ? renameDraft : name, inputW - 10);
        int textX = rightX + 15;
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(displayedName),
                textX, fieldY + 16, TEXT_PRIMARY, false);
        // The caret blinks on the parity of clock/500, so it shows for 500 units and hides for
        // 500. It sits one pixel after the displayed text but never closer than 4 px to the
        // field's right edge.
        if (renameEditing && (Util.m_137550_() / 500L) % 2L == 0L) {
            int caretX = Math.min(rightX + 10 + inputW - 4,
                    textX + Minecraft.m_91087_().f_91062_.m_92895_(displayedName) + 1);
            g.m_280509_(caretX, fieldY + 14, caretX + 1, fieldY + 25, ACCENT);
        }
        // Non-admins see a note instead of the button; handleDeviceDetailClick also checks admin
        // before starting an edit.
        if (admin) {
            drawPill(g, rightX + 10, fieldY + 36, 76, 20, renameEditing ? "SAVE" : "RENAME", GREEN, mx, my);
        } else {
            g.m_280614_(Minecraft.m_91087_().f_91062_,
                    Component.m_237113_("Admin role required to rename devices"),
                    rightX + 10, fieldY + 40, TEXT_MUTED, false);
        }
        if (!detailFeedback.isEmpty()) {
            g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(ellipsize(detailFeedback, w - 8)),
                    x + 4, y + Math.min(h - 12, 174), detailFeedbackColor, false);
        }
    }

    /**
     * Non-admins get a locked message and no network traffic. For admins, requestAccessData runs
     * each frame but sends only when the device changed. Rows are 31 tall on a 36 px step: the
     * owner first, then each access entry while it fits.
     */
    private void renderDevicePermissions(GuiGraphics g, int x, int y, int w, int h, int mx, int my,
                                         boolean admin, UUID ownerId, String ownerName, boolean ownerOnline) {
        if (!admin) {
            renderEmptyState(g, x, y, w, h, "ACCESS CONTROL LOCKED",
                    "Only the device owner or an Admin can edit permissions.");
            return;
        }
        requestAccessData();
        int leftW = Math.max(260, (w - 10) * 3 / 5);
        int rightX = x + leftW + 10;
        int rightW = w - leftW - 10;
        g.m_280509_(x, y, x + leftW, y + h, BG_CARD);
        outline(g, x, y, leftW, h, BORDER);
        drawSectionHeader(g, x + 8, y + 6, leftW - 16, "AUTHORIZED PLAYERS", ACCENT, -1);

        int rowY = y + 27;
        renderPersonRow(g, x + 8, rowY, leftW - 16, ownerId, ownerName, ownerOnline,
                "OWNER", ACCENT, false, mx, my);
        rowY += 36;
        List<SecurityAccessEntry> entries = SecurityAccessClientState.getEntries(selectedDeviceTurret, selectedDeviceId);
        if (entries.isEmpty()) {
            g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("No additional players authorized."),
                    x + 14, rowY + 8, TEXT_MUTED, false);
        } else {
            for (SecurityAccessEntry entry : entries) {
                if (rowY + 32 > y + h) break;
                // An entry whose playerId matches the id read from Minecraft's f_91074_ is shown
                // as SELF without a remove button; handleDeviceDetailClick skips those rows the
                // same way.
                boolean self = Minecraft.m_91087_().f_91074_ != null
                        && Minecraft.m_91087_().f_91074_.m_20148_().equals(entry.playerId);
                renderPersonRow(g, x + 8, rowY, leftW - 16, entry.playerId, entry.lastKnownName,
                        entry.online, self ? "SELF" : entry.role.name(),
                        entry.role == SecurityPermissionRole.ADMIN ? ORANGE : ACCENT, !self, mx, my);
                rowY += 36;
            }
        }
        renderPlayerDirectory(g, rightX, y, rightW, h, mx, my, false);
    }

    /**
     * Same admin gate and column split as permissions, listing manually protected players from
     * SecurityAccessClientState. A protected entry matching the turret owner is labeled OWNER and
     * cannot be removed; rows start at y+57, which the SAFETY click branch repeats.
     */
    private void renderTurretSafety(GuiGraphics g, int x, int y, int w, int h, int mx, int my,
                                    boolean admin, UUID ownerId) {
        if (!admin) {
            renderEmptyState(g, x, y, w, h, "SAFETY CONTROLS LOCKED",
                    "Only the device owner or an Admin can edit turret protection.");
            return;
        }
        requestAccessData();
        int leftW = Math.max(260, (w - 10) * 3 / 5);
        int rightX = x + leftW + 10;
        int rightW = w - leftW - 10;
        g.m_280509_(x, y, x + leftW, y + h, BG_CARD);
        outline(g, x, y, leftW, h, BORDER);
        drawSectionHeader(g, x + 8, y + 6, leftW - 16, "TARGET PROTECTION", ORANGE, -1);
        g.m_280614_(Minecraft.m_91087_().f_91062_,
                Component.m_237113_("Owner and authorized users are protected automatically."),
                x + 12, y + 28, TEXT_SECONDARY, false);
        g.m_280614_(Minecraft.m_91087_().f_91062_,
                Component.m_237113_("Manual protection adds players outside the access list."),
                x + 12, y + 40, TEXT_MUTED, false);

        int rowY = y + 57;
        List<SecurityPlayerRef> protectedPlayers = SecurityAccessClientState.getProtectedPlayers(true, selectedDeviceId);
        if (protectedPlayers.isEmpty()) {
            g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("No manual protected players."),
                    x + 14, rowY + 8, TEXT_MUTED, false);
        } else {
            for (SecurityPlayerRef player : protectedPlayers) {
                if (rowY + 32 > y + h) break;
                boolean owner = ownerId != null && ownerId.equals(player.playerId);
                renderPersonRow(g, x + 8, rowY, leftW - 16, player.playerId, player.lastKnownName,
                        player.online, owner ? "OWNER" : "MANUAL", owner ? ACCENT : ORANGE, !owner, mx, my);
                rowY += 36;
            }
        }
        renderPlayerDirectory(g, rightX, y, rightW, h, mx, my, true);
    }

    /**
     * Lists online players not already covered (see isAlreadyListed) with a + button, one per 36
     * px while 34 px still fit. An empty list shows a waiting message; if players exist but none
     * is drawn, the "already" message appears, which also happens when not even one row fits.
     */
    private void renderPlayerDirectory(GuiGraphics g, int x, int y, int w, int h, int mx, int my, boolean safety) {
        g.m_280509_(x, y, x + w, y + h, BG_CARD);
        outline(g, x, y, w, h, BORDER);
        drawSectionHeader(g, x + 8, y + 6, w - 16,
                safety ? "ADD PROTECTED PLAYER" : "ADD PLAYER", safety ? ORANGE : ACCENT, -1);
        List<SecurityPlayerRef> players = SecurityAccessClientState.getOnlinePlayers();
        if (players.isEmpty()) {
            g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("Waiting for online player list..."),
                    x + 12, y + 32, TEXT_MUTED, false);
            return;
        }
        int rowY = y + 26;
        int visiblePlayers = 0;
        for (SecurityPlayerRef player : players) {
            if (isAlreadyListed(player, safety)) continue;
            if (rowY + 34 > y + h) break;
            visiblePlayers++;
            drawPlayerHead(g, player.playerId, x + 10, rowY + 2, 24, true);
            g.m_280614_(Minecraft.m_91087_().f_91062_,
                    Component.m_237113_(ellipsize(player.lastKnownName, Math.max(60, w - 76))),
                    x + 40, rowY + 4, TEXT_PRIMARY, false);
            drawPill(g, x + w - 36, rowY + 4, 26, 20, "+", safety ? ORANGE : ACCENT, mx, my);
            rowY += 36;
        }
        if (visiblePlayers == 0) {
            g.m_280614_(Minecraft.m_91087_().f_91062_,
                    Component.m_237113_(safety ? "All online players are already protected."
                            : "All online players are already authorized."), x + 12, y + 34, TEXT_MUTED, false);
        }
    }

    /**
     * Decides which online players the add lists hide. Null players or ids are hidden. In safety
     * mode a player is hidden if they own the selected turret or are already protected; otherwise
     * if they own the selected device or already have an access entry. Render and click code both
     * call it, so visible rows line up in both.
     */
    private boolean isAlreadyListed(SecurityPlayerRef player, boolean safety) {
        if (player == null || player.playerId == null) return true;
        if (safety) {
            TurretInfo turret = HomeSecurityClientState.getTurret(selectedDeviceId);
            if (turret != null && player.playerId.equals(turret.owner)) return true;
            return SecurityAccessClientState.getProtectedPlayers(true, selectedDeviceId).stream()
                    .anyMatch(existing -> player.playerId.equals(existing.playerId));
        }
        CameraInfo camera = selectedDeviceTurret
                ? null : HomeSecurityClientState.getCamera(selectedDeviceId);
        TurretInfo turret = selectedDeviceTurret
                ? HomeSecurityClientState.getTurret(selectedDeviceId) : null;
        UUID owner = selectedDeviceTurret
                ? (turret == null ? null : turret.owner)
                : (camera == null ? null : camera.owner);
        if (player.playerId.equals(owner)) return true;
        return SecurityAccessClientState.getEntries(selectedDeviceTurret, selectedDeviceId).stream()
                .anyMatch(entry -> player.playerId.equals(entry.playerId));
    }

    /**
     * A 31 px row with head, name and online state. When removable, the badge shifts left to leave
     * room for the 32 px X button at w-38, and the name budget drops from w-88 to w-116 (never
     * below 60). Badge width is the label width plus 12, at least 44.
     */
    private void renderPersonRow(GuiGraphics g, int x, int y, int w, UUID playerId, String name,
                                 boolean online, String badge, int badgeColor, boolean removable,
                                 int mx, int my) {
        g.m_280509_(x, y, x + w, y + 31, BG_INPUT);
        drawPlayerHead(g, playerId, x + 4, y + 3, 24, online);
        g.m_280614_(Minecraft.m_91087_().f_91062_,
                Component.m_237113_(ellipsize(name, Math.max(60, w - (removable ? 116 : 88)))),
                x + 34, y + 5, TEXT_PRIMARY, false);
        g.m_280614_(Minecraft.m_91087_().f_91062_,
                Component.m_237113_(online ? "ONLINE" : "OFFLINE"), x + 34, y + 17,
                online ? GREEN : TEXT_MUTED, false);
        int badgeW = Math.max(44, Minecraft.m_91087_().f_91062_.m_92895_(badge) + 12);
        drawPill(g, x + w - (removable ? 108 : badgeW) - 4, y + 5, badgeW, 20, badge,
                badgeColor, mx, my);
        if (removable) {
            drawPill(g, x + w - 38, y + 5, 32, 20, "X", RED, mx, my);
        }
    }

    /**
     * A null id uses AvatarHelper's default avatar. The outline sits one pixel outside the head,
     * accent when online, and offline heads get a translucent dark overlay (0x66000000).
     */
    private void drawPlayerHead(GuiGraphics g, UUID playerId, int x, int y, int size, boolean online) {
        ResourceLocation texture = playerId == null
                ? AvatarHelper.getDefaultAvatar(size)
                : AvatarHelper.getAvatarTexture(playerId, size);
        g.m_280163_(texture, x, y, 0.0f, 0.0f, size, size, size, size);
        outline(g, x - 1, y - 1, size + 2, size + 2, online ? ACCENT : BORDER);
        if (!online) g.m_280509_(x, y, x + size, y + size, 0x66000000);
    }

    /**
     * The key combines kind and id, e.g. T:abc for a turret with id abc. A repeated key returns at
     * once, so both requests go out once per selected device until accessRequestKey is reset.
     */
    private void requestAccessData() {
        String key = (selectedDeviceTurret ? "T:" : "C:") + selectedDeviceId;
        if (key.equals(accessRequestKey)) return;
        accessRequestKey = key;
        NetworkHandler.sendToServer(new SecurityPackets.AccessListRequest(selectedDeviceTurret, selectedDeviceId));
        NetworkHandler.sendToServer(new SecurityPackets.PlayerDirectoryRequest(selectedDeviceTurret, selectedDeviceId));
    }

    /**
     * Returns UNKNOWN when the device has vanished; otherwise the dimension, two spaces, then x,
     * y, z.
     */
    private String turretLocation() {
        TurretInfo turret = HomeSecurityClientState.getTurret(selectedDeviceId);
        return turret == null ? "UNKNOWN" : turret.dimension + "  " + turret.x + ", " + turret.y + ", " + turret.z;
    }

    private String cameraLocation() {
        CameraInfo camera = HomeSecurityClientState.getCamera(selectedDeviceId);
        return camera == null ? "UNKNOWN" : camera.dimension + "  " + camera.x + ", " + camera.y + ", " + camera.z;
    }

    /**
     * Describes the values applySettingsProfile writes; keep both in step. The switch expression
     * has no default, so a new SettingsProfile needs a text here before it compiles.
     */
    private String profileHelp(SettingsProfile profile) {
        return switch (profile) {
            case ECO -> "Low GPU use: two 320x180 feeds at 30 FPS.";
            case BALANCED -> "Recommended: four 640x360 feeds at 60 FPS.";
            case QUALITY -> "Sharper view: four 960x540 feeds at 60 FPS.";
        };
    }

    /**
     * No default branch: the switch expression must cover every CrtPresentationProfile value, so a
     * new value needs a help text here before it compiles.
     */
    private String crtProfileHelp(CrtPresentationProfile profile) {
        return switch (profile) {
            case CLASSIC_CCTV -> "CCTV tube with curvature, green tint, scanlines, and phosphor separation.";
            case WARM_CRT -> "Curved glass with warm phosphor tint, stronger scanlines, and soft edges.";
            case CLEAN_MONITOR -> "Light tube geometry, light scanlines, and near-neutral color.";
            case PATROL_SECURITY -> "Surveillance monitor with sensor grain and patrol data.";
            case OFF -> "Show the unprocessed live feed. Offline states keep their diagnostic static.";
        };
    }

    /**
     * Likewise exhaustive over CrtProjectionMode; the returned text is the help for the Tube
     * projection card.
     */
    private String crtProjectionHelp(CrtProjectionMode mode) {
        return switch (mode) {
            case WIDE_ANALOG -> "2.03:1 convex tube with a wider analogue image.";
            case NATIVE_16_9 -> "16:9 glass with a small bow and no anamorphic stretch.";
            case BROADCAST_4_3 -> "Compact 4:3 surveillance tube with a compressed image.";
        };
    }

    /**
     * Builds a feed locally rather than fetching one from CameraStreamManager, so the calibration
     * monitor shows the chosen status without a camera. Its id is settings_preview_ plus the
     * lowercase state name, e.g. settings_preview_degraded, and only INITIALIZING gets 2100 in the
     * tenth argument; every other state gets 0.
     */
    private CameraStreamManager.Feed settingsPreviewFeed() {
        return new CameraStreamManager.Feed(
                "settings_preview_" + settingsPreviewState.name().toLowerCase(Locale.ROOT),
                settingsPreviewState, 0, 320, 180, 0L, "Presentation calibration",
                "presentation_only", 0L, settingsPreviewState == CameraStreamManager.FeedStatus.INITIALIZING
                ? 2100L : 0L, "calibration bus", 0L, 0);
    }

    /**
     * Returns the entry after current, wrapping at the end; a status not in the array restarts at
     * INITIALIZING. From the initial NO_CONNECTION the next state is ERROR.
     */
    private static CameraStreamManager.FeedStatus nextPreviewState(CameraStreamManager.FeedStatus current) {
        for (int i = 0; i < SIGNAL_PREVIEW_STATES.length; i++) {
            if (SIGNAL_PREVIEW_STATES[i] == current) {
                return SIGNAL_PREVIEW_STATES[(i + 1) % SIGNAL_PREVIEW_STATES.length];
            }
        }
        return SIGNAL_PREVIEW_STATES[0];
    }

    /**
     * Fades and slides the tooltip with the shared tooltip animation: a reveal at or below 0.01
     * draws nothing, otherwise the box sits round((1-reveal)*2) px low and each color's alpha is
     * scaled by reveal. Width is text width plus 12, capped at 360; the text is not wrapped.
     */
    private void drawHelpTooltip(GuiGraphics g, int x, int y, String text) {
        float reveal = motion.delayed("tooltip", true, 240, 130, 90);
        if (reveal <= 0.01f) return;
        int width = Math.min(360, Minecraft.m_91087_().f_91062_.m_92895_(text) + 12);
        int visualY = y + Math.round((1.0f - reveal) * 2.0f);
        g.m_280509_(x, visualY, x + width, visualY + 18,
                HomeSecurityMotionController.withAlpha(0xEE050509, reveal));
        g.m_280509_(x, visualY, x + width, visualY + 1,
                HomeSecurityMotionController.withAlpha(highContrastUi ? TEXT_PRIMARY : ACCENT, reveal));
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(text), x + 6, visualY + 5,
                HomeSecurityMotionController.withAlpha(TEXT_PRIMARY, reveal), false);
    }

    // ═══════════════════════════════════════════════════════════════
    // INPUT HANDLING
    // ═══════════════════════════════════════════════════════════════

    @Override
    public boolean mouseClicked(DraggableWindow window, double mx, double my, int button) {
        // The press is recorded before any routing, so press animations start even for clicks the
        // dialog takes. The geometry below repeats renderContent's so hit boxes line up with what
        // was drawn.
        motion.pressAt(mx, my);
        int[] rect = window.getAnimatedRenderRect(26);
        int cx = rect[0] + 4;
        int cy = rect[1] + 30;
        int cw = rect[2] - 8;
        int ch = rect[3] - 36;

        // While the dialog is open every click goes to it; the rest of the console does not react.
        if (addDeviceDialogOpen) return handleAddDeviceDialogClick(window, mx, my);

        // Header + Refresh
        int hbx = cx + cw - 164;
        // ADD DEVICE opens the dialog and refreshes both nearby lists so it shows current results;
        // REFRESH only refreshes.
        if (within(mx, my, hbx, cy + 7, 86, 18)) {
            addDeviceDialogOpen = true;
            requestNearbyCameras();
            requestNearbyTurrets();
            return true;
        }
        if (within(mx, my, hbx + 92, cy + 7, 64, 18)) {
            requestNearbyCameras();
            requestNearbyTurrets();
            return true;
        }

        // Tabs
        int tabY = cy + HEADER_H;
        Tab[] tabs = {Tab.DASHBOARD, Tab.DEVICES, Tab.MULTI_VIEW, Tab.TURRETS, Tab.SETTINGS};
        int tabW = Math.min(94, Math.max(54, (cw - 28) / tabs.length));
        // After setTab, entering Multi-View starts the matrix streams at once instead of waiting
        // for the frame's tick. Leaving Multi-View here releases its streams even when going to
        // the Dashboard, which setTab alone would keep; the Dashboard tick then re-activates what
        // it needs.
        for (int i = 0; i < tabs.length; i++) {
            if (within(mx, my, cx + 6 + i * (tabW + 4), tabY + 4, tabW, 18)) {
                Tab prev = currentTab;
                setTab(tabs[i]);
                if (currentTab == Tab.MULTI_VIEW && prev != Tab.MULTI_VIEW) activateMultiStreams();
                if (prev == Tab.MULTI_VIEW && currentTab != Tab.MULTI_VIEW) deactivateMultiStreams();
                if (prev == Tab.TURRETS && currentTab != Tab.TURRETS) stopTurretCameraStream();
                return true;
            }
        }

        int contentY = tabY + TAB_H + 2;
        int contentH = ch - HEADER_H - TAB_H - 4;
        int contentX = cx + 6;
        int contentW = cw - 12;

        // Delegate to tab-specific handlers
        return switch (currentTab) {
            case DASHBOARD  -> handleDashboardClick(mx, my, contentX, contentY, contentW, contentH);
            case DEVICES    -> handleDeviceListClick(mx, my, contentX, contentY, contentW, contentH);
            case CAMERAS    -> handleCameraViewClick(mx, my, contentX, contentY, contentW, contentH);
            case MULTI_VIEW -> handleMultiViewClick(mx, my, contentX, contentY, contentW, contentH);
            case TURRETS    -> handleTurretPanelClick(mx, my, contentX, contentY, contentW, contentH);
            case SETTINGS   -> handleSettingsClick(mx, my, contentX, contentY, contentW);
        };
    }

    /**
     * Mirrors renderDeviceList row by row: same start offset, same 46 px step and same overflow
     * stop, so the i-th hit row is the i-th drawn row. Within a row the buttons are tested before
     * the row-body fallback, whose width stops short of the buttons.
     */
    private boolean handleDeviceListClick(double mx, double my, int x, int y, int w, int h) {
        if (selectedDeviceId != null) return handleDeviceDetailClick(mx, my, x, y, w, h);

        int offsetY = y + 2 + 18; // skip section header

        // Camera rows
        if (pairedCameras.isEmpty()) { offsetY += 20; } else {
            for (int i = 0; i < pairedCameras.size() && offsetY + 44 <= y + h; i++, offsetY += 46) {
                CameraInfo cam = pairedCameras.get(i);
                if (within(mx, my, x + w - 223, offsetY + 10, 24, 20)) {
                    openDeviceDetail(cam.id, false);
                    return true;
                }
                // Multi button
                if (within(mx, my, x + w - 195, offsetY + 10, 50, 20)) {
                    HomeSecurityClientState.toggleMultiCameraSelection(cam.id);
                    return true;
                }
                // View button
                if (within(mx, my, x + w - 138, offsetY + 10, 50, 20)) {
                    // Opening a different camera unsubscribes the previous active one first, then
                    // subscribes the new one. setTab(CAMERAS) releases the grid and turret
                    // streams, and the local stream starts on the next frame in
                    // ensureStreamingCamera.
                    String prev = HomeSecurityClientState.getActiveCamera();
                    if (prev != null && !prev.equals(cam.id))
                        NetworkHandler.sendToServer(new CameraPackets.CameraUnsubscribeRequest(prev));
                    HomeSecurityClientState.setActiveCamera(cam.id);
                    NetworkHandler.sendToServer(new CameraPackets.CameraSubscribeRequest(cam.id));
                    showLiveView = true;
                    setTab(Tab.CAMERAS);
                    lastSnapshotRequest = 0;
                    return true;
                }
                // Remove button
                if (within(mx, my, x + w - 80, offsetY + 10, 68, 20)) {
                    // Unpairing also cleans up local state: the camera leaves the multi selection,
                    // its grid stream is released with an unsubscribe if this app held one, and if
                    // it was the open camera the single view is closed.
                    NetworkHandler.sendToServer(new CameraPackets.CameraUnpairRequest(cam.id));
                    requestNearbyCameras();
                    // Clean up from multi if present
                    List<String> multiSel = HomeSecurityClientState.getMultiCameraSelection();
                    if (multiSel.contains(cam.id)) HomeSecurityClientState.toggleMultiCameraSelection(cam.id);
                    if (activeMultiStreams.remove(cam.id)) {
                        CameraStreamManager.deactivateStream(cam.id);
                        NetworkHandler.sendToServer(new CameraPackets.CameraUnsubscribeRequest(cam.id));
                    }
                    if (cam.id.equals(HomeSecurityClientState.getActiveCamera())) {
                        HomeSecurityClientState.setActiveCamera(null);
                        stopStreamingCamera();
                        showLiveView = false;
                    }
                    return true;
                }
                // Row click -> device details
                if (within(mx, my, x, offsetY, w - 230, 42)) {
                    openDeviceDetail(cam.id, false);
                    return true;
                }
            }
        }

        // Turret rows
        offsetY += 26; // skip gap + section header
        if (!pairedTurrets.isEmpty()) {
            for (int i = 0; i < pairedTurrets.size() && offsetY + 44 <= y + h; i++, offsetY += 46) {
                TurretInfo t = pairedTurrets.get(i);
                if (within(mx, my, x + w - 166, offsetY + 10, 24, 20)) {
                    openDeviceDetail(t.id, true);
                    return true;
                }
                if (within(mx, my, x + w - 138, offsetY + 10, 50, 20)) {
                    // Config only selects the turret; the Turrets tab starts its camera stream
                    // when it renders.
                    selectedTurretId = t.id;
                    setTab(Tab.TURRETS);
                    return true;
                }
                if (within(mx, my, x + w - 80, offsetY + 10, 68, 20)) {
                    NetworkHandler.sendToServer(new TurretPackets.TurretUnpairRequest(t.id));
                    requestNearbyTurrets();
                    return true;
                }
                if (within(mx, my, x, offsetY, w - 174, 42)) {
                    openDeviceDetail(t.id, true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Close unsubscribes from the server, clears the active camera, releases the local stream and
     * returns to Devices. DETAILS toggles the diagnostics column, which also widens or narrows the
     * monitor through cameraMonitorRect.
     */
    private boolean handleCameraViewClick(double mx, double my, int x, int y, int w, int h) {
        String activeId = HomeSecurityClientState.getActiveCamera();
        if (activeId == null || !showLiveView) return false;
        HomeSecurityLayout.Rect close = cameraCloseRect(x, y, w);
        if (close.contains(mx, my)) {
            NetworkHandler.sendToServer(new CameraPackets.CameraUnsubscribeRequest(activeId));
            HomeSecurityClientState.setActiveCamera(null);
            stopStreamingCamera();
            showLiveView = false;
            setTab(Tab.DEVICES);
            return true;
        }
        HomeSecurityLayout.Rect snapshot = cameraSnapshotRect(x, y, w);
        if (snapshot.contains(mx, my)) {
            lastSnapshotRequest = 0;
            requestSnapshotIfDue();
            return true;
        }
        if (cameraDetailsRect(x, y, w).contains(mx, my)) {
            diagnosticsExpanded = !diagnosticsExpanded;
            return true;
        }
        return false;
    }

    /**
     * Only filled cells react. Promoting a cell to the single view unsubscribes a different
     * previous camera, then deactivateMultiStreams unsubscribes every grid stream, which can
     * include camId itself; the subscribe for camId is sent after that, so the server ends with
     * camId subscribed.
     */
    private boolean handleMultiViewClick(double mx, double my, int x, int y, int w, int h) {
        List<String> ids = HomeSecurityClientState.getMultiCameraSelection();
        int slots = HomeSecurityClientState.getGlobalSettings().getMultiCameraSlots();
        List<HomeSecurityLayout.Rect> cells = HomeSecurityLayout.multi(x, y + 20, w, h - 20, slots);
        for (int i = 0; i < cells.size() && i < ids.size(); i++)
            if (cells.get(i).contains(mx, my)) {
                String camId = ids.get(i);
                String prev = HomeSecurityClientState.getActiveCamera();
                if (prev != null && !prev.equals(camId))
                    NetworkHandler.sendToServer(new CameraPackets.CameraUnsubscribeRequest(prev));
                HomeSecurityClientState.setActiveCamera(camId);
                showLiveView = true;
                deactivateMultiStreams();
                setTab(Tab.CAMERAS);
                NetworkHandler.sendToServer(new CameraPackets.CameraSubscribeRequest(camId));
                lastSnapshotRequest = 0;
                return true;
            }
        return false;
    }

    /**
     * Replays renderTurretPanel's rows: they start at y+48, each toggle or dropdown box is 18 tall
     * at row+10, and rows are 32 apart. Enabled and Target Mode change only the TurretInfo from
     * client state; the server sees them when Save sends TurretUpdateSettingsRequest with the
     * whole object. The camera and AI toggles send nothing here.
     */
    private boolean handleTurretPanelClick(double mx, double my, int x, int y, int w, int h) {
        if (selectedTurretId == null) return false;
        TurretInfo turret = HomeSecurityClientState.getTurret(selectedTurretId);
        if (turret == null) return false;

        // Back button
        if (within(mx, my, x + w - 55, y + 4, 45, 20)) {
            stopTurretCameraStream();
            selectedTurretId = null;
            setTab(Tab.DEVICES);
            return true;
        }

        int col1 = x + 4;
        int col2 = x + w / 2 + 4;
        int colW = w / 2 - 12;
        int line;

        // LEFT column
        line = y + 34 + 14; // after header + section title

        // Toggle enabled
        if (within(mx, my, col1, line + 10, colW, 18)) {
            turret.enabled = !turret.enabled;
            return true;
        }
        line += 32;
        // Target mode dropdown
        if (within(mx, my, col1, line + 10, colW, 18)) {
            // Target mode steps to the next ordinal and wraps, so the last mode returns to ordinal
            // 0.
            turret.targetMode = TurretInfo.TargetMode.fromOrdinal(
                    (turret.targetMode.ordinal() + 1) % TurretInfo.TargetMode.values().length);
            return true;
        }
        line += 32;
        // Save button
        line += 4;
        if (within(mx, my, col1, line, 100, 22)) {
            NetworkHandler.sendToServer(new TurretPackets.TurretUpdateSettingsRequest(turret));
            return true;
        }

        // RIGHT column (turret view toggles)
        int rl = y + 34 + 14;
        if (within(mx, my, col2, rl + 10, colW, 18)) {
            turret.cameraViewEnabled = !turret.cameraViewEnabled;
            return true;
        }
        rl += 32;
        if (within(mx, my, col2, rl + 10, colW, 18)) {
            turret.aiOverlayEnabled = !turret.aiOverlayEnabled;
            return true;
        }

        return false;
    }

    /**
     * Recomputes the settings layout and applies one change per click, recording focusedSetting
     * for the highlight. The left cards are tested from y+132 in 27 px steps in the order
     * renderSettings draws them.
     */
    private boolean handleSettingsClick(double mx, double my, int x, int y, int w) {
        HomeSecurityClientState.GlobalCameraSettings s = HomeSecurityClientState.getGlobalSettings();
        int leftW = w >= 620 ? (w - 8) * 3 / 5 : w;
        int themeW = Math.max(90, (leftW - 4) / 2);
        for (int i = 0; i < HomeSecurityTheme.values().length; i++) {
            if (within(mx, my, x + i * (themeW + 4), y + 16, themeW, 20)) {
                HomeSecurityTheme theme = HomeSecurityTheme.values()[i];
                s.setTheme(theme);
                focusedSetting = "theme " + theme.id();
                return true;
            }
        }
        int profileW = Math.max(56, (leftW - 8) / 3);
        for (int i = 0; i < SettingsProfile.values().length; i++) {
            if (within(mx, my, x + i * (profileW + 4), y + 60, profileW, 20)) {
                settingsProfile = SettingsProfile.values()[i];
                applySettingsProfile(s, settingsProfile);
                focusedSetting = "profile " + settingsProfile.name().toLowerCase(Locale.ROOT);
                return true;
            }
        }
        int displayProfileW = Math.max(52, (leftW - 12)
                / CrtPresentationProfile.values().length);
        for (int i = 0; i < CrtPresentationProfile.values().length; i++) {
            if (within(mx, my, x + i * (displayProfileW + 4), y + 104,
                    displayProfileW, 20)) {
                CrtPresentationProfile profile = CrtPresentationProfile.values()[i];
                s.setCrtPresentationProfile(profile);
                focusedSetting = "display " + profile.id();
                return true;
            }
        }
        int line = y + 132;
        if (within(mx, my, x, line, leftW, SETTING_ROW_H)) {
            s.setCrtQuality(s.getCrtQuality().next());
            focusedSetting = "crt quality";
            return true;
        }
        line += SETTING_ROW_STEP;
        if (within(mx, my, x, line, leftW, SETTING_ROW_H)) {
            // Effect intensity cycles 0.25 → 0.5 → 0.75 → 1.0 → 0.25; any sum above 1.0 wraps.
            float intensity = s.getCrtEffectIntensity() + 0.25f;
            if (intensity > 1.0f) intensity = 0.25f;
            s.setCrtEffectIntensity(intensity);
            focusedSetting = "effect intensity";
            return true;
        }
        line += SETTING_ROW_STEP;
        if (within(mx, my, x, line, leftW, SETTING_ROW_H)) {
            s.setCrtProjectionMode(s.getCrtProjectionMode().next());
            focusedSetting = "tube projection";
            return true;
        }
        line += SETTING_ROW_STEP;
        if (within(mx, my, x, line, leftW, SETTING_ROW_H)) {
            // Resolution wraps through the four presets, so 1280x720 goes back to 320x180.
            settingsResolutionPreset = (settingsResolutionPreset + 1) % RESOLUTION_PRESETS.length;
            int[] p = RESOLUTION_PRESETS[settingsResolutionPreset];
            s.setResolution(p[0], p[1]); focusedSetting = "resolution";
            return true;
        }
        line += SETTING_ROW_STEP;
        if (within(mx, my, x, line, leftW, SETTING_ROW_H)) {
            settingsAspectPreset = (settingsAspectPreset + 1) % ASPECT_VALUES.length;
            s.setAspect(ASPECT_VALUES[settingsAspectPreset], ASPECT_LABELS[settingsAspectPreset]);
            focusedSetting = "aspect";
            return true;
        }
        line += SETTING_ROW_STEP;
        if (within(mx, my, x, line, leftW, SETTING_ROW_H)) {
            // FPS rises by 5 and wraps: 60 would become 65, which is over the limit, so it goes to
            // 5; 30 goes to 35.
            int f = s.getTargetFps() + 5; if (f > 60) f = 5;
            s.setTargetFps(f); focusedSetting = "fps";
            return true;
        }
        line += SETTING_ROW_STEP;
        if (within(mx, my, x, line, leftW, SETTING_ROW_H)) {
            // Slots cycle 1..8: (s % 8) + 1 turns 8 into 1 and 4 into 5.
            s.setMultiCameraSlots((s.getMultiCameraSlots() % 8) + 1); focusedSetting = "slots";
            return true;
        }
        line += SETTING_ROW_STEP;
        if (within(mx, my, x, line, leftW, SETTING_ROW_H)) {
            // Distance steps by 16 up to 256, then back to 16.
            int r = s.getRenderDistance() + 16; if (r > 256) r = 16;
            s.setRenderDistance(r); focusedSetting = "distance";
            return true;
        }
        line += SETTING_ROW_STEP;
        if (within(mx, my, x, line, leftW, SETTING_ROW_H)) {
            s.setShowEntities(!s.isShowEntities()); focusedSetting = "entities";
            return true;
        }
        line += SETTING_ROW_STEP;
        if (within(mx, my, x, line, leftW, SETTING_ROW_H)) {
            s.setHighContrast(!s.isHighContrast()); focusedSetting = "high contrast";
            return true;
        }
        line += SETTING_ROW_STEP;
        if (within(mx, my, x, line, leftW, SETTING_ROW_H)) {
            s.setReducedMotion(!s.isReducedMotion()); focusedSetting = "reduced motion";
            return true;
        }
        int rightX = x + leftW + 8;
        int rightW = w - leftW - 8;
        if (rightW > 0) {
            // The status pill cycles the calibration preview state and only exists when the right
            // panel is shown.
            if (within(mx, my, rightX + Math.max(8, rightW - 112), y + 3, 104, 16)) {
                settingsPreviewState = nextPreviewState(settingsPreviewState);
                focusedSetting = "preview " + settingsPreviewState.name().toLowerCase(Locale.ROOT);
                return true;
            }
            // First signal card position, derived from the preview monitor at y+23, its 122 height
            // and a 6 px gap.
            int signalLine = y + 23 + 122 + 6;
            if (within(mx, my, rightX + 6, signalLine, rightW - 12, SETTING_ROW_H)) {
                s.setStaticDetail(s.getStaticDetail().next());
                focusedSetting = "static detail"; return true;
            }
            signalLine += SETTING_ROW_STEP;
            if (within(mx, my, rightX + 6, signalLine, rightW - 12, SETTING_ROW_H)) {
                // Picks the first preset larger than the current rate: 18 becomes 24, 30 wraps to
                // 8, and a rate not in the list such as 20 also moves to 24.
                int current = s.getStaticRefreshRate();
                int next = STATIC_REFRESH_PRESETS[0];
                for (int preset : STATIC_REFRESH_PRESETS) {
                    if (preset > current) { next = preset; break; }
                }
                s.setStaticRefreshRate(next); focusedSetting = "static speed"; return true;
            }
            signalLine += SETTING_ROW_STEP;
            if (within(mx, my, rightX + 6, signalLine, rightW - 12, SETTING_ROW_H)) {
                // Intensity steps by 0.10 and wraps to 0.20 once past 1.0. The 1.001 threshold
                // absorbs float rounding, so a sum that lands a hair above 1.0 is kept instead of
                // wrapping early.
                float value = s.getStaticIntensity() + 0.10f;
                s.setStaticIntensity(value > 1.001f ? 0.20f : value);
                focusedSetting = "static intensity"; return true;
            }
            signalLine += SETTING_ROW_STEP;
            if (within(mx, my, rightX + 6, signalLine, rightW - 12, SETTING_ROW_H)) {
                // Interference steps by 0.20 and wraps to 0 past 1.0; with the same tolerance, 0.8
                // + 0.2 stays at 1.0.
                float value = s.getStaticInterference() + 0.20f;
                s.setStaticInterference(value > 1.001f ? 0.0f : value);
                focusedSetting = "static interference"; return true;
            }
            signalLine += SETTING_ROW_STEP;
            if (within(mx, my, rightX + 6, signalLine, rightW - 12, SETTING_ROW_H)) {
                // Vertical roll steps by 0.25 through 0, 0.25, 0.5, 0.75 and 1.0 before wrapping
                // to 0.
                float value = s.getStaticVerticalRoll() + 0.25f;
                s.setStaticVerticalRoll(value > 1.001f ? 0.0f : value);
                focusedSetting = "static roll"; return true;
            }
            signalLine += SETTING_ROW_STEP;
            if (within(mx, my, rightX + 6, signalLine, rightW - 12, SETTING_ROW_H)) {
                s.setStaticColor(s.getStaticColor().next());
                focusedSetting = "static color"; return true;
            }
        }
        return false;
    }

    // ─── Add Device Dialog ───

    private void renderAddDeviceDialog(GuiGraphics g, DraggableWindow window, int mx, int my) {
        // The dialog is centered in the window, at most 360×320 and otherwise 60 and 80 px smaller
        // than the window: a 400×300 window gives 340×220. The backdrop covers the whole window
        // rect. handleAddDeviceDialogClick recomputes this geometry.
        int[] rect = window.getAnimatedRenderRect(26);
        int dlgW = Math.min(rect[2] - 60, 360);
        int dlgH = Math.min(rect[3] - 80, 320);
        int dlgX = rect[0] + (rect[2] - dlgW) / 2;
        int dlgY = rect[1] + (rect[3] - dlgH) / 2;

        // Backdrop
        g.m_280509_(rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3], 0x88000000);
        // Dialog
        g.m_280509_(dlgX, dlgY, dlgX + dlgW, dlgY + dlgH, BG_CARD);
        g.m_280509_(dlgX, dlgY, dlgX + dlgW, dlgY + 1, BORDER);
        g.m_280509_(dlgX, dlgY + dlgH - 1, dlgX + dlgW, dlgY + dlgH, BORDER);
        g.m_280509_(dlgX, dlgY, dlgX + dlgW, dlgY + 28, BG_HEADER);
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("Add Device"), dlgX + 10, dlgY + 10, TEXT_PRIMARY, false);
        drawPill(g, dlgX + dlgW - 30, dlgY + 6, 20, 16, "X", RED, mx, my);

        // Type tabs
        int tY = dlgY + 32;
        drawPill(g, dlgX + 8, tY, 75, 20, "Cameras", addDeviceType == AddDeviceType.CAMERA ? ACCENT : TAB_INACTIVE, mx, my);
        drawPill(g, dlgX + 90, tY, 75, 20, "Turrets", addDeviceType == AddDeviceType.TURRET ? ACCENT : TAB_INACTIVE, mx, my);

        // List
        int listY = tY + 26;
        int listH = dlgH - 64;
        // The turret branch passes null for the list; renderDeviceDialogList reads
        // availableTurrets itself when isCam is false.
        if (addDeviceType == AddDeviceType.CAMERA) renderDeviceDialogList(g, dlgX, listY, dlgW, listH, availableCameras, true, mx, my);
        else renderDeviceDialogList(g, dlgX, listY, dlgW, listH, null, false, mx, my);
    }

    /**
     * Rows are 28 tall on a 32 px step and stop when the next would pass the list height; there is
     * no scrolling. A device already paired, matched by id against the client state's paired list,
     * shows OK in green instead of +.
     */
    private void renderDeviceDialogList(GuiGraphics g, int dx, int ly, int dw, int lh, List<CameraInfo> cameras, boolean isCam, int mx, int my) {
        if (isCam) {
            if (cameras == null || cameras.isEmpty()) {
                g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("No cameras detected nearby."), dx + 12, ly + 8, TEXT_MUTED, false);
                return;
            }
            int off = ly;
            for (CameraInfo cam : cameras) {
                if (off + 32 > ly + lh) break;
                g.m_280509_(dx + 6, off, dx + dw - 6, off + 28, BG_INPUT);
                g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(cam.name == null ? cam.id : cam.name), dx + 14, off + 4, TEXT_PRIMARY, false);
                g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(cam.x + ", " + cam.y + ", " + cam.z), dx + 14, off + 16, TEXT_MUTED, false);
                boolean paired = HomeSecurityClientState.getPairedCameras().stream().anyMatch(c -> c.id != null && c.id.equals(cam.id));
                drawPill(g, dx + dw - 52, off + 4, 40, 20, paired ? "OK" : "+", paired ? GREEN : ACCENT, mx, my);
                off += 32;
            }
        } else {
            if (availableTurrets.isEmpty()) {
                g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("No turrets detected nearby."), dx + 12, ly + 8, TEXT_MUTED, false);
                return;
            }
            int off = ly;
            for (TurretInfo t : availableTurrets) {
                if (off + 32 > ly + lh) break;
                g.m_280509_(dx + 6, off, dx + dw - 6, off + 28, BG_INPUT);
                g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(t.name == null ? t.id : t.name), dx + 14, off + 4, TEXT_PRIMARY, false);
                g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(t.x + ", " + t.y + ", " + t.z), dx + 14, off + 16, TEXT_MUTED, false);
                boolean paired = HomeSecurityClientState.getPairedTurrets().stream().anyMatch(pt -> pt.id != null && pt.id.equals(t.id));
                drawPill(g, dx + dw - 52, off + 4, 40, 20, paired ? "OK" : "+", paired ? GREEN : ACCENT, mx, my);
                off += 32;
            }
        }
    }

    /**
     * A click outside the dialog closes it and is consumed. The + buttons walk the list with the
     * same 32 px step and limit as the renderer; a pair request is sent only if the device is not
     * yet paired, but either way the list is refreshed and the dialog closes.
     */
    private boolean handleAddDeviceDialogClick(DraggableWindow window, double mx, double my) {
        int[] rect = window.getAnimatedRenderRect(26);
        int dlgW = Math.min(rect[2] - 60, 360);
        int dlgH = Math.min(rect[3] - 80, 320);
        int dlgX = rect[0] + (rect[2] - dlgW) / 2;
        int dlgY = rect[1] + (rect[3] - dlgH) / 2;
        if (mx < dlgX || mx > dlgX + dlgW || my < dlgY || my > dlgY + dlgH) {
            addDeviceDialogOpen = false;
            return true;
        }

        // Close
        if (within(mx, my, dlgX + dlgW - 30, dlgY + 6, 20, 16)) { addDeviceDialogOpen = false; return true; }
        // Type tabs
        int tY = dlgY + 32;
        if (within(mx, my, dlgX + 8, tY, 75, 20)) { addDeviceType = AddDeviceType.CAMERA; return true; }
        if (within(mx, my, dlgX + 90, tY, 75, 20)) { addDeviceType = AddDeviceType.TURRET; return true; }

        int listY = tY + 26;
        int listH = dlgH - 64;
        // Camera list interactions
        if (addDeviceType == AddDeviceType.CAMERA) {
            int off = listY;
            for (CameraInfo cam : availableCameras) {
                if (off + 32 > listY + listH) break;
                if (within(mx, my, dlgX + dlgW - 52, off + 4, 40, 20)) {
                    if (HomeSecurityClientState.getPairedCameras().stream().noneMatch(c -> c.id != null && c.id.equals(cam.id)))
                        NetworkHandler.sendToServer(new CameraPackets.CameraPairRequest(cam.id));
                    requestNearbyCameras();
                    addDeviceDialogOpen = false;
                    return true;
                }
                off += 32;
            }
        } else {
            // Turret list interactions
            int off = listY;
            for (TurretInfo t : availableTurrets) {
                if (off + 32 > listY + listH) break;
                if (within(mx, my, dlgX + dlgW - 52, off + 4, 40, 20)) {
                    if (HomeSecurityClientState.getPairedTurrets().stream().noneMatch(pt -> pt.id != null && pt.id.equals(t.id)))
                        NetworkHandler.sendToServer(new TurretPackets.TurretPairRequest(t.id));
                    requestNearbyTurrets();
                    addDeviceDialogOpen = false;
                    return true;
                }
                off += 32;
            }
        }
        return false;
    }

    /**
     * Releases and drags are ignored; only clicks and keys drive this app.
     */
    @Override
    public void mouseReleased(DraggableWindow window, double mx, double my, int button) {}

    @Override
    public boolean mouseDragged(DraggableWindow window, double mx, double my, double dx, double dy) { return false; }

    @Override
    public boolean charTyped(DraggableWindow window, char codePoint, int modifiers) {
        // Accepts printable characters only: no control characters and no DEL (127). The name is
        // capped at SecurityDeviceIdentity.MAX_NAME_LENGTH (32) chars, the limit the rename packet
        // writes with.
        if (renameEditing && codePoint >= 32 && codePoint != 127 && renameDraft.length() < SecurityDeviceIdentity.MAX_NAME_LENGTH) {
            renameDraft += codePoint;
            return true;
        }
        return false;
    }

    /**
     * Active only while renaming, so other keys pass through otherwise. Backspace removes the last
     * character (nothing when empty), Enter on either keyboard sends the rename, Escape leaves
     * editing; the draft is reloaded from the device name the next time editing starts.
     */
    @Override
    public boolean keyPressed(DraggableWindow window, int keyCode, int scanCode, int modifiers) {
        if (!renameEditing) return false;
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (!renameDraft.isEmpty()) renameDraft = renameDraft.substring(0, renameDraft.length() - 1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            sendRename();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            renameEditing = false;
            return true;
        }
        return false;
    }

    /**
     * Releases everything in order: grid and turret streams with their unsubscribes, an
     * unsubscribe for the open camera, then both shared client states are cleared and the local
     * single stream is released. Returning true lets the window close.
     */
    @Override
    public boolean onClose(DraggableWindow window) {
        deactivateMultiStreams();
        stopTurretCameraStream();
        String active = HomeSecurityClientState.getActiveCamera();
        if (active != null) {
            NetworkHandler.sendToServer(new CameraPackets.CameraUnsubscribeRequest(active));
        }
        HomeSecurityClientState.clear();
        SecurityAccessClientState.clear();
        stopStreamingCamera();
        return true;
    }

    // ═══════════════════════════════════════════════════════════════
    // STREAM MANAGEMENT
    // ═══════════════════════════════════════════════════════════════

    private void activateMultiStreams() {
        // Same reconciliation the Multi-View tick runs, invoked when the tab is entered so streams
        // start without waiting a frame.
        reconcileViewStreams(HomeSecurityClientState.getMultiCameraSelection());
    }

    /**
     * Releases every held grid stream locally and on the server, then empties the set; null ids
     * are skipped.
     */
    private void deactivateMultiStreams() {
        for (String id : activeMultiStreams) {
            if (id == null) continue;
            CameraStreamManager.deactivateStream(id);
            NetworkHandler.sendToServer(new CameraPackets.CameraUnsubscribeRequest(id));
        }
        activeMultiStreams.clear();
    }

    /**
     * Runs every frame on Multi-View, so changes to the multi selection made elsewhere take effect
     * on the next frame.
     */
    private void tickMultiCameraStreams() {
        reconcileViewStreams(HomeSecurityClientState.getMultiCameraSelection());
    }

    /**
     * Brings activeMultiStreams in line with a desired id list. The list is cleaned of nulls and
     * duplicates and cut to the slot count, so [A, null, A, B, C] with 2 slots becomes [A, B].
     * Held ids not in it are released with an unsubscribe; missing ones are activated and, unless
     * CAPACITY_REJECTED, recorded and subscribed. A rejected id is not recorded, so it is tried
     * again on the next call.
     */
    private void reconcileViewStreams(List<String> desiredStreams) {
        List<String> desired = desiredStreams == null ? List.of() : desiredStreams.stream()
                .filter(Objects::nonNull)
                .distinct()
                .limit(HomeSecurityClientState.getGlobalSettings().getMultiCameraSlots())
                .toList();
        activeMultiStreams.removeIf(staleId -> {
            if (desired.contains(staleId)) return false;
            CameraStreamManager.deactivateStream(staleId);
            NetworkHandler.sendToServer(new CameraPackets.CameraUnsubscribeRequest(staleId));
            return true;
        });
        for (String cameraId : desired) {
            if (activeMultiStreams.contains(cameraId)) continue;
            CameraStreamManager.ActivationResult result =
                    CameraStreamManager.activateStream(cameraId);
            if (result != CameraStreamManager.ActivationResult.CAPACITY_REJECTED) {
                activeMultiStreams.add(cameraId);
                NetworkHandler.sendToServer(new CameraPackets.CameraSubscribeRequest(cameraId));
            }
        }
    }

    /**
     * Keeps at most one turret camera stream: a different id stops the old one first. A new stream
     * subscribes the selected turret on the server only when activation was not rejected; a
     * rejected attempt leaves activeTurretCamId null and is repeated on the next frame.
     */
    private void ensureTurretCameraStream(String turretCamId) {
        if (turretCamId == null) return;
        if (activeTurretCamId != null && !activeTurretCamId.equals(turretCamId)) {
            stopTurretCameraStream();
        }
        if (activeTurretCamId == null) {
            CameraStreamManager.ActivationResult result =
                    CameraStreamManager.activateStream(turretCamId);
            if (result != CameraStreamManager.ActivationResult.CAPACITY_REJECTED) {
                activeTurretCamId = turretCamId;
                if (selectedTurretId != null) {
                    NetworkHandler.sendToServer(new TurretPackets.TurretSubscribeRequest(selectedTurretId));
                }
            }
        }
        if (selectedTurretId != null) {
            TurretInfo t = HomeSecurityClientState.getTurret(selectedTurretId);
            if (t != null) HomeSecurityClientState.getOrCreateTurretCamera(t);
        }
    }

    /**
     * Derives the turret id by stripping the turretcam_ prefix, e.g. turretcam_t1 gives t1, and
     * uses it for the unsubscribe and to drop the turret camera from client state; an id without
     * the prefix is used as is.
     */
    private void stopTurretCameraStream() {
        if (activeTurretCamId != null) {
            CameraStreamManager.deactivateStream(activeTurretCamId);
            String turretId = activeTurretCamId.startsWith("turretcam_")
                    ? activeTurretCamId.substring("turretcam_".length())
                    : activeTurretCamId;
            NetworkHandler.sendToServer(new TurretPackets.TurretUnsubscribeRequest(turretId));
            HomeSecurityClientState.removeTurretCamera(turretId);
            activeTurretCamId = null;
        }
    }

    /**
     * Releases what the old tab owned and what the new tab must not share. Dashboard and
     * Multi-View both use activeMultiStreams, so moving between them keeps the streams, while
     * leaving both releases them. Entering Turrets drops grid and single streams; entering the
     * camera view drops grid and turret streams. Selecting the current tab is a no-op, so the
     * transition timer is not restarted.
     */
    private void setTab(Tab tab) {
        if (tab == null || tab == currentTab) return;
        Tab previous = currentTab;
        if ((previous == Tab.DASHBOARD || previous == Tab.MULTI_VIEW)
                && tab != Tab.DASHBOARD && tab != Tab.MULTI_VIEW) {
            deactivateMultiStreams();
        }
        if (previous == Tab.CAMERAS && tab != Tab.CAMERAS) stopStreamingCamera();
        if (previous == Tab.TURRETS && tab != Tab.TURRETS) stopTurretCameraStream();
        if (tab == Tab.TURRETS) {
            deactivateMultiStreams();
            stopStreamingCamera();
        } else if (tab == Tab.CAMERAS) {
            deactivateMultiStreams();
            stopTurretCameraStream();
        }
        currentTab = tab;
        tabTransitionStarted = Util.m_137550_();
    }

    /**
     * Wraps CrtMonitorRenderer.draw with per-key hover and power-on animations; power follows
     * whether the feed is live, and a null feed counts as not live. Returns the monitor layout so
     * callers can place overlays on its glass.
     */
    private CrtMonitorRenderer.MonitorLayout drawAnimatedMonitor(GuiGraphics graphics, String key,
            int x, int y, int width, int height, CameraStreamManager.Feed feed, String title,
            boolean hovered, CrtMonitorRenderer.Density density) {
        float hover = motion.animate("monitor-hover:" + key, hovered, 180, 115);
        float power = motion.powerOn("monitor-power:" + key, feed != null && feed.isLive());
        return CrtMonitorRenderer.draw(graphics, x, y, width, height, feed, title, hover, power, density);
    }

    /**
     * Rebuilds the dashboard layout from the same id list to map a click to a camera. The clicked
     * camera becomes active, joins the multi selection if absent and opens in the single view;
     * setTab releases the grid streams before the subscribe for this camera is sent.
     */
    private boolean handleDashboardClick(double mx, double my, int x, int y, int w, int h) {
        List<String> cameras = getDashboardCameraIds();
        List<HomeSecurityLayout.Rect> monitors = HomeSecurityLayout.dashboard(x, y + 25, w, h - 25,
                cameras.size());
        for (int i = 0; i < monitors.size(); i++) {
            if (!monitors.get(i).contains(mx, my)) continue;
            String id = cameras.get(i);
            HomeSecurityClientState.setActiveCamera(id);
            if (!HomeSecurityClientState.isCameraInMulti(id)) HomeSecurityClientState.addMultiCamera(id);
            showLiveView = true;
            setTab(Tab.CAMERAS);
            NetworkHandler.sendToServer(new CameraPackets.CameraSubscribeRequest(id));
            lastSnapshotRequest = 0;
            return true;
        }
        return false;
    }

    /**
     * Resets detail state so a newly opened device starts on Overview with no edit, no feedback
     * and a fresh access-data request.
     */
    private void openDeviceDetail(String deviceId, boolean turret) {
        if (deviceId == null) return;
        selectedDeviceId = deviceId;
        selectedDeviceTurret = turret;
        selectedDetailTab = DetailTab.OVERVIEW;
        renameEditing = false;
        accessRequestKey = null;
        detailFeedback = "";
    }

    /**
     * Mirrors renderDeviceDetail: Back, the tab pills, then the body of the selected tab. On
     * Overview, admins can click the name field or RENAME to start editing with the current name
     * (null becomes empty); clicking the field while editing keeps the draft, and SAVE sends it.
     */
    private boolean handleDeviceDetailClick(double mx, double my, int x, int y, int w, int h) {
        CameraInfo camera = selectedDeviceTurret ? null : HomeSecurityClientState.getCamera(selectedDeviceId);
        TurretInfo turret = selectedDeviceTurret ? HomeSecurityClientState.getTurret(selectedDeviceId) : null;
        if (camera == null && turret == null) return false;
        boolean admin = (selectedDeviceTurret ? turret.accessRole : camera.accessRole) == SecurityPermissionRole.ADMIN;
        if (within(mx, my, x + w - 54, y + 5, 48, 20)) {
            selectedDeviceId = null;
            renameEditing = false;
            return true;
        }
        int tabY = y + 50;
        if (within(mx, my, x, tabY, 94, 20)) { selectedDetailTab = DetailTab.OVERVIEW; return true; }
        if (within(mx, my, x + 98, tabY, 112, 20)) { selectedDetailTab = DetailTab.PERMISSIONS; return true; }
        if (selectedDeviceTurret && within(mx, my, x + 214, tabY, 82, 20)) {
            selectedDetailTab = DetailTab.SAFETY; return true;
        }
        int bodyY = tabY + 28;
        if (selectedDetailTab == DetailTab.OVERVIEW) {
            int leftW = Math.max(210, (w - 10) * 3 / 5);
            int rightX = x + leftW + 10;
            int rightW = w - leftW - 10;
            int fieldY = bodyY + 31;
            int inputW = Math.max(100, rightW - 20);
            if (admin && within(mx, my, rightX + 10, fieldY + 10, inputW, 19)) {
                if (!renameEditing) {
                    renameDraft = selectedDeviceTurret ? turret.name : camera.name;
                    if (renameDraft == null) renameDraft = "";
                }
                renameEditing = true;
                return true;
            }
            if (admin && within(mx, my, rightX + 10, fieldY + 36, 76, 20)) {
                if (renameEditing) sendRename();
                else {
                    renameDraft = selectedDeviceTurret ? turret.name : camera.name;
                    if (renameDraft == null) renameDraft = "";
                    renameEditing = true;
                }
                return true;
            }
            return false;
        }
        // Permissions and Safety accept clicks only from admins, matching their locked views.
        if (!admin) return false;
        requestAccessData();
        int leftW = Math.max(260, (w - 10) * 3 / 5);
        int rightX = x + leftW + 10;
        int rightW = w - leftW - 10;
        if (selectedDetailTab == DetailTab.PERMISSIONS) {
            List<SecurityAccessEntry> entries = SecurityAccessClientState.getEntries(selectedDeviceTurret, selectedDeviceId);
            // Entry rows start after the owner row (27 + 36). The badge area at leftW-122, 72
            // wide, moves the entry to the next SecurityPermissionRole by ordinal, wrapping to the
            // first; the X area at leftW-46 revokes. SELF rows are skipped but still advance the
            // offset, as in the renderer.
            int rowY = bodyY + 27 + 36;
            for (SecurityAccessEntry entry : entries) {
                if (rowY + 32 > y + h) break;
                if (Minecraft.m_91087_().f_91074_ != null
                        && Minecraft.m_91087_().f_91074_.m_20148_().equals(entry.playerId)) {
                    rowY += 36;
                    continue;
                }
                if (within(mx, my, x + leftW - 122, rowY, 72, 31)) {
                    SecurityPermissionRole next =
                            SecurityPermissionRole.values()[(entry.role.ordinal() + 1) % SecurityPermissionRole.values().length];
                    NetworkHandler.sendToServer(new SecurityPackets.GrantAccessRequest(
                            selectedDeviceTurret, selectedDeviceId, entry.playerId, next));
                    return true;
                }
                if (within(mx, my, x + leftW - 46, rowY, 38, 31)) {
                    NetworkHandler.sendToServer(new SecurityPackets.RevokeAccessRequest(
                            selectedDeviceTurret, selectedDeviceId, entry.playerId));
                    return true;
                }
                rowY += 36;
            }
            // Directory + buttons grant the chosen player the VIEWER role; already listed players
            // are skipped exactly as renderPlayerDirectory skips them.
            int row = bodyY + 26;
            for (SecurityPlayerRef player : SecurityAccessClientState.getOnlinePlayers()) {
                if (isAlreadyListed(player, false)) continue;
                if (row + 34 > y + h) break;
                if (within(mx, my, rightX + rightW - 36, row + 4, 26, 20)) {
                    NetworkHandler.sendToServer(new SecurityPackets.GrantAccessRequest(
                            selectedDeviceTurret, selectedDeviceId, player.playerId, SecurityPermissionRole.VIEWER));
                    return true;
                }
                row += 36;
            }
            return false;
        }
        // Protected rows start at bodyY+57; the owner's row advances the offset but has no X. In
        // the directory, + protects a player and X on a protected row removes the protection.
        if (selectedDetailTab == DetailTab.SAFETY) {
            int rowY = bodyY + 57;
            UUID ownerId = turret == null ? null : turret.owner;
            for (SecurityPlayerRef player : SecurityAccessClientState.getProtectedPlayers(true, selectedDeviceId)) {
                if (rowY + 32 > y + h) break;
                if (ownerId != null && ownerId.equals(player.playerId)) {
                    rowY += 36;
                    continue;
                }
                if (within(mx, my, x + leftW - 46, rowY, 38, 31)) {
                    NetworkHandler.sendToServer(new SecurityPackets.SetTurretProtectedRequest(
                            selectedDeviceId, player.playerId, false));
                    return true;
                }
                rowY += 36;
            }
            int row = bodyY + 26;
            for (SecurityPlayerRef player : SecurityAccessClientState.getOnlinePlayers()) {
                if (isAlreadyListed(player, true)) continue;
                if (row + 34 > y + h) break;
                if (within(mx, my, rightX + rightW - 36, row + 4, 26, 20)) {
                    NetworkHandler.sendToServer(new SecurityPackets.SetTurretProtectedRequest(
                            selectedDeviceId, player.playerId, true));
                    return true;
                }
                row += 36;
            }
            return false;
        }
        return false;
    }

    /**
     * Sends the current draft for the selected device and leaves editing; the only limits on the
     * draft are those charTyped applies while typing.
     */
    private void sendRename() {
        if (selectedDeviceId == null) return;
        NetworkHandler.sendToServer(new SecurityPackets.RenameDeviceRequest(
                selectedDeviceTurret, selectedDeviceId, renameDraft));
        renameEditing = false;
    }

    /**
     * Chooses the dashboard cameras: the multi selection if any, else the active camera, else the
     * first paired cameras up to the slot count. The active camera is then moved to the front if
     * present, so multi [A, B, C] with C active gives [C, A, B]; an active camera not in the list
     * is not added.
     */
    private List<String> getDashboardCameraIds() {
        List<String> selected = new ArrayList<>(HomeSecurityClientState.getMultiCameraSelection());
        if (selected.isEmpty() && HomeSecurityClientState.getActiveCamera() != null) {
            selected.add(HomeSecurityClientState.getActiveCamera());
        }
        if (selected.isEmpty()) {
            int max = HomeSecurityClientState.getGlobalSettings().getMultiCameraSlots();
            for (CameraInfo camera : pairedCameras) {
                if (camera != null && camera.id != null && selected.size() < max) {
                    selected.add(camera.id);
                }
            }
        }
        String active = HomeSecurityClientState.getActiveCamera();
        if (active != null && selected.remove(active)) selected.add(0, active);
        return selected;
    }

    private void tickDashboardStreams() {
        reconcileViewStreams(getDashboardCameraIds());
    }

    /**
     * Tells CameraStreamManager which stream the current tab features: the first dashboard id, the
     * open camera, the first matrix id or the turret camera; Devices and Settings report null.
     */
    private void updateFocusedStream() {
        String focused = switch (currentTab) {
            case DASHBOARD -> getDashboardCameraIds().stream().findFirst().orElse(null);
            case CAMERAS -> HomeSecurityClientState.getActiveCamera();
            case MULTI_VIEW -> HomeSecurityClientState.getMultiCameraSelection().stream().findFirst().orElse(null);
            case TURRETS -> activeTurretCamId;
            default -> null;
        };
        CameraStreamManager.setFocusedStream(focused);
    }

    /**
     * A time of 0 or less means no frame yet. Ages under a second print in ms, e.g. 450 ms ago;
     * longer ones in seconds with one decimal, e.g. 2345 gives 2.3 s ago. A timestamp ahead of the
     * clock reads 0 ms.
     */
    private String formatFrameAge(long lastFrameTime) {
        if (lastFrameTime <= 0L) return "waiting";
        long age = Math.max(0L, System.currentTimeMillis() - lastFrameTime);
        return age < 1_000L ? age + " ms ago"
                : String.format(Locale.ROOT, "%.1f s ago", age / 1_000.0);
    }

    // ═══════════════════════════════════════════════════════════════
    // STATE SYNC FROM CLIENT
    // ═══════════════════════════════════════════════════════════════

    private void syncState() {
        // Replaces the local copies from HomeSecurityClientState each frame. A pending mutation
        // result is consumed once and turned into the feedback line, green on success and red
        // otherwise.
        pairedCameras.clear();
        pairedCameras.addAll(HomeSecurityClientState.getPairedCameras());
        availableCameras.clear();
        availableCameras.addAll(HomeSecurityClientState.getAvailableCameras());
        pairedTurrets.clear();
        pairedTurrets.addAll(HomeSecurityClientState.getPairedTurrets());
        availableTurrets.clear();
        availableTurrets.addAll(HomeSecurityClientState.getAvailableTurrets());
        SecurityPackets.MutationResultPacket result = SecurityAccessClientState.consumeMutationResult();
        if (result != null) {
            detailFeedback = result.message;
            detailFeedbackColor = result.success ? GREEN : RED;
        }
    }

    private void requestNearbyCameras() {
        NetworkHandler.sendToServer(new CameraPackets.CameraListRequest());
    }

    private void requestNearbyTurrets() {
        NetworkHandler.sendToServer(new TurretPackets.TurretNearbyRequest());
    }

    private void requestSnapshotIfDue() {
        String id = HomeSecurityClientState.getActiveCamera();
        if (id == null) return;
        long now = System.currentTimeMillis();
        if (now - lastSnapshotRequest < SNAPSHOT_INTERVAL_MS) return;
        lastSnapshotRequest = now;
    }

    /**
     * A different id releases the old stream first; if the new one is CAPACITY_REJECTED,
     * streamingCameraId stays null and the next frame tries again.
     */
    private void ensureStreamingCamera(String id) {
        if (id == null) return;
        if (!id.equals(streamingCameraId)) {
            stopStreamingCamera();
            CameraStreamManager.ActivationResult result =
                    CameraStreamManager.activateStream(id);
            if (result != CameraStreamManager.ActivationResult.CAPACITY_REJECTED) {
                streamingCameraId = id;
            }
        }
    }

    /**
     * Releases only the local stream; no packet is sent here.
     */
    private void stopStreamingCamera() {
        if (streamingCameraId == null) return;
        CameraStreamManager.deactivateStream(streamingCameraId);
        streamingCameraId = null;
    }

    private void renderSnapshot(GuiGraphics g, int x, int y, int w, int h, HomeSecurityClientState.SnapshotTexture snap) {
        ResourceLocation rl = snap.resource();
        if (rl == null) return;
        RenderSystem.enableBlend();
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        g.m_280411_(rl, x, y, w, h, 0.0f, 0.0f, snap.width(), snap.height(), snap.width(), snap.height());
        RenderSystem.disableBlend();
    }

    /**
     * Projects each tracked entity's box from the turret's optic into the monitor glass and draws
     * a bracketed box with a label. It needs the optic's camera record and a loaded level and
     * returns otherwise. The view uses a 35° half angle and a fixed 16:9 aspect whatever the
     * monitor's shape.
     */
    private void renderAiOverlayOnCamera(GuiGraphics g, String turretId, TurretInfo turret,
                                          CrtMonitorRenderer.MonitorLayout monitor) {
        List<TurretPackets.TurretAiOverlayData.OverlayEntry> entries =
                HomeSecurityClientState.getAiOverlayData(turretId);
        if (entries.isEmpty()) return;

        CrtMonitorRenderer.Rect glass = monitor.glass();
        int viewX = glass.x();
        int viewY = glass.y();
        int viewW = glass.width();
        int viewH = glass.height();

        // The optic is the camera registered under the turret's camera id; its pitch and yaw give
        // the forward axis, and right and up are built from forward and the world up vector.
        CameraInfo optic = HomeSecurityClientState.getCamera(HomeSecurityClientState.getTurretCameraId(turretId));
        Minecraft minecraft = Minecraft.m_91087_();
        if (optic == null || minecraft.f_91073_ == null) return;

        Vec3 lens = CameraClientController.getLensPosition(optic);
        Vec3 forward = Vec3.m_82498_(optic.pitch, optic.yaw).m_82541_();
        Vec3 right = forward.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        Vec3 up = right.m_82537_(forward).m_82541_();
        double tanHalfFov = Math.tan(Math.toRadians(35.0));
        double aspect = 16.0 / 9.0;

        for (TurretPackets.TurretAiOverlayData.OverlayEntry entry : entries) {
            // Entries whose id no longer resolves to a living, present entity in the level are
            // skipped.
            Entity worldEntity = minecraft.f_91073_.m_6815_(entry.entityId);
            if (!(worldEntity instanceof LivingEntity entity)) continue;
            if (!entity.m_6084_() || entity.m_213877_()) continue;
            // Skip entities hidden behind blocks from the lens' point of view
            boolean eyeVisible = minecraft.f_91073_.m_45547_(new ClipContext(
                    lens, entity.m_146892_(), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, entity
            )).m_6662_() == HitResult.Type.MISS;
            boolean centerVisible = minecraft.f_91073_.m_45547_(new ClipContext(
                    lens, entity.m_20191_().m_82399_(),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, entity
            )).m_6662_() == HitResult.Type.MISS;
            // An entity is kept if either its eye point or its box center can be reached from the
            // lens without a block in the way; fluids do not block.
            if (!eyeVisible && !centerVisible) continue;

            // Project the bounding box corners into normalized screen space
            AABB bounds = entity.m_20191_();
            double[] xs = {bounds.f_82288_, bounds.f_82291_};
            double[] ys = {bounds.f_82289_, bounds.f_82292_};
            double[] zs = {bounds.f_82290_, bounds.f_82293_};
            double minX = Double.POSITIVE_INFINITY;
            double maxX = Double.NEGATIVE_INFINITY;
            double minY = Double.POSITIVE_INFINITY;
            double maxY = Double.NEGATIVE_INFINITY;
            boolean projected = false;
            // Each of the eight box corners is projected, and corners with a depth of 0.05 or less
            // along forward are dropped. ndcX divides the right-axis term by depth·tan35°·aspect:
            // tan35° ≈ 0.700, so at depth 10 the divisor is about 12.45 and a term of 6.22 gives
            // 0.5.
            for (double x : xs) for (double y : ys) for (double z : zs) {
                Vec3 relative = new Vec3(x, y, z).m_82546_(lens);
                double depth = relative.m_82526_(forward);
                if (depth <= 0.05) continue;
                double ndcX = relative.m_82526_(right) / (depth * tanHalfFov * aspect);
                double ndcY = relative.m_82526_(up) / (depth * tanHalfFov);
                minX = Math.min(minX, ndcX); maxX = Math.max(maxX, ndcX);
                minY = Math.min(minY, ndcY); maxY = Math.max(maxY, ndcY);
                projected = true;
            }
            // Boxes wholly outside -1..1 on either axis are skipped. Coordinates then become 0..1
            // source positions with v flipped so +y is the top: x from -0.2 to 0.4 gives u 0.4 to
            // 0.7, and a max y of 0.5 gives topV 0.25. Values are clamped, and a box that
            // collapses after clamping is dropped.
            if (!projected || maxX < -1.0 || minX > 1.0 || maxY < -1.0 || minY > 1.0) continue;
            float leftU = (float) Math.max(0.0, Math.min(1.0, (minX + 1.0) * 0.5));
            float rightU = (float) Math.max(0.0, Math.min(1.0, (maxX + 1.0) * 0.5));
            float topV = (float) Math.max(0.0, Math.min(1.0, (1.0 - maxY) * 0.5));
            float bottomV = (float) Math.max(0.0, Math.min(1.0, (1.0 - minY) * 0.5));
            if (rightU <= leftU || bottomV <= topV) continue;

            // The four corners go through CrtMonitorRenderer.mapSourcePoint so the box follows the
            // tube's shape; the axis-aligned bounds of the mapped points are used, at least 8 wide
            // and 12 tall.
            float[] topLeft = CrtMonitorRenderer.mapSourcePoint(monitor, leftU, topV);
            float[] topRight = CrtMonitorRenderer.mapSourcePoint(monitor, rightU, topV);
            float[] bottomLeft = CrtMonitorRenderer.mapSourcePoint(monitor, leftU, bottomV);
            float[] bottomRight = CrtMonitorRenderer.mapSourcePoint(monitor, rightU, bottomV);
            int bx = Math.round(Math.min(Math.min(topLeft[0], topRight[0]), Math.min(bottomLeft[0], bottomRight[0])));
            int by = Math.round(Math.min(Math.min(topLeft[1], topRight[1]), Math.min(bottomLeft[1], bottomRight[1])));
            int boxW = Math.max(8, Math.round(Math.max(Math.max(topLeft[0], topRight[0]),
                    Math.max(bottomLeft[0], bottomRight[0]))) - bx);
            int boxH = Math.max(12, Math.round(Math.max(Math.max(topLeft[1], topRight[1]),
                    Math.max(bottomLeft[1], bottomRight[1]))) - by);
            // Boxes wholly outside the glass rectangle are skipped; partly visible ones are drawn
            // unclipped.
            if (bx + boxW < viewX || bx > viewX + viewW || by + boxH < viewY || by > viewY + viewH) {
                continue;
            }

            int color = entry.color | 0xFF000000;
            int t = 1;
            // Edges
            g.m_280509_(bx, by, bx + boxW, by + t, color);
            g.m_280509_(bx, by + boxH - t, bx + boxW, by + boxH, color);
            g.m_280509_(bx, by, bx + t, by + boxH, color);
            g.m_280509_(bx + boxW - t, by, bx + boxW, by + boxH, color);

            // Corners
            int cornerLen = Math.min(6, boxW / 4);
            // Corner brackets are 2 px thick and up to 6 px long, shorter on narrow boxes: boxW 8
            // gives boxW/4 = 2.
            g.m_280509_(bx, by, bx + cornerLen, by + t + 1, color);
            g.m_280509_(bx, by, bx + t + 1, by + cornerLen, color);
            g.m_280509_(bx + boxW - cornerLen, by, bx + boxW, by + t + 1, color);
            g.m_280509_(bx + boxW - t - 1, by, bx + boxW, by + cornerLen, color);
            g.m_280509_(bx, by + boxH - t - 1, bx + cornerLen, by + boxH, color);
            g.m_280509_(bx, by + boxH - cornerLen, bx + t + 1, by + boxH, color);
            g.m_280509_(bx + boxW - cornerLen, by + boxH - t - 1, bx + boxW, by + boxH, color);
            g.m_280509_(bx + boxW - t - 1, by + boxH - cornerLen, bx + boxW, by + boxH, color);

            // Label
            String label = entry.entityType;
            int labelW = Minecraft.m_91087_().f_91062_.m_92895_(label);
            int labelX = bx;
            int labelY = by - 10;
            // The label sits 10 px above the box, or just below it when that would cross the glass
            // top.
            if (labelY < viewY) labelY = by + boxH + 2;
            g.m_280509_(labelX, labelY, labelX + labelW + 4, labelY + 10, 0xCC000000);
            g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(label), labelX + 2, labelY + 1, color, false);
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // HELPERS
    // ═══════════════════════════════════════════════════════════════

    private void syncThemeTokens() {
        // Runs every frame after syncState, so the color fields are zero until the first frame.
        // High contrast swaps the border for the palette's strongBorder and is also copied to
        // highContrastUi.
        HomeSecurityClientState.GlobalCameraSettings settings = HomeSecurityClientState.getGlobalSettings();
        HomeSecurityTheme.Palette palette = settings.getTheme().palette();
        ACCENT = palette.accent();
        ACCENT_HOVER = palette.accentHover();
        BG_APP = palette.appBackground();
        BG_CARD = palette.panel();
        BG_CARD_ALT = palette.raisedPanel();
        BG_HEADER = palette.header();
        BG_INPUT = palette.input();
        BORDER = settings.isHighContrast() ? palette.strongBorder() : palette.border();
        RED = palette.danger();
        GREEN = palette.live();
        ORANGE = palette.warning();
        TEXT_PRIMARY = palette.textPrimary();
        TEXT_SECONDARY = palette.textSecondary();
        TEXT_MUTED = palette.textMuted();
        TAB_INACTIVE = palette.inactive();
        highContrastUi = settings.isHighContrast();
        reducedMotion = settings.isReducedMotion();
    }

    /**
     * Industrial Retro draws two faint seams at one and two thirds of the width below the tab bar
     * plus small fasteners in the lower corners; other themes draw faint lines every 28 px
     * starting 10 px below the tab bar.
     */
    private void drawConsoleMaterial(GuiGraphics graphics, int x, int y, int width, int height) {
        HomeSecurityTheme theme = HomeSecurityClientState.getGlobalSettings().getTheme();
        HomeSecurityTheme.Palette palette = theme.palette();
        if (theme == HomeSecurityTheme.INDUSTRIAL_RETRO) {
            int seam = HomeSecurityMotionController.withAlpha(palette.strongBorder(), 0.28f);
            graphics.m_280509_(x + width / 3, y + HEADER_H + TAB_H, x + width / 3 + 1, y + height, seam);
            graphics.m_280509_(x + width * 2 / 3, y + HEADER_H + TAB_H, x + width * 2 / 3 + 1,
                    y + height, seam);
            int fastener = palette.glassShadow();
            graphics.m_280509_(x + 5, y + height - 7, x + 7, y + height - 5, fastener);
            graphics.m_280509_(x + width - 7, y + height - 7, x + width - 5, y + height - 5, fastener);
        } else {
            int brush = HomeSecurityMotionController.withAlpha(palette.metalHighlight(), 0.10f);
            for (int lineY = y + HEADER_H + TAB_H + 10; lineY < y + height; lineY += 28) {
                graphics.m_280509_(x + 4, lineY, x + width - 4, lineY + 1, brush);
            }
        }
    }

    /**
     * Counts live feeds, NO_CONNECTION or ERROR as offline, and every other status as warming. The
     * summary is right aligned but never starts before x+86, and is orange when anything is
     * offline, else green if anything is live, else muted.
     */
    private void renderStatusStrip(GuiGraphics g, int x, int y, int w, List<String> cameras) {
        int live = 0;
        int offline = 0;
        int warming = 0;
        for (String id : cameras) {
            CameraStreamManager.Feed feed = CameraStreamManager.getFeed(id);
            if (feed.isLive()) {
                live++;
            } else if (feed.status() == CameraStreamManager.FeedStatus.NO_CONNECTION
                    || feed.status() == CameraStreamManager.FeedStatus.ERROR) {
                offline++;
            } else {
                warming++;
            }
        }
        g.m_280509_(x, y, x + w, y + 21, BG_CARD);
        outline(g, x, y, w, 21, BORDER);
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("MONITOR BUS"),
                x + 7, y + 7, TEXT_PRIMARY, false);
        String summary = "LIVE " + live + "   WARM " + warming + "   OFFLINE " + offline;
        int summaryWidth = Minecraft.m_91087_().f_91062_.m_92895_(summary);
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(summary),
                x + Math.max(86, w - summaryWidth - 8), y + 7,
                offline > 0 ? ORANGE : live > 0 ? GREEN : TEXT_MUTED, false);
    }

    /**
     * Fits the monitor into the area below the 30 px title row, narrowed when the diagnostics
     * column is shown; the height is kept at least 1.
     */
    private HomeSecurityLayout.Rect cameraMonitorRect(int x, int y, int w, int h) {
        int monitorAreaWidth = diagnosticsExpanded && w >= 560 ? w - 166 : w;
        return HomeSecurityLayout.fitMonitor(new HomeSecurityLayout.Rect(
                x, y + 30, monitorAreaWidth, Math.max(1, h - 30)));
    }

    /**
     * Snapshot, Details and Close are laid from the right edge at w-212, w-132 and w-52 with 4 px
     * gaps; renderCameraView and handleCameraViewClick both use these helpers.
     */
    private HomeSecurityLayout.Rect cameraSnapshotRect(int x, int y, int w) {
        return new HomeSecurityLayout.Rect(x + w - 212, y + 3, 76, 20);
    }

    private HomeSecurityLayout.Rect cameraDetailsRect(int x, int y, int w) {
        return new HomeSecurityLayout.Rect(x + w - 132, y + 3, 76, 20);
    }

    private HomeSecurityLayout.Rect cameraCloseRect(int x, int y, int w) {
        return new HomeSecurityLayout.Rect(x + w - 52, y + 3, 52, 20);
    }

    private void drawDiagnosticLine(GuiGraphics g, int x, int y, String label, String value,
                                    int valueColor) {
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(label), x, y,
                TEXT_MUTED, false);
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(ellipsize(value, 140)),
                x, y + 10, valueColor, false);
    }

    /**
     * A 24×20 button whose 16 px icon follows the animated face (visual.y); hovering it sets the
     * tooltip text. Its animation key includes the position, so each row's button animates on its
     * own.
     */
    private void drawSettingsButton(GuiGraphics g, int x, int y, int mx, int my) {
        ButtonVisual visual = drawButtonSurface(g, x, y, 24, 20, TAB_INACTIVE, mx, my,
                "settings-button:" + currentTab + ":" + x + ":" + y);
        g.m_280163_(SETTINGS_BUTTON_TEXTURE, x + 4, visual.y + 2, 0.0f, 0.0f, 16, 16, 16, 16);
        if (within(mx, my, x, y, 24, 20)) hoveredHelp = "Open device settings";
    }

    /**
     * Returns the text unchanged if it fits maxWidth pixels, otherwise trims characters one at a
     * time until the text plus ... fits; if nothing fits the result is just .... Null becomes
     * UNKNOWN. Each step measures the string again, so long texts cost more.
     */
    private String ellipsize(String value, int maxWidth) {
        if (value == null) return "UNKNOWN";
        if (Minecraft.m_91087_().f_91062_.m_92895_(value) <= maxWidth) return value;
        int end = value.length();
        while (end > 0 && Minecraft.m_91087_().f_91062_.m_92895_(
                value.substring(0, end) + "...") > maxWidth) end--;
        return value.substring(0, end) + "...";
    }

    /**
     * 1 px frame inside the given box; the right and bottom edges lie at x+w-1 and y+h-1.
     */
    private void outline(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * Animated face position and press amount returned by drawButtonSurface so labels and icons
     * can move with the face.
     */
    private static final class ButtonVisual {
        private final int y;
        private final float press;

        private ButtonVisual(int y, float press) {
            this.y = y;
            this.press = press;
        }
    }

    /**
     * Animation state is keyed by key, so callers include position and label to keep buttons
     * apart. Hover lifts the face by round(hover) px and press lowers it; the shadow offset is 2 +
     * round(1.2·hover) - round(press), giving 3 when fully hovered and 1 when fully pressed. The
     * fill blends toward brighten on hover, then toward darken by 65% of press.
     */
    private ButtonVisual drawButtonSurface(GuiGraphics g, int x, int y, int w, int h,
                                           int color, int mx, int my, String key) {
        boolean hov = mx >= x && mx <= x + w && my >= y && my <= y + h;
        HomeSecurityMotionController.VisualState state = motion.control(key, x, y, w, h, hov);
        int visualY = y - Math.round(state.hover()) + Math.round(state.press());
        int c = HomeSecurityMotionController.lerpColor(color, brighten(color), state.hover());
        c = HomeSecurityMotionController.lerpColor(c, darken(color), state.press() * 0.65f);
        HomeSecurityTheme.Palette palette = HomeSecurityClientState.getGlobalSettings()
                .getTheme().palette();
        int shadowOffset = 2 + Math.round(state.hover() * 1.2f) - Math.round(state.press());
        g.m_280509_(x + 1, visualY + shadowOffset, x + w + 1, visualY + h + shadowOffset,
                palette.glassShadow());
        g.m_280509_(x, visualY, x + w, visualY + h, c);
        int border = highContrastUi ? TEXT_PRIMARY : HomeSecurityMotionController.lerpColor(
                palette.strongBorder(), palette.textSecondary(), state.hover() * 0.55f);
        outline(g, x, visualY, w, h, border);
        g.m_280509_(x + 1, visualY + 1, x + w - 1, visualY + 2,
                HomeSecurityMotionController.withAlpha(palette.metalHighlight(),
                        1.0f - state.press() * 0.55f));
        // A hover rail along the bottom grows with hover up to w-8 wide and becomes more opaque as
        // it grows.
        if (state.hover() > 0.02f) {
            int rail = Math.max(1, Math.round((w - 8) * state.hover()));
            g.m_280509_(x + 4, visualY + h - 2, x + 4 + rail, visualY + h - 1,
                    HomeSecurityMotionController.withAlpha(ACCENT, 0.35f + state.hover() * 0.45f));
        }
        return new ButtonVisual(visualY, state.press());
    }

    /**
     * The label is centered horizontally and placed (h-8)/2 below the face top, 6 px for h 20,
     * plus the press offset. The key includes the current tab, so a pill at the same place on
     * another tab animates on its own.
     */
    private void drawPill(GuiGraphics g, int x, int y, int w, int h, String label, int color, int mx, int my) {
        ButtonVisual visual = drawButtonSurface(g, x, y, w, h, color, mx, my,
                "pill:" + currentTab + ":" + label + ":" + x + ":" + y + ":" + w + ":" + h);
        int tw = Minecraft.m_91087_().f_91062_.m_92895_(label);
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(label),
                x + (w - tw) / 2, visual.y + (h - 8) / 2 + Math.round(visual.press),
                TEXT_PRIMARY, false);
    }

    /**
     * A negative count prints the title alone, otherwise the count is appended in parentheses. A
     * rule runs from 14 px past the heading to x+w.
     */
    private void drawSectionHeader(GuiGraphics g, int x, int y, int w, String title, int color, int count) {
        g.m_280509_(x, y + 6, x + 3, y + 14, color);
        String heading = count < 0 ? title : title + " (" + count + ")";
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(heading), x + 8, y + 5, color, false);
        g.m_280509_(x + Minecraft.m_91087_().f_91062_.m_92895_(heading) + 14, y + 10, x + w, y + 11, BORDER);
    }

    /**
     * Centers title and subtitle horizontally around a point 16 px above the area's middle, with
     * the subtitle 14 px below the title.
     */
    private void renderEmptyState(GuiGraphics g, int x, int y, int w, int h, String title, String subtitle) {
        int centerY = y + h / 2 - 16;
        int tw = Minecraft.m_91087_().f_91062_.m_92895_(title);
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(title), x + (w - tw) / 2, centerY, TEXT_SECONDARY, false);
        int sw = Minecraft.m_91087_().f_91062_.m_92895_(subtitle);
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(subtitle), x + (w - sw) / 2, centerY + 14, TEXT_MUTED, false);
    }

    /**
     * Draws the label, an 18 px box at y+10 and a switch whose knob moves 12 px as the toggle
     * animation goes from 0 to 1. Hover uses the mouse saved in frameMouseX/Y. Returns y+32 for
     * the next row; handleTurretPanelClick assumes this spacing.
     */
    private int renderToggleRow(GuiGraphics g, String label, boolean value, int x, int y, int w) {
        String key = "toggle:" + currentTab + ":" + label + ":" + x + ":" + y;
        boolean hovered = within(frameMouseX, frameMouseY, x, y + 8, w, 22);
        float hover = motion.animate("row-hover:" + key, hovered, 145, 90);
        float toggle = motion.scalar("toggle-value:" + key, value ? 1.0f : 0.0f, 140);
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(label), x, y, TEXT_SECONDARY, false);
        g.m_280509_(x, y + 10, x + w, y + 28,
                HomeSecurityMotionController.lerpColor(BG_INPUT, BG_CARD_ALT, hover));
        int indX = x + w - 30;
        g.m_280509_(indX, y + 13, indX + 24, y + 25,
                HomeSecurityMotionController.lerpColor(0xFF374151, GREEN, toggle));
        int knobX = indX + 1 + Math.round(toggle * 12.0f);
        g.m_280509_(knobX, y + 14, knobX + 10, y + 24, TEXT_PRIMARY);
        return y + 32;
    }

    /**
     * Same shape and spacing as renderToggleRow; the value is only displayed, and clicks are
     * handled by the turret panel.
     */
    private int renderDropdownRow(GuiGraphics g, String label, String value, int x, int y, int w) {
        boolean hovered = within(frameMouseX, frameMouseY, x, y + 8, w, 22);
        float hover = motion.animate("dropdown:" + label + ":" + x + ":" + y, hovered, 145, 90);
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(label), x, y, TEXT_SECONDARY, false);
        g.m_280509_(x, y + 10, x + w, y + 28,
                HomeSecurityMotionController.lerpColor(BG_INPUT, BG_CARD_ALT, hover));
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(value), x + 6, y + 15, TEXT_PRIMARY, false);
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("v"), x + w - 12, y + 15, TEXT_MUTED, false);
        return y + 32;
    }

    /**
     * Shows the common server config values in two columns, three full rows plus Inaccuracy, and
     * returns y+110 (14 + 3×24 + 24).
     */
    private int renderServerConfig(GuiGraphics g, int x, int y, int w) {
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("SERVER CONFIG"), x, y, ACCENT, false);

        int colW = (w - 4) / 2;
        int left = x;
        int right = x + colW + 4;
        int row = y + 14;

        renderReadOnlyValueRow(g, "Range", formatConfigDouble(ConfigHandler.COMMON.turretRange.get()), left, row, colW);
        renderReadOnlyValueRow(g, "RPM", formatConfigDouble(ConfigHandler.COMMON.turretRoundsPerMinute.get()), right, row, colW);
        row += 24;
        renderReadOnlyValueRow(g, "Damage", formatConfigDouble(ConfigHandler.COMMON.turretDamage.get()), left, row, colW);
        renderReadOnlyValueRow(g, "Overheat After", ConfigHandler.COMMON.turretOverheatThreshold.get() + " shots", right, row, colW);
        row += 24;
        renderReadOnlyValueRow(g, "Cooldown", ConfigHandler.COMMON.turretOverheatCooldown.get() + " ticks", left, row, colW);
        renderReadOnlyValueRow(g, "Bullet Speed", formatConfigDouble(ConfigHandler.COMMON.turretBulletSpeed.get()), right, row, colW);
        row += 24;
        renderReadOnlyValueRow(g, "Inaccuracy", formatConfigDouble(ConfigHandler.COMMON.turretBulletInaccuracy.get()), left, row, colW);

        return row + 24;
    }

    private void renderReadOnlyValueRow(GuiGraphics g, String label, String value, int x, int y, int w) {
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(label), x, y, TEXT_SECONDARY, false);
        g.m_280509_(x, y + 8, x + w, y + 25, BG_INPUT);
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(value), x + 6, y + 12, TEXT_PRIMARY, false);
    }

    /**
     * The switch expression is exhaustive over Tab, so adding a tab without a label fails to
     * compile; CAMERAS has a label though no nav pill uses it.
     */
    private String tabLabel(Tab t) {
        return switch (t) {
            case DASHBOARD  -> "Monitor";
            case DEVICES    -> "Devices";
            case CAMERAS    -> "Camera";
            case MULTI_VIEW -> "Multi-View";
            case TURRETS    -> "Turrets";
            case SETTINGS   -> "Settings";
        };
    }

    /**
     * Inclusive on all edges, so a box w wide accepts w+1 columns; where two boxes touch, the one
     * tested first wins.
     */
    private boolean within(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator: 12.345 prints as 12.3.
     */
    private String formatConfigDouble(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Without an ammo snapshot prints AMMO --; zero or less prints NO AMMO with the box count;
     * otherwise for example AMMO 42/100 · BOX 3.
     */
    private String formatAmmoCompact(TurretInfo turret) {
        if (!turret.ammoSnapshotAvailable) return "AMMO --";
        if (turret.ammoRemaining <= 0) return "NO AMMO · BOX " + turret.ammoBoxCount;
        return "AMMO " + turret.ammoRemaining + "/" + turret.ammoCapacity
                + " · BOX " + turret.ammoBoxCount;
    }

    private String formatAmmoPanel(TurretInfo turret) {
        if (!turret.ammoSnapshotAvailable) return "AMMO DATA UNAVAILABLE";
        if (turret.ammoRemaining <= 0) return "NO AMMO   BOXES " + turret.ammoBoxCount;
        return "AMMO " + turret.ammoRemaining + " / " + turret.ammoCapacity
                + "   BOXES " + turret.ammoBoxCount;
    }

    /**
     * Muted without ammo data, red when empty, primary text otherwise; used for both the compact
     * and panel ammo lines.
     */
    private int ammoTextColor(TurretInfo turret) {
        if (!turret.ammoSnapshotAvailable) return TEXT_MUTED;
        return turret.ammoRemaining <= 0 ? RED : TEXT_PRIMARY;
    }

    /**
     * Adds 25 to each color channel, capped at 255, keeping alpha: 0xFF203040 becomes 0xFF394959.
     */
    private int brighten(int color) {
        int a = (color >> 24) & 0xFF;
        int r = Math.min(255, ((color >> 16) & 0xFF) + 25);
        int green = Math.min(255, ((color >> 8) & 0xFF) + 25);
        int b = Math.min(255, (color & 0xFF) + 25);
        return (a << 24) | (r << 16) | (green << 8) | b;
    }

    /**
     * Subtracts 24 from each channel, floored at 0, keeping alpha: 0xFF203040 becomes 0xFF081828.
     */
    private int darken(int color) {
        int a = (color >>> 24) & 0xFF;
        int r = Math.max(0, ((color >>> 16) & 0xFF) - 24);
        int green = Math.max(0, ((color >>> 8) & 0xFF) - 24);
        int b = Math.max(0, (color & 0xFF) - 24);
        return (a << 24) | (r << 16) | (green << 8) | b;
    }

    /**
     * Icon drawn by drawSettingsButton; as a static final field it is set up before any instance
     * renders, even though it is declared last.
     */
    private static final ResourceLocation SETTINGS_BUTTON_TEXTURE =
            ResourceLocation.fromNamespaceAndPath(
                    "chaoscrafts_security_essentials", "textures/gui/buttons/settings_button.png");
}
