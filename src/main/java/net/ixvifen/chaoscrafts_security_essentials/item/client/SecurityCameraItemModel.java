/*
 * Gives GeckoLib the resource locations for the security camera item's geometry, texture and
 * animation, all under the mod namespace. The same paths are returned whatever animatable is
 * passed in.
 */
package net.ixvifen.chaoscrafts_security_essentials.item.client;

import net.ixvifen.chaoscrafts_security_essentials.item.custom.SecurityCameraItem;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SecurityCameraItemModel extends GeoModel<SecurityCameraItem> {

    @Override
    public ResourceLocation getModelResource(SecurityCameraItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("chaoscrafts_security_essentials",
                "geo/security_camera.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SecurityCameraItem animatable) {
        // The texture is read from the block texture folder, so the item and the placed camera
        // share one image.
        return ResourceLocation.fromNamespaceAndPath("chaoscrafts_security_essentials",
                "textures/block/security_camera.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SecurityCameraItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("chaoscrafts_security_essentials",
                "animations/security_camera.animation.json");
    }
}
