/*
 * Tracks client-side camera feeds in a concurrent map keyed by camera id, counting viewers so a
 * stream lives while at least one activation is outstanding. On each scheduling call at most one
 * due stream is chosen, the focused one first and then a round-robin over the sorted ids. That
 * stream is captured either at once through CameraClientController.renderInto or in two steps
 * through prepareMainPassCapture and completeMainPassCapture. Frames render into a back target
 * that is swapped to the front on success, while failures move the stream through DEGRADED or
 * ERROR with retry delays. pushFrame is a separate path that uploads ready images into a
 * DynamicTexture, and getFeed returns read-only snapshots.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.app;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.ixvifen.chaoscrafts_security_essentials.ConfigHandler;
import net.ixvifen.chaoscrafts_security_essentials.backend.CameraInfo;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Central client-side scheduler for camera feeds.
 */
public final class CameraStreamManager {

    /**
     * CONNECTING is the initial state, INITIALIZING covers the INITIALIZATION_MS window after a
     * (re)start, NO_CONNECTION follows a failed availability check, and DEGRADED or ERROR follow
     * failed captures.
     */
    public enum FeedStatus {
        CONNECTING,
        INITIALIZING,
        LIVE,
        NO_CONNECTION,
        ERROR,
        DEGRADED
    }

    /**
     * ACTIVATED means a new map entry was created, RETAINED means the camera already had one, and
     * CAPACITY_REJECTED covers null ids and a full map.
     */
    public enum ActivationResult {
        ACTIVATED,
        RETAINED,
        CAPACITY_REJECTED
    }

    /**
     * Immutable snapshot built by ActiveStream.feed, or by getFeed as a placeholder for unknown
     * ids; a colorTextureId of 0 means there is no texture.
     */
    public record Feed(
            String cameraId,
            FeedStatus status,
            int colorTextureId,
            int width,
            int height,
            long lastFrameTime,
            String detail,
            String backend,
            long frameSequence,
            long initializationRemainingMs,
            String cameraPosition,
            long targetGeneration,
            int consecutiveFailures
    ) {
        /**
         * Requires both a positive texture id and at least one promoted frame, so a freshly
         * recreated target whose frameSequence was reset to 0 is not drawn.
         */
        public boolean hasRenderableFrame() {
            return colorTextureId > 0 && frameSequence > 0;
        }

        /**
         * DEGRADED counts as live, so the last good frame stays visible during a short run of
         * failures.
         */
        public boolean isLive() {
            return (status == FeedStatus.LIVE || status == FeedStatus.DEGRADED) && hasRenderableFrame();
        }
    }

    /**
     * Handle passed from prepareMainPassCapture to completeMainPassCapture; attemptTime is the
     * Util timer value used for initialization timing, and wallClock becomes lastFrameTime.
     */
    public record MainPassCapture(
            String cameraId,
            CameraInfo camera,
            TextureTarget target,
            int width,
            int height,
            long attemptTime,
            long wallClock
    ) {}

    /**
     * Frames promoted inside this window keep the status INITIALIZING with a seconds countdown
     * instead of LIVE.
     */
    private static final long INITIALIZATION_MS = 3000L;
    /**
     * Once a frame has been shown, failures 1 and 2 give DEGRADED; the third gives ERROR.
     */
    private static final int FAILURE_THRESHOLD = 3;

    /**
     * compute calls run atomically per key; an entry is removed when its viewer count drops to
     * zero.
     */
    private static final Map<String, ActiveStream> ACTIVE_STREAMS = new ConcurrentHashMap<>();

    /**
     * Start offset into the sorted id list; it advances by one on every scheduling call, whether
     * or not anything was captured, and wraps modulo the current list size.
     */
    private static int roundRobinCursor;
    /**
     * Checked before the round-robin scan; deactivateStream clears it once the stream is gone.
     */
    private static String focusedStreamId;

    private CameraStreamManager() {}

