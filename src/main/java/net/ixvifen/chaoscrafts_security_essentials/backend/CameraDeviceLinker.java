/*
 * Builds the list of cameras a player can link a device to. It takes the cameras that
 * CameraAccessService reports as visible within a fixed radius and keeps only those whose block is
 * loaded in the player's level and still holds a SecurityCameraEntity with the same id.
 */
package net.ixvifen.chaoscrafts_security_essentials.backend;

import java.util.Collections;
import java.util.List;

import net.ixvifen.chaoscrafts_security_essentials.block.entity.SecurityCameraEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

public final class CameraDeviceLinker {
    /**
     * Radius passed to visibleNear on every lookup.
     */
    private static final double DEFAULT_RADIUS = 256.0D;

    private CameraDeviceLinker() {
    }

    public static List<CameraInfo> findNearbyCameras(ServerPlayer player) {
        if (player == null) {
            return Collections.emptyList();
        }
        return CameraAccessService.visibleNear(player, DEFAULT_RADIUS).stream()
            .filter(camera -> cameraExists(player, camera))
            .toList();
    }

    /**
     * A null camera or id is rejected before any BlockPos is built. The && chain reads the block
     * entity only once the position is known to be loaded.
     */
    private static boolean cameraExists(ServerPlayer player, CameraInfo camera) {
        if (camera == null || camera.id == null) {
            return false;
        }
        // Only count saved cameras whose block is loaded and whose block entity
        // still carries the same camera id.
        BlockPos pos = new BlockPos(camera.x, camera.y, camera.z);
        return player.m_9236_().m_46805_(pos)
            && player.m_9236_().m_7702_(pos) instanceof SecurityCameraEntity cameraEntity
            && camera.id.equals(cameraEntity.getCameraId());
    }
}
