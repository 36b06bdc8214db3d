/*
 * Persists the camera registry as a SavedData entry stored in the overworld's data storage,
 * whatever level is passed to get. In memory the registry is a map keyed by camera id. load
 * rebuilds the map from the Cameras list tag, the save method writes every entry back, and add and
 * remove mark the data dirty so the game writes it on its next save. CameraManager reaches it only
 * through get and the lookup and mutation methods.
 */
package net.ixvifen.chaoscrafts_security_essentials.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.jetbrains.annotations.NotNull;

public class CameraSavedData extends SavedData {
    private static final String DATA_NAME = "chaoscrafts_cameras";
    /**
     * One entry per id; a later put with the same id replaces the earlier camera.
     */
    private final Map<String, CameraInfo> cameras = new HashMap<>();

    public static CameraSavedData get(ServerLevel level) {
        // Returns the stored instance, calling load on first access when saved data exists and the
        // no-arg constructor otherwise.
        DimensionDataStorage storage = level.m_7654_().m_129783_().m_8895_(); // Always Overworld
        return storage.m_164861_(CameraSavedData::load, CameraSavedData::new, DATA_NAME);
    }

    public static CameraSavedData load(CompoundTag tag) {
        CameraSavedData data = new CameraSavedData();
        ListTag list = tag.m_128437_("Cameras", 10); // 10 is CompoundTag
        for (int i = 0; i < list.size(); i++) {
            CompoundTag cTag = list.m_128728_(i);
            CameraInfo ci = new CameraInfo();
            ci.id = cTag.m_128461_("Id");
            // Marking the instance that is being built dirty makes the replacement ids get written
            // on the next save.
            if (!SecurityDeviceIdentity.isStableId(ci.id)) {
                // Replace ids that are not stable with fresh ones and mark the data for saving.
                ci.id = SecurityDeviceIdentity.newId();
                data.m_77762_();
            }
            // Owner is read only when a UUID is stored under that key; otherwise it stays null,
            // matching the save method, which omits it for null owners.
            ci.owner = cTag.m_128403_("Owner") ? cTag.m_128342_("Owner") : null;
            ci.ownerName = cTag.m_128461_("OwnerName");
            ci.x = cTag.m_128451_("X");
            ci.y = cTag.m_128451_("Y");
            ci.z = cTag.m_128451_("Z");
            ci.dimension = cTag.m_128461_("Dimension");
            ci.name = SecurityDeviceIdentity.name(cTag.m_128461_("Name"), "Security Camera");
            // These three are read unconditionally, so a tag that lacks them yields 0 rather than
            // the 320/180/30 field defaults.
            ci.width = cTag.m_128451_("Width");
            ci.height = cTag.m_128451_("Height");
            ci.fps = cTag.m_128451_("Fps");
            ci.yaw = cTag.m_128457_("Yaw");
            ci.pitch = cTag.m_128457_("Pitch");
            // A missing Enabled key means enabled.
            ci.enabled = !cTag.m_128441_("Enabled") || cTag.m_128471_("Enabled");
            // A missing PatrolMode key means STATIONARY, unlike the PATROL default given to newly
            // built cameras.
            ci.patrolMode = cTag.m_128441_("PatrolMode") ? PatrolMode.fromOrdinal(cTag.m_128451_("PatrolMode")) : PatrolMode.STATIONARY;
            // Patrol parameters that are absent keep their field defaults.
            if (cTag.m_128441_("PatrolArc")) ci.patrolArcDegrees = cTag.m_128457_("PatrolArc");
            if (cTag.m_128441_("PatrolSpeed")) ci.patrolSpeedDegreesPerTick = cTag.m_128457_("PatrolSpeed");
            if (cTag.m_128441_("PatrolPause")) ci.patrolPauseTicks = cTag.m_128451_("PatrolPause");

            // If two entries end up with the same id, the later one wins.
            data.cameras.put(ci.id, ci);
        }
        return data;
    }

    @NotNull
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (CameraInfo ci : cameras.values()) {
            CompoundTag cTag = new CompoundTag();
            cTag.m_128359_("Id", ci.id == null ? "" : ci.id);
            if (ci.owner != null)
                cTag.m_128362_("Owner", ci.owner);
            cTag.m_128405_("X", ci.x);
            cTag.m_128405_("Y", ci.y);
            cTag.m_128405_("Z", ci.z);
            cTag.m_128359_("Dimension", ci.dimension == null ? "" : ci.dimension);
            cTag.m_128359_("Name", ci.name == null ? "" : ci.name);
            cTag.m_128359_("OwnerName", ci.ownerName == null ? "" : ci.ownerName);
            cTag.m_128405_("Width", ci.width);
            cTag.m_128405_("Height", ci.height);
            cTag.m_128405_("Fps", ci.fps);
            cTag.m_128350_("Yaw", ci.yaw);
            cTag.m_128350_("Pitch", ci.pitch);
            cTag.m_128379_("Enabled", ci.enabled);
            cTag.m_128405_("PatrolMode", ci.patrolMode.ordinal());
            cTag.m_128350_("PatrolArc", ci.patrolArcDegrees);
            cTag.m_128350_("PatrolSpeed", ci.patrolSpeedDegreesPerTick);
            cTag.m_128405_("PatrolPause", ci.patrolPauseTicks);

            list.add(cTag);
        }
        tag.m_128365_("Cameras", list);
        return tag;
    }

    public void addCamera(CameraInfo ci) {
        cameras.put(ci.id, ci);
        m_77762_(); // Mark dirty
    }

    /**
     * Marks the data dirty even when the id was not present.
     */
    public void removeCamera(String id) {
        cameras.remove(id);
        m_77762_(); // Mark dirty
    }

    public CameraInfo getCamera(String id) {
        return cameras.get(id);
    }

    /**
     * Scans every camera linearly; if several share a position, the first one in the map's
     * iteration order is returned.
     */
    public CameraInfo findByLocation(String dim, int x, int y, int z) {
        for (CameraInfo ci : cameras.values()) {
            if (ci.x == x && ci.y == y && ci.z == z && Objects.equals(ci.dimension, dim)) {
                return ci;
            }
        }
        return null;
    }

    /**
     * The list is a copy, but its elements are the stored CameraInfo objects, so editing them
     * changes the registry without marking it dirty.
     */
    public List<CameraInfo> getAllCameras() {
        return new ArrayList<>(cameras.values());
    }
}
