/*
 * Client-side cache for the HomeSecurity applet that holds the cameras and turrets it is told
 * about, the user's paired subsets of both, a multi-camera selection capped by a slot count, the
 * active camera, one snapshot texture per camera and the camera settings. Each collection is kept
 * twice: an id-keyed map is the source of truth, and a list that private refresh helpers rebuild
 * from the map's values, so list order follows map iteration order and not input order. Texture
 * work goes through Minecraft's execute, which runs it on the client thread. Turret status, ammo
 * and smoothed turret-camera angles are written into the cached objects in place. Settings setters
 * either change fields of GlobalCameraSettings or write and save the client config, and several
 * bump settingsRevision so readers can tell that settings changed.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.app;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.IntSupplier;

import net.ixvifen.chaoscrafts_security_essentials.ConfigHandler;
import net.ixvifen.chaoscrafts_security_essentials.backend.CameraInfo;
import net.ixvifen.chaoscrafts_security_essentials.backend.TurretInfo;
import net.ixvifen.chaoscrafts_security_essentials.client.render.CrtPresentationProfile;
import net.ixvifen.chaoscrafts_security_essentials.client.render.CrtProjectionMode;
import net.ixvifen.chaoscrafts_security_essentials.client.render.CrtQuality;
import net.ixvifen.chaoscrafts_security_essentials.client.render.CrtStaticColor;
import net.ixvifen.chaoscrafts_security_essentials.client.render.CrtStaticDetail;
import net.ixvifen.chaoscrafts_security_essentials.client.render.HomeSecurityTheme;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.TurretPackets;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Client data cache used by the HomeSecurity applet.
 */
public class HomeSecurityClientState {
    /**
     * Readers get unmodifiable views of this list. Copy-on-write lets them iterate while a refresh
     * clears and refills it, though a read between the clear and the addAll sees an empty list.
     */
    private static final CopyOnWriteArrayList<CameraInfo> availableCameras = new CopyOnWriteArrayList<>();
    private static final ConcurrentHashMap<String, CameraInfo> availableCameraMap = new ConcurrentHashMap<>();
    private static final CopyOnWriteArrayList<CameraInfo> pairedCameras = new CopyOnWriteArrayList<>();
    private static final ConcurrentHashMap<String, CameraInfo> pairedCameraMap = new ConcurrentHashMap<>();
    /**
     * Ordered ids with no repeats. Adds are refused at the slot limit, and clampMultiSelection
     * trims from the end when the limit drops. Ids are not checked against the paired cameras when
     * added.
     */
    private static final CopyOnWriteArrayList<String> multiCameraSelection = new CopyOnWriteArrayList<>();
    /**
     * Holds null or an id that was in pairedCameraMap when setActiveCamera ran.
     */
    private static final AtomicReference<String> activeCameraId = new AtomicReference<>(null);
    /**
     * Camera id to texture wrapper. Every dispose of a removed or replaced wrapper in this class
     * runs inside mc.execute.
     */
    private static final Map<String, SnapshotTexture> snapshots = new ConcurrentHashMap<>();

    private static final GlobalCameraSettings GLOBAL_SETTINGS = new GlobalCameraSettings();
    /**
     * Only ever incremented. A renderer can keep the last value it saw and compare it with
     * getSettingsRevision to decide whether to rebuild.
     */
    private static long settingsRevision = 0L;

    private static final CopyOnWriteArrayList<TurretInfo> availableTurrets = new CopyOnWriteArrayList<>();
    private static final ConcurrentHashMap<String, TurretInfo> turretMap = new ConcurrentHashMap<>();
    private static final CopyOnWriteArrayList<TurretInfo> pairedTurrets = new CopyOnWriteArrayList<>();
    private static final ConcurrentHashMap<String, TurretInfo> pairedTurretMap = new ConcurrentHashMap<>();
    /**
     * Overlay entries and their arrival time are kept in two maps, written together by
     * setAiOverlayData and removed together everywhere else.
     */
    private static final ConcurrentHashMap<String, List<TurretPackets.TurretAiOverlayData.OverlayEntry>> aiOverlayMap = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, Long> aiOverlayReceivedAtMs = new ConcurrentHashMap<>();
    /**
     * Age limit for an overlay, measured in the same units as the Util timestamp stored in
     * aiOverlayReceivedAtMs.
     */
    private static final long AI_OVERLAY_STALE_AFTER_MS = 175L;
    /**
     * Keyed by turret id, not by the turretcam_ camera id.
     */
    private static final ConcurrentHashMap<String, TurretCameraSmoother> turretCameraSmoothers = new ConcurrentHashMap<>();

    /** Updates the cached list of cameras visible to this client. */
    public static void setCameras(List<CameraInfo> cams) {
        availableCameras.clear();
        availableCameraMap.clear();
        pairedCameraMap.clear();
        if (cams == null || cams.isEmpty()) {
            pairedCameras.clear();
            return;
        }

        for (CameraInfo cam : cams) {
            if (cam == null) {
                continue;
            }
            CameraInfo clone = cloneCamera(cam);
            // putIfAbsent returns the earlier entry for a repeated id, which is how duplicates are
            // detected and dropped.
            if (availableCameraMap.putIfAbsent(clone.id, clone) != null) {
                continue;
            }
            if (clone.linked) {
                pairedCameraMap.put(clone.id, clone);
            }
        }

        // Built from the map rather than from cams, so skipped nulls and duplicates never reach
        // the list.
        availableCameras.addAll(availableCameraMap.values());
        // Besides rebuilding pairedCameras, this trims the multi selection to the slot count.
        refreshPairedList();
    }

