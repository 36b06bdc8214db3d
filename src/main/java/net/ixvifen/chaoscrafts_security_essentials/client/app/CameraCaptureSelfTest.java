/*
 * Runs a one-shot rendering self test, enabled by a JVM system property, from a per-frame world
 * callback. After a warm-up it captures one frame directly, then starts a managed camera stream
 * and checks its frames for opacity and scene plausibility. It renders CRT, static-signal and Home
 * Security UI variants to PNG files, counts frame promotions to test stability, and forces one
 * capture failure to confirm the last good frame is kept. It ends by checking that a turret optic
 * stream follows a rotation. Static fields carry the stage from one onWorldFrame call to the next,
 * and once completed is set every later call returns at once.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.app;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.ixvifen.chaoscrafts_device_mod.client.screen.DraggableWindow;
import net.ixvifen.chaoscrafts_security_essentials.backend.CameraInfo;
import net.ixvifen.chaoscrafts_security_essentials.backend.TurretInfo;
import net.ixvifen.chaoscrafts_security_essentials.client.render.CrtPresentationProfile;
import net.ixvifen.chaoscrafts_security_essentials.client.render.CrtProjectionMath;
import net.ixvifen.chaoscrafts_security_essentials.client.render.CrtProjectionMode;
import net.ixvifen.chaoscrafts_security_essentials.client.render.CrtQuality;
import net.ixvifen.chaoscrafts_security_essentials.client.render.CrtStaticColor;
import net.ixvifen.chaoscrafts_security_essentials.client.render.CrtStaticDetail;
import net.ixvifen.chaoscrafts_security_essentials.client.render.HomeSecurityTheme;
import net.ixvifen.chaoscrafts_security_essentials.client.render.SecurityScreenRenderer;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;

public final class CameraCaptureSelfTest {
    /**
     * Read with Boolean.getBoolean, so the test runs only when this system property holds the text
     * "true", ignoring case; any other value or no property leaves onWorldFrame returning at its
     * first check.
     */
    public static final String ENABLE_PROPERTY = "chaoscrafts.cameraCaptureSelfTest";

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String STREAM_ID = "camera_capture_stream_self_test";
    private static final int WIDTH = 320;
    private static final int HEIGHT = 180;
    /**
     * Number of qualifying onWorldFrame calls to skip before any capture. Also reused as a render
     * time: 40 / 20.0f gives 2.0f for the calibration pattern.
     */
    private static final int WARMUP_WORLD_FRAMES = 40;
    /**
     * How long the managed stream may go without a live feed, measured from streamStartedAt. The
     * turret stage allows this plus 5000 ms, so 15000 ms in all.
     */
    private static final long STREAM_TIMEOUT_MS = 10_000L;
    /**
     * Number of frame-sequence advances that must be counted on one unchanged target generation
     * before the capture failure is injected.
     */
    private static final int STABILITY_PROMOTIONS = 600;
    /**
     * Wall-clock limit for reaching STABILITY_PROMOTIONS, measured from stabilityStartedAt. At 60
     * promotions per second, 600 promotions need about 10 s of the 45 s allowed.
     */
    private static final long STABILITY_TIMEOUT_MS = 45_000L;
    /**
     * Counts calls that passed the enable and null checks. It keeps rising after warm-up, but only
     * the comparison with WARMUP_WORLD_FRAMES reads it.
     */
    private static int worldFrames;
    /**
     * Stage flags. rawCaptureComplete and streamStarted mark progress; completed stops all further
     * work for the rest of the process.
     */
    private static boolean rawCaptureComplete;
    private static boolean streamStarted;
    private static boolean completed;
    private static long streamStartedAt;
    private static boolean presentationSaved;
    /**
     * Stability baseline, set once when the first live frame is accepted. observeStablePromotion
     * advances stabilityLastSequence and stabilityPromotions, and requires the generation to stay
     * equal to stabilityGeneration.
     */
    private static long stabilityStartedAt;
    private static long stabilityLastSequence;
    private static long stabilityGeneration;
    private static int stabilityPromotions;
    /**
     * Injected marks that one forced capture failure was requested; observed marks that a DEGRADED
     * feed was then seen still showing the retained texture and sequence.
     */
    private static boolean transientFaultInjected;
    private static boolean transientFaultObserved;
    /**
     * Texture id and frame sequence of the live front at the moment of injection, compared against
     * the DEGRADED feed and later against the recovery sequence.
     */
    private static int retainedTextureId;
    private static long retainedSequence;
    /**
     * Turret stage state. The initial yaw, sequence and pixel hash are taken from the first live
     * turret frame; the rotated frame must beat all three.
     */
    private static boolean turretTestStarted;
    private static String turretCameraId;
    private static TurretInfo testTurret;
    private static long turretTestStartedAt;
    private static boolean turretRotationRequested;
    private static float turretInitialYaw;
    private static long turretInitialSequence;
    private static long turretInitialHash;

    private CameraCaptureSelfTest() {}

    /**
     * Drives the whole test, one step per call, on the render thread. The order is fixed: raw
     * capture, managed stream start, first live frame with presentation renders, stability
     * counting, fault injection, fault observation, recovery, then the turret stage. Each branch
     * returns after its step, so at most one stage acts per frame.
     */
    public static void onWorldFrame(Minecraft minecraft) {
        // Returns before the frame counter moves while the test is disabled or finished, or while
        // either of the two client fields is null, so warm-up frames are counted only when both
        // are present.
        if (completed || !Boolean.getBoolean(ENABLE_PROPERTY)
                || minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }
        if (++worldFrames < WARMUP_WORLD_FRAMES) return;
        // Placed after the warm-up return, so the assertion runs only once the test starts issuing
        // GL calls.
        RenderSystem.assertOnRenderThread();
        // The raw capture runs once. A failure marks the whole test completed and no stream is
        // ever started. A success starts the managed stream and returns, so the first feed check
        // happens on the next frame.
        if (!rawCaptureComplete) {
            rawCaptureComplete = runRawCapture(minecraft);
            if (!rawCaptureComplete) {
                completed = true;
                return;
            }
            beginManagedStream(minecraft);
            return;
        }
        // Once the turret stage starts it takes over every frame; the managed stream branch below
        // is no longer reached.
        if (turretTestStarted) {
            runTurretStreamTest(minecraft);
            return;
        }
        // Covers the frames after finishManagedStream or startTurretStreamTest clear
        // streamStarted, and any frame before the stream exists.
        if (!streamStarted) return;
        // The stream is rendered here only when isOculusAvailable is false; otherwise this method
        // only reads whatever feed CameraStreamManager holds.
        if (!CameraClientController.isOculusAvailable()) {
            CameraStreamManager.renderStream(STREAM_ID);
        }
        CameraStreamManager.Feed feed = CameraStreamManager.getFeed(STREAM_ID);
        // After an injected capture failure the feed must keep presenting the last good frame.
        if (presentationSaved && transientFaultInjected && !transientFaultObserved
                && feed.status() == CameraStreamManager.FeedStatus.DEGRADED) {
            // All three values must match what was recorded at injection time. Any mismatch means
            // the rejected capture replaced or reallocated the front, and the test stops.
            if (feed.colorTextureId() == retainedTextureId
                    && feed.frameSequence() == retainedSequence
                    && feed.targetGeneration() == stabilityGeneration) {
                LOGGER.info("[CameraCaptureSelfTest] retained_front_after_reject texture={} sequence={} generation={}",
                        retainedTextureId, retainedSequence, stabilityGeneration);
                transientFaultObserved = true;
            } else {
                LOGGER.error("[CameraCaptureSelfTest] retained_front_after_reject_failed texture={} expectedTexture={} sequence={} expectedSequence={} generation={} expectedGeneration={}",
                        feed.colorTextureId(), retainedTextureId,
                        feed.frameSequence(), retainedSequence,
                        feed.targetGeneration(), stabilityGeneration);
                finishManagedStream();
            }
            return;
        }
        if (feed.isLive()) {
            // The first live frame is saved and checked before anything else. The presentation
            // renders below all reuse this same feed, and the stability baseline is taken only if
            // the frame passes.
            if (!presentationSaved) {
                Path path = minecraft.f_91069_.toPath()
                        .resolve("camera-stream-self-test.png")
                        .toAbsolutePath();
                SceneStats stats = saveTexture(path, feed.colorTextureId(), feed.width(), feed.height());
                logSceneResult("STREAM", path, feed.frameSequence(), stats);
                // With 160 × 90 = 14400 samples, a ratio of at least 0.9999 needs at least 14399
                // opaque samples, so no more than one sampled pixel may be non-opaque.
                if (stats.scenePlausible() && stats.opaqueRatio() >= 0.9999) {
                    LOGGER.info("[CameraCaptureSelfTest] stream_opaque_resolve_passed ratio={}",
                            format(stats.opaqueRatio()));
                    saveCrtProfiles(minecraft, feed);
                    saveCrtProjectionModes(minecraft, feed);
                    saveCrtQualityTiers(minecraft, feed);
                    saveSignalPresentationMatrix(minecraft);
                    saveHomeSecurityUi(minecraft, feed);
                    presentationSaved = true;
                    // The baseline is taken after all presentation renders, so time spent on them
                    // does not count against STABILITY_TIMEOUT_MS.
                    stabilityStartedAt = System.currentTimeMillis();
                    stabilityLastSequence = feed.frameSequence();
                    stabilityGeneration = feed.targetGeneration();
                } else {
                    LOGGER.error("[CameraCaptureSelfTest] stream_opaque_resolve_failed ratio={}",
                            format(stats.opaqueRatio()));
                    finishManagedStream();
                }
                return;
            }
            // Stability counting runs only before injection. After injection, live frames do
            // nothing until the DEGRADED check above has set transientFaultObserved and the
            // sequence has passed retainedSequence.
            if (!transientFaultInjected) {
                observeStablePromotion(minecraft, feed);
                if (stabilityPromotions >= STABILITY_PROMOTIONS) {
                    LOGGER.info("[CameraCaptureSelfTest] stream_stable frames={} generation={} sequence={}",
                            stabilityPromotions, stabilityGeneration, feed.frameSequence());
                    retainedTextureId = feed.colorTextureId();
                    retainedSequence = feed.frameSequence();
                    // Requests exactly one forced failure. The next frames are expected to arrive
                    // as DEGRADED and are handled by the block above.
                    CameraClientController.forceNextCaptureFailuresForSelfTest(1);
                    transientFaultInjected = true;
                }
            } else if (transientFaultObserved && feed.frameSequence() > retainedSequence) {
                LOGGER.info("[CameraCaptureSelfTest] transient_recovery_passed oldSequence={} newSequence={}",
                        retainedSequence, feed.frameSequence());
                startTurretStreamTest(minecraft);
            }
        } else if (System.currentTimeMillis() - streamStartedAt > STREAM_TIMEOUT_MS) {
            LOGGER.error("[CameraCaptureSelfTest] stream_failed status={} backend={} detail={}",
                    feed.status(), feed.backend(), feed.detail());
            finishManagedStream();
        }
    }

    /**
     * Adds the sequence advance since the last call to stabilityPromotions and writes a checkpoint
     * image about every 120 promotions. Any change of target generation ends the test at once; a
     * checkpoint that fails opacity is only logged.
     */
    private static void observeStablePromotion(Minecraft minecraft, CameraStreamManager.Feed feed) {
        if (feed.targetGeneration() != stabilityGeneration) {
            LOGGER.error("[CameraCaptureSelfTest] front_generation_changed previous={} current={}",
                    stabilityGeneration, feed.targetGeneration());
            finishManagedStream();
            return;
        }
        if (feed.frameSequence() > stabilityLastSequence) {
            // Sequence jumps count in full, so skipped frames still advance the total; a delta of
            // 3 adds 3 promotions.
            long delta = feed.frameSequence() - stabilityLastSequence;
            stabilityPromotions += (int) delta;
            stabilityLastSequence = feed.frameSequence();
            // Fires when this step crossed or landed on a multiple of 120. Example: going from 118
            // to 121 gives delta 3, and 121 % 120 = 1 < 3, so a checkpoint named 121 is saved.
            // Going from 121 to 122 gives 2 % 120 = 2, which is not below 1, so nothing is saved.
            if (stabilityPromotions % 120 < delta) {
                Path path = minecraft.f_91069_.toPath()
                        .resolve("camera-stability-" + stabilityPromotions + "-self-test.png")
                        .toAbsolutePath();
                SceneStats stats = saveTexture(path, feed.colorTextureId(), feed.width(), feed.height());
                logSceneResult("STABILITY_" + stabilityPromotions, path, feed.frameSequence(), stats);
                if (stats.opaqueRatio() < 0.9999) {
                    LOGGER.error("[CameraCaptureSelfTest] front_opaque_failed frame={} ratio={}",
                            stabilityPromotions, format(stats.opaqueRatio()));
                }
            }
        }
        // Checked on every call, even one with no new frame, so a stalled sequence still ends the
        // test after 45 s.
        if (System.currentTimeMillis() - stabilityStartedAt > STABILITY_TIMEOUT_MS) {
            LOGGER.error("[CameraCaptureSelfTest] stream_stability_timeout frames={} sequence={}",
                    stabilityPromotions, feed.frameSequence());
            finishManagedStream();
        }
    }

    /**
     * Returns true to continue to the managed stream. When isOculusAvailable is true it returns
     * true without capturing. Otherwise the frame must be captured, pass the plausibility checks
     * and meet the 0.9999 opacity ratio.
     */
    private static boolean runRawCapture(Minecraft minecraft) {
        if (CameraClientController.isOculusAvailable()) {
            LOGGER.info("[CameraCaptureSelfTest] raw_capture_skipped oculus_active=true reason=managed_stream");
            return true;
        }
        TextureTarget target = new TextureTarget(WIDTH, HEIGHT, true, Minecraft.f_91002_);
        // Catches Throwable, including errors raised inside saveTexture, so a broken capture ends
        // the test through a false return instead of escaping onWorldFrame.
        try {
            CameraCaptureBackend.CaptureResult result =
                    CameraClientController.renderSelfTestInto(target, WIDTH, HEIGHT);
            if (!result.captured()) {
                LOGGER.error("[CameraCaptureSelfTest] capture_failed backend={} reason={}",
                        CameraClientController.getCaptureBackendId(), result.detail());
                return false;
            }
            Path path = minecraft.f_91069_.toPath()
                    .resolve("camera-capture-self-test.png")
                    .toAbsolutePath();
            SceneStats stats = saveTexture(path, target.m_83975_(),
                    WIDTH, HEIGHT);
            // The sequence 1L here is only a label for the log; no feed exists at this stage.
            logSceneResult("RAW", path, 1L, stats);
            boolean opaque = stats.opaqueRatio() >= 0.9999;
            if (opaque) {
                LOGGER.info("[CameraCaptureSelfTest] raw_opaque_resolve_passed ratio={}",
                        format(stats.opaqueRatio()));
            } else {
                LOGGER.error("[CameraCaptureSelfTest] raw_opaque_resolve_failed ratio={}",
                        format(stats.opaqueRatio()));
            }
            // Both log lines above run whatever the outcome, but the stage passes only if the
            // scene is plausible and the frame is opaque.
            return stats.scenePlausible() && opaque;
        } catch (Throwable failure) {
            LOGGER.error("[CameraCaptureSelfTest] capture_exception", failure);
            return false;
        } finally {
            // Runs m_83930_ on the temporary target on every path, including capture failure and
            // exceptions.
            target.m_83930_();
        }
    }

    /**
     * Registers a synthetic camera and activates its stream. The camera takes the render camera's
     * pitch and its yaw plus 90, sits at the render camera's position shifted 0.5 on each axis and
     * 0.6 back along the vector from Vec3.m_82498_(pitch, yaw), and is rounded per axis with
     * Mth.m_14107_.
     */
    private static void beginManagedStream(Minecraft minecraft) {
        Camera camera = minecraft.f_91063_.m_109153_();
        float yaw = camera.m_90590_() + 90.0f;
        float pitch = camera.m_90589_();
        Vec3 pos = camera.m_90583_();
        Vec3 forward = Vec3.m_82498_(pitch, yaw);
        CameraInfo info = new CameraInfo();
        info.id = STREAM_ID;
        info.name = "Capture Stream Self-Test";
        info.dimension = minecraft.f_91073_.m_46472_().m_135782_().toString();
        info.x = Mth.m_14107_(pos.f_82479_ - 0.5 - forward.f_82479_ * 0.6);
        info.y = Mth.m_14107_(pos.f_82480_ - 0.5 - forward.f_82480_ * 0.6);
        info.z = Mth.m_14107_(pos.f_82481_ - 0.5 - forward.f_82481_ * 0.6);
        info.yaw = yaw;
        info.pitch = pitch;
        info.width = WIDTH;
        info.height = HEIGHT;
        info.fps = 60;
        // The camera must be in HomeSecurityClientState before activateStream, which looks it up
        // by STREAM_ID.
        HomeSecurityClientState.updateCamera(info);
        CameraStreamManager.activateStream(STREAM_ID);
        // Starts the STREAM_TIMEOUT_MS clock used while the feed is not live.
        streamStartedAt = System.currentTimeMillis();
        streamStarted = true;
    }

    /**
     * The managed stream is deactivated and its camera removed first, so the turret stream is
     * activated without it still counted.
     */
    private static void startTurretStreamTest(Minecraft minecraft) {
        CameraStreamManager.deactivateStream(STREAM_ID);
        HomeSecurityClientState.removeCamera(STREAM_ID);
        streamStarted = false;

        Camera camera = minecraft.f_91063_.m_109153_();
        // Yaw offset is 55 here, not 90 as in beginManagedStream. The turret is placed 2.65 back
        // along the view vector, 0.5 down on x and z and 1.1 down on y, before rounding with
        // Mth.m_14107_.
        float yaw = camera.m_90590_() + 55.0f;
        float pitch = camera.m_90589_();
        Vec3 desiredLens = camera.m_90583_();
        Vec3 forward = Vec3.m_82498_(pitch, yaw);
        testTurret = new TurretInfo();
        testTurret.id = "camera_capture_turret_self_test";
        testTurret.name = "GPU Turret Optic Self-Test";
        testTurret.owner = minecraft.f_91074_.m_20148_();
        testTurret.dimension = minecraft.f_91073_.m_46472_().m_135782_().toString();
        testTurret.x = Mth.m_14107_(desiredLens.f_82479_ - 0.5 - forward.f_82479_ * 2.65);
        testTurret.y = Mth.m_14107_(desiredLens.f_82480_ - 1.1 - forward.f_82480_ * 2.65);
        testTurret.z = Mth.m_14107_(desiredLens.f_82481_ - 0.5 - forward.f_82481_ * 2.65);
        testTurret.currentYaw = yaw;
        testTurret.currentPitch = pitch;
        testTurret.cameraViewEnabled = true;
        testTurret.aiOverlayEnabled = true;

        // setTurrets replaces the turret list with only the test turret. getOrCreateTurretCamera
        // must run before getTurretCameraId so that there is an optic camera id to activate.
        HomeSecurityClientState.setTurrets(List.of(testTurret));
        HomeSecurityClientState.addPairedTurret(testTurret.id);
        HomeSecurityClientState.getOrCreateTurretCamera(testTurret);
        turretCameraId = HomeSecurityClientState.getTurretCameraId(testTurret.id);
        CameraStreamManager.ActivationResult activation = CameraStreamManager.activateStream(turretCameraId);
        // Only CAPACITY_REJECTED aborts; any other activation result goes on to the timed turret
        // checks.
        if (activation == CameraStreamManager.ActivationResult.CAPACITY_REJECTED) {
            LOGGER.error("[CameraCaptureSelfTest] turret_stream_activation_failed activeStreams={}",
                    CameraStreamManager.getActiveStreamCount());
            finishTurretStreamTest();
            return;
        }
        CameraStreamManager.setFocusedStream(turretCameraId);
        turretTestStartedAt = System.currentTimeMillis();
        turretTestStarted = true;
        LOGGER.info("[CameraCaptureSelfTest] turret_stream_activation_passed cameraId={} activeStreams={}",
                turretCameraId, CameraStreamManager.getActiveStreamCount());
    }

    /**
     * Two-phase check. The first live frame is recorded and a rotation is requested by changing
     * testTurret. A later frame passes once the optic yaw has moved by at least 10 and the image
     * hash has changed. A timeout covers both phases.
     */
    private static void runTurretStreamTest(Minecraft minecraft) {
        // Called on every frame before reading the feed, with testTurret as changed by the
        // rotation request below.
        HomeSecurityClientState.getOrCreateTurretCamera(testTurret);
        if (!CameraClientController.isOculusAvailable()) {
            CameraStreamManager.renderStream(turretCameraId);
        }
        CameraStreamManager.Feed feed = CameraStreamManager.getFeed(turretCameraId);
        if (feed.isLive()) {
            CameraInfo optic = HomeSecurityClientState.getCamera(turretCameraId);
            if (!turretRotationRequested) {
                Path initial = minecraft.f_91069_.toPath()
                        .resolve("camera-turret-stream-self-test.png")
                        .toAbsolutePath();
                SceneStats initialStats = saveTexture(initial, feed.colorTextureId(), feed.width(), feed.height());
                logSceneResult("TURRET_STREAM", initial, feed.frameSequence(), initialStats);
                // Falls back to the turret's own yaw when no optic camera is registered yet.
                turretInitialYaw = optic == null ? testTurret.currentYaw : optic.yaw;
                turretInitialSequence = feed.frameSequence();
                turretInitialHash = initialStats.pixelHash();
                // The yaw moves by 35 and goes through Mth.m_14177_. The pitch moves by 5 and goes
                // through Mth.m_14036_ with limits -60 and 60.
                testTurret.currentYaw = Mth.m_14177_(testTurret.currentYaw + 35.0f);
                testTurret.currentPitch = Mth.m_14036_(testTurret.currentPitch + 5.0f, -60.0f, 60.0f);
                turretRotationRequested = true;
                return;
            }
            // The optic must have reported a yaw at least 10 away, after wrapping with
            // Mth.m_14177_, and the feed must have produced a newer frame; otherwise this frame
            // waits for the timeout.
            if (optic != null && feed.frameSequence() > turretInitialSequence
                    && Math.abs(Mth.m_14177_(optic.yaw - turretInitialYaw)) >= 10.0f) {
                Path rotated = minecraft.f_91069_.toPath()
                        .resolve("camera-turret-rotated-self-test.png")
                        .toAbsolutePath();
                SceneStats rotatedStats = saveTexture(rotated, feed.colorTextureId(), feed.width(), feed.height());
                logSceneResult("TURRET_ROTATED", rotated, feed.frameSequence(), rotatedStats);
                // The hash covers only the sampled pixels, so the rotated image must differ in at
                // least one sampled pixel and still be opaque. Pass and fail both finish the test.
                if (rotatedStats.pixelHash() != turretInitialHash && rotatedStats.opaqueRatio() >= 0.9999) {
                    LOGGER.info("[CameraCaptureSelfTest] turret_rotation_passed initialYaw={} currentYaw={} initialSequence={} currentSequence={} generation={}",
                            turretInitialYaw, optic.yaw, turretInitialSequence,
                            feed.frameSequence(), feed.targetGeneration());
                } else {
                    LOGGER.error("[CameraCaptureSelfTest] turret_rotation_failed initialHash={} currentHash={} ratio={}",
                            turretInitialHash, rotatedStats.pixelHash(), format(rotatedStats.opaqueRatio()));
                }
                finishTurretStreamTest();
                return;
            }
        }
        // Measured from turretTestStartedAt and checked even while the feed is live, so the whole
        // turret stage has 15000 ms.
        if (System.currentTimeMillis() - turretTestStartedAt > STREAM_TIMEOUT_MS + 5000L) {
            LOGGER.error("[CameraCaptureSelfTest] turret_stream_failed status={} detail={} sequence={}",
                    feed.status(), feed.detail(), feed.frameSequence());
            finishTurretStreamTest();
        }
    }

    /**
     * Null checks let this run in either phase of the turret stage. It clears the focused stream
     * and ends the whole test.
     */
    private static void finishTurretStreamTest() {
        if (turretCameraId != null) {
            CameraStreamManager.deactivateStream(turretCameraId);
        }
        if (testTurret != null) {
            HomeSecurityClientState.removeTurretCamera(testTurret.id);
            HomeSecurityClientState.removeTurret(testTurret.id);
        }
        CameraStreamManager.setFocusedStream(null);
        turretTestStarted = false;
        completed = true;
    }

    /**
     * Ends the whole test. The turret stage is never reached after this.
     */
    private static void finishManagedStream() {
        CameraStreamManager.deactivateStream(STREAM_ID);
        HomeSecurityClientState.removeCamera(STREAM_ID);
        streamStarted = false;
        completed = true;
    }

    /**
     * Copies a GL texture into a width × height image, flips it to top-down rows, analyzes it and
     * writes it as a PNG. The stats come from the flipped image, so the top half in analyze is the
     * top of the saved file. Any failure is rethrown unchecked; only runRawCapture catches it.
     */
    private static SceneStats saveTexture(Path output, int textureId, int width, int height) {
        try (NativeImage image = new NativeImage(width, height, false)) {
            // The texture is bound only for the readback and unbound right after, so later draws
            // do not inherit it.
            RenderSystem.bindTexture(textureId);
            image.m_85045_(0, false);
            RenderSystem.bindTexture(0);
            flipVertically(image);
            SceneStats stats = analyze(image);
            image.m_85066_(output);
            return stats;
        } catch (Exception failure) {
            throw new IllegalStateException("Could not save camera self-test texture", failure);
        }
    }

    /**
     * Renders the feed once per presentation profile. The finally block restores the user's
     * profile even if a render throws.
     */
    private static void saveCrtProfiles(Minecraft minecraft, CameraStreamManager.Feed feed) {
        HomeSecurityClientState.GlobalCameraSettings settings = HomeSecurityClientState.getGlobalSettings();
        CrtPresentationProfile original = settings.getCrtPresentationProfile();
        try {
            for (CrtPresentationProfile profile : CrtPresentationProfile.values()) {
                settings.setCrtPresentationProfile(profile);
                saveCrtPresentation(minecraft, feed, profile);
            }
        } finally {
            settings.setCrtPresentationProfile(original);
        }
    }

    /**
     * For each projection mode under the CLASSIC_CCTV profile, checks that the mapping round-trips
     * within 0.0015 UV, then saves a fitted projection image and a fitted calibration image. A
     * mapping failure is only logged; the renders still run.
     */
    private static void saveCrtProjectionModes(Minecraft minecraft, CameraStreamManager.Feed feed) {
        HomeSecurityClientState.GlobalCameraSettings settings = HomeSecurityClientState.getGlobalSettings();
        CrtProjectionMode originalProjection = settings.getCrtProjectionMode();
        CrtPresentationProfile originalProfile = settings.getCrtPresentationProfile();
        try {
            settings.setCrtPresentationProfile(CrtPresentationProfile.CLASSIC_CCTV);
            for (CrtProjectionMode projection : CrtProjectionMode.values()) {
                settings.setCrtProjectionMode(projection);
                float intensity = settings.getCrtEffectIntensity();
                float curvature = CrtPresentationProfile.CLASSIC_CCTV.curvature()
                        * projection.curvatureScale() * intensity;
                // Overscan keeps 1.0 as neutral and scales only the excess. For example, an
                // overscan of 1.06 with effect scale 1.0 and intensity 0.5 gives 1 + 0.06 × 0.5 =
                // 1.03.
                float overscan = 1.0f + (CrtPresentationProfile.CLASSIC_CCTV.overscan() - 1.0f)
                        * projection.overscanEffectScale() * intensity;
                // Modes that use the legacy tube mesh are measured from their bow and bulge
                // values, with only the bulge scaled by intensity. Other modes use the curvature
                // and overscan computed above.
                float roundTripError = projection.usesLegacyTubeMesh()
                        ? CrtProjectionMath.measureLegacyRoundTripError(
                        projection.horizontalBow(),
                        projection.verticalBow(),
                        projection.centerBulge() * intensity)
                        : CrtProjectionMath.measureRoundTripError(curvature, overscan);
                if (roundTripError <= 0.0015f) {
                    LOGGER.info("[CameraCaptureSelfTest] crt_mapping_passed mode={} maxUvError={}",
                            projection.name(), format(roundTripError));
                } else {
                    LOGGER.error("[CameraCaptureSelfTest] crt_mapping_failed mode={} maxUvError={}",
                            projection.name(), format(roundTripError));
                }
                saveCrtPresentation(minecraft, feed, CrtPresentationProfile.CLASSIC_CCTV,
                        "camera-crt-projection-" + projection.id() + "-self-test.png",
                        "CRT_PROJECTION_" + projection.name(), true);
                saveCrtPresentation(minecraft, feed, CrtPresentationProfile.CLASSIC_CCTV,
                        "camera-crt-calibration-" + projection.id() + "-self-test.png",
                        "CRT_CALIBRATION_" + projection.name(), true, true);
            }
        } finally {
            settings.setCrtProjectionMode(originalProjection);
            settings.setCrtPresentationProfile(originalProfile);
        }
    }

    /**
     * One image per quality tier under CLASSIC_CCTV; both the tier and the profile are restored
     * afterward.
     */
    private static void saveCrtQualityTiers(Minecraft minecraft, CameraStreamManager.Feed feed) {
        HomeSecurityClientState.GlobalCameraSettings settings = HomeSecurityClientState.getGlobalSettings();
        CrtPresentationProfile originalProfile = settings.getCrtPresentationProfile();
        CrtQuality originalQuality = settings.getCrtQuality();
        try {
            settings.setCrtPresentationProfile(CrtPresentationProfile.CLASSIC_CCTV);
            for (CrtQuality quality : CrtQuality.values()) {
                settings.setCrtQuality(quality);
                saveCrtPresentation(minecraft, feed, CrtPresentationProfile.CLASSIC_CCTV,
                        "camera-crt-quality-" + quality.id() + "-self-test.png",
                        "CRT_QUALITY_" + quality.name());
            }
        } finally {
            settings.setCrtQuality(originalQuality);
            settings.setCrtPresentationProfile(originalProfile);
        }
    }

    /**
     * Overload chain. The defaults are file and test names built from the profile id and name,
     * fitProjectionAperture false and calibration false.
     */
    private static void saveCrtPresentation(Minecraft minecraft, CameraStreamManager.Feed feed,
                                            CrtPresentationProfile profile) {
        saveCrtPresentation(minecraft, feed, profile,
                "camera-crt-" + profile.id() + "-self-test.png",
                "CRT_" + profile.name());
    }

    private static void saveCrtPresentation(Minecraft minecraft, CameraStreamManager.Feed feed,
                                            CrtPresentationProfile profile, String fileName,
                                            String testName) {
        saveCrtPresentation(minecraft, feed, profile, fileName, testName, false);
    }

    private static void saveCrtPresentation(Minecraft minecraft, CameraStreamManager.Feed feed,
                                            CrtPresentationProfile profile, String fileName,
                                            String testName, boolean fitProjectionAperture) {
        saveCrtPresentation(minecraft, feed, profile, fileName, testName, fitProjectionAperture, false);
    }

    /**
     * Renders one CRT frame into a 320 × 180 offscreen target and saves it. Framebuffer binding,
     * viewport, projection and model-view are all captured first and restored in the finally
     * block, so the game's own frame continues as before even if drawing throws.
     */
    private static void saveCrtPresentation(Minecraft minecraft, CameraStreamManager.Feed feed,
                                            CrtPresentationProfile profile, String fileName,
                                            String testName, boolean fitProjectionAperture,
                                            boolean calibration) {
        TextureTarget target = new TextureTarget(WIDTH, HEIGHT, true, Minecraft.f_91002_);
        int framebuffer = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        int[] viewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
        Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        try {
            target.m_83947_(true);
            RenderSystem.viewport(0, 0, WIDTH, HEIGHT);
            RenderSystem.clearColor(0.015f, 0.020f, 0.025f, 1.0f);
            RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
            // With an orthographic depth range of 1000 to 21000 and the −11000 translation below,
            // drawing at z 0 lands 11000 deep, with 10000 units of depth left on each side.
            RenderSystem.setProjectionMatrix(
                    new Matrix4f().setOrtho(0.0f, WIDTH, HEIGHT, 0.0f, 1000.0f, 21_000.0f),
                    VertexSorting.f_276633_);
            modelView.m_166856_();
            modelView.m_85837_(0.0, 0.0, -11_000.0);
            RenderSystem.applyModelViewMatrix();
            GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_());
            int screenX = 0;
            int screenY = 0;
            int screenWidth = WIDTH;
            int screenHeight = HEIGHT;
            // Fits the tube aspect into at most 308 × 168 and centers it. For aspect 4:3, 308 /
            // 1.333 gives 231, which is above 168, so the size becomes 168 × 224 at x = 48, y = 6.
            // For 16:9, 173 is clamped to 168 × 299 at x = 10, y = 6.
            if (fitProjectionAperture) {
                float aperture = HomeSecurityClientState.getGlobalSettings()
                        .getCrtProjectionMode()
                        .tubeAspect();
                screenWidth = 308;
                screenHeight = Math.round(screenWidth / aperture);
                if (screenHeight > 168) {
                    screenHeight = 168;
                    screenWidth = Math.round(screenHeight * aperture);
                }
                screenX = (WIDTH - screenWidth) / 2;
                screenY = (HEIGHT - screenHeight) / 2;
            }
            if (calibration) {
                SecurityScreenRenderer.drawCalibrationAtTime(graphics, screenX, screenY,
                        screenWidth, screenHeight, feed, WARMUP_WORLD_FRAMES / 20.0f);
            } else {
                SecurityScreenRenderer.draw(graphics, screenX, screenY, screenWidth, screenHeight, feed);
            }
            // Kept before the readback so that what was drawn through graphics is in the target
            // when saveTexture reads it.
            graphics.m_280262_();
            Path output = minecraft.f_91069_.toPath().resolve(fileName).toAbsolutePath();
            SceneStats stats = saveTexture(output, target.m_83975_(), WIDTH, HEIGHT);
            logSceneResult(testName, output, feed.frameSequence(), stats);
        } finally {
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
            RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            target.m_83930_();
        }
    }

    /**
     * Renders static and status screens with fixed static settings, then restores all seven
     * settings. Each detail level is drawn at time 2.0. Two MEDIUM frames 0.18 apart must differ
     * in hash. With reduced motion on, two frames 0.4 apart must share a hash. Then one screen per
     * listed status is drawn at 8.25. Hash results are only logged.
     */
    private static void saveSignalPresentationMatrix(Minecraft minecraft) {
        HomeSecurityClientState.GlobalCameraSettings settings = HomeSecurityClientState.getGlobalSettings();
        CrtStaticDetail originalDetail = settings.getStaticDetail();
        CrtStaticColor originalColor = settings.getStaticColor();
        int originalRate = settings.getStaticRefreshRate();
        float originalIntensity = settings.getStaticIntensity();
        float originalInterference = settings.getStaticInterference();
        float originalRoll = settings.getStaticVerticalRoll();
        boolean originalReducedMotion = settings.isReducedMotion();
        try {
            settings.setStaticRefreshRate(18);
            settings.setStaticIntensity(0.78f);
            settings.setStaticInterference(0.40f);
            settings.setStaticVerticalRoll(0.35f);
            settings.setStaticColor(CrtStaticColor.NEUTRAL);
            settings.setReducedMotion(false);

            for (CrtStaticDetail detail : CrtStaticDetail.values()) {
                settings.setStaticDetail(detail);
                saveSignalPresentation(minecraft, CameraStreamManager.FeedStatus.NO_CONNECTION,
                        2.0f, "camera-static-" + detail.id() + "-self-test.png",
                        "STATIC_DETAIL_" + detail.name());
            }

            settings.setStaticDetail(CrtStaticDetail.MEDIUM);
            SceneStats motionA = saveSignalPresentation(minecraft,
                    CameraStreamManager.FeedStatus.NO_CONNECTION,
                    4.0f, "camera-static-motion-a-self-test.png", "STATIC_MOTION_A");
            SceneStats motionB = saveSignalPresentation(minecraft,
                    CameraStreamManager.FeedStatus.NO_CONNECTION,
                    4.18f, "camera-static-motion-b-self-test.png", "STATIC_MOTION_B");
            if (motionA.pixelHash() != motionB.pixelHash()) {
                LOGGER.info("[CameraCaptureSelfTest] static_motion_passed firstHash={} secondHash={}",
                        motionA.pixelHash(), motionB.pixelHash());
            } else {
                LOGGER.error("[CameraCaptureSelfTest] static_motion_failed hash={}",
                        motionA.pixelHash());
            }

            // Reduced motion is switched off again right after its pair, so the status screens
            // below are drawn with motion.
            settings.setReducedMotion(true);
            SceneStats frozenA = saveSignalPresentation(minecraft,
                    CameraStreamManager.FeedStatus.NO_CONNECTION,
                    6.0f, "camera-static-reduced-a-self-test.png", "STATIC_REDUCED_A");
            SceneStats frozenB = saveSignalPresentation(minecraft,
                    CameraStreamManager.FeedStatus.NO_CONNECTION,
                    6.4f, "camera-static-reduced-b-self-test.png", "STATIC_REDUCED_B");
            if (frozenA.pixelHash() == frozenB.pixelHash()) {
                LOGGER.info("[CameraCaptureSelfTest] reduced_motion_passed hash={}",
                        frozenA.pixelHash());
            } else {
                LOGGER.error("[CameraCaptureSelfTest] reduced_motion_failed firstHash={} secondHash={}",
                        frozenA.pixelHash(), frozenB.pixelHash());
            }
            settings.setReducedMotion(false);

            for (CameraStreamManager.FeedStatus status : new CameraStreamManager.FeedStatus[] {
                    CameraStreamManager.FeedStatus.INITIALIZING,
                    CameraStreamManager.FeedStatus.CONNECTING,
                    CameraStreamManager.FeedStatus.NO_CONNECTION,
                    CameraStreamManager.FeedStatus.ERROR,
                    CameraStreamManager.FeedStatus.DEGRADED
            }) {
                saveSignalPresentation(minecraft, status, 8.25f,
                        "camera-signal-" + status.name().toLowerCase(Locale.ROOT)
                                + "-self-test.png", "SIGNAL_" + status.name());
            }
        } finally {
            settings.setStaticDetail(originalDetail);
            settings.setStaticColor(originalColor);
            settings.setStaticRefreshRate(originalRate);
            settings.setStaticIntensity(originalIntensity);
            settings.setStaticInterference(originalInterference);
            settings.setStaticVerticalRoll(originalRoll);
            settings.setReducedMotion(originalReducedMotion);
        }
    }

    /**
     * Builds a synthetic Feed with texture id 0 for the given status and draws it at the given
     * time with no live capture. Only INITIALIZING gets 2_100L in its tenth constructor argument;
     * every other status gets 0L. GL state is saved and restored as in saveCrtPresentation. The
     * stats are returned for the hash comparisons.
     */
    private static SceneStats saveSignalPresentation(Minecraft minecraft,
                                                     CameraStreamManager.FeedStatus status,
                                                     float time,
                                                     String fileName,
                                                     String testName) {
        CameraStreamManager.Feed signal = new CameraStreamManager.Feed(
                "self_test_signal_" + status.name().toLowerCase(Locale.ROOT),
                status, 0, WIDTH, HEIGHT, 0L, "Signal presentation test",
                "presentation_only", 0L,
                status == CameraStreamManager.FeedStatus.INITIALIZING ? 2_100L : 0L,
                "calibration bus", 0L, 0);
        TextureTarget target = new TextureTarget(WIDTH, HEIGHT, true, Minecraft.f_91002_);
        int framebuffer = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        int[] viewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
        Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        try {
            target.m_83947_(true);
            RenderSystem.viewport(0, 0, WIDTH, HEIGHT);
            RenderSystem.clearColor(0.010f, 0.012f, 0.010f, 1.0f);
            RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
            RenderSystem.setProjectionMatrix(
                    new Matrix4f().setOrtho(0.0f, WIDTH, HEIGHT, 0.0f, 1000.0f, 21_000.0f),
                    VertexSorting.f_276633_);
            modelView.m_166856_();
            modelView.m_85837_(0.0, 0.0, -11_000.0);
            RenderSystem.applyModelViewMatrix();
            GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_());
            SecurityScreenRenderer.drawAtTime(graphics, 0, 0, WIDTH, HEIGHT, signal, 1.0f, time);
            graphics.m_280262_();
            Path output = minecraft.f_91069_.toPath().resolve(fileName).toAbsolutePath();
            SceneStats stats = saveTexture(output, target.m_83975_(), WIDTH, HEIGHT);
            // Sequence 0L is logged because the synthetic feed has no frames.
            logSceneResult(testName, output, 0L, stats);
            return stats;
        } finally {
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
            RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            target.m_83930_();
        }
    }

    /**
     * Fills client state with the stream camera, three extra cameras and one turret, then drives a
     * HomeSecurityApp window through a fixed click sequence for each theme, saving an image after
     * each click group. Returns early, having changed nothing, if the stream camera is not
     * registered.
     */
    private static void saveHomeSecurityUi(Minecraft minecraft,
                                           CameraStreamManager.Feed feed) {
        HomeSecurityClientState.GlobalCameraSettings settings = HomeSecurityClientState.getGlobalSettings();
        HomeSecurityTheme originalTheme = settings.getTheme();
        List<String> temporaryIds = new ArrayList<>();
        CameraInfo source = HomeSecurityClientState.getCamera(STREAM_ID);
        if (source == null) return;

        HomeSecurityClientState.addPairedCamera(STREAM_ID);
        HomeSecurityClientState.addMultiCamera(STREAM_ID);
        HomeSecurityClientState.setActiveCamera(STREAM_ID);
        // Extra camera i sits at x + 4i and z − 3i from the source, so camera 3 is at x + 12, z −
        // 9.
        for (int i = 1; i <= 3; i++) {
            CameraInfo camera = new CameraInfo();
            camera.id = STREAM_ID + "_" + i;
            camera.name = switch (i) {
                case 1 -> "North Perimeter";
                case 2 -> "Workshop Bay";
                default -> "Loading Gate";
            };
            camera.dimension = source.dimension;
            camera.x = source.x + i * 4;
            camera.y = source.y;
            camera.z = source.z - i * 3;
            camera.yaw = source.yaw;
            camera.pitch = source.pitch;
            HomeSecurityClientState.updateCamera(camera);
            HomeSecurityClientState.addPairedCamera(camera.id);
            HomeSecurityClientState.addMultiCamera(camera.id);
            temporaryIds.add(camera.id);
        }

        TurretInfo turret = new TurretInfo();
        turret.id = "home_security_ui_test_turret";
        turret.name = "Perimeter Autocannon";
        turret.dimension = source.dimension;
        turret.x = source.x + 2;
        turret.y = source.y;
        turret.z = source.z + 2;
        turret.currentYaw = source.yaw;
        turret.currentPitch = source.pitch;
        turret.cameraViewEnabled = true;
        turret.aiOverlayEnabled = true;
        HomeSecurityClientState.setTurrets(List.of(turret));
        HomeSecurityClientState.addPairedTurret(turret.id);

        HomeSecurityApp app = new HomeSecurityApp();
        DraggableWindow window = new DraggableWindow("Home Security", app, 800, 520, 0, 0);
        try {
            // Each theme starts from the same click sequence, and every view depends on the screen
            // the previous click left open, so reordering clicks changes which view a file name
            // describes.
            for (HomeSecurityTheme theme : HomeSecurityTheme.values()) {
                settings.setTheme(theme);
                app.mouseClicked(window, 18.0, 68.0, 0);
                saveHomeSecurityView(minecraft, app, window, feed, theme, "dashboard");

                app.mouseClicked(window, 200.0, 260.0, 0);
                saveHomeSecurityView(minecraft, app, window, feed, theme, "camera");

                app.mouseClicked(window, 18.0, 68.0, 0);
                app.mouseClicked(window, 116.0, 68.0, 0);
                saveHomeSecurityView(minecraft, app, window, feed, theme, "devices");

                app.mouseClicked(window, 660.0, 332.0, 0);
                saveHomeSecurityView(minecraft, app, window, feed, theme, "turret");

                app.mouseClicked(window, 214.0, 68.0, 0);
                saveHomeSecurityView(minecraft, app, window, feed, theme, "matrix");

                app.mouseClicked(window, 410.0, 68.0, 0);
                saveHomeSecurityView(minecraft, app, window, feed, theme, "settings");
            }
        } finally {
            settings.setTheme(originalTheme);
            for (String id : temporaryIds) {
                CameraStreamManager.deactivateStream(id);
                HomeSecurityClientState.removeCamera(id);
            }
            String turretCameraId = HomeSecurityClientState.getTurretCameraId(turret.id);
            CameraStreamManager.deactivateStream(turretCameraId);
            HomeSecurityClientState.removeTurretCamera(turret.id);
            HomeSecurityClientState.removeTurret(turret.id);
        }
    }

    /**
     * Renders the window into a target the size of the window in pixels, with an orthographic
     * projection in GUI units. The pose is scaled by the device UI scale factor before drawing,
     * then popped. The file is named home-security-<theme id>-<view>-self-test.png, and GL state
     * is restored as in the other renderers.
     */
    private static void saveHomeSecurityView(Minecraft minecraft, HomeSecurityApp app,
                                             DraggableWindow window,
                                             CameraStreamManager.Feed feed,
                                             HomeSecurityTheme theme, String view) {
        int pixelWidth = minecraft.m_91268_().m_85441_();
        int pixelHeight = minecraft.m_91268_().m_85442_();
        int guiWidth = minecraft.m_91268_().m_85445_();
        int guiHeight = minecraft.m_91268_().m_85446_();
        float deviceUiScale = net.ixvifen.chaoscrafts_device_mod.ConfigHandler.uiScaleFactor();
        TextureTarget target = new TextureTarget(pixelWidth, pixelHeight, true, Minecraft.f_91002_);
        int framebuffer = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        int[] viewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
        Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        try {
            target.m_83947_(true);
            RenderSystem.viewport(0, 0, pixelWidth, pixelHeight);
            RenderSystem.clearColor(0.010f, 0.012f, 0.010f, 1.0f);
            RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT,
                    Minecraft.f_91002_);
            RenderSystem.setProjectionMatrix(
                    new Matrix4f().setOrtho(0.0f, guiWidth, guiHeight, 0.0f, 1000.0f, 21_000.0f),
                    VertexSorting.f_276633_);
            modelView.m_166856_();
            modelView.m_85837_(0.0, 0.0, -11_000.0);
            RenderSystem.applyModelViewMatrix();
            GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_());
            // The scale is pushed and popped around window.render alone, so it does not leak into
            // the graphics pose used afterward.
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85841_(deviceUiScale, deviceUiScale, 1.0f);
            window.render(graphics, graphics.m_280168_(), -100, -100, true, 0, minecraft.m_91296_());
            graphics.m_280168_().m_85849_();
            graphics.m_280262_();
            Path output = minecraft.f_91069_.toPath()
                    .resolve("home-security-" + theme.id() + "-" + view + "-self-test.png")
                    .toAbsolutePath();
            SceneStats stats = saveTexture(output, target.m_83975_(),
                    pixelWidth, pixelHeight);
            logSceneResult("HOME_SECURITY_" + theme.name() + "_" + view.toUpperCase(Locale.ROOT),
                    output, feed.frameSequence(), stats);
        } finally {
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
            RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            target.m_83930_();
        }
    }

    // Samples every second pixel in both directions and hashes the samples with FNV-1a.
    private static SceneStats analyze(NativeImage image) {
        int first = image.m_84985_(0, 0);
        int changed = 0;
        int min = 255;
        int max = 0;
        int black = 0;
        int topBlack = 0;
        int samples = 0;
        int topSamples = 0;
        int edges = 0;
        int edgeComparisons = 0;
        int opaque = 0;
        long pixelHash = 0xcbf29ce484222325L;
        boolean[] colorBuckets = new boolean[512];
        // One slot per sampled column; (width + 1) / 2 also covers odd widths, where the last
        // column sits at an even x.
        int[] previousRow = new int[(image.m_84982_() + 1) / 2];
        for (int y = 0; y < image.m_85084_(); y += 2) {
            int previous = -1;
            int sampleX = 0;
            for (int x = 0; x < image.m_84982_(); x += 2) {
                int pixel = image.m_84985_(x, y);
                pixelHash = (pixelHash ^ Integer.toUnsignedLong(pixel)) * 1099511628211L;
                // Each differing sample stands for a 2 × 2 block, hence +4. The plausibility rule
                // needs changed ≥ 320 × 180 / 100 = 576, which means at least 144 samples
                // differing from the top-left pixel.
                if (pixel != first) changed += 4;
                int red = pixel & 255;
                int green = (pixel >>> 8) & 255;
                int blue = (pixel >>> 16) & 255;
                int alpha = (pixel >>> 24) & 255;
                if (alpha == 255) opaque++;
                min = Math.min(min, Math.min(red, Math.min(green, blue)));
                max = Math.max(max, Math.max(red, Math.max(green, blue)));
                if (Math.max(red, Math.max(green, blue)) < 12) {
                    black++;
                    if (y < image.m_85084_() / 2) topBlack++;
                }
                samples++;
                if (y < image.m_85084_() / 2) topSamples++;
                // Keeps the top 3 bits of each channel, giving 512 buckets. For example red 200,
                // green 100, blue 40 gives 6 << 6 | 3 << 3 | 1 = 409.
                int bucket = (red >> 5 << 6) | (green >> 5 << 3) | (blue >> 5);
                colorBuckets[bucket] = true;

                if (x > 0) {
                    edgeComparisons++;
                    if (colorDistance(pixel, previous) >= 24) edges++;
                }
                if (y > 0) {
                    edgeComparisons++;
                    if (colorDistance(pixel, previousRow[sampleX]) >= 24) edges++;
                }
                previous = pixel;
                previousRow[sampleX++] = pixel;
            }
        }
        int uniqueBuckets = 0;
        for (boolean used : colorBuckets) {
            if (used) uniqueBuckets++;
        }
        // An image with no samples gives black ratios of 1.0 and an opaque ratio of 0.0, so it
        // fails both plausibility and every opacity check.
        double blackRatio = samples == 0 ? 1.0 : black / (double) samples;
        double topBlackRatio = topSamples == 0 ? 1.0 : topBlack / (double) topSamples;
        double edgeRatio = edgeComparisons == 0 ? 0.0 : edges / (double) edgeComparisons;
        double opaqueRatio = samples == 0 ? 0.0 : opaque / (double) samples;
        // edgeRatio and opaqueRatio are not part of plausibility; callers check opacity
        // separately, and the edge ratio is only logged.
        boolean plausible = changed >= image.m_84982_() * image.m_85084_() / 100
                && max - min >= 16
                && blackRatio < 0.95
                && topBlackRatio < 0.98
                && uniqueBuckets >= 8;
        return new SceneStats(changed, max - min, blackRatio, topBlackRatio,
                uniqueBuckets, edgeRatio, opaqueRatio, plausible, pixelHash);
    }

    /**
     * Per-image statistics from analyze. changedPixels is scaled ×4 from the sampled pixels, and
     * pixelHash is the order-dependent hash of the samples, used for equality tests.
     */
    private record SceneStats(int changedPixels, int channelRange, double blackRatio,
                              double topBlackRatio, int uniqueColorBuckets,
                              double edgeRatio, double opaqueRatio,
                              boolean scenePlausible, long pixelHash) {}

    /**
     * Largest single-channel difference, ignoring alpha. For example (10, 50, 30) against (20, 20,
     * 35) gives max(10, 30, 5) = 30.
     */
    private static int colorDistance(int first, int second) {
        int red = Math.abs((first & 255) - (second & 255));
        int green = Math.abs(((first >>> 8) & 255) - ((second >>> 8) & 255));
        int blue = Math.abs(((first >>> 16) & 255) - ((second >>> 16) & 255));
        return Math.max(red, Math.max(green, blue));
    }

    /**
     * frame_written is always logged at info. The pass or fail line that follows depends only on
     * scenePlausible, not on opacity.
     */
    private static void logSceneResult(String stage, Path output, long sequence, SceneStats stats) {
            LOGGER.info("[CameraCaptureSelfTest] frame_written stage={} output={} sequence={} changedPixels={} channelRange={}",
                stage, output, sequence, stats.changedPixels(), stats.channelRange());
        if (stats.scenePlausible()) {
            LOGGER.info("[CameraCaptureSelfTest] scene_passed stage={} blackRatio={} topBlackRatio={} colorBuckets={} edgeRatio={} opaqueRatio={}",
                stage, format(stats.blackRatio()), format(stats.topBlackRatio()),
                    stats.uniqueColorBuckets(), format(stats.edgeRatio()),
                    format(stats.opaqueRatio()));
        } else {
            LOGGER.error("[CameraCaptureSelfTest] scene_failed stage={} blackRatio={} topBlackRatio={} colorBuckets={} edgeRatio={} opaqueRatio={}",
                stage, format(stats.blackRatio()), format(stats.topBlackRatio()),
                    stats.uniqueColorBuckets(), format(stats.edgeRatio()),
                    format(stats.opaqueRatio()));
        }
    }

    /**
     * Locale.ROOT keeps the decimal separator a dot in logs whatever the default locale is; four
     * decimals show the 0.9999 opacity margin.
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.4f", value);
    }

    /**
     * Swaps row y with row height − 1 − y to turn OpenGL's bottom-up texture rows into top-down
     * image rows. Only height / 2 rows are swapped, so on an odd height the middle row stays where
     * it is.
     */
    private static void flipVertically(NativeImage image) {
        int width = image.m_84982_();
        int height = image.m_85084_();
        for (int y = 0; y < height / 2; y++) {
            int opposite = height - 1 - y;
            for (int x = 0; x < width; x++) {
                int upper = image.m_84985_(x, y);
                image.m_84988_(x, y, image.m_84985_(x, opposite));
                image.m_84988_(x, opposite, upper);
            }
        }
    }
}
