/*
 * Poses the turret from fields on its block entity. preRender blends yaw and barrel spin from
 * their previous and current values, and getRenderColor tints the whole model by currentHeat when
 * the client config allows it.
 */
package net.ixvifen.chaoscrafts_security_essentials.block.entity.client.minigun_turret;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.ixvifen.chaoscrafts_security_essentials.ConfigHandler;
import net.ixvifen.chaoscrafts_security_essentials.block.entity.minigun_turret.MinigunTurretEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoBlockRenderer;

/**
 * Turns the turret to its client rotation and spins the barrel, both blended over the partial
 * tick. With experimentalOverheatingTint on, the model is tinted red as heat builds.
 */
public class MinigunTurretRenderer extends GeoBlockRenderer<MinigunTurretEntity> {
    public MinigunTurretRenderer(BlockEntityRendererProvider.Context context) {
        super(new MinigunTurretModel());
    }

    @Override
    public void preRender(PoseStack poseStack, MinigunTurretEntity animatable, BakedGeoModel model, MultiBufferSource bufferSource,
                          VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                          float red, float green, float blue, float alpha) {
        // The yaw is blended through the shortest turn, so crossing ±180 does not spin the model.
        float yaw = animatable.clientPrevRotation
                + Mth.m_14177_(animatable.clientRotation - animatable.clientPrevRotation) * partialTick;
        // The barrel step is wrapped the same way as the yaw, so a spin from 350 to 10 counts as
        // +20 degrees rather than -340.
        float barrel = animatable.prevBarrelRotation
                + Mth.m_14177_(animatable.barrelRotation - animatable.prevBarrelRotation) * partialTick;
        // Only the turret bone yaws, and only the barrel bone spins, around its Z axis.
        model.getBone("turret").ifPresent(bone -> bone.setRotY((float) Math.toRadians(-yaw)));
        model.getBone("barrel").ifPresent(bone -> bone.setRotZ((float) Math.toRadians(barrel)));
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight,
                packedOverlay, red, green, blue, alpha);
    }

    @Override
    public Color getRenderColor(MinigunTurretEntity animatable, float partialTick, int packedLight) {
        // With the option off the colour stays white and heat has no effect on the model.
        if (!ConfigHandler.CLIENT.experimentalOverheatingTint.get()) {
            return Color.WHITE;
        }
        // The heat is clamped to 0..1 first, so values outside that range cannot go past full
        // tint; a heat of 0.5 gives green and blue of 0.65, and 1.0 gives 0.3, with red and alpha
        // held at 1.
        float heat = Mth.m_14036_(animatable.currentHeat, 0.0F, 1.0F);
        return Color.ofRGBA(1.0F, 1.0F - heat * 0.7F, 1.0F - heat * 0.7F, 1.0F);
    }
}