    /**
     * Example: with a limit of 2 and streams for A and B, activating C is rejected, while
     * activating A again returns RETAINED and raises A's viewer count to 2.
     */
    public static ActivationResult activateStream(String cameraId) {
        if (cameraId == null) {
            return ActivationResult.CAPACITY_REJECTED;
        }

        // Read on every call, so a new limit applies to the next activation; lowering it does not
        // evict existing streams.
        int maxStreams = ConfigHandler.CLIENT.cameraMaxActiveStreams.get();
        if (!ACTIVE_STREAMS.containsKey(cameraId) && ACTIVE_STREAMS.size() >= maxStreams) {
            return ActivationResult.CAPACITY_REJECTED;
        }

        // Sampled before compute, which decides between RETAINED and ACTIVATED.
        boolean retained = ACTIVE_STREAMS.containsKey(cameraId);
        ACTIVE_STREAMS.compute(cameraId, (id, stream) -> {
            if (stream == null) {
                stream = new ActiveStream();
            }
            // Only the first viewer restarts initialization; later viewers join without resetting
            // the timers.
            if (stream.viewers == 0) {
                stream.beginInitialization(Util.m_137550_());
            }
            stream.increment();
            return stream;
        });

        return retained ? ActivationResult.RETAINED : ActivationResult.ACTIVATED;
    }

    /**
     * Each call removes one viewer, and returning null from compute deletes the entry; an unknown
     * or null id does nothing.
     */
    public static void deactivateStream(String cameraId) {
        if (cameraId == null) {
            return;
        }

        ACTIVE_STREAMS.compute(cameraId, (id, stream) -> {
            if (stream == null) {
                return null;
            }
            // When the last viewer leaves, the targets, legacy texture and camera renderer are
            // released and the snapshot is dropped before the entry disappears.
            if (stream.decrement() <= 0) {
                stream.dispose(id);
                HomeSecurityClientState.removeSnapshot(cameraId);
                return null;
            }
            return stream;
        });
        // Focus is cleared only once the entry is gone, so a focused camera that still has viewers
        // stays focused.
        if (cameraId.equals(focusedStreamId) && !ACTIVE_STREAMS.containsKey(cameraId)) {
            focusedStreamId = null;
        }
    }

    public static Feed getFeed(String cameraId) {
        ActiveStream stream = ACTIVE_STREAMS.get(cameraId);
        // Unknown ids get a CONNECTING placeholder with zero texture and size, so callers never
        // receive null.
        if (stream == null) {
            return new Feed(cameraId, FeedStatus.CONNECTING, 0, 0, 0, 0L,
                    "Waiting for stream capacity", CameraClientController.getCaptureBackendId(), 0L, 0L, "unknown", 0L, 0);
        }
        return stream.feed(cameraId);
    }

    public static void setFocusedStream(String cameraId) {
        focusedStreamId = cameraId;
    }

    public static int getActiveStreamCount() {
        return ACTIVE_STREAMS.size();
    }

    public static void renderStream(String cameraId) {
        // When this returns true no capture happens here, and renderAllActiveStreams skips
        // capturing as well.
        if (CameraClientController.isOculusAvailable()) {
            return;
        }
        ActiveStream stream = ACTIVE_STREAMS.get(cameraId);
        long now = Util.m_137550_();
        // A stream not yet due is skipped, so calling this every frame still respects the interval
        // and retry delays.
        if (stream == null || !stream.due(now)) {
            return;
        }
        capture(cameraId, stream, now, System.currentTimeMillis());
    }

