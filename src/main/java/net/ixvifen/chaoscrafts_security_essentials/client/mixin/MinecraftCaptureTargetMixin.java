/*
 * While CameraClientController reports an active capture pass, getMainRenderTarget is cancelled at
 * its head and returns getCaptureTargetOr, with the shadowed f_91042_ target passed as the
 * fallback. So callers asking for the main target during that pass get the capture target; outside
 * a pass the original method runs unchanged.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.ixvifen.chaoscrafts_security_essentials.client.app.CameraClientController;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class MinecraftCaptureTargetMixin {
    @Shadow @Final private RenderTarget f_91042_;

    @Inject(method = "getMainRenderTarget", at = @At("HEAD"), cancellable = true)
    private void chaoscraftsSecurityEssentials$getCameraTarget(CallbackInfoReturnable<RenderTarget> cir) {
        if (CameraClientController.isCapturePassActive()) {
            cir.setReturnValue(CameraClientController.getCaptureTargetOr(f_91042_));
        }
    }
}
