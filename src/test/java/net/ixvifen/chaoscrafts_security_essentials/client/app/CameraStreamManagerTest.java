/*
 * Checks CameraStreamManager feeds from placed cameras by running each scenario inside the game:
 * every @Test passes a static method name to MixinLauncher.call, then calls cleanUp there in a
 * finally block. Scenarios build a world with world(), register viewers with view(), open or close
 * the desktop screen, and poll feeds with await(), which ticks the game between checks. The
 * session and the viewer list are static, so they carry across the launcher calls, and cleanUp
 * releases each recorded view so no stream outlives its scenario.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.app;

import static net.ixvifen.chaoscrafts_security_essentials.ConfigHandler.CLIENT;
import static net.ixvifen.chaoscrafts_security_essentials.client.app.CameraStreamManager.*;
import static net.ixvifen.chaoscrafts_security_essentials.client.app.CameraStreamManager.ActivationResult.*;
import static net.ixvifen.chaoscrafts_security_essentials.client.app.CameraStreamManager.FeedStatus.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.ixvifen.chaoscrafts_device_mod.client.screen.DesktopScreen;
import net.ixvifen.chaoscrafts_security_essentials.TestGame;
import net.ixvifen.chaoscrafts_security_essentials.backend.*;
import net.ixvifen.chaoscrafts_security_essentials.network.NetworkHandler;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.CameraPackets;
import net.minecraft.client.main.GameSession;
import net.minecraft.core.BlockPos;
import net.minecraftforge.fml.loading.MixinLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Feeds of placed cameras as the game's frames capture them (mixin hook: runs in the game loader). */
class CameraStreamManagerTest {
    static void inGame(String method, Path dir) throws Exception {
        String name = CameraStreamManagerTest.class.getName();
        // cleanUp runs in the finally block even when the scenario fails.
        try { MixinLauncher.call(name, method, dir); } finally { MixinLauncher.call(name, "cleanUp"); }
    }

    @Test void placedCameraWarmsUpToLiveOnlyWhileTheDesktopRenders(@TempDir Path d) throws Exception { inGame("live", d); }
    @Test void unreachableCamerasShowNoConnectionWithTheReason(@TempDir Path d) throws Exception { inGame("unreachable", d); }
    @Test void failedCapturesDegradeOnTheLastFrameThenErrorThenWarmUpAgain(@TempDir Path d) throws Exception { inGame("failures", d); }
    @Test void streamCapAndFpsCapFollowTheClientConfig(@TempDir Path d) throws Exception { inGame("caps", d); }

    /**
     * Set by world() and read by every other helper.
     */
    static GameSession game;
    /**
     * One entry per accepted view call, so a stream viewed twice is listed and released twice.
     */
    static final List<String> viewers = new ArrayList<>();

    /** Alice places cameras at x,z pairs, stands at 0.5,64,-3.5 and lists them as the app does. */
    static String[] world(Path dir, int... xz) {
        // The hidden window is opened before the session so frames can be captured.
        TestGame.graphics();
        game = TestGame.open(dir);
        game.player("Alice");
        String[] ids = new String[xz.length / 2];
        for (int i = 0; i < ids.length; i++) {
            int x = xz[2 * i], z = xz[2 * i + 1];
            // Each camera is placed from 3.5 blocks lower on z; pair 3,0 puts Alice at 3.5,64,-3.5
            // before Alice returns to 0.5,-3.5.
            game.tp(x + 0.5, 64, z - 3.5);
            game.give("security_camera", 1);
            game.place(new BlockPos(x, 64, z));
            ids[i] = CameraManager.getInstance().findCameraAt("minecraft:overworld", x, 64, z).id;
        }
        game.tp(0.5, 64, -3.5);
        NetworkHandler.sendToServer(new CameraPackets.CameraListRequest());
        // Two ticks let the list reply arrive in client state.
        game.tick(2);
        return ids;
    }

    static ActivationResult view(String id) {
        ActivationResult result = activateStream(id);
        // A rejected request is not recorded, so cleanUp will not release it.
        if (result != CAPACITY_REJECTED) viewers.add(id);
        return result;
    }

    static void desktop(boolean open) { game.minecraft.m_91152_(open ? new DesktopScreen() : null); }

    static void cleanUp() {
        viewers.forEach(CameraStreamManager::deactivateStream);
        viewers.clear();
        // The desktop is closed only when a game was opened.
        if (game != null) desktop(false);
    }

    /** Frames until the feed matches (8 s at most). */
    static Feed await(String id, Predicate<Feed> until) throws InterruptedException {
        // Each round is one game tick and 10 ms of sleep until the predicate holds or 8 seconds
        // pass; the last feed is returned either way, so callers assert on it.
        long end = System.currentTimeMillis() + 8000;
        Feed feed;
        while (!until.test(feed = getFeed(id)) && System.currentTimeMillis() < end) {
            game.tick(1);
            Thread.sleep(10);
        }
        return feed;
    }

    static void live(Path dir) throws Exception {
        String id = world(dir, 3, 0)[0];
        view(id);
        // With no desktop screen, five ticks leave the feed initializing at frame 0.
        game.tick(5);
        assertEquals(INITIALIZING + " 0", getFeed(id).status() + " " + getFeed(id).frameSequence(), "no desktop, no capture");
        desktop(true);
        Feed warming = await(id, f -> f.frameSequence() > 0);
        // While warming up, the detail counts 1 to 3 seconds.
        assertTrue(warming.detail().matches("Initializing camera renderer\\.\\.\\. [1-3]s"), warming.detail());
        assertEquals(INITIALIZING, warming.status());
        Feed live = await(id, Feed::isLive);
        // Once live, the detail names the current frame number.
        assertEquals(LIVE + " Live - frame " + live.frameSequence(), live.status() + " " + live.detail());
        assertEquals("staged_full_game_renderer", live.backend());
    }