    /**
     * Chooses one due stream (the focused one first, then round-robin) for a main-pass capture
     * and prepares its back target. Returns null when nothing is due or the camera is unavailable.
     */
    public static MainPassCapture prepareMainPassCapture() {
        if (ACTIVE_STREAMS.isEmpty()) {
            return null;
        }

        // A sorted copy of the keys gives a stable order even though the map has none; for
        // example, with ids [a, b, c] and cursor 1 the scan checks b, c, a.
        List<String> ids = new ArrayList<>(ACTIVE_STREAMS.keySet());
        ids.sort(Comparator.naturalOrder());
        long now = Util.m_137550_();
        long wallClock = System.currentTimeMillis();

        String selectedId = null;
        // The focused stream gets the first chance on each call, so it is taken whenever it is due
        // and the others share the remaining calls.
        if (focusedStreamId != null) {
            ActiveStream focused = ACTIVE_STREAMS.get(focusedStreamId);
            if (focused != null && focused.due(now)) {
                selectedId = focusedStreamId;
            }
        }

        // The focused id is skipped because it was already checked, and the scan stops at the
        // first due stream.
        for (int checked = 0; checked < ids.size() && selectedId == null; checked++) {
            String id = ids.get(Math.floorMod(roundRobinCursor + checked, ids.size()));
            if (id.equals(focusedStreamId)) {
                continue;
            }
            ActiveStream stream = ACTIVE_STREAMS.get(id);
            if (stream != null && stream.due(now)) {
                selectedId = id;
            }
        }
        // Example: with three ids and cursor 2, the cursor wraps to 0.
        roundRobinCursor = Math.floorMod(roundRobinCursor + 1, ids.size());
        if (selectedId == null) {
            return null;
        }

        ActiveStream stream = ACTIVE_STREAMS.get(selectedId);
        if (stream == null) {
            return null;
        }

        // The attempt is stamped before the availability checks, so a camera that fails them still
        // waits out the interval.
        stream.lastAttemptMonotonicMs = now;
        int width = HomeSecurityClientState.getDesiredWidth();
        int height = HomeSecurityClientState.getDesiredHeight();
        CameraClientController.CameraAvailability availability = CameraClientController.getAvailability(selectedId);
        if (!availability.available()) {
            stream.markNoConnection(availability.reason(), now);
            return null;
        }
        // Restarts the INITIALIZING window only when coming out of NO_CONNECTION or the
        // never-attempted CONNECTING state; ERROR and DEGRADED keep their state.
        if (stream.status == FeedStatus.NO_CONNECTION || stream.status == FeedStatus.CONNECTING) {
            stream.beginInitialization(now);
        }
        CameraInfo camera = HomeSecurityClientState.getCamera(selectedId);
        if (camera == null) {
            stream.markError("Camera is no longer available", now);
            return null;
        }
        // A size change recreates both targets and resets frameSequence to 0 until the next
        // promotion.
        stream.ensureCaptureTargets(width, height);
        // The caller renders into backTarget and must report back through completeMainPassCapture;
        // until then the front target still holds the previous frame.
        return new MainPassCapture(selectedId, camera, stream.backTarget, width, height, now, wallClock);
    }

    public static void completeMainPassCapture(MainPassCapture capture, CameraCaptureBackend.CaptureResult result) {
        if (capture == null) {
            return;
        }
        // A stream deactivated between prepare and complete is ignored, because its entry is gone.
        ActiveStream stream = ACTIVE_STREAMS.get(capture.cameraId());
        if (stream == null) {
            return;
        }
        if (result != null && result.captured()) {
            stream.promoteFrame(capture.attemptTime(), capture.wallClock());
            return;
        }
        // A null result or blank detail is replaced with a fallback message, so markError always
        // receives text.
        String detail = result == null ? "Main camera pass did not produce a result" : result.detail();
        stream.markError(detail == null || detail.isBlank() ? "Main camera pass did not produce a frame" : detail, capture.attemptTime());
    }

    /**
     * Captures at most one due stream (the focused one first, then round-robin) and reports
     * whether a capture was attempted this frame.
     */
    public static boolean renderAllActiveStreams() {
        if (CameraClientController.isOculusAvailable()) {
            return false;
        }

        if (ACTIVE_STREAMS.isEmpty()) {
            return false;
        }

        // Same selection rules as prepareMainPassCapture, except that the chosen stream is
        // rendered synchronously through capture.
        List<String> ids = new ArrayList<>(ACTIVE_STREAMS.keySet());
        ids.sort(Comparator.naturalOrder());
        long now = Util.m_137550_();
        long wallClock = System.currentTimeMillis();
        boolean captured = false;

        // A captured focused stream ends the call, because the loop below only runs while captured
        // is false.
        if (focusedStreamId != null) {
            ActiveStream focused = ACTIVE_STREAMS.get(focusedStreamId);
            if (focused != null && focused.due(now)) {
                capture(focusedStreamId, focused, now, wallClock);
                captured = true;
            }
        }

        for (int checked = 0; checked < ids.size() && !captured; checked++) {
            String id = ids.get(Math.floorMod(roundRobinCursor + checked, ids.size()));
            if (id.equals(focusedStreamId)) {
                continue;
            }
            ActiveStream stream = ACTIVE_STREAMS.get(id);
            if (stream == null || !stream.due(now)) {
                continue;
            }
            capture(id, stream, now, wallClock);
            captured = true;
        }
        // The cursor advances even when the focused stream was the one captured.
        roundRobinCursor = Math.floorMod(roundRobinCursor + 1, ids.size());
        return captured;
    }

