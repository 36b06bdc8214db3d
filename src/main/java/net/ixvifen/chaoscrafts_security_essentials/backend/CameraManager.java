/*
 * Process-wide singleton front end for the camera registry. Every call fetches CameraSavedData
 * from the current server's overworld, so nothing is cached here, and each method returns an empty
 * list or null, or does nothing, when no server is running. Registration fixes up the id,
 * dimension and name before storing. Unregistration removes the entry, sends a CameraRemovePacket
 * to each online player whom SecurityAccessService allows to access the camera, and then calls
 * SecurityAccessService.onRemoved. Removal by owner reuses the single-camera path, so those steps
 * run for each camera.
 */
package net.ixvifen.chaoscrafts_security_essentials.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.ixvifen.chaoscrafts_security_essentials.network.NetworkHandler;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.CameraPackets;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class CameraManager {
    private static CameraManager INSTANCE;

    private CameraManager() {
    }

    /**
     * synchronized so that two threads making the first call still share one instance.
     */
    public static synchronized CameraManager getInstance() {
        if (INSTANCE == null) INSTANCE = new CameraManager();
        return INSTANCE;
    }

    // Helper to get the saved camera data stored on the server overworld
    private CameraSavedData getData() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null)
            return null;
        return CameraSavedData.get(server.m_129783_());
    }

    public List<CameraInfo> listCameras() {
        CameraSavedData data = getData();
        return data != null ? data.getAllCameras() : Collections.emptyList();
    }

    public CameraInfo getCamera(String id) {
        CameraSavedData data = getData();
        return data != null ? data.getCamera(id) : null;
    }

    public CameraInfo findCameraAt(String dim, int x, int y, int z) {
        CameraSavedData data = getData();
        return data != null ? data.findByLocation(dim, x, y, z) : null;
    }

    /**
     * A camera with a null id is ignored, not given one. An id that fails isStableId is replaced
     * on the caller's own object. Registering an id that is already stored replaces the earlier
     * entry, because addCamera puts by id.
     */
    public void registerCamera(CameraInfo ci) {
        if (ci == null || ci.id == null)
            return;
        if (!SecurityDeviceIdentity.isStableId(ci.id)) {
            ci.id = SecurityDeviceIdentity.newId();
        }
        if (ci.dimension == null || ci.dimension.isEmpty()) {
            ci.dimension = "minecraft:overworld";
        }
        ci.name = SecurityDeviceIdentity.name(ci.name, "Security Camera");
        CameraSavedData data = getData();
        if (data != null) {
            data.addCamera(ci);
            // Save happens automatically by Minecraft when data is marked dirty
            // (which `addCamera` does via `setDirty`)
        }
    }

    public void unregisterCamera(String id) {
        if (id == null)
            return;
        CameraSavedData data = getData();
        // The camera is fetched before it is removed so that the access check below still has its
        // owner and position; after removeCamera, getCamera would return null and no packets would
        // go out.
        CameraInfo removed = data == null ? null : data.getCamera(id);
        if (data != null) {
            data.removeCamera(id);
            // Tell every online player with access that the camera no longer exists.
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null && removed != null) {
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    if (SecurityAccessService.canAccess(player, removed)) {
                        NetworkHandler.sendToPlayer(new CameraPackets.CameraRemovePacket(id), player);
                    }
                }
            }
        }
        // Runs even when there is no server or saved data.
        SecurityAccessService.onRemoved(id);
    }

    /**
     * Lists cameras in the given dimension whose block centre lies within the radius.
     */
    public List<CameraInfo> listCamerasNear(String dim, double x, double y, double z, double radius) {
        List<CameraInfo> out = new ArrayList<>();
        CameraSavedData data = getData();
        if (data == null)
            return out;
        // Squared distances are compared to avoid a square root. Example: a camera at block
        // (10,64,10) has its centre at (10.5,64.5,10.5); a query from (10.5,64.5,13.5) with radius
        // 3 gives 9 ≤ 9, so the camera is included.
        double rr = radius * radius;
        for (CameraInfo ci : data.getAllCameras()) {
            if (!ci.dimension.equals(dim))
                continue;
            double dx = ci.x + 0.5D - x;
            double dy = ci.y + 0.5D - y;
            double dz = ci.z + 0.5D - z;
            if (dx * dx + dy * dy + dz * dz <= rr)
                out.add(ci);
        }
        return out;
    }

    /**
     * Unregisters every camera owned by the given player.
     */
    public void unregisterByOwner(UUID owner) {
        if (owner == null)
            return;
        CameraSavedData data = getData();
        if (data == null)
            return;

        // Each matching id goes through unregisterCamera, so every removal sends its own client
        // packets and its own onRemoved call.
        List<String> toRemove = new ArrayList<>();
        for (CameraInfo ci : data.getAllCameras()) {
            if (owner.equals(ci.owner)) {
                toRemove.add(ci.id);
            }
        }

        for (String id : toRemove) {
            unregisterCamera(id);
        }
    }
}
