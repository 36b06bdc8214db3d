package net.ixvifen.chaoscrafts_security_essentials.client.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import net.ixvifen.chaoscrafts_device_mod.client.screen.DesktopScreen;
import net.ixvifen.chaoscrafts_security_essentials.TestGame;
import net.ixvifen.chaoscrafts_security_essentials.backend.CameraManager;
import net.minecraft.client.main.GameSession;
import net.minecraft.core.BlockPos;
import net.minecraftforge.fml.loading.MixinLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs in its own JVM with the shader-pack API stand-in on the class path (see the pom). */
class MainCameraPassTest {

    @Test
    void withTheShaderPackApiFeedsComeFromTheMainCameraPass(@TempDir Path gameDir) throws Exception {
        assertEquals("main_camera_pass", MixinLauncher.call(MainCameraPassTest.class.getName(), "liveFeedBackend", gameDir));
    }

    /** Inside the game loader: a placed camera's feed on the open app goes live through the main pass. */
    static String liveFeedBackend(Path gameDir) throws InterruptedException {
        TestGame.graphics();
        GameSession game = TestGame.open(gameDir);
        game.player("Alice");
        game.tp(0.5, 64, -3.5);
        game.give("security_camera", 1);
        game.place(new BlockPos(3, 64, 0));
        game.tick(2);
        DesktopScreen desktop = new DesktopScreen();
        game.minecraft.m_91152_(desktop);
        desktop.openApp("home security");
        assertTrue(CameraClientController.isOculusAvailable());
        String id = CameraManager.getInstance().findCameraAt("minecraft:overworld", 3, 64, 0).id;
        // The feed warms up for about a second of wall time before it goes live.
        for (int i = 0; i < 300 && !CameraStreamManager.getFeed(id).isLive(); i++) {
            game.tick(1);
            Thread.sleep(20);
        }
        CameraStreamManager.Feed feed = CameraStreamManager.getFeed(id);
        assertTrue(feed.isLive(), feed.status() + " " + feed.detail());
        return feed.backend();
    }
}