    public static List<CameraInfo> getAvailableCameras() {
        return Collections.unmodifiableList(availableCameras);
    }

    public static List<CameraInfo> getPairedCameras() {
        return Collections.unmodifiableList(pairedCameras);
    }

    public static List<String> getMultiCameraSelection() {
        return Collections.unmodifiableList(multiCameraSelection);
    }

    public static boolean isCameraInMulti(String cameraId) {
        return cameraId != null && multiCameraSelection.contains(cameraId);
    }

    /**
     * Returns false for null, an id already selected, or a full selection. With 4 slots and 4 ids
     * already selected, a fifth id is refused and nothing changes.
     */
    public static boolean addMultiCamera(String cameraId) {
        if (cameraId == null || multiCameraSelection.contains(cameraId)) {
            return false;
        }
        if (multiCameraSelection.size() >= GLOBAL_SETTINGS.getMultiCameraSlots()) {
            return false;
        }
        multiCameraSelection.add(cameraId);
        return true;
    }

    /**
     * Indexes the current paired list, whose order follows pairedCameraMap iteration. Returns null
     * outside 0 to size minus 1.
     */
    public static CameraInfo getPairedCameraByIndex(int index) {
        if (index >= 0 && index < pairedCameras.size()) {
            return pairedCameras.get(index);
        }
        return null;
    }

    /**
     * Returns true only when the id ends up selected. Both deselecting and refusing at the slot
     * limit return false, so callers must use isCameraInMulti to tell the two apart.
     */
    public static boolean toggleMultiCameraSelection(String cameraId) {
        if (cameraId == null) {
            return false;
        }
        if (multiCameraSelection.contains(cameraId)) {
            multiCameraSelection.remove(cameraId);
            return false;
        }
        if (multiCameraSelection.size() >= GLOBAL_SETTINGS.getMultiCameraSlots()) {
            return false;
        }
        multiCameraSelection.add(cameraId);
        return true;
    }

    /** Clears all cached cameras, turrets and snapshots. */
    public static void clear() {
        availableCameras.clear();
        availableCameraMap.clear();
        pairedCameras.clear();
        pairedCameraMap.clear();
        multiCameraSelection.clear();
        setActiveCamera(null);
        releaseSnapshots();
        availableTurrets.clear();
        turretMap.clear();
        pairedTurrets.clear();
        pairedTurretMap.clear();
        aiOverlayMap.clear();
        aiOverlayReceivedAtMs.clear();
        turretCameraSmoothers.clear();
    }

    /**
     * Unlike setCameras, turret objects are stored as given and not copied. A linked turret is the
     * same object in turretMap, availableTurrets and pairedTurretMap. Entries with a null id are
     * skipped. For a repeated id the last one wins in the maps, while availableTurrets keeps every
     * copy until the next refreshAvailableTurretList. Null input empties both turret lists.
     */
    public static void setTurrets(List<TurretInfo> turrets) {
        availableTurrets.clear();
        turretMap.clear();
        pairedTurretMap.clear();
        if (turrets == null) {
            refreshPairedTurretList();
            return;
        }
        for (TurretInfo t : turrets) {
            if (t != null && t.id != null) {
                if (t.linked) {
                    pairedTurretMap.put(t.id, t);
                }
                turretMap.put(t.id, t);
                availableTurrets.add(t);
            }
        }
        refreshPairedTurretList();
    }

    public static List<TurretInfo> getAvailableTurrets() { return Collections.unmodifiableList(availableTurrets); }
    public static List<TurretInfo> getPairedTurrets() { return Collections.unmodifiableList(pairedTurrets); }

    /**
     * The paired entry is preferred, and turretMap is the fallback.
     */
    public static TurretInfo getTurret(String id) {
        if (id == null) {
            return null;
        }
        TurretInfo t = pairedTurretMap.get(id);
        return t != null ? t : turretMap.get(id);
    }

    /**
     * Pairs the very object from turretMap, so status and ammo updates reach both views. Returns
     * false for null, for an id already paired, or for one not in turretMap.
     */
    public static boolean addPairedTurret(String turretId) {
        if (turretId == null || pairedTurretMap.containsKey(turretId)) {
            return false;
        }
        TurretInfo base = turretMap.get(turretId);
        if (base == null) {
            return false;
        }
        pairedTurretMap.put(turretId, base);
        refreshPairedTurretList();
        return true;
    }

    /**
     * The turret stays in the available cache. Only its pairing and overlay data go.
     */
    public static void removePairedTurret(String turretId) {
        if (turretId == null) {
            return;
        }
        pairedTurretMap.remove(turretId);
        aiOverlayMap.remove(turretId);
        aiOverlayReceivedAtMs.remove(turretId);
        refreshPairedTurretList();
    }