    private static void capture(String cameraId, ActiveStream stream, long now, long wallClock) {
        // Record the attempt before capture so a failed render/capture still backs off instead of
        // retrying every frame.
        stream.lastAttemptMonotonicMs = now;

        int width = HomeSecurityClientState.getDesiredWidth();
        int height = HomeSecurityClientState.getDesiredHeight();
        CameraClientController.CameraAvailability availability = CameraClientController.getAvailability(cameraId);
        // An unavailable camera is retried after the fixed NO_CONNECTION delay and does not count
        // as a failure.
        if (!availability.available()) {
            stream.markNoConnection(availability.reason(), now);
            return;
        }

        // Restarts initialization only from NO_CONNECTION or CONNECTING, as in
        // prepareMainPassCapture.
        if (stream.status == FeedStatus.NO_CONNECTION || stream.status == FeedStatus.CONNECTING) {
            stream.beginInitialization(now);
        }
        stream.ensureCaptureTargets(width, height);

        // On success, back and front are swapped; otherwise the controller's last failure text, or
        // a fallback message, is recorded as an error.
        if (CameraClientController.renderInto(cameraId, stream.backTarget, width, height)) {
            stream.promoteFrame(now, wallClock);
        } else {
            String failure = CameraClientController.getLastRenderFailure();
            stream.markError(failure == null || failure.isBlank()
                    ? "Camera renderer did not produce a frame" : failure, now);
        }
    }

    /**
     * Identical to pushFrame.
     */
    public static void updateStreamTexture(String cameraId, NativeImage frame) {
        pushFrame(cameraId, frame);
    }

    /**
     * Takes ownership of frame, which is closed on every path; it creates an entry with zero
     * viewers when none exists, and the capacity limit is not checked.
     */
    public static void pushFrame(String cameraId, NativeImage frame) {
        if (cameraId == null || frame == null) {
            if (frame != null) {
                frame.close();
            }
            return;
        }
        ActiveStream stream = ACTIVE_STREAMS.compute(cameraId, (id, existing) -> existing != null ? existing : new ActiveStream());
        // The texture is reallocated when the image size differs from the stream's stored width
        // and height.
        stream.ensureLegacyTexture(cameraId, frame.m_84982_(), frame.m_85084_());
        if (stream.legacyTexture != null) {
            stream.legacyTexture.m_117991_().m_85054_(frame);
            stream.legacyTexture.m_117985_();
            // Advances frameSequence without swapping targets; feed shows the legacy texture only
            // while there is no front target or no frame count.
            stream.promoteLegacyFrame(Util.m_137550_(), System.currentTimeMillis());
        }
        // Closed after the upload, so callers must not reuse the image.
        frame.close();
    }

    /**
     * Frees every stream's textures and restarts initialization while keeping entries and viewer
     * counts; targets are recreated lazily by the next ensureCaptureTargets call.
     */
    public static void resetAllStreams() {
        ACTIVE_STREAMS.forEach((id, stream) -> {
            if (stream != null) {
                stream.resetForNewSettings();
            }
        });
    }

    /**
     * Per-camera state: double-buffered capture targets, an optional legacy DynamicTexture, a
     * viewer count, and the retry and initialization timers.
     */
    private static final class ActiveStream {
        private TextureTarget frontTarget;
        private TextureTarget backTarget;
        private DynamicTexture legacyTexture;
        private ResourceLocation legacyResource;
        /**
         * Taken from the desired size at creation; later changed by ensureCaptureTargets and
         * ensureLegacyTexture, which share these fields.
         */
        private int width = HomeSecurityClientState.getDesiredWidth();
        private int height = HomeSecurityClientState.getDesiredHeight();
        private int viewers;
        private long lastFrameTime;
        /**
         * Zero after beginInitialization, which makes the stream due at once on the next check.
         */
        private long lastAttemptMonotonicMs;
        private long initializationStartedMonotonicMs;
        /**
         * Earliest Util timer value at which another attempt is allowed; 0 means no backoff is in
         * effect.
         */
        private long nextRetryMonotonicMs;
        /**
         * Count of promoted frames; 0 means nothing renderable yet, and it is reset whenever
         * targets are recreated.
         */
        private long frameSequence;
        /**
         * Incremented each time both targets are reallocated, so Feed readers can tell the texture
         * changed.
         */
        private long targetGeneration;
        private int consecutiveFailures;
        /**
         * Set when a stream enters ERROR, so the next successful promoteFrame restarts the
         * initialization countdown.
         */
        private boolean recoveryInitializationPending;
        private FeedStatus status = FeedStatus.CONNECTING;
        private String detail = "Waiting for capture";

