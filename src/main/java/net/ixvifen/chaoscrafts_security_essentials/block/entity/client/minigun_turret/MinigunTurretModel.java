/*
 * Supplies GeckoLib with the geometry, texture and animation resource locations for
 * MinigunTurretEntity, each a fixed path under the chaoscrafts_security_essentials namespace.
 */
package net.ixvifen.chaoscrafts_security_essentials.block.entity.client.minigun_turret;

import net.ixvifen.chaoscrafts_security_essentials.block.entity.minigun_turret.MinigunTurretEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MinigunTurretModel extends GeoModel<MinigunTurretEntity> {
    /**
     * The animatable argument is ignored by all three methods, so every turret instance resolves
     * to identical files.
     */
    @Override
    public ResourceLocation getModelResource(MinigunTurretEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("chaoscrafts_security_essentials", "geo/minigun_turret.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MinigunTurretEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("chaoscrafts_security_essentials", "textures/block/minigun_turret.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MinigunTurretEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("chaoscrafts_security_essentials", "animations/minigun_turret.animation.json");
    }
}