    /**
     * The incoming info is changed before it is stored. It keeps the cached cameraViewEnabled and
     * aiOverlayEnabled toggles, and it keeps the old ammo figures when it carries none. For
     * example, if the cache says ammoSnapshotAvailable with 120 rounds and the new info has no
     * snapshot, the new info gets 120 and the flag set to true. The paired map is updated only for
     * ids already paired, so this never pairs a turret.
     */
    public static void updateTurret(TurretInfo info) {
        if (info == null || info.id == null) {
            return;
        }
        TurretInfo existing = pairedTurretMap.get(info.id);
        if (existing == null) {
            existing = turretMap.get(info.id);
        }
        if (existing != null) {
            info.cameraViewEnabled = existing.cameraViewEnabled;
            info.aiOverlayEnabled = existing.aiOverlayEnabled;
            if (!info.ammoSnapshotAvailable && existing.ammoSnapshotAvailable) {
                info.ammoSnapshotAvailable = true;
                info.ammoRemaining = existing.ammoRemaining;
                info.ammoBoxCount = existing.ammoBoxCount;
                info.ammoCapacity = existing.ammoCapacity;
            }
        }
        turretMap.put(info.id, info);
        if (pairedTurretMap.containsKey(info.id)) {
            pairedTurretMap.put(info.id, info);
        }
        refreshAvailableTurretList();
        refreshPairedTurretList();
    }

    /**
     * Drops the turret and its overlay. Any turretcam_ camera and its smoother stay until
     * removeTurretCamera is called.
     */
    public static void removeTurret(String id) {
        if (id == null) {
            return;
        }
        turretMap.remove(id);
        pairedTurretMap.remove(id);
        aiOverlayMap.remove(id);
        aiOverlayReceivedAtMs.remove(id);
        refreshAvailableTurretList();
        refreshPairedTurretList();
    }

    /**
     * Writes the status into the cached objects. turretId must not be null, because
     * ConcurrentHashMap.get throws NullPointerException for a null key. An unknown id changes
     * nothing.
     */
    public static void updateTurretStatus(String turretId, float yaw, float pitch, int targetEntityId, boolean overheated) {
        TurretInfo t = turretMap.get(turretId);
        if (t != null) {
            t.currentYaw = yaw;
            t.currentPitch = pitch;
            t.currentTargetId = targetEntityId;
            t.overheated = overheated;
        }
        TurretInfo paired = pairedTurretMap.get(turretId);
        // The identity check skips a second write when both maps hold the same object, which
        // setTurrets, addPairedTurret and updateTurret all arrange.
        if (paired != null && paired != t) {
            paired.currentYaw = yaw;
            paired.currentPitch = pitch;
            paired.currentTargetId = targetEntityId;
            paired.overheated = overheated;
        }
    }

    public static void updateTurretAmmoStatus(String turretId, long ammoRemaining, int ammoBoxCount, long ammoCapacity, boolean snapshotAvailable) {
        if (turretId == null) {
            return;
        }
        TurretInfo available = turretMap.get(turretId);
        if (available != null) {
            applyAmmoStatus(available, ammoRemaining, ammoBoxCount, ammoCapacity, snapshotAvailable);
        }
        TurretInfo paired = pairedTurretMap.get(turretId);
        if (paired != null && paired != available) {
            applyAmmoStatus(paired, ammoRemaining, ammoBoxCount, ammoCapacity, snapshotAvailable);
        }
    }

    /**
     * Negative inputs are stored as zero. For example, an ammoRemaining of -5 becomes 0.
     */
    private static void applyAmmoStatus(TurretInfo turret, long ammoRemaining, int ammoBoxCount, long ammoCapacity, boolean snapshotAvailable) {
        turret.ammoRemaining = Math.max(0L, ammoRemaining);
        turret.ammoBoxCount = Math.max(0, ammoBoxCount);
        turret.ammoCapacity = Math.max(0L, ammoCapacity);
        turret.ammoSnapshotAvailable = snapshotAvailable;
    }

    /**
     * Copies the list so the caller's later changes do not show through. Null is stored as an
     * empty list but still gets a fresh timestamp.
     */
    public static void setAiOverlayData(String turretId, List<TurretPackets.TurretAiOverlayData.OverlayEntry> entries) {
        if (turretId == null) {
            return;
        }
        aiOverlayMap.put(turretId, entries == null ? Collections.emptyList() : new ArrayList<>(entries));
        aiOverlayReceivedAtMs.put(turretId, Util.m_137550_());
    }

    /**
     * Returns entries only while they are fresh. For data stamped at 1000, a read at 1150 returns
     * it, since the difference of 150 is not over 175. A read at 1200 finds a difference of 200,
     * deletes both entries and returns an empty list. A missing timestamp also gives an empty
     * list. A null turretId throws, because ConcurrentHashMap rejects null keys.
     */
    public static List<TurretPackets.TurretAiOverlayData.OverlayEntry> getAiOverlayData(String turretId) {
        Long receivedAt = aiOverlayReceivedAtMs.get(turretId);
        if (receivedAt == null || Util.m_137550_() - receivedAt > AI_OVERLAY_STALE_AFTER_MS) {
            aiOverlayMap.remove(turretId);
            aiOverlayReceivedAtMs.remove(turretId);
            return Collections.emptyList();
        }
        return aiOverlayMap.getOrDefault(turretId, Collections.emptyList());
    }