        private void increment() {
            this.viewers++;
        }

        private int decrement() {
            return --this.viewers;
        }

        /**
         * Example: with a 200 ms snapshot interval and cameraMaxFps 10, interval = max(200, 100) =
         * 200; if the last attempt was at 1000, a check at 1150 is not due but one at 1200 is.
         */
        private boolean due(long now) {
            if (now < nextRetryMonotonicMs) {
                return false;
            }
            long interval = Math.max(HomeSecurityClientState.getSnapshotIntervalMillis(),
                    Math.round(1000.0 / ConfigHandler.CLIENT.cameraMaxFps.get()));
            return now - lastAttemptMonotonicMs >= interval;
        }

        /**
         * Clears the attempt time, backoff and failure count, so the stream becomes due
         * immediately in INITIALIZING.
         */
        private void beginInitialization(long now) {
            initializationStartedMonotonicMs = now;
            lastAttemptMonotonicMs = 0L;
            nextRetryMonotonicMs = 0L;
            consecutiveFailures = 0;
            recoveryInitializationPending = false;
            status = FeedStatus.INITIALIZING;
            detail = "Initializing camera renderer...";
        }

        /**
         * Uses a fixed 250 ms retry and resets failures, so unavailability never escalates to
         * ERROR.
         */
        private void markNoConnection(String reason, long now) {
            status = FeedStatus.NO_CONNECTION;
            detail = reason;
            consecutiveFailures = 0;
            recoveryInitializationPending = false;
            nextRetryMonotonicMs = now + 250L;
        }

        /**
         * The freshly rendered back target becomes the front and the old front is reused as the
         * next back, so readers only see a completed frame.
         */
        private void promoteFrame(long now, long wallClock) {
            TextureTarget completed = backTarget;
            backTarget = frontTarget;
            frontTarget = completed;
            lastFrameTime = wallClock;
            frameSequence++;
            nextRetryMonotonicMs = 0L;
            consecutiveFailures = 0;
            if (recoveryInitializationPending) {
                initializationStartedMonotonicMs = now;
                recoveryInitializationPending = false;
            }
            // Example: initialization started at 10000 and a frame arrives at 11200, giving
            // remaining 1800 and (1800+999)/1000 = 2, shown as "2s"; from 13000 on the status is
            // LIVE, and a start value of 0 goes straight to LIVE.
            if (initializationStartedMonotonicMs > 0L
                    && now - initializationStartedMonotonicMs < INITIALIZATION_MS) {
                status = FeedStatus.INITIALIZING;
                long remaining = Math.max(0L, INITIALIZATION_MS - (now - initializationStartedMonotonicMs));
                detail = "Initializing camera renderer... " + ((remaining + 999L) / 1000L) + "s";
            } else {
                status = FeedStatus.LIVE;
                detail = "Live - frame " + frameSequence;
            }
        }

        /**
         * Leaves the targets and detail untouched, so detail keeps whatever text the previous
         * state set.
         */
        private void promoteLegacyFrame(long now, long wallClock) {
            lastFrameTime = wallClock;
            frameSequence++;
            consecutiveFailures = 0;
            nextRetryMonotonicMs = 0L;
            status = initializationStartedMonotonicMs > 0L
                    && now - initializationStartedMonotonicMs < INITIALIZATION_MS
                    ? FeedStatus.INITIALIZING : FeedStatus.LIVE;
        }

        /**
         * Example: once a frame has been shown, failures 1 and 2 give DEGRADED with a 100 ms retry
         * and failure 3 gives ERROR with a 500 ms retry; with frameSequence 0, even the first
         * failure is ERROR.
         */
        private void markError(String reason, long now) {
            consecutiveFailures++;
            if (frameSequence > 0L && consecutiveFailures < FAILURE_THRESHOLD) {
                status = FeedStatus.DEGRADED;
                detail = "Recovering (" + consecutiveFailures + "/" + FAILURE_THRESHOLD + "): " + reason;
                nextRetryMonotonicMs = now + 100L;
            } else {
                status = FeedStatus.ERROR;
                detail = reason;
                recoveryInitializationPending = true;
                nextRetryMonotonicMs = now + 500L;
            }
        }

