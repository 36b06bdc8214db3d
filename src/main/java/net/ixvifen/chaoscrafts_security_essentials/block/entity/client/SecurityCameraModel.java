/*
 * Supplies GeckoLib with the geometry, texture and animation resource locations for
 * SecurityCameraEntity, each a fixed path under the chaoscrafts_security_essentials namespace.
 */
package net.ixvifen.chaoscrafts_security_essentials.block.entity.client;

import net.ixvifen.chaoscrafts_security_essentials.block.entity.SecurityCameraEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Model for the Security Camera block entity
 */
public class SecurityCameraModel extends GeoModel<SecurityCameraEntity> {
    /**
     * None of the three methods reads the animatable argument, so every camera instance shares the
     * same model, texture and animation files.
     */
    @Override
    public ResourceLocation getModelResource(SecurityCameraEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("chaoscrafts_security_essentials", "geo/security_camera.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SecurityCameraEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("chaoscrafts_security_essentials", "textures/block/security_camera.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SecurityCameraEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("chaoscrafts_security_essentials", "animations/security_camera.animation.json");
    }
}
