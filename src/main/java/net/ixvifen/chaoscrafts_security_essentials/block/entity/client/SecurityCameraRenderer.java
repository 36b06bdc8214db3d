/*
 * Drives the camera head bone on each frame from the camera entity's live angles. The model comes
 * from SecurityCameraModel, and preRender sets the head's Y and X rotations from the entity before
 * GeckoLib's own preRender runs.
 */
package net.ixvifen.chaoscrafts_security_essentials.block.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.ixvifen.chaoscrafts_security_essentials.block.entity.SecurityCameraEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;

/**
 * Turns the camera head by the patrol sweep, relative to the yaw the block faces, and tilts it by
 * the camera's pitch.
 */
public class SecurityCameraRenderer extends GeoBlockRenderer<SecurityCameraEntity> {
    public SecurityCameraRenderer(BlockEntityRendererProvider.Context context) {
        super(new SecurityCameraModel());
    }

    @Override
    public void preRender(PoseStack poseStack, SecurityCameraEntity animatable, BakedGeoModel model, MultiBufferSource bufferSource,
                          VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                          float red, float green, float blue, float alpha) {
        // The sweep is the patrol yaw relative to the block's facing, blended by partialTick; for
        // example, a patrol yaw of 120 with a facing of 90 gives 30, which turns the head by -30
        // degrees.
        float sweep = animatable.getPatrolYaw(partialTick) - animatable.getFacingYaw();
        model.getBone("head").ifPresent(head -> {
            head.setRotY((float) Math.toRadians(-sweep));
            // The pitch is applied as an absolute tilt and negated the same way as the sweep.
            head.setRotX((float) Math.toRadians(-animatable.getFacingPitch()));
        });
        // The bone angles are set before the base preRender call.
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight,
                packedOverlay, red, green, blue, alpha);
    }
}
