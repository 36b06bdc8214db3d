/*
 * Points GeckoLib at the ammo box's geometry, texture and animation files under the mod namespace.
 * The constructor flag chooses between the open and full geometry, while texture and animation are
 * shared by both variants.
 */
package net.ixvifen.chaoscrafts_security_essentials.item.client;

import net.ixvifen.chaoscrafts_security_essentials.item.custom.AmmoBoxItem;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AmmoBoxItemModel extends GeoModel<AmmoBoxItem> {

    /**
     * Fixed per instance, so showing both states takes two models, as AmmoBoxItemRenderer keeps.
     */
    private final boolean open;

    public AmmoBoxItemModel(boolean open) {
        this.open = open;
    }

    @Override
    public ResourceLocation getModelResource(AmmoBoxItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("chaoscrafts_security_essentials",
                open ? "geo/ammo_box_open.geo.json" : "geo/ammo_box_full.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AmmoBoxItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("chaoscrafts_security_essentials",
                "textures/item/ammo_box.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AmmoBoxItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("chaoscrafts_security_essentials",
                "animations/ammo_box.animation.json");
    }
}
