/*
 * Thin camera-facing wrapper that forwards every check to SecurityAccessService; permission to
 * configure a camera maps onto its canOperate check.
 */
package net.ixvifen.chaoscrafts_security_essentials.backend;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * Camera-facing entry point that delegates all access checks to SecurityAccessService.
 * It owns no role-permission rules itself.
 */
public final class CameraAccessService {
    private CameraAccessService() {}

    public static boolean canView(ServerPlayer player, CameraInfo camera) {
        return SecurityAccessService.canView(player, camera);
    }

    public static boolean canConfigure(ServerPlayer player, CameraInfo camera) {
        return SecurityAccessService.canOperate(player, camera);
    }

    /**
     * A null player short-circuits to an empty immutable list without calling
     * SecurityAccessService.
     */
    public static List<CameraInfo> visibleTo(ServerPlayer player) {
        if (player == null) {
            return List.of();
        }
        return SecurityAccessService.visibleCamerasTo(player);
    }

    /**
     * Same null-player guard; the radius is passed through unchanged.
     */
    public static List<CameraInfo> visibleNear(ServerPlayer player, double radius) {
        if (player == null) {
            return List.of();
        }
        return SecurityAccessService.visibleCamerasNear(player, radius);
    }
}