    /**
     * This id puts turret cameras into the same availableCameraMap as real cameras, so getCamera
     * finds them.
     */
    public static String getTurretCameraId(String turretId) {
        return "turretcam_" + turretId;
    }

    /**
     * The synthetic camera is put only into availableCameraMap. It is not in pairedCameraMap, so
     * setActiveCamera rejects it, and it shows up in availableCameras only after a later
     * refreshAvailableList. setCameras wipes it. Position and dimension are copied from the turret
     * on every call. Yaw and pitch come from the smoother, which only advances when this method is
     * called.
     */
    public static CameraInfo getOrCreateTurretCamera(TurretInfo turret) {
        if (turret == null) {
            return null;
        }
        String camId = getTurretCameraId(turret.id);
        CameraInfo existing = availableCameraMap.get(camId);
        if (existing == null) {
            existing = new CameraInfo();
            existing.id = camId;
            existing.name = "Turret: " + (turret.name != null ? turret.name : turret.id);
            existing.owner = turret.owner;
            availableCameraMap.put(camId, existing);
        }
        existing.x = turret.x;
        existing.y = turret.y;
        existing.z = turret.z;
        existing.dimension = turret.dimension;
        // A new smoother starts at the turret's current angles, so the first view does not sweep
        // in from some other angle.
        TurretCameraSmoother smoother = turretCameraSmoothers.computeIfAbsent(turret.id,
                ignored -> new TurretCameraSmoother(turret.currentYaw, turret.currentPitch));
        smoother.update(turret.currentYaw, turret.currentPitch);
        existing.yaw = smoother.yaw;
        existing.pitch = smoother.pitch;
        return existing;
    }

    /**
     * The smoother map rejects a null turretId with NullPointerException.
     */
    public static void removeTurretCamera(String turretId) {
        String camId = getTurretCameraId(turretId);
        availableCameraMap.remove(camId);
        turretCameraSmoothers.remove(turretId);
        releaseSnapshot(camId);
    }

    /**
     * Moves yaw and pitch toward the turret's angles at a speed that depends on elapsed time, not
     * on how often update is called.
     */
    private static final class TurretCameraSmoother {
        private float yaw;
        private float pitch;
        private long lastUpdateNanos;

        private TurretCameraSmoother(float yaw, float pitch) {
            this.yaw = yaw;
            this.pitch = pitch;
            this.lastUpdateNanos = Util.m_137569_();
        }

        /**
         * The response is 1 - e^(-14·dt). With dt = 1/60 s it is about 1 - e^(-0.233) ≈ 0.21, so
         * each call closes about a fifth of the gap. At the 0.25 s bound it is 1 - e^(-3.5) ≈
         * 0.97. Yaw adds the scaled result of Mth.m_14177_ on the difference, while pitch passes
         * response, the current pitch and the target to Mth.m_14179_.
         */
        private void update(float targetYaw, float targetPitch) {
            long now = Util.m_137569_();
            float deltaSeconds = Mth.m_14036_((now - lastUpdateNanos) / 1_000_000_000f, 0.0F, 0.25F);
            // Storing the time before the angles change means each call measures only the time
            // since the previous call.
            lastUpdateNanos = now;
            float response = 1.0F - (float) Math.exp(-14.0F * deltaSeconds);
            yaw += Mth.m_14177_(targetYaw - yaw) * response;
            pitch = Mth.m_14179_(response, pitch, targetPitch);
        }
    }

    /**
     * The entry leaves the map at once, so getSnapshot returns null right away, and only the
     * dispose waits for the client thread. This differs from removeSnapshot, which does both
     * inside the task.
     */
    private static void releaseSnapshot(String camId) {
        if (camId == null) {
            return;
        }
        SnapshotTexture old = snapshots.remove(camId);
        if (old != null) {
            Minecraft mc = Minecraft.m_91087_();
            mc.execute(() -> old.dispose(mc));
        }
    }

    private static void refreshAvailableTurretList() {
        availableTurrets.clear();
        availableTurrets.addAll(turretMap.values());
    }

    private static void refreshPairedTurretList() {
        pairedTurrets.clear();
        pairedTurrets.addAll(pairedTurretMap.values());
    }

    /** Sets which camera is currently active. */
    public static void setActiveCamera(String id) {
        if (id != null && !pairedCameraMap.containsKey(id)) {
            activeCameraId.set(null);
            return;
        }
        String previous = activeCameraId.getAndSet(id);
        if (previous != null && !previous.equals(id)) {
            removeSnapshot(previous);
        }
    }

    /** Returns the current active camera id, or null. */
    public static String getActiveCamera() { return activeCameraId.get(); }

    /** Retrieves a camera definition by id. */
    public static CameraInfo getCamera(String cameraId) {
        if (cameraId == null) {
            return null;
        }
        CameraInfo info = pairedCameraMap.get(cameraId);
        if (info != null) {
            return info;
        }
        return availableCameraMap.get(cameraId);
    }

    /**
     * Stores a clone, so the paired and available entries are separate objects until updateCamera
     * puts one shared object into both. Returns false for null, for an id already paired, or for
     * one not in availableCameraMap.
     */
    public static boolean addPairedCamera(String cameraId) {
        if (cameraId == null || pairedCameraMap.containsKey(cameraId)) {
            return false;
        }
        CameraInfo base = availableCameraMap.get(cameraId);
        if (base == null) {
            return false;
        }
        pairedCameraMap.put(cameraId, cloneCamera(base));
        refreshPairedList();
        return true;
    }