    static void unreachable(Path dir) throws Exception {
        String[] ids = world(dir, 3, 0, 100, 0);
        String near = ids[0], far = ids[1];
        view(near);
        view(far);
        desktop(true);
        // The camera at x 100 is over 64 blocks away, so its feed reports no connection with the
        // distance reason.
        assertEquals("Outside local render distance (64 blocks)", await(far, f -> f.status() == NO_CONNECTION).detail());
        game.tp(100.5, 64, -3.5); // walking up to it connects the same feed
        assertEquals(INITIALIZING, await(far, f -> f.frameSequence() > 0).status());
        // Moving the client's record to the nether gives a different reason on the same feed.
        HomeSecurityClientState.updateCamera(new CameraInfo(far, null, 100, 64, 0, "minecraft:the_nether", "Far", 0, 20));
        assertEquals("Camera is in another dimension", await(far, f -> f.status() == NO_CONNECTION).detail());
        game.tp(0.5, 64, -3.5);
        await(near, f -> f.status() != NO_CONNECTION);
        // Breaking the near camera makes its feed report that it is no longer available.
        game.breakBlock(new BlockPos(3, 64, 0)); // the server tells Alice it is gone
        assertEquals("Camera is no longer available", await(near, f -> f.status() == NO_CONNECTION).detail());
    }

    /** After the retry delay, a capture asked for off the render thread: the renderer refuses it. */
    static Feed failedCapture(String id) throws InterruptedException {
        // The sleep outlasts the retry delay, so a capture is tried again; it runs on a new thread
        // that is joined before the feed is read.
        Thread.sleep(600);
        Thread other = new Thread(() -> renderStream(id));
        other.start();
        other.join();
        return getFeed(id);
    }

    static void failures(Path dir) throws Exception {
        String id = world(dir, 3, 0)[0];
        view(id);
        desktop(true);
        Feed good = await(id, Feed::isLive);
        assertTrue(good.isLive(), "its targets exist, so the off-thread call makes no GL call");
        desktop(false);
        String reason = "Camera capture must run on the render thread";
        // The first two failures degrade with counts 1/3 and 2/3 and keep the last good frame's
        // texture and sequence; the third turns the feed to error.
        for (int i = 1; i <= 2; i++) {
            Feed degraded = failedCapture(id);
            assertEquals(DEGRADED + " Recovering (" + i + "/3): " + reason, degraded.status() + " " + degraded.detail());
            assertTrue(degraded.isLive(), "the last good frame stays on screen");
            assertEquals(good.colorTextureId() + "#" + good.frameSequence(), degraded.colorTextureId() + "#" + degraded.frameSequence());
        }
        Feed error = failedCapture(id);
        assertEquals(ERROR + " " + reason, error.status() + " " + error.detail());
        Thread.sleep(600);
        desktop(true);
        // Reopening the desktop after the retry delay starts again from initializing with a newer
        // frame.
        assertEquals(INITIALIZING, await(id, f -> f.frameSequence() > good.frameSequence()).status(), "recovery warms up again");
    }

    static void caps(Path dir) throws Exception {
        String[] ids = world(dir, 3, 0, -3, 0, 0, 4);
        String a = ids[0], b = ids[1], c = ids[2];
        int maxStreams = CLIENT.cameraMaxActiveStreams.get(), maxFps = CLIENT.cameraMaxFps.get();
        try {
            // With a cap of 2 streams, a and b activate while c is rejected and waits as
            // connecting.
            CLIENT.cameraMaxActiveStreams.set(2);
            assertEquals(List.of(ACTIVATED, ACTIVATED, CAPACITY_REJECTED), List.of(view(a), view(b), view(c)));
            assertEquals("CONNECTING Waiting for stream capacity", getFeed(c).status() + " " + getFeed(c).detail());
            // b is already active, so a second view retains it and adds a second viewer instead of
            // being refused.
            assertEquals(RETAINED, view(b), "a second viewer is never refused");
            deactivateStream(b);
            // One release leaves b's second viewer, so c is still over the cap; the second release
            // frees the slot.
            assertEquals(CAPACITY_REJECTED, view(c), "b still has a viewer");
            deactivateStream(b);
            assertEquals(ACTIVATED, view(c));
            deactivateStream(c);

            desktop(true);
            await(a, f -> f.frameSequence() > 0);
            // At 2 fps at most one capture per 500 ms plus one is allowed, so about 300 ms of
            // frames allows 1; at 60 fps each of the six frames must capture.
            for (int fps : new int[] {2, 60}) { // six frames 50 ms apart: one capture each at 60 fps only
                CLIENT.cameraMaxFps.set(fps);
                Thread.sleep(500);
                long start = System.currentTimeMillis(), before = getFeed(a).frameSequence();
                for (int i = 0; i < 6; i++) { game.tick(1); Thread.sleep(50); }
                long captures = getFeed(a).frameSequence() - before, ms = System.currentTimeMillis() - start;
                assertTrue(fps == 2 ? captures <= ms / 500 + 1 : captures == 6, fps + " fps: " + captures + " in " + ms + " ms");
            }
        } finally {
            // Restoring both caps keeps later scenarios on the configured values.
            CLIENT.cameraMaxActiveStreams.set(maxStreams);
            CLIENT.cameraMaxFps.set(maxFps);
        }
    }
}
