package net.ixvifen.chaoscrafts_security_essentials.client.app;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.ixvifen.chaoscrafts_device_mod.client.screen.DesktopScreen;
import net.ixvifen.chaoscrafts_device_mod.client.screen.DraggableWindow;
import net.ixvifen.chaoscrafts_security_essentials.CSEMain;
import net.ixvifen.chaoscrafts_security_essentials.ConfigHandler;
import net.ixvifen.chaoscrafts_security_essentials.TestGame;
import net.ixvifen.chaoscrafts_security_essentials.backend.*;
import net.ixvifen.chaoscrafts_security_essentials.client.render.HomeSecurityTheme;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.GameSession;
import net.minecraft.core.BlockPos;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/**
 * Drives the app on the device desktop with GUI clicks (800x520 GUI, app window at 0,0): tabs at
 * y 75 (Monitor 57, Devices 155, Settings 449), + ADD DEVICE at 675,46; with one camera paired its
 * row is at y 110-152 and the turret row at y 182-224.
 */
class HomeSecurityAppTest {
    static final BlockPos CAMERA = new BlockPos(3, 64, 0), TURRET = new BlockPos(0, 64, 0);

    record App(GameSession game, DesktopScreen screen, String cam, String tur) {
        void click(double x, double y) {
            screen.m_6375_(x, y, 0);
            screen.m_6348_(x, y, 0);
            game.tick(2);
        }
    }

    /** Alice places a camera and a turret, opens the desktop and the app; the client config lives in gameDir. */
    static App open(Path gameDir) {
        TestGame.graphics();
        GameSession game = TestGame.open(gameDir);
        ModLoadingContext.get().setActiveModId(CSEMain.MOD_ID);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ConfigHandler.CLIENT_SPEC);
        game.player("Alice");
        game.give("security_camera", 1);
        game.place(CAMERA);
        game.give("minigun_turret", 1);
        game.place(TURRET);
        game.tick(1);
        DesktopScreen screen = new DesktopScreen();
        game.minecraft.m_91152_(screen);
        screen.openApp("home security");
        game.tick(3);
        return new App(game, screen, CameraManager.getInstance().findCameraAt("minecraft:overworld", 3, 64, 0).id,
                TurretManager.getInstance().findTurretAt("minecraft:overworld", 0, 64, 0).id);
    }

    @AfterEach
    void closeDesktop() { Minecraft.m_91087_().m_91152_(null); }

    @Test
    void theTabShownDecidesWhatTheSameClickDoes(@TempDir Path gameDir) throws Exception {
        App app = open(gameDir);
        HomeSecurityClientState.GlobalCameraSettings settings = HomeSecurityClientState.getGlobalSettings();
        // The app opens on the Monitor view: a click on its monitor opens that camera's single view.
        app.click(400, 300);
        assertEquals(app.cam, HomeSecurityClientState.getActiveCamera());
        // Devices → View on a second camera, the first still in the multi selection: the single view
        // streams the chosen camera alone.
        app.game.give("security_camera", 1);
        app.game.place(new BlockPos(6, 64, 0));
        app.click(155, 75);
        app.click(760, 46); // Refresh
        String second = CameraManager.getInstance().findCameraAt("minecraft:overworld", 6, 64, 0).id;
        app.click(687, 130 + 46 * HomeSecurityClientState.getPairedCameras().stream().map(c -> c.id).toList().indexOf(second));
        assertEquals(second, HomeSecurityClientState.getActiveCamera());
        assertNotEquals(CameraStreamManager.FeedStatus.CONNECTING, CameraStreamManager.getFeed(second).status());
        assertEquals(CameraStreamManager.FeedStatus.CONNECTING, CameraStreamManager.getFeed(app.cam).status());
        // On Devices the spot of Settings' second theme button is the camera row: no theme change.
        app.click(155, 75);
        // The app leaves the pose stack as it found it: a window drawn at 100,50 takes its offset away.
        GuiGraphics graphics = new GuiGraphics(app.game.minecraft, app.game.minecraft.m_91269_().m_110104_());
        new DraggableWindow("Home Security", app.screen.getFocusedWindow().getApp(), 800, 520, 100, 50)
                .render(graphics, graphics.m_280168_(), 0, 0, true, 0, 0.0F);
        assertEquals(new Matrix4f(), graphics.m_280168_().m_85850_().m_252922_());
        app.click(356, 116);
        assertEquals(HomeSecurityTheme.INDUSTRIAL_RETRO, settings.getTheme());
        // On Settings it picks the theme; the effect-intensity row steps 100% to 25%; both reach the toml.
        app.click(449, 75);
        app.click(356, 116);
        app.click(200, 261);
        assertEquals(HomeSecurityTheme.MODERN_PREMIUM, settings.getTheme());
        String toml = Files.readString(gameDir.resolve("config/" + CSEMain.MOD_ID + "-client.toml"));
        assertTrue(toml.contains("homeSecurityTheme = \"modern_premium\"") && toml.contains("cameraCrtEffectIntensity = 0.25"), toml);
        // Back to Monitor: the first tab's view takes the clicks again.
        app.click(57, 75);
        app.click(356, 116);
        assertEquals(HomeSecurityTheme.MODERN_PREMIUM, settings.getTheme());
    }

    @Test
    void deviceRowsUnpairPairAndOpenATurretPanelWhoseSaveReachesTheServer(@TempDir Path gameDir) {
        App app = open(gameDir);
        HomeSecuritySavedData links = HomeSecuritySavedData.get(app.game.server.m_129783_());
        UUID alice = app.game.player().m_20148_();
        app.click(155, 75);
        app.click(744, 130); // Remove on the camera row
        assertFalse(links.isLinked(alice, app.cam) || HomeSecurityClientState.getCamera(app.cam).linked);
        app.click(675, 46); // + ADD DEVICE lists the camera again with "+"
        app.click(548, 172);
        assertTrue(links.isLinked(alice, app.cam) && HomeSecurityClientState.getCamera(app.cam).linked);

        app.click(677, 202); // Config on the turret row: the turret panel
        app.click(200, 157); // Enabled off
        app.click(200, 189); // next target mode
        assertTrue(TurretManager.getInstance().getTurret(app.tur).enabled, "nothing is sent before Save");
        app.click(64, 217); // Save Settings
        TurretInfo stored = TurretManager.getInstance().getTurret(app.tur);
        assertFalse(stored.enabled);
        assertEquals(TurretInfo.TargetMode.ALL_MOBS, stored.targetMode);
    }

    @Test
    void fortyCharactersTypedIntoTheRenameFieldReachTheServerAsThirtyTwo(@TempDir Path gameDir) {
        App app = open(gameDir);
        app.click(155, 75);
        app.click(200, 203); // the turret row opens its detail page
        app.click(636, 218); // the name field starts editing from the current name
        for (int i = 0; i < 40; i++) app.screen.m_7933_(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        String typed = "Driveway turret by the old north gate!!!";
        for (char c : typed.toCharArray()) app.screen.m_5534_(c, 0);
        app.screen.m_7933_(GLFW.GLFW_KEY_ENTER, 0, 0);
        app.game.tick(2);
        String capped = typed.substring(0, SecurityDeviceIdentity.MAX_NAME_LENGTH);
        assertEquals(List.of(capped, capped), List.of(TurretManager.getInstance().getTurret(app.tur).name,
                HomeSecurityClientState.getTurret(app.tur).name));
    }
}
