/*
 * Renders security-camera feeds on the client by pointing the game's view at a camera lens and
 * copying the rendered world into a feed texture. There are two capture paths: the staged backend
 * runs a separate world render into a window-sized staging target while ACTIVE_CAPTURE_PASS is
 * set, then crops and resolves it into the caller's target; the main camera pass instead moves the
 * normal frame's camera between beginMainCameraPass and endMainCameraPass, and
 * captureCompletedMainTarget copies the finished main framebuffer. When the Iris API class is
 * found, the staged entry points refuse and only the main camera pass is used. Each path saves GL
 * and client state in a RenderState and restores it afterwards, and failures are caught and kept
 * as a text reason in lastRenderFailure.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.app;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

import net.ixvifen.chaoscrafts_security_essentials.backend.CameraInfo;
import net.ixvifen.chaoscrafts_security_essentials.backend.CameraPatrolEvaluator;
import net.ixvifen.chaoscrafts_security_essentials.client.mixin.CameraStateAccessor;
import net.ixvifen.chaoscrafts_security_essentials.client.mixin.GameRendererStateAccessor;
import net.ixvifen.chaoscrafts_security_essentials.client.mixin.LevelRendererTargetsAccessor;
import net.ixvifen.chaoscrafts_security_essentials.client.render.SecurityScreenShader;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryStack;

public final class CameraClientController {
    /**
     * Vertical field of view in degrees, used only by createCaptureProjection, which converts it
     * to radians for the perspective matrix.
     */
    private static final float CAMERA_FOV = 70.0F;
    /**
     * MIN_W, MIN_H, MAX_W and MAX_H bound every feed size chosen by captureWidth and
     * captureHeight, whether it comes from the request or from the camera's own settings.
     */
    private static final int MIN_W = 64;
    private static final int MIN_H = 36;
    private static final int MAX_W = 1920;
    private static final int MAX_H = 1080;
    /**
     * Distance along the look direction from the block centre to a turret camera's lens; regular
     * cameras use 0.78 instead (see getLensPosition).
     */
    private static final double TURRET_LENS_FORWARD_OFFSET = 2.65D;

    /**
     * Target used only by captureFrame. It is kept between calls and rebuilt when the size
     * changes; reusableWidth and reusableHeight are -1 while there is none.
     */
    private static TextureTarget reusableTarget;
    private static int reusableWidth = -1;
    private static int reusableHeight = -1;

    /**
     * One backend serves every feed. It owns a single staging target, so captures must run one at
     * a time.
     */
    private static final FullGameRendererCaptureBackend CAPTURE_BACKEND =
            new FullGameRendererCaptureBackend();
    /**
     * Set only around the world render inside the backend's capture. While it is set,
     * getCaptureTargetOr, isCapturePassActive and createCaptureProjection on this thread report
     * the staging pass.
     */
    private static final ThreadLocal<CapturePass> ACTIVE_CAPTURE_PASS = new ThreadLocal<>();

    /**
     * True while captureFrame, renderInto or renderSelfTestInto runs. It is reset in each finally
     * block, and a call made while it is set returns at once with null, false or a failure result.
     */
    private static boolean capturing;
    /**
     * Non-null only between a successful beginMainCameraPass and endMainCameraPass; it carries the
     * state that endMainCameraPass restores.
     */
    private static MainCameraPass activeMainCameraPass;
    /**
     * Anchor entity for the main camera pass, separate from the backend's own anchor. It is
     * rebuilt whenever the client level object changes (see getMainCameraAnchor).
     */
    private static Marker mainCameraAnchor;
    private static ClientLevel mainCameraAnchorLevel;

    /** Last capture failure, kept for diagnostics. */
    private static volatile String lastRenderFailure = "";

    /**
     * Test-only switch: reject the next N render attempts. Only honoured while
     * the {@code chaoscrafts.cameraCaptureSelfTest} system property is set.
     */
    private static int forcedSelfTestFailures;

    /**
     * Static-only holder; no instances are made.
     */
    private CameraClientController() {
    }
    /**
     * Renders one camera into the shared reusable target and returns a new image of it, or null
     * when refused or failed, with the reason left in lastRenderFailure. The image size always
     * equals the clamped capture size, because the target is acquired at exactly that size.
     */
    public static NativeImage captureFrame(String cameraId, int requestedWidth, int requestedHeight) {
        // Re-entry guard: any capture already running on the static flag makes this call return
        // null with no other effect.
        if (capturing) return null;
        if (ShaderPipelineCompatibility.isOculusAvailable()) {
            // While Oculus is loaded the main camera pass is the only capture source.
            lastRenderFailure = "Nested camera capture is disabled while Oculus is loaded; "
                    + "the main camera pass is used";
            return null;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        CameraInfo camera = HomeSecurityClientState.getCamera(cameraId);
        // Availability is checked again here, so a camera that left render distance or whose chunk
        // unloaded is refused before any GL work.
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null || camera == null || !getAvailability(cameraId).available()) {
            return null;
        }
        final int captureWidth = captureWidth(camera, requestedWidth);
        final int captureHeight = captureHeight(camera, requestedHeight);
        // A size that differs from the last call goes through releaseRenderTarget, which also
        // drops the backend's staging target, anchor and validation counters.
        final TextureTarget target = acquireTarget(captureWidth, captureHeight);
        // Set before capturing so that any nested call to a capture entry point during the world
        // render is refused.
        capturing = true;
        try {
            final CameraCaptureBackend.CaptureResult result =
                    capture(minecraft, camera, target, captureWidth, captureHeight);
            // A refused capture keeps the backend's detail as the failure reason; nothing is read
            // back.
            if (!result.captured()) {
                lastRenderFailure = result.detail();
                return null;
            }
            // The reason is cleared before the readback; if the readback throws, the outer catch
            // writes a new reason.
            lastRenderFailure = "";
            // This call and the one in the inner finally bracket the readback, the same pairing
            // readProbe uses, so the closing call runs even if reading fails.
            target.m_83956_();
            try {
                final NativeImage image = new NativeImage(captureWidth, captureHeight, false);
                // The target's colour texture is bound only for the copy into the image and then
                // unbound to 0, so later draws do not sample it by accident.
                RenderSystem.bindTexture(target.m_83975_());
                image.m_85045_(0, true);
                RenderSystem.bindTexture(0);
                // OpenGL render-target readback is bottom-left origin; dashboard cameras should display top-left origin.
                flipVertically(image);
                return image;
            } finally {
                target.m_83963_();
            }
        } catch (Throwable throwable) {
            lastRenderFailure = failureDetail("Camera capture failed", throwable);
        } finally {
            // Runs on every exit, including the successful return of the image, so the guard never
            // stays set.
            capturing = false;
        }
        // Reached only after the catch block has recorded a failure.
        return null;
    }

    /** World availability plus a plain-English reason for diagnostics. */
    public record CameraAvailability(boolean available, String reason) {
    }

    /**
     * Convenience wrapper that drops the reason text.
     */
    public static boolean isCameraAvailable(String cameraId) {
        return getAvailability(cameraId).available();
    }

    /**
     * The camera must exist, sit in the player's dimension, lie inside the
     * local client render distance (capped by the configured render distance)
     * and inside a loaded chunk. The reason string explains why a feed is
     * unavailable.
     */
    public static CameraAvailability getAvailability(String cameraId) {
        Minecraft minecraft = Minecraft.m_91087_();
        CameraInfo camera = HomeSecurityClientState.getCamera(cameraId);
        // World and player are checked first, so with no world the reason is "World is not ready"
        // even for an unknown camera id.
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return new CameraAvailability(false, "World is not ready");
        }
        if (camera == null) return new CameraAvailability(false, "Camera is no longer available");
        // The camera's dimension string is compared with the string form of the current level's
        // dimension key; a null dimension counts as another dimension.
        if (camera.dimension == null || !camera.dimension.equals(minecraft.f_91073_.m_46472_().m_135782_().toString())) {
            return new CameraAvailability(false, "Camera is in another dimension");
        }
        // The local option value is treated as at least 2 and multiplied by 16. Example: option 10
        // gives 160 blocks; a global setting of 96 then makes the limit min(160, 96) = 96.
        double localDistance = Math.max(2, minecraft.f_91066_.m_231984_().m_231551_()) * 16.0D;
        double serverDistance = HomeSecurityClientState.getGlobalSettings().getRenderDistance();
        double maxDistance = Math.min(localDistance, serverDistance);
        // Offsets run from the player to the centre of the camera block, hence the +0.5 on each
        // axis.
        double dx = minecraft.f_91074_.m_20185_() - (camera.x + 0.5D);
        double dy = minecraft.f_91074_.m_20188_() - (camera.y + 0.5D);
        double dz = minecraft.f_91074_.m_20189_() - (camera.z + 0.5D);
        // Squared lengths avoid a square root. Example: limit 96 and a camera 100 blocks away
        // compare 10000 > 9216, so the feed is unavailable with reason "Outside local render
        // distance (96 blocks)".
        if ((dx * dx + dy * dy + dz * dz) > (maxDistance * maxDistance)) {
            return new CameraAvailability(false, "Outside local render distance (" + (int) maxDistance + " blocks)");
        }
        // Last gate: the chunk holding the camera block must be loaded on this client.
        if (!minecraft.f_91073_.m_46805_(new BlockPos(camera.x, camera.y, camera.z))) {
            return new CameraAvailability(false, "Camera chunk is not loaded");
        }
        return new CameraAvailability(true, "Live");
    }

    /**
     * Renders the camera straight into a caller-owned target with no CPU readback, returning true
     * only when the backend reports a capture. Unlike captureFrame it honours the self-test
     * failure injection, and the caller's target is used as given rather than resized here.
     */
    public static boolean renderInto(String cameraId, TextureTarget target, int requestedWidth, int requestedHeight) {
        if (capturing || target == null) return false;
        if (ShaderPipelineCompatibility.isOculusAvailable()) {
            lastRenderFailure = "Nested camera capture is disabled while Oculus is loaded; "
                    + "the main camera pass is used";
            return false;
        }
        // Test-only failure injection, active only while the self-test system
        // property is set.
        if (Boolean.getBoolean("chaoscrafts.cameraCaptureSelfTest") && forcedSelfTestFailures > 0) {
            // Each forced rejection consumes one count; while the property is unset the counter is
            // neither read nor changed.
            forcedSelfTestFailures--;
            lastRenderFailure = "Forced self-test capture rejection";
            return false;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        CameraInfo camera = HomeSecurityClientState.getCamera(cameraId);
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null || camera == null || !getAvailability(cameraId).available()) {
            return false;
        }
        // These sizes only decide the crop and viewport of the resolve into the target; the world
        // itself is rendered at window size in the staging target.
        final int captureWidth = captureWidth(camera, requestedWidth);
        final int captureHeight = captureHeight(camera, requestedHeight);
        capturing = true;
        try {
            final CameraCaptureBackend.CaptureResult result =
                    capture(minecraft, camera, target, captureWidth, captureHeight);
            // A failed capture returns false without throwing, so the reason string is the only
            // record of why.
            lastRenderFailure = result.captured() ? "" : result.detail();
            return result.captured();
        } catch (Throwable throwable) {
            lastRenderFailure = failureDetail("Camera renderer failed", throwable);
            return false;
        } finally {
            capturing = false;
        }
    }

    /**
     * Renders one frame through the same capture machinery the camera feeds use
     * (world pass into a staging target, resolved into {@code target}) from the
     * player's own position and view direction, bypassing the availability gate.
     */
    public static CameraCaptureBackend.CaptureResult renderSelfTestInto(
            TextureTarget target, int width, int height) {
        // The self-test skips getAvailability; it only needs a world, a player, a target and no
        // capture already running.
        Minecraft minecraft = Minecraft.m_91087_();
        if (capturing || target == null || minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return CameraCaptureBackend.CaptureResult.failure("Self-test world or render target unavailable");
        }
        // Same Oculus refusal as the other staged entry points, but reported through the returned
        // result.
        if (ShaderPipelineCompatibility.isOculusAvailable()) {
            return CameraCaptureBackend.CaptureResult.failure(
                    "Oculus is active; use the main camera pass");
        }
        // Place the diagnostic camera just behind the eye, facing the same way.
        Camera vanillaCamera = minecraft.f_91063_.m_109153_();
        // The camera's yaw and pitch are stored on the synthetic camera; getLensPosition and the
        // backend later rebuild the look direction from them through
        // CameraPatrolEvaluator.effectiveYaw.
        float yaw = vanillaCamera.m_90590_() + 90.0F;
        float pitch = vanillaCamera.m_90589_();
        Vec3 eye = vanillaCamera.m_90583_();
        Vec3 forward = Vec3.m_82498_(pitch, yaw);
        // The synthetic camera is never stored in HomeSecurityClientState; it exists only for this
        // call.
        CameraInfo selfTestCamera = new CameraInfo();
        selfTestCamera.id = "camera_capture_self_test";
        selfTestCamera.dimension = minecraft.f_91073_.m_46472_().m_135782_().toString();
        // Each axis starts 0.6 blocks behind the eye along the view direction; the -0.5 offsets
        // the +0.5 centring that getLensPosition adds back to each axis.
        selfTestCamera.x = Mth.m_14107_(eye.f_82479_ - 0.5D - forward.f_82479_ * 0.6D);
        selfTestCamera.y = Mth.m_14107_(eye.f_82480_ - 0.5D - forward.f_82480_ * 0.6D);
        selfTestCamera.z = Mth.m_14107_(eye.f_82481_ - 0.5D - forward.f_82481_ * 0.6D);
        selfTestCamera.yaw = yaw;
        selfTestCamera.pitch = pitch;
        // The guard is taken only after all checks pass, so early failures never touch it.
        capturing = true;
        try {
            final CameraCaptureBackend.CaptureResult result =
                    capture(minecraft, selfTestCamera, target, width, height);
            lastRenderFailure = result.captured() ? "" : result.detail();
            return result;
        } catch (Throwable throwable) {
            lastRenderFailure = failureDetail("Camera self-test failed", throwable);
            // The returned failure carries the same text just stored in lastRenderFailure.
            return CameraCaptureBackend.CaptureResult.failure(lastRenderFailure);
        } finally {
            capturing = false;
        }
    }

    /**
     * Empty after a successful capture, otherwise the most recent reason from any entry point or
     * the main camera pass.
     */
    public static String getLastRenderFailure() {
        return lastRenderFailure;
    }

    /**
     * Test-only: make the next {@code count} {@link #renderInto} attempts fail.
     * Gated behind the {@code chaoscrafts.cameraCaptureSelfTest} system property.
     */
    public static void forceNextCaptureFailuresForSelfTest(int count) {
        // Without the system property the call does nothing; a negative count is stored as 0.
        if (Boolean.getBoolean("chaoscrafts.cameraCaptureSelfTest")) {
            forcedSelfTestFailures = Math.max(0, count);
        }
    }

    public static String getCaptureBackendId() {
        // Reports which capture source is in use: the main camera pass when the Iris API is
        // present, otherwise the staged backend's id.
        return ShaderPipelineCompatibility.isOculusAvailable()
                ? "main_camera_pass"
                : CAPTURE_BACKEND.id();
    }

    public static boolean isOculusAvailable() {
        return ShaderPipelineCompatibility.isOculusAvailable();
    }

    /**
     * Points the main game camera at the given security camera until
     * {@link #endMainCameraPass()} restores the previous state.
     */
    public static boolean beginMainCameraPass(CameraInfo camera) {
        // One main camera pass at a time; a second begin, or a null camera, is refused with a
        // reason and leaves the active pass untouched.
        if (activeMainCameraPass != null || camera == null) {
            lastRenderFailure = activeMainCameraPass == null
                    ? "Main camera pass received no camera"
                    : "Main camera pass is already active";
            return false;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // The pass changes GL-backed render state, so it must run on the render thread and needs a
        // world and a player.
        if (!RenderSystem.isOnRenderThread() || minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            lastRenderFailure = "Main camera pass must run on the render thread with a loaded world";
            return false;
        }

        // State is captured before any change, so the catch below and endMainCameraPass can both
        // return to exactly what was there before.
        RenderState state = RenderState.capture(minecraft);
        try {
            // The lens position and yaw use the same time argument as the staged backend, so both
            // paths aim a camera identically.
            Marker anchor = getMainCameraAnchor(minecraft);
            Vec3 lens = getLensPosition(camera);
            float yaw = CameraPatrolEvaluator.effectiveYaw(
                    camera, minecraft.f_91073_.m_46467_() + (double) minecraft.m_91296_());
            anchor.m_7678_(lens.f_82479_, lens.f_82480_, lens.f_82481_, yaw, camera.pitch);

            // Swapping the camera entity and forcing first person makes the next normal frame
            // render from the lens; RenderState puts both back.
            minecraft.f_91075_ = anchor;
            minecraft.f_91066_.m_92157_(CameraType.FIRST_PERSON);

            // These two flags are the hand and block-outline settings that RenderState saves and
            // restores, switched off so neither appears in the feed.
            GameRenderer renderer = minecraft.f_91063_;
            renderer.m_172736_(false);
            renderer.m_172775_(false);
            CameraStateAccessor cameraAccessor = (CameraStateAccessor) renderer.m_109153_();
            // Eye height and the player's two spinning-effect values are zeroed, matching the
            // suppression the staged backend applies.
            cameraAccessor.chaoscrafts$setEyeHeight(0.0F);
            cameraAccessor.chaoscrafts$setEyeHeightOld(0.0F);
            minecraft.f_91074_.f_108589_ = 0.0F;
            minecraft.f_91074_.f_108590_ = 0.0F;

            // The pass counts as active only from here; every successful begin must be paired with
            // endMainCameraPass or the view stays on the camera.
            activeMainCameraPass = new MainCameraPass(minecraft, state);
            return true;
        } catch (Throwable throwable) {
            state.restore(minecraft);
            lastRenderFailure = failureDetail("Could not prepare main camera pass", throwable);
            return false;
        }
    }

    /**
     * Copies the completed main framebuffer into the feed target, cropped to the
     * feed's aspect ratio.
     */
    public static CameraCaptureBackend.CaptureResult captureCompletedMainTarget(
            TextureTarget destination, int destinationWidth, int destinationHeight) {
        // Only valid between beginMainCameraPass and endMainCameraPass, after the main frame has
        // been rendered from the lens.
        if (activeMainCameraPass == null) {
            return CameraCaptureBackend.CaptureResult.failure("Main camera pass is not active");
        }
        Minecraft minecraft = activeMainCameraPass.minecraft();
        RenderTarget source = minecraft.m_91385_();
        if (destination == null || source == null) {
            return CameraCaptureBackend.CaptureResult.failure("Main or feed render target is unavailable");
        }

        try {
            // Source sizes are raised to at least 1 so the crop arithmetic in resolveToFeed never
            // divides by zero.
            resolveToFeed(source, destination,
                    Math.max(1, source.f_83915_), Math.max(1, source.f_83916_),
                    destinationWidth, destinationHeight);
            // glGetError returns the oldest error flag still recorded, so an error left by earlier
            // GL work also fails this copy; the throw is caught below and turned into a failure
            // result.
            int glError = GL11.glGetError();
            if (glError != GL11.GL_NO_ERROR) {
                throw new IllegalStateException("Main-target feed copy failed with GL error 0x"
                        + Integer.toHexString(glError));
            }
        } catch (Throwable throwable) {
            lastRenderFailure = failureDetail("Completed main-target capture failed", throwable);
            return CameraCaptureBackend.CaptureResult.failure(lastRenderFailure);
        }

        lastRenderFailure = "";
        // The shader-pack check only changes the success message; the copy is the same either way.
        String sourceDescription = ShaderPipelineCompatibility.isShaderPackInUse()
                ? "completed Oculus shader-pack main target" : "completed vanilla-compatible main target";
        return CameraCaptureBackend.CaptureResult.success("Feed copied from " + sourceDescription);
    }

    /**
     * Ends the main camera pass and restores the state saved at its start. Calling it with no
     * active pass does nothing.
     */
    public static void endMainCameraPass() {
        MainCameraPass pass = activeMainCameraPass;
        // The field is cleared before restoring, so the pass is inactive even if restore throws.
        activeMainCameraPass = null;
        if (pass != null) {
            pass.state().restore(pass.minecraft());
        }
    }

    /**
     * Reuses one marker per client level; a level change (or the first call) builds a new marker
     * bound to the current level.
     */
    private static Marker getMainCameraAnchor(Minecraft minecraft) {
        if (mainCameraAnchor == null || mainCameraAnchorLevel != minecraft.f_91073_) {
            mainCameraAnchorLevel = minecraft.f_91073_;
            mainCameraAnchor = new Marker(EntityType.f_147036_, mainCameraAnchorLevel);
        }
        return mainCameraAnchor;
    }
    /**
     * Returns the staging target while a staged world render runs on this thread, otherwise the
     * target passed in.
     */
    public static RenderTarget getCaptureTargetOr(RenderTarget normalTarget) {
        CapturePass pass = ACTIVE_CAPTURE_PASS.get();
        return pass == null ? normalTarget : pass.target();
    }

    public static boolean isCapturePassActive() {
        return ACTIVE_CAPTURE_PASS.get() != null;
    }

    /**
     * Builds the projection for a staged pass, or null when none is active. Example: a 1920x1080
     * pass gives aspect 1.78 with a 70 degree field of view, near plane 0.05, and a far plane of
     * 32 raised to the minimum of 64.
     */
    public static Matrix4f createCaptureProjection(float farPlaneDistance) {
        CapturePass pass = ACTIVE_CAPTURE_PASS.get();
        if (pass == null) return null;
        float aspect = (float) pass.width() / Math.max(1, pass.height());
        return new Matrix4f().setPerspective((float) Math.toRadians(CAMERA_FOV), aspect, 0.05F, Math.max(64.0F, farPlaneDistance));
    }

    /**
     * Frees captureFrame's reusable target and then all backend resources, including the staging
     * target and every validation counter.
     */
    public static void releaseRenderTarget() {
        if (reusableTarget != null) {
            reusableTarget.m_83930_();
            reusableTarget = null;
            reusableWidth = -1;
            reusableHeight = -1;
        }
        CAPTURE_BACKEND.releaseAll();
    }

    /**
     * Only forgets the camera's validation counter, so its next staged capture is validated again
     * as a first frame.
     */
    public static void releaseCameraRenderer(String cameraId) {
        CAPTURE_BACKEND.release(cameraId);
    }

    /**
     * Every staged entry point goes through this one request into the shared backend.
     */
    private static CameraCaptureBackend.CaptureResult capture(
            Minecraft minecraft, CameraInfo camera, TextureTarget target, int width, int height) {
        return CAPTURE_BACKEND.capture(
                new CameraCaptureBackend.CaptureRequest(minecraft, camera, target, width, height));
    }

    /**
     * Chooses the requested width, else the camera's width, else 640, then bounds it by MIN_W and
     * MAX_W. Examples: request 0 with camera width 0 gives 640; request 4000 gives 1920; request
     * 10 gives 64.
     */
    private static int captureWidth(CameraInfo camera, int requested) {
        return Mth.m_14045_(requested > 0 ? requested : camera.width > 0 ? camera.width : 640, MIN_W, MAX_W);
    }

    /**
     * Same rule for height with default 360, bounded by MIN_H and MAX_H.
     */
    private static int captureHeight(CameraInfo camera, int requested) {
        return Mth.m_14045_(requested > 0 ? requested : camera.height > 0 ? camera.height : 360, MIN_H, MAX_H);
    }

    /**
     * Returns a target of exactly the given size, reusing the previous one when the size matches
     * and otherwise releasing and recreating it.
     */
    private static TextureTarget acquireTarget(int width, int height) {
        if (reusableTarget != null && (reusableWidth != width || reusableHeight != height)) {
            releaseRenderTarget();
        }
        if (reusableTarget == null) {
            reusableTarget = new TextureTarget(width, height, true, Minecraft.f_91002_);
            reusableWidth = width;
            reusableHeight = height;
        }
        return reusableTarget;
    }

    /**
     * Turret cameras put the lens higher and further forward along the view
     * direction than regular cameras.
     */
    public static Vec3 getLensPosition(CameraInfo camera) {
        // With no world, time 0 is used for the yaw. Example: a regular camera at (10, 64, -3)
        // looking along +z puts the lens at (10.5, 64.62, -1.72); a turret camera there puts it at
        // (10.5, 65.1, 0.15).
        Minecraft minecraft = Minecraft.m_91087_();
        float yaw = CameraPatrolEvaluator.effectiveYaw(
                camera, minecraft.f_91073_ == null ? 0.0D : minecraft.f_91073_.m_46467_() + (double) minecraft.m_91296_());
        Vec3 look = Vec3.m_82498_(camera.pitch, yaw);
        // Turret cameras are recognised only by the "turretcam_" id prefix; a null id is treated
        // as a regular camera.
        if (camera.id != null && camera.id.startsWith("turretcam_")) {
            return new Vec3(camera.x + 0.5D, camera.y + 1.1D, camera.z + 0.5D)
                    .m_82549_(look.m_82490_(TURRET_LENS_FORWARD_OFFSET));
        }
        return new Vec3(camera.x + 0.5D, camera.y + 0.62D, camera.z + 0.5D).m_82549_(look.m_82490_(0.78D));
    }

    /**
     * Samples nine pixels on a 3 by 3 grid at the quarter points of the target. Example: 1920x1080
     * samples x = 480, 960, 1440 and y = 270, 540, 810.
     */
    private static int[] readProbe(TextureTarget target, int width, int height) {
        int[] points = new int[9];
        target.m_83956_();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer buffer = stack.mallocInt(1);
            int index = 0;
            for (int row = 1; row <= 3; row++) {
                for (int column = 1; column <= 3; column++) {
                    buffer.clear();
                    // Each read fetches one pixel as BGRA unsigned bytes into a single int, so
                    // whole colours are compared exactly.
                    GL11.glReadPixels(width * column / 4, height * row / 4, 1, 1,
                            GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, buffer);
                    points[index++] = buffer.get(0);
                }
            }
        } finally {
            // The finally block closes the read bracket and binds the target again for drawing, so
            // callers can keep rendering into it after probing.
            target.m_83963_();
            target.m_83947_(true);
        }
        return points;
    }

    /**
     * Any change at any of the nine points counts as a difference; arrays of different length are
     * always treated as different.
     */
    private static boolean probesDiffer(int[] before, int[] after) {
        if (before.length != after.length) return true;
        for (int i = 0; i < before.length; i++) if (before[i] != after[i]) return true;
        return false;
    }

    /**
     * Draws the centre crop of source into destination with the opaque resolve shader, then leaves
     * the destination bound with a viewport matching its size. It throws when the destination
     * framebuffer is incomplete or the shader is missing; callers catch this.
     */
    private static void resolveToFeed(
            RenderTarget source, TextureTarget destination,
            int sourceWidth, int sourceHeight, int destinationWidth, int destinationHeight) {
        // The source can have a different aspect ratio than the feed. Copy the
        // centre crop that matches the feed aspect ratio so feeds are never
        // letterboxed.
        int sx0 = 0;
        int sy0 = 0;
        int sx1 = sourceWidth;
        int sy1 = sourceHeight;
        float sourceAspect = sourceWidth / (float) Math.max(1, sourceHeight);
        float destinationAspect = destinationWidth / (float) Math.max(1, destinationHeight);
        // Wider source: crop the width. Example: 1920x1080 into 640x480 gives crop width
        // round(1080 * 1.333) = 1440, so columns 240 to 1680 are copied.
        if (sourceAspect > destinationAspect) {
            int cropWidth = Math.max(1, Math.round(sourceHeight * destinationAspect));
            sx0 = (sourceWidth - cropWidth) / 2;
            sx1 = sx0 + cropWidth;
        } else if (sourceAspect < destinationAspect) {
            int cropHeight = Math.max(1, Math.round(sourceWidth / destinationAspect));
            sy0 = (sourceHeight - cropHeight) / 2;
            sy1 = sy0 + cropHeight;
        }

        // The destination is cleared to opaque black with depth 1 first, so pixels outside the
        // drawn quad can never keep old content.
        destination.m_83947_(true);
        RenderSystem.viewport(0, 0, destinationWidth, destinationHeight);
        RenderSystem.clearColor(0.0F, 0.0F, 0.0F, 1.0F);
        RenderSystem.clearDepth(1.0D);
        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);

        // An incomplete framebuffer throws rather than drawing into nothing; callers turn the
        // exception into a failure reason.
        int feedStatus = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (feedStatus != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("Camera feed framebuffer is incomplete: 0x"
                    + Integer.toHexString(feedStatus));
        }

        ShaderInstance resolve = SecurityScreenShader.getOpaqueResolve();
        if (resolve == null) {
            throw new IllegalStateException("Opaque camera resolve shader is unavailable");
        }
        // Crop edges become texture coordinates in 0 to 1. For the 1920-wide example u runs from
        // 240/1920 = 0.125 to 1680/1920 = 0.875.
        float u0 = sx0 / (float) Math.max(1, sourceWidth);
        float v0 = sy0 / (float) Math.max(1, sourceHeight);
        float u1 = sx1 / (float) Math.max(1, sourceWidth);
        float v1 = sy1 / (float) Math.max(1, sourceHeight);

        // Opaque full write: no blending, no depth, all color channels written.
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.setShader(() -> resolve);
        RenderSystem.setShaderTexture(0, source.m_83975_());
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        // The quad's corners sit at -1 and 1 and carry the crop coordinates, with v0 on the lower
        // edge, so the source's orientation is kept and no flip happens here.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        buffer.m_5483_(-1.0D, -1.0D, 0.0D).m_7421_(u0, v0).m_5752_();
        buffer.m_5483_(1.0D, -1.0D, 0.0D).m_7421_(u1, v0).m_5752_();
        buffer.m_5483_(1.0D, 1.0D, 0.0D).m_7421_(u1, v1).m_5752_();
        buffer.m_5483_(-1.0D, 1.0D, 0.0D).m_7421_(u0, v1).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());

        // The destination framebuffer and viewport are set again after the draw so the caller
        // continues with the destination bound.
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, destination.f_83920_);
        RenderSystem.viewport(0, 0, destinationWidth, destinationHeight);
    }

    /**
     * Swaps rows top to bottom in place. With height 5, rows 0 and 4 and rows 1 and 3 are swapped,
     * and the middle row 2 is left as it is.
     */
    private static void flipVertically(NativeImage image) {
        int width = image.m_84982_();
        int height = image.m_85084_();
        for (int y = 0; y < height / 2; y++) {
            int otherY = height - 1 - y;
            for (int x = 0; x < width; x++) {
                int color = image.m_84985_(x, y);
                image.m_84988_(x, y, image.m_84985_(x, otherY));
                image.m_84988_(x, otherY, color);
            }
        }
    }

    /**
     * Builds a one-line reason from the exception class and message, e.g. "World capture failed:
     * IllegalStateException - boom"; a null or blank message leaves off the " - " part.
     */
    private static String failureDetail(String prefix, Throwable throwable) {
        String message = throwable.getMessage();
        return prefix + ": " + throwable.getClass().getSimpleName()
                + (message == null || message.isBlank() ? "" : " - " + message);
    }

    /**
     * Staging target and its size for the current staged pass; createCaptureProjection takes its
     * aspect ratio from these sizes.
     */
    private record CapturePass(TextureTarget target, int width, int height) {
    }

    /**
     * The client instance and the state saved when the main camera pass began.
     */
    private record MainCameraPass(Minecraft minecraft, RenderState state) {
    }

    /**
     * Stages a full world pass into one client-owned target and then resolves
     * the feed crop into the destination buffer.
     */
    private static final class FullGameRendererCaptureBackend implements CameraCaptureBackend {
        /**
         * The anchor is reused while the client level object stays the same; the staging target is
         * sized to the window and replaced on resize.
         */
        private Marker cameraAnchor;
        private ClientLevel anchorLevel;
        private TextureTarget stagingTarget;
        private int stagingWidth = -1;
        private int stagingHeight = -1;
        /**
         * Counts staged captures per camera id; shouldValidate uses the count to decide which
         * frames get the extra pixel-probe check.
         */
        private final Map<String, Integer> validationFrames = new HashMap<>();

        @Override
        public String id() {
            // Reported by getCaptureBackendId when the Iris API is absent.
            return "staged_full_game_renderer";
        }

        @Override
        public CaptureResult capture(CaptureRequest request) {
            // Steps run in order: refuse off-thread, shadow-pass and nested calls; bind and clear
            // the staging target; move the anchor to the lens; render the world with
            // ACTIVE_CAPTURE_PASS set; optionally check that pixels changed; resolve into the
            // request's target; restore all saved state in finally.
            Minecraft minecraft = request.minecraft();
            if (!RenderSystem.isOnRenderThread()) {
                return CaptureResult.failure("Camera capture must run on the render thread");
            }
            // During a shadow pass the capture is deferred with a failure result rather than
            // rendered.
            if (ShaderPipelineCompatibility.isRenderingShadowPass()) {
                return CaptureResult.failure("Camera capture was deferred during an Oculus shadow pass");
            }
            // Nesting is detected through the thread-local, independent of the static capturing
            // flag used by the outer entry points.
            if (ACTIVE_CAPTURE_PASS.get() != null) {
                // The shared staging target must never be bound by an inner camera job.
                return CaptureResult.failure("Nested camera capture was rejected");
            }

            // Staging uses the window size, raised to at least 1, rather than the feed size; the
            // aspect crop to the feed happens later in resolveToFeed.
            int windowWidth = Math.max(1, minecraft.m_91268_().m_85441_());
            int windowHeight = Math.max(1, minecraft.m_91268_().m_85442_());
            TextureTarget stage = acquireStagingTarget(windowWidth, windowHeight);
            // State is saved before the staging target is bound, so the caller's own framebuffer
            // binding is what gets restored.
            RenderState state = RenderState.capture(minecraft);
            try {
                stage.m_83947_(true);
                // An incomplete staging framebuffer returns a failure early; the finally block
                // still restores state.
                int stageStatus = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
                if (stageStatus != GL30.GL_FRAMEBUFFER_COMPLETE) {
                    return CaptureResult.failure("Camera staging framebuffer is incomplete: 0x"
                            + Integer.toHexString(stageStatus));
                }
                RenderSystem.viewport(0, 0, windowWidth, windowHeight);
                // Scissor is disabled so the clear below covers the whole staging target rather
                // than a leftover scissor box.
                GL11.glDisable(GL11.GL_SCISSOR_TEST);
                RenderSystem.enableDepthTest();
                RenderSystem.depthMask(true);
                RenderSystem.clearDepth(1.0D);
                // The fixed clear colour fills the target before the world render; the optional
                // probe compares the frame against these cleared pixels.
                RenderSystem.clearColor(0.949F, 0.063F, 0.557F, 1.0F);
                RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
                // The counter advances on every capture attempt that reaches this point, even one
                // that later fails.
                boolean validateSceneWrite = shouldValidate(request.camera().id);
                // The "before" sample must be taken after the clear and before the world render,
                // or the comparison would mean nothing.
                int[] clearProbe = validateSceneWrite ? readProbe(stage, windowWidth, windowHeight) : null;
                // Without a shader pack, the vanilla auxiliary targets are resized
                // to the staging size and cleared.
                prepareVanillaAuxiliaryTargets(minecraft, stage, windowWidth, windowHeight);

                // View the world through a private marker entity placed at the lens.
                Marker anchor = getCameraAnchor(minecraft);
                // Lens position and yaw come from the request's camera, using time 0 when there is
                // no world.
                Vec3 lens = CameraClientController.getLensPosition(request.camera());
                float yaw = CameraPatrolEvaluator.effectiveYaw(request.camera(),
                        minecraft.f_91073_ == null ? 0.0D : minecraft.f_91073_.m_46467_() + (double) minecraft.m_91296_());
                anchor.m_7678_(lens.f_82479_, lens.f_82480_, lens.f_82481_, yaw, request.camera().pitch);
                // The marker becomes the camera entity in first person; the finally block puts the
                // saved entity and camera type back.
                minecraft.f_91075_ = anchor;
                minecraft.f_91066_.m_92157_(CameraType.FIRST_PERSON);
                GameRenderer renderer = minecraft.f_91063_;
                renderer.m_172736_(false);
                renderer.m_172775_(false);
                // Suppress eye height and the spinning effect for the capture.
                CameraStateAccessor cameraState = (CameraStateAccessor) renderer.m_109153_();
                cameraState.chaoscrafts$setEyeHeight(0.0F);
                cameraState.chaoscrafts$setEyeHeightOld(0.0F);
                minecraft.f_91074_.f_108589_ = 0.0F;
                minecraft.f_91074_.f_108590_ = 0.0F;

                // While set, the level render targets the staging buffer with the
                // capture projection; it is cleared before the resolve pass.
                ACTIVE_CAPTURE_PASS.set(new CapturePass(stage, windowWidth, windowHeight));
                // The world render runs with the current partial tick, the current time in
                // nanoseconds and a fresh pose stack, drawing into the staging target because the
                // pass is set.
                renderer.m_109089_(minecraft.m_91296_(), System.nanoTime(), new PoseStack());
                // Removed right after the render, so the resolve below and any later drawing use
                // the normal targets again.
                ACTIVE_CAPTURE_PASS.remove();

                // Rebind the staging target in case the level render changed the binding.
                stage.m_83947_(true);
                RenderSystem.viewport(0, 0, windowWidth, windowHeight);

                if (validateSceneWrite) {
                    int[] sceneProbe = readProbe(stage, windowWidth, windowHeight);
                    // Identical samples at all nine points mean nothing was drawn there, so the
                    // frame is reported as empty instead of showing the cleared colour.
                    if (!probesDiffer(clearProbe, sceneProbe)) {
                        return CaptureResult.failure("World render produced no scene pixels");
                    }
                }

                // Resolves from window size to the request's size; the destination ends up bound
                // when this returns.
                resolveToFeed(stage, request.target(), windowWidth, windowHeight,
                        request.width(), request.height());
                // Any GL error flag recorded by this point fails the capture even though the
                // resolve finished.
                int glError = GL11.glGetError();
                if (glError != GL11.GL_NO_ERROR) {
                    return CaptureResult.failure("Camera GPU resolve failed with GL error 0x"
                            + Integer.toHexString(glError));
                }
                String pipeline = ShaderPipelineCompatibility.isShaderPackInUse()
                        ? "active Oculus shader-pack pipeline" : "vanilla-compatible pipeline";
                return CaptureResult.success("World pass copied into feed via " + pipeline);
            } catch (Throwable throwable) {
                // Any Throwable, including those thrown inside resolveToFeed, becomes a failure
                // result with a formatted reason.
                return CaptureResult.failure(failureDetail("World capture failed", throwable));
            } finally {
                // Never leave the capture pass active after a failure.
                ACTIVE_CAPTURE_PASS.remove();
                // Runs after the thread-local is removed, on every exit path, so the game's
                // camera, matrices and GL bindings return to their saved values.
                state.restore(minecraft);
            }
        }

        /**
         * Keeps one staging target and rebuilds it only when the window size changes.
         */
        private TextureTarget acquireStagingTarget(int width, int height) {
            if (stagingTarget != null && (stagingWidth != width || stagingHeight != height)) {
                stagingTarget.m_83930_();
                stagingTarget = null;
            }
            if (stagingTarget == null) {
                stagingTarget = new TextureTarget(width, height, true, Minecraft.f_91002_);
                stagingWidth = width;
                stagingHeight = height;
            }
            return stagingTarget;
        }

        /**
         * With a shader pack active this is skipped entirely; otherwise the five auxiliary targets
         * are brought to the staging size and cleared.
         */
        private void prepareVanillaAuxiliaryTargets(
                Minecraft minecraft, TextureTarget stage, int width, int height) {
            if (ShaderPipelineCompatibility.isShaderPackInUse()) {
                return;
            }
            LevelRendererTargetsAccessor targets =
                    (LevelRendererTargetsAccessor) minecraft.f_91060_;
            clearAuxiliaryTarget(targets.chaoscrafts$getTranslucentTarget(), width, height);
            clearAuxiliaryTarget(targets.chaoscrafts$getItemEntityTarget(), width, height);
            clearAuxiliaryTarget(targets.chaoscrafts$getParticlesTarget(), width, height);
            clearAuxiliaryTarget(targets.chaoscrafts$getWeatherTarget(), width, height);
            clearAuxiliaryTarget(targets.chaoscrafts$getCloudsTarget(), width, height);
            // Clearing the other targets can change the bound framebuffer, so the staging target
            // and its viewport are set again.
            stage.m_83947_(true);
            RenderSystem.viewport(0, 0, width, height);
        }

        /**
         * Missing targets are skipped; a target is resized only when its size differs, then
         * cleared.
         */
        private void clearAuxiliaryTarget(RenderTarget target, int width, int height) {
            if (target == null) {
                return;
            }
            if (target.f_83915_ != width || target.f_83916_ != height) {
                target.m_83941_(width, height, Minecraft.f_91002_);
            }
            target.m_83954_(Minecraft.f_91002_);
        }

        /**
         * Frames 1, 300, 600 and so on are validated for each camera id; frames 2 to 299 are not.
         * A null id shares the counter stored under "unknown".
         */
        private boolean shouldValidate(String cameraId) {
            String key = cameraId == null ? "unknown" : cameraId;
            int frame = validationFrames.merge(key, 1, Integer::sum);
            return frame == 1 || frame % 300 == 0;
        }

        /**
         * Same per-level reuse rule as getMainCameraAnchor, with its own marker.
         */
        private Marker getCameraAnchor(Minecraft minecraft) {
            if (cameraAnchor == null || anchorLevel != minecraft.f_91073_) {
                anchorLevel = minecraft.f_91073_;
                cameraAnchor = new Marker(EntityType.f_147036_, anchorLevel);
            }
            return cameraAnchor;
        }

        /**
         * A null id is ignored; otherwise the next capture of that id counts again from frame 1.
         */
        void release(String cameraId) {
            if (cameraId != null) {
                validationFrames.remove(cameraId);
            }
        }

        /**
         * Drops the anchor, every counter and the staging target; the next capture rebuilds what
         * it needs.
         */
        void releaseAll() {
            cameraAnchor = null;
            anchorLevel = null;
            validationFrames.clear();
            if (stagingTarget != null) {
                stagingTarget.m_83930_();
                stagingTarget = null;
            }
            stagingWidth = -1;
            stagingHeight = -1;
        }
    }

    /**
     * Optional Iris/Oculus integration. The API is reached reflectively so there
     * is no compile-time dependency on Oculus.
     */
    private static final class ShaderPipelineCompatibility {
        /**
         * Filled once by initialize; irisApi stays null when the API class or any of its methods
         * cannot be found.
         */
        private static boolean initialized;
        private static Object irisApi;
        private static Method shaderPackInUse;
        private static Method renderingShadowPass;

        /**
         * True when the Iris API instance was obtained, whether or not a shader pack is in use.
         */
        static boolean isOculusAvailable() {
            initialize();
            return irisApi != null;
        }

        static boolean isShaderPackInUse() {
            initialize();
            return invokeBoolean(shaderPackInUse);
        }

        static boolean isRenderingShadowPass() {
            initialize();
            return invokeBoolean(renderingShadowPass);
        }

        /**
         * Synchronized and marked initialized before the lookup, so the reflective lookup runs
         * once and a failed lookup is not retried.
         */
        private static synchronized void initialize() {
            if (initialized) return;
            initialized = true;
            try {
                Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi", false,
                        CameraClientController.class.getClassLoader());
                irisApi = api.getMethod("getInstance").invoke(null);
                shaderPackInUse = api.getMethod("isShaderPackInUse");
                renderingShadowPass = api.getMethod("isRenderingShadowPass");
            } catch (ReflectiveOperationException expectedWithoutShaderLoader) {
                irisApi = null;
                shaderPackInUse = null;
                renderingShadowPass = null;
            }
        }

        /**
         * Missing API or method, a failed invocation, or any result other than Boolean.TRUE all
         * count as false.
         */
        private static boolean invokeBoolean(Method method) {
            if (irisApi == null || method == null) return false;
            try {
                return Boolean.TRUE.equals(method.invoke(irisApi));
            } catch (ReflectiveOperationException unclearState) {
                return false;
            }
        }
    }

    /**
     * GL and client state saved before a capture and restored afterwards.
     */
    private static final class RenderState {
        /**
         * Snapshot of GL bindings, viewport, scissor, camera and renderer flags, matrices, fog and
         * write masks taken by capture; restore writes every field back.
         */
        private final int drawFramebuffer;
        private final int readFramebuffer;
        private final int viewportX;
        private final int viewportY;
        private final int viewportWidth;
        private final int viewportHeight;
        private final boolean scissorEnabled;
        private final int scissorX;
        private final int scissorY;
        private final int scissorWidth;
        private final int scissorHeight;
        private final Entity cameraEntity;
        private final Entity crosshairEntity;
        private final HitResult hitResult;
        private final CameraType cameraType;
        private final boolean renderHand;
        private final boolean renderBlockOutline;
        private final float cameraEyeHeight;
        private final float cameraEyeHeightOld;
        private final float spinningEffectIntensity;
        private final float oldSpinningEffectIntensity;
        private final Matrix4f projectionMatrix;
        private final Matrix3f inverseViewRotationMatrix;
        private final Matrix4f modelViewMatrix;
        private final float fogStart;
        private final float fogEnd;
        private final float[] fogColor;
        private final FogShape fogShape;
        private final boolean depthTestEnabled;
        private final boolean cullEnabled;
        private final boolean blendEnabled;
        private final boolean depthWriteEnabled;
        private final boolean colorWriteRed;
        private final boolean colorWriteGreen;
        private final boolean colorWriteBlue;
        private final boolean colorWriteAlpha;
        private final int activeTexture;

        private RenderState(
                int drawFramebuffer, int readFramebuffer,
                int viewportX, int viewportY, int viewportWidth, int viewportHeight,
                boolean scissorEnabled, int scissorX, int scissorY, int scissorWidth, int scissorHeight,
                Entity cameraEntity, Entity crosshairEntity, HitResult hitResult,
                CameraType cameraType, boolean renderHand, boolean renderBlockOutline,
                float cameraEyeHeight, float cameraEyeHeightOld,
                float spinningEffectIntensity, float oldSpinningEffectIntensity,
                Matrix4f projectionMatrix, Matrix3f inverseViewRotationMatrix,
                Matrix4f modelViewMatrix, float fogStart, float fogEnd, float[] fogColor,
                FogShape fogShape, boolean depthTestEnabled, boolean cullEnabled,
                boolean blendEnabled, boolean depthWriteEnabled,
                boolean colorWriteRed, boolean colorWriteGreen,
                boolean colorWriteBlue, boolean colorWriteAlpha, int activeTexture) {
            this.drawFramebuffer = drawFramebuffer;
            this.readFramebuffer = readFramebuffer;
            this.viewportX = viewportX;
            this.viewportY = viewportY;
            this.viewportWidth = viewportWidth;
            this.viewportHeight = viewportHeight;
            this.scissorEnabled = scissorEnabled;
            this.scissorX = scissorX;
            this.scissorY = scissorY;
            this.scissorWidth = scissorWidth;
            this.scissorHeight = scissorHeight;
            this.cameraEntity = cameraEntity;
            this.crosshairEntity = crosshairEntity;
            this.hitResult = hitResult;
            this.cameraType = cameraType;
            this.renderHand = renderHand;
            this.renderBlockOutline = renderBlockOutline;
            this.cameraEyeHeight = cameraEyeHeight;
            this.cameraEyeHeightOld = cameraEyeHeightOld;
            this.spinningEffectIntensity = spinningEffectIntensity;
            this.oldSpinningEffectIntensity = oldSpinningEffectIntensity;
            this.projectionMatrix = projectionMatrix;
            this.inverseViewRotationMatrix = inverseViewRotationMatrix;
            this.modelViewMatrix = modelViewMatrix;
            this.fogStart = fogStart;
            this.fogEnd = fogEnd;
            this.fogColor = fogColor;
            this.fogShape = fogShape;
            this.depthTestEnabled = depthTestEnabled;
            this.cullEnabled = cullEnabled;
            this.blendEnabled = blendEnabled;
            this.depthWriteEnabled = depthWriteEnabled;
            this.colorWriteRed = colorWriteRed;
            this.colorWriteGreen = colorWriteGreen;
            this.colorWriteBlue = colorWriteBlue;
            this.colorWriteAlpha = colorWriteAlpha;
            this.activeTexture = activeTexture;
        }

        /**
         * Reads the current GL and client state; the scissor box is read only when scissor is
         * enabled. The matrices and the fog colour array are copied, so later changes by the
         * capture cannot alter the snapshot.
         */
        static RenderState capture(Minecraft minecraft) {
            int[] viewport = readInt4(GL11.GL_VIEWPORT);
            boolean scissorEnabled = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
            int[] scissor = scissorEnabled ? readInt4(GL11.GL_SCISSOR_BOX) : new int[4];
            GameRendererStateAccessor gameRendererState = (GameRendererStateAccessor) minecraft.f_91063_;
            CameraStateAccessor cameraState = (CameraStateAccessor) minecraft.f_91063_.m_109153_();
            boolean[] colorMask = readBoolean4(GL11.GL_COLOR_WRITEMASK);
            return new RenderState(
                    GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING),
                    GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING),
                    viewport[0], viewport[1], viewport[2], viewport[3],
                    scissorEnabled, scissor[0], scissor[1], scissor[2], scissor[3],
                    minecraft.f_91075_, minecraft.f_91076_, minecraft.f_91077_,
                    minecraft.f_91066_.m_92176_(),
                    gameRendererState.chaoscrafts$getRenderHand(),
                    gameRendererState.chaoscrafts$getRenderBlockOutline(),
                    cameraState.chaoscrafts$getEyeHeight(),
                    cameraState.chaoscrafts$getEyeHeightOld(),
                    minecraft.f_91074_.f_108589_, minecraft.f_91074_.f_108590_,
                    new Matrix4f(RenderSystem.getProjectionMatrix()),
                    new Matrix3f(RenderSystem.getInverseViewRotationMatrix()),
                    new Matrix4f(RenderSystem.getModelViewMatrix()),
                    RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd(),
                    RenderSystem.getShaderFogColor().clone(), RenderSystem.getShaderFogShape(),
                    GL11.glIsEnabled(GL11.GL_DEPTH_TEST),
                    GL11.glIsEnabled(GL11.GL_CULL_FACE),
                    GL11.glIsEnabled(GL11.GL_BLEND),
                    GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK),
                    colorMask[0], colorMask[1], colorMask[2], colorMask[3],
                    GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE));
        }

        /**
         * Puts client fields back first, recomputes the render camera from the restored entity,
         * then restores matrices, fog, framebuffers, viewport, scissor, capabilities and masks.
         */
        void restore(Minecraft minecraft) {
            minecraft.f_91075_ = cameraEntity;
            minecraft.f_91076_ = crosshairEntity;
            minecraft.f_91077_ = hitResult;
            minecraft.f_91066_.m_92157_(cameraType);
            minecraft.f_91063_.m_172736_(renderHand);
            minecraft.f_91063_.m_172775_(renderBlockOutline);
            minecraft.f_91074_.f_108589_ = spinningEffectIntensity;
            minecraft.f_91074_.f_108590_ = oldSpinningEffectIntensity;
            CameraStateAccessor cameraState = (CameraStateAccessor) minecraft.f_91063_.m_109153_();
            cameraState.chaoscrafts$setEyeHeight(cameraEyeHeight);
            cameraState.chaoscrafts$setEyeHeightOld(cameraEyeHeightOld);
            // With no saved camera entity the player stands in, and the camera is recomputed only
            // when both a world and an entity exist.
            Entity activeCamera = cameraEntity == null ? minecraft.f_91074_ : cameraEntity;
            if (minecraft.f_91073_ != null && activeCamera != null) {
                minecraft.f_91063_.m_109153_().m_90575_(minecraft.f_91073_, activeCamera,
                        !cameraType.m_90612_(), cameraType.m_90613_(), minecraft.m_91296_());
            }
            RenderSystem.setProjectionMatrix(projectionMatrix, VertexSorting.f_276450_);
            RenderSystem.setInverseViewRotationMatrix(inverseViewRotationMatrix);
            PoseStack modelView = RenderSystem.getModelViewStack();
            // The model-view stack's top is set to the saved matrix and then applied, so shaders
            // see it again.
            modelView.m_166856_();
            modelView.m_252931_(modelViewMatrix);
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setShaderFogStart(fogStart);
            RenderSystem.setShaderFogEnd(fogEnd);
            RenderSystem.setShaderFogColor(fogColor[0], fogColor[1], fogColor[2], fogColor[3]);
            RenderSystem.setShaderFogShape(fogShape);

            // Draw and read bindings are restored separately because they were saved separately
            // and may differ.
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
            RenderSystem.viewport(viewportX, viewportY, viewportWidth, viewportHeight);
            if (scissorEnabled) {
                GL11.glEnable(GL11.GL_SCISSOR_TEST);
                GL11.glScissor(scissorX, scissorY, scissorWidth, scissorHeight);
            } else {
                GL11.glDisable(GL11.GL_SCISSOR_TEST);
            }
            setCapability(GL11.GL_DEPTH_TEST, depthTestEnabled);
            setCapability(GL11.GL_CULL_FACE, cullEnabled);
            setCapability(GL11.GL_BLEND, blendEnabled);
            RenderSystem.depthMask(depthWriteEnabled);
            RenderSystem.activeTexture(activeTexture);
            // Shader colour is not part of the snapshot; it is always reset to opaque white.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.colorMask(colorWriteRed, colorWriteGreen, colorWriteBlue, colorWriteAlpha);
        }

        /**
         * Sets a GL capability on or off to match a saved flag.
         */
        private static void setCapability(int capability, boolean enabled) {
            if (enabled) {
                GL11.glEnable(capability);
            } else {
                GL11.glDisable(capability);
            }
        }

        /**
         * Reads four GL integers through stack memory that is freed when the try block ends.
         */
        private static int[] readInt4(int parameter) {
            try (MemoryStack stack = MemoryStack.stackPush()) {
                IntBuffer buffer = stack.mallocInt(4);
                GL11.glGetIntegerv(parameter, buffer);
                return new int[]{buffer.get(0), buffer.get(1), buffer.get(2), buffer.get(3)};
            }
        }

        /**
         * GL returns booleans as bytes; any nonzero byte is read as true.
         */
        private static boolean[] readBoolean4(int parameter) {
            try (MemoryStack stack = MemoryStack.stackPush()) {
                ByteBuffer buffer = stack.malloc(4);
                GL11.glGetBooleanv(parameter, buffer);
                return new boolean[]{
                        buffer.get(0) != 0, buffer.get(1) != 0,
                        buffer.get(2) != 0, buffer.get(3) != 0};
            }
        }
    }
}