    /**
     * Cleanup runs only if the camera really was paired, and the camera stays in the available
     * cache. When it was active, setActiveCamera(null) already queues a snapshot removal. The
     * second removeSnapshot then finds no entry and does nothing.
     */
    public static void removePairedCamera(String cameraId) {
        if (cameraId == null) {
            return;
        }
        if (pairedCameraMap.remove(cameraId) != null) {
            refreshPairedList();
            if (cameraId.equals(activeCameraId.get())) {
                setActiveCamera(null);
            }
            removeSnapshot(cameraId);
            multiCameraSelection.remove(cameraId);
        }
    }

    /** Stores the latest snapshot for a camera (null or empty data is ignored). */
    public static void updateSnapshot(String cameraId, byte[] data) {
        if (cameraId == null || data == null || data.length == 0) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        mc.execute(() -> {
            try (ByteArrayInputStream in = new ByteArrayInputStream(data)) {
                NativeImage image = NativeImage.m_85058_(in);
                DynamicTexture texture = new DynamicTexture(image);
                // Resource paths do not take ':' or upper case, so "Cam:A" becomes "cam_a". Any
                // exception thrown while building the location ends in the catch below.
                String safeId = cameraId.replace(':', '_').toLowerCase(Locale.ROOT);
                ResourceLocation rl = ResourceLocation.fromNamespaceAndPath(
                        "chaoscrafts_security_essentials",
                        "camera_snapshots/" + safeId + "_" + System.nanoTime());
                mc.m_91097_().m_118495_(rl, texture);
                // The new wrapper is stored before the old one is disposed, so the map always
                // holds a snapshot for the camera during the swap.
                SnapshotTexture previous = snapshots.put(cameraId,
                        StaticSnapshot.fromTexture(rl, texture, image.m_84982_(), image.m_85084_()));
                if (previous != null) {
                    previous.dispose(mc);
                }
            } catch (Exception e) {
                // Ignore malformed data; keep previous snapshot
            }
        });
    }

    /** Returns the texture wrapper for a camera, or null if none. */
    public static SnapshotTexture getSnapshot(String cameraId) {
        // Returns null when the camera has no snapshot. A null cameraId throws, because
        // ConcurrentHashMap rejects null keys.
        return snapshots.get(cameraId);
    }

    public static void bumpSettingsRevision() {
        settingsRevision++;
    }

    public static long getSettingsRevision() {
        return settingsRevision;
    }

    /**
     * At 20 fps this gives 1000/20 = 50 ms. At 60 fps it gives round(16.67) = 17 ms.
     */
    public static long getSnapshotIntervalMillis() {
        return GLOBAL_SETTINGS.getFrameIntervalMillis();
    }

    public static int getDesiredWidth() {
        return GLOBAL_SETTINGS.getEffectiveWidth();
    }

    /**
     * This height comes from the width and the aspect ratio, not from the stored resolutionHeight.
     */
    public static int getDesiredHeight() {
        return GLOBAL_SETTINGS.getEffectiveHeight();
    }

    /** Releases the GPU textures of all camera snapshots. */
    private static void releaseSnapshots() {
        Minecraft mc = Minecraft.m_91087_();
        mc.execute(() -> {
            snapshots.values().forEach(snapshot -> snapshot.dispose(mc));
            snapshots.clear();
        });
    }

    /**
     * Installs a wrapper built by the caller. Any wrapper it replaces is disposed on the client
     * thread.
     */
    public static void setStreamingSource(String cameraId, SnapshotTexture texture) {
        if (cameraId == null || texture == null) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        mc.execute(() -> {
            SnapshotTexture previous = snapshots.put(cameraId, texture);
            if (previous != null) {
                previous.dispose(mc);
            }
        });
    }

    /**
     * Removal also waits for the client thread, so getSnapshot keeps returning the wrapper until
     * the task runs.
     */
    public static void removeSnapshot(String cameraId) {
        if (cameraId == null) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        mc.execute(() -> {
            SnapshotTexture removed = snapshots.remove(cameraId);
            if (removed != null) {
                removed.dispose(mc);
            }
        });
    }

    /** Adds or updates a single camera entry in the local cache. */
    public static void updateCamera(CameraInfo info) {
        if (info == null || info.id == null) {
            return;
        }
        availableCameraMap.put(info.id, info);
        if (pairedCameraMap.containsKey(info.id)) {
            pairedCameraMap.put(info.id, info);
        }
        refreshAvailableList();
        refreshPairedList();
    }

    /** Removes a camera from the local cache. */
    public static void removeCamera(String id) {
        if (id == null) {
            return;
        }
        availableCameraMap.remove(id);
        pairedCameraMap.remove(id);
        if (id.equals(activeCameraId.get())) {
            setActiveCamera(null);
        }
        removeSnapshot(id);
        multiCameraSelection.remove(id);
        refreshAvailableList();
        refreshPairedList();
    }

    private static void refreshAvailableList() {
        availableCameras.clear();
        availableCameras.addAll(availableCameraMap.values());
    }