        private Feed feed(String cameraId) {
            // The front target is preferred once a frame exists; otherwise the legacy texture id
            // is used, or 0 when there is none.
            int textureId = frontTarget != null && frameSequence > 0
                    ? frontTarget.m_83975_()
                    : (legacyTexture == null ? 0 : legacyTexture.m_117963_());
            // The countdown is computed only while INITIALIZING and is clamped at 0; position is
            // formatted as "dimension x,y,z".
            long remaining = status == FeedStatus.INITIALIZING
                    ? Math.max(0L, INITIALIZATION_MS - (Util.m_137550_() - initializationStartedMonotonicMs)) : 0L;
            CameraInfo camera = HomeSecurityClientState.getCamera(cameraId);
            String position = camera == null ? "unknown" : camera.dimension + " " + camera.x + "," + camera.y + "," + camera.z;
            return new Feed(cameraId, status, textureId, width, height, lastFrameTime, detail, CameraClientController.getCaptureBackendId(), frameSequence, remaining, position, targetGeneration, consecutiveFailures);
        }

        /**
         * Example: a change from 320x180 to 640x360 releases both targets, recreates them, bumps
         * targetGeneration and zeroes frameSequence, so feed reports no renderable frame until the
         * next swap.
         */
        private void ensureCaptureTargets(int newWidth, int newHeight) {
            if (frontTarget != null && (width != newWidth || height != newHeight)) {
                releaseCaptureTargets();
            }
            width = newWidth;
            height = newHeight;
            if (frontTarget == null || backTarget == null) {
                releaseCaptureTargets();
                frontTarget = new TextureTarget(newWidth, newHeight, true, Minecraft.f_91002_);
                backTarget = new TextureTarget(newWidth, newHeight, true, Minecraft.f_91002_);
                targetGeneration++;
                frameSequence = 0L;
            }
        }

        /**
         * A legacy frame of a new size also rewrites width and height, which makes the next
         * ensureCaptureTargets call with a different desired size rebuild the targets.
         */
        private void ensureLegacyTexture(String cameraId, int newWidth, int newHeight) {
            if (legacyTexture == null || width != newWidth || height != newHeight) {
                releaseLegacyTexture();
                width = newWidth;
                height = newHeight;
                legacyTexture = new DynamicTexture(newWidth, newHeight, true);
                // The ':' character becomes '_' and the id is lowercased for the resource path; a
                // System.nanoTime suffix gives every recreated texture a new location.
                String safeId = cameraId.replace(':', '_').toLowerCase(Locale.ROOT);
                legacyResource = ResourceLocation.fromNamespaceAndPath(
                        "chaoscrafts_security_essentials",
                        "camera_stream/" + safeId + "_" + System.nanoTime());
                Minecraft.m_91087_().m_91097_().m_118495_(legacyResource, legacyTexture);
                // The snapshot reads width and height through suppliers, so it reflects later size
                // changes of this stream.
                HomeSecurityClientState.setStreamingSource(cameraId, new HomeSecurityClientState.StreamingSnapshot(
                        legacyResource, () -> width, () -> height, null));
            }
        }

        /**
         * The stream stays in the map with its viewers, and the resources it releases are rebuilt
         * on the next capture or pushed frame.
         */
        private void resetForNewSettings() {
            releaseCaptureTargets();
            releaseLegacyTexture();
            beginInitialization(Util.m_137550_());
        }

        /**
         * Also releases the controller's per-camera renderer; called only when the last viewer
         * leaves.
         */
        private void dispose(String cameraId) {
            releaseCaptureTargets();
            releaseLegacyTexture();
            CameraClientController.releaseCameraRenderer(cameraId);
        }

        /**
         * Fields are nulled after release, so repeated calls are harmless and ensureCaptureTargets
         * sees that it must rebuild.
         */
        private void releaseCaptureTargets() {
            if (frontTarget != null) {
                frontTarget.m_83930_();
                frontTarget = null;
            }
            if (backTarget != null) {
                backTarget.m_83930_();
                backTarget = null;
            }
        }

        /**
         * The resource is released through the Minecraft client before the texture is closed, and
         * both are nulled so repeated calls do nothing.
         */
        private void releaseLegacyTexture() {
            if (legacyResource != null) {
                Minecraft.m_91087_().m_91097_().m_118513_(legacyResource);
                legacyResource = null;
            }
            if (legacyTexture != null) {
                legacyTexture.close();
                legacyTexture = null;
            }
        }
    }
}
