/*
 * Defines a pluggable capture strategy: id names the backend, and capture takes a CaptureRequest
 * bundling the client, camera, target texture and size, then reports the outcome as a
 * CaptureResult.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.app;

import com.mojang.blaze3d.pipeline.TextureTarget;

import net.ixvifen.chaoscrafts_security_essentials.backend.CameraInfo;
import net.minecraft.client.Minecraft;

public interface CameraCaptureBackend {
    String id();

    CaptureResult capture(CaptureRequest request);

    record CaptureRequest(
            Minecraft minecraft,
            CameraInfo camera,
            TextureTarget target,
            int width,
            int height) {}

    /**
     * captured says whether a frame was produced; detail carries a message for either outcome.
     */
    record CaptureResult(boolean captured, String detail) {
        public static CaptureResult success(String detail) {
            return new CaptureResult(true, detail);
        }

        public static CaptureResult failure(String detail) {
            return new CaptureResult(false, detail);
        }
    }
}