    /**
     * Field-by-field copy of the fields listed here. Any CameraInfo field not assigned keeps the
     * value that new CameraInfo() gives it.
     */
    private static CameraInfo cloneCamera(CameraInfo source) {
        CameraInfo clone = new CameraInfo();
        clone.id = source.id;
        clone.owner = source.owner;
        clone.ownerName = source.ownerName;
        clone.ownerOnline = source.ownerOnline;
        clone.x = source.x;
        clone.y = source.y;
        clone.z = source.z;
        clone.dimension = source.dimension;
        clone.name = source.name;
        clone.width = source.width;
        clone.height = source.height;
        clone.fps = source.fps;
        clone.yaw = source.yaw;
        clone.pitch = source.pitch;
        clone.enabled = source.enabled;
        clone.patrolMode = source.patrolMode;
        clone.patrolArcDegrees = source.patrolArcDegrees;
        clone.patrolSpeedDegreesPerTick = source.patrolSpeedDegreesPerTick;
        clone.patrolPauseTicks = source.patrolPauseTicks;
        clone.accessRole = source.accessRole;
        clone.devicePresent = source.devicePresent;
        clone.linked = source.linked;
        return clone;
    }

    private static void refreshPairedList() {
        pairedCameras.clear();
        pairedCameras.addAll(pairedCameraMap.values());
        clampMultiSelection();
    }

    /**
     * Trims from the end, so the most recently added ids go first. With 6 selected and 4 slots,
     * the last two are removed and their snapshot removals are queued.
     */
    private static void clampMultiSelection() {
        int max = GLOBAL_SETTINGS.getMultiCameraSlots();
        while (multiCameraSelection.size() > max) {
            String removed = multiCameraSelection.remove(multiCameraSelection.size() - 1);
            removeSnapshot(removed);
        }
    }

    public static GlobalCameraSettings getGlobalSettings() {
        return GLOBAL_SETTINGS;
    }

    /**
     * Two kinds of setting live here. Resolution, fps, aspect, slots, render distance, entities
     * and chunk loading are plain fields that start at the defaults below. The CRT, static, theme
     * and accessibility values are read from ConfigHandler.CLIENT on every call, and their setters
     * save the client spec. A read that throws IllegalStateException falls back to a fixed
     * default.
     */
    public static final class GlobalCameraSettings {
        private static final int MIN_WIDTH = 64;
        private static final int MAX_WIDTH = 1920;
        private static final int MIN_HEIGHT = 36;
        private static final int MAX_HEIGHT = 1080;

        private int resolutionWidth = 320;
        private int resolutionHeight = 180;
        private int targetFps = 60;
        /**
         * setAspect sets ratio and label together, without checking that the label matches the
         * ratio.
         */
        private float aspectRatio = 16f / 9f;
        private String aspectLabel = "16:9";
        private int multiCameraSlots = 4;
        private int renderDistance = 64;
        private boolean showEntities = true;
        private boolean loadChunks = true;

        public int getResolutionWidth() { return resolutionWidth; }
        public int getResolutionHeight() { return resolutionHeight; }
        public int getEffectiveWidth() { return resolutionWidth; }
        /**
         * Example: 320 / (16/9) gives 180, and 320 at 4:3 gives 240. The result is bounded to 36
         * through 1080. A ratio of 0 divides to infinity, which rounds to Integer.MAX_VALUE and so
         * gives 1080.
         */
        public int getEffectiveHeight() {
            int computed = Math.round(resolutionWidth / aspectRatio);
            return Math.max(MIN_HEIGHT, Math.min(MAX_HEIGHT, computed));
        }
        public int getTargetFps() { return targetFps; }
        public float getAspectRatio() { return aspectRatio; }
        public String getAspectLabel() { return aspectLabel; }
        public int getMultiCameraSlots() { return multiCameraSlots; }
        public int getRenderDistance() { return renderDistance; }
        public boolean isShowEntities() { return showEntities; }
        public boolean isLoadChunks() { return loadChunks; }
        /**
         * Nothing is cached, so a config edit shows up on the next call.
         */
        public CrtPresentationProfile getCrtPresentationProfile() {
            try {
                return CrtPresentationProfile.fromId(ConfigHandler.CLIENT.cameraCrtProfile.get());
            } catch (IllegalStateException unavailable) {
                return CrtPresentationProfile.CLASSIC_CCTV;
            }
        }
        public CrtProjectionMode getCrtProjectionMode() {
            try {
                return CrtProjectionMode.fromId(ConfigHandler.CLIENT.cameraCrtProjection.get());
            } catch (IllegalStateException unavailable) {
                return CrtProjectionMode.WIDE_ANALOG;
            }
        }
        public CrtQuality getCrtQuality() {
            try {
                return CrtQuality.fromId(ConfigHandler.CLIENT.cameraCrtQuality.get());
            } catch (IllegalStateException unavailable) {
                return CrtQuality.HIGH;
            }
        }
        public HomeSecurityTheme getTheme() {
            try {
                return HomeSecurityTheme.fromId(ConfigHandler.CLIENT.homeSecurityTheme.get());
            } catch (IllegalStateException unavailable) {
                return HomeSecurityTheme.INDUSTRIAL_RETRO;
            }
        }

        public boolean isReducedMotion() {
            try {
                return ConfigHandler.CLIENT.cameraReducedMotion.get();
            } catch (IllegalStateException unavailable) {
                return false;
            }
        }

