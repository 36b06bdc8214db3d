/*
 * Replaces the level-render call in GameRenderer.render so a DesktopScreen session can feed camera
 * streams. CameraCaptureSelfTest is notified every frame first. Without a DesktopScreen the
 * original call runs unchanged, and without Oculus all active streams are rendered on their own
 * before it. Otherwise CameraClientController swaps in the camera of a prepared main-pass capture,
 * and the level renders once with that camera. The completed main target is then captured, and the
 * result or a failure goes back to CameraStreamManager before the camera pass ends.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.ixvifen.chaoscrafts_device_mod.client.screen.DesktopScreen;
import net.ixvifen.chaoscrafts_security_essentials.client.app.CameraCaptureBackend;
import net.ixvifen.chaoscrafts_security_essentials.client.app.CameraCaptureSelfTest;
import net.ixvifen.chaoscrafts_security_essentials.client.app.CameraClientController;
import net.ixvifen.chaoscrafts_security_essentials.client.app.CameraStreamManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(GameRenderer.class)
public abstract class GameRendererCameraCaptureMixin {
    @Redirect(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/GameRenderer;renderLevel(FJLcom/mojang/blaze3d/vertex/PoseStack;)V"))
    private void chaoscraftsSecurityEssentials$renderLevelWithCameraPass(
            GameRenderer renderer,
            float partialTick,
            long finishTimeNano,
            PoseStack poseStack) {
        Minecraft minecraft = Minecraft.m_91087_();
        CameraCaptureSelfTest.onWorldFrame(minecraft);

        if (!(minecraft.f_91080_ instanceof DesktopScreen)) {
            renderer.m_109089_(partialTick, finishTimeNano, poseStack);
            return;
        }

        if (!CameraClientController.isOculusAvailable()) {
            CameraStreamManager.renderAllActiveStreams();
            renderer.m_109089_(partialTick, finishTimeNano, poseStack);
            return;
        }

        // prepareMainPassCapture may return null, meaning no stream wants this frame; the level
        // then renders normally and nothing is captured or restored.
        CameraStreamManager.MainPassCapture mainPassCapture = CameraStreamManager.prepareMainPassCapture();
        boolean cameraOverridden = mainPassCapture != null
                && CameraClientController.beginMainCameraPass(mainPassCapture.camera());
        try {
            // This runs inside try so that, if it throws, the finally block still completes the
            // pending capture and ends the camera pass.
            renderer.m_109089_(partialTick, finishTimeNano, poseStack);
        } finally {
            if (mainPassCapture != null) {
                if (cameraOverridden) {
                    CameraCaptureBackend.CaptureResult renderResult =
                            CameraClientController.captureCompletedMainTarget(
                                    mainPassCapture.target(),
                                    mainPassCapture.width(),
                                    mainPassCapture.height());
                    CameraStreamManager.completeMainPassCapture(mainPassCapture, renderResult);
                } else {
                    // beginMainCameraPass returned false, so the prepared capture is closed with a
                    // failure carrying the controller's last render failure instead of being left
                    // pending.
                    CameraStreamManager.completeMainPassCapture(
                            mainPassCapture,
                            CameraCaptureBackend.CaptureResult.failure(CameraClientController.getLastRenderFailure()));
                }
            }
            // This is called after the capture completes, and only when beginMainCameraPass
            // succeeded, so begin and end calls stay paired.
            if (cameraOverridden) {
                CameraClientController.endMainCameraPass();
            }
        }
    }
}
