/*
 * Tells GeckoLib which geometry, texture and animation files to use for the minigun turret item.
 * Each method ignores the animatable argument and returns one fixed location in the
 * chaoscrafts_security_essentials namespace.
 */
package net.ixvifen.chaoscrafts_security_essentials.item.client.minigun_turret;

import net.ixvifen.chaoscrafts_security_essentials.item.custom.minigun_turret.MinigunTurretItem;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MinigunTurretItemModel extends GeoModel<MinigunTurretItem> {
    @Override
    public ResourceLocation getModelResource(MinigunTurretItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("chaoscrafts_security_essentials", "geo/minigun_turret.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MinigunTurretItem animatable) {
        // The texture is read from the block textures folder, so the item shares this image file
        // with anything else that loads textures/block/minigun_turret.png.
        return ResourceLocation.fromNamespaceAndPath("chaoscrafts_security_essentials", "textures/block/minigun_turret.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MinigunTurretItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("chaoscrafts_security_essentials", "animations/minigun_turret.animation.json");
    }
}