        public boolean isHighContrast() {
            try {
                return ConfigHandler.CLIENT.homeSecurityHighContrast.get();
            } catch (IllegalStateException unavailable) {
                return false;
            }
        }

        public float getCrtEffectIntensity() {
            try {
                return ConfigHandler.CLIENT.cameraCrtEffectIntensity.get().floatValue();
            } catch (IllegalStateException unavailable) {
                return 1.0F;
            }
        }

        public CrtStaticDetail getStaticDetail() {
            try {
                return CrtStaticDetail.fromId(ConfigHandler.CLIENT.cameraStaticDetail.get());
            } catch (IllegalStateException unavailable) {
                return CrtStaticDetail.MEDIUM;
            }
        }

        public int getStaticRefreshRate() {
            try {
                return ConfigHandler.CLIENT.cameraStaticRefreshRate.get();
            } catch (IllegalStateException unavailable) {
                return 18;
            }
        }

        public float getStaticIntensity() {
            try {
                return ConfigHandler.CLIENT.cameraStaticIntensity.get().floatValue();
            } catch (IllegalStateException unavailable) {
                return 0.78F;
            }
        }

        public float getStaticInterference() {
            try {
                return ConfigHandler.CLIENT.cameraStaticInterference.get().floatValue();
            } catch (IllegalStateException unavailable) {
                return 0.4F;
            }
        }

        public float getStaticVerticalRoll() {
            try {
                return ConfigHandler.CLIENT.cameraStaticVerticalRoll.get().floatValue();
            } catch (IllegalStateException unavailable) {
                return 0.35F;
            }
        }

        public CrtStaticColor getStaticColor() {
            try {
                return CrtStaticColor.fromId(ConfigHandler.CLIENT.cameraStaticColor.get());
            } catch (IllegalStateException unavailable) {
                return CrtStaticColor.NEUTRAL;
            }
        }

        public long getFrameIntervalMillis() {
            return Math.max(16L, Math.round(1000.0 / Math.max(1, targetFps)));
        }

        /**
         * Each value is clamped to its bounds. For example, (5000, 10) is stored as 1920 by 36.
         * The stored height is returned only by getResolutionHeight. getEffectiveHeight derives
         * its own height from the width.
         */
        public void setResolution(int width, int height) {
            this.resolutionWidth = Math.max(MIN_WIDTH, Math.min(MAX_WIDTH, width));
            this.resolutionHeight = Math.max(MIN_HEIGHT, Math.min(MAX_HEIGHT, height));
            bumpSettingsRevision();
        }

        /**
         * Kept between 1 and 60, so 0 becomes 1 and 120 becomes 60. This keeps
         * getFrameIntervalMillis at 17 ms or more.
         */
        public void setTargetFps(int fps) {
            this.targetFps = Math.max(1, Math.min(60, fps));
            bumpSettingsRevision();
        }

        /**
         * The ratio is not checked. The stored height is recomputed from the width the same way
         * getEffectiveHeight does it. For example, width 320 at 4:3 becomes 240.
         */
        public void setAspect(float ratio, String label) {
            this.aspectRatio = ratio;
            this.aspectLabel = label;
            resolutionWidth = Math.max(MIN_WIDTH, Math.min(MAX_WIDTH, resolutionWidth));
            int computedHeight = Math.round(resolutionWidth / aspectRatio);
            resolutionHeight = Math.max(MIN_HEIGHT, Math.min(MAX_HEIGHT, computedHeight));
            clampMultiSelection();
            bumpSettingsRevision();
        }

        /**
         * Values below 1 become 1. Lowering the count trims the selection at once: with 3 selected
         * and 2 slots, the third id is dropped.
         */
        public void setMultiCameraSlots(int slots) {
            this.multiCameraSlots = Math.max(1, slots);
            clampMultiSelection();
            bumpSettingsRevision();
        }

        /**
         * Raised to at least 16, with no upper bound.
         */
        public void setRenderDistance(int distance) {
            this.renderDistance = Math.max(16, distance);
            bumpSettingsRevision();
        }

        public void setShowEntities(boolean value) {
            this.showEntities = value;
            bumpSettingsRevision();
        }

        public void setLoadChunks(boolean value) {
            this.loadChunks = value;
            bumpSettingsRevision();
        }

        /**
         * Null falls back to CLASSIC_CCTV. The profile, projection and quality setters bump the
         * revision. The theme, accessibility and static setters below do not.
         */
        public void setCrtPresentationProfile(CrtPresentationProfile profile) {
            CrtPresentationProfile safe = profile == null ? CrtPresentationProfile.CLASSIC_CCTV : profile;
            ConfigHandler.CLIENT.cameraCrtProfile.set(safe.id());
            ConfigHandler.CLIENT_SPEC.save();
            bumpSettingsRevision();
        }

        public void setCrtProjectionMode(CrtProjectionMode mode) {
            CrtProjectionMode safe = mode == null ? CrtProjectionMode.WIDE_ANALOG : mode;
            ConfigHandler.CLIENT.cameraCrtProjection.set(safe.id());
            ConfigHandler.CLIENT_SPEC.save();
            bumpSettingsRevision();
        }

        public void setCrtQuality(CrtQuality quality) {
            CrtQuality safe = quality == null ? CrtQuality.HIGH : quality;
            ConfigHandler.CLIENT.cameraCrtQuality.set(safe.id());
            ConfigHandler.CLIENT_SPEC.save();
            bumpSettingsRevision();
        }

        public void setTheme(HomeSecurityTheme theme) {
            HomeSecurityTheme safe = theme == null ? HomeSecurityTheme.INDUSTRIAL_RETRO : theme;
            ConfigHandler.CLIENT.homeSecurityTheme.set(safe.id());
            ConfigHandler.CLIENT_SPEC.save();
        }

        public void setReducedMotion(boolean value) {
            ConfigHandler.CLIENT.cameraReducedMotion.set(value);
            ConfigHandler.CLIENT_SPEC.save();
        }

        public void setHighContrast(boolean value) {
            ConfigHandler.CLIENT.homeSecurityHighContrast.set(value);
            ConfigHandler.CLIENT_SPEC.save();
        }

        /**
         * Stored as a double bounded to 0.25 through 1, so 0.1 is saved as 0.25.
         */
        public void setCrtEffectIntensity(float value) {
            ConfigHandler.CLIENT.cameraCrtEffectIntensity.set((double)Math.max(0.25F, Math.min(1.0F, value)));
            ConfigHandler.CLIENT_SPEC.save();
        }

        public void setStaticDetail(CrtStaticDetail value) {
            ConfigHandler.CLIENT.cameraStaticDetail.set((value == null ? CrtStaticDetail.MEDIUM : value).id());
            ConfigHandler.CLIENT_SPEC.save();
        }

        /**
         * Kept between 4 and 30.
         */
        public void setStaticRefreshRate(int value) {
            ConfigHandler.CLIENT.cameraStaticRefreshRate.set(Math.max(4, Math.min(30, value)));
            ConfigHandler.CLIENT_SPEC.save();
        }

        /**
         * Intensity, interference and vertical roll are each bounded to 0 through 1 before being
         * saved.
         */
        public void setStaticIntensity(float value) {
            ConfigHandler.CLIENT.cameraStaticIntensity.set((double)Math.max(0.0F, Math.min(1.0F, value)));
            ConfigHandler.CLIENT_SPEC.save();
        }

        public void setStaticInterference(float value) {
            ConfigHandler.CLIENT.cameraStaticInterference.set((double)Math.max(0.0F, Math.min(1.0F, value)));
            ConfigHandler.CLIENT_SPEC.save();
        }

        public void setStaticVerticalRoll(float value) {
            ConfigHandler.CLIENT.cameraStaticVerticalRoll.set((double)Math.max(0.0F, Math.min(1.0F, value)));
            ConfigHandler.CLIENT_SPEC.save();
        }

        public void setStaticColor(CrtStaticColor value) {
            ConfigHandler.CLIENT.cameraStaticColor.set((value == null ? CrtStaticColor.NEUTRAL : value).id());
            ConfigHandler.CLIENT_SPEC.save();
        }
    }

    /** Snapshot texture container. */
    public sealed interface SnapshotTexture permits StaticSnapshot, StreamingSnapshot {
        ResourceLocation resource();
        int width();
        int height();
        void dispose(Minecraft mc);
    }

    /**
     * Owns the DynamicTexture built in updateSnapshot, together with the location it was stored
     * under.
     */
    public static final class StaticSnapshot implements SnapshotTexture {
        private final ResourceLocation resource;
        private final DynamicTexture texture;
        private final int width;
        private final int height;

        private StaticSnapshot(ResourceLocation resource, DynamicTexture texture, int width, int height) {
            this.resource = resource;
            this.texture = texture;
            this.width = width;
            this.height = height;
        }

        public static StaticSnapshot fromTexture(ResourceLocation resource, DynamicTexture texture, int width, int height) {
            return new StaticSnapshot(resource, texture, width, height);
        }

        public ResourceLocation resource() { return resource; }
        public int width() { return width; }
        public int height() { return height; }
        /**
         * The two steps fail independently: if the first throws, the texture is still closed.
         */
        public void dispose(Minecraft mc) {
            try {
                mc.m_91097_().m_118513_(resource);
            } catch (Exception e) {
                // ignore
            }
            try {
                texture.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Width and height are read from the suppliers on every call, so they follow whatever the
     * supplying source reports at that moment.
     */
    public static final class StreamingSnapshot implements SnapshotTexture {
        private final ResourceLocation resource;
        private final IntSupplier widthSupplier;
        private final IntSupplier heightSupplier;
        private final Runnable disposer;

        public StreamingSnapshot(ResourceLocation resource, IntSupplier widthSupplier, IntSupplier heightSupplier, Runnable disposer) {
            this.resource = resource;
            this.widthSupplier = widthSupplier;
            this.heightSupplier = heightSupplier;
            this.disposer = disposer;
        }

        public ResourceLocation resource() { return resource; }
        public int width() { return widthSupplier.getAsInt(); }
        public int height() { return heightSupplier.getAsInt(); }
        /**
         * Disposal is handed to the supplied Runnable, and mc is not used. A null disposer makes
         * this do nothing.
         */
        public void dispose(Minecraft mc) {
            if (disposer != null) {
                disposer.run();
            }
        }
    }
}
