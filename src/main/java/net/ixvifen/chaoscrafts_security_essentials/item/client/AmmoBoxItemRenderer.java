/*
 * Renders the ammo box item with GeckoLib and swaps between a full and an open model per stack.
 * The swap happens on every model lookup, based on the current stack.
 */
package net.ixvifen.chaoscrafts_security_essentials.item.client;

import net.ixvifen.chaoscrafts_security_essentials.item.custom.AmmoBoxItem;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class AmmoBoxItemRenderer extends GeoItemRenderer<AmmoBoxItem> {

    private final GeoModel<AmmoBoxItem> fullModel = new AmmoBoxItemModel(false);
    private final GeoModel<AmmoBoxItem> openModel = new AmmoBoxItemModel(true);

    public AmmoBoxItemRenderer() {
        // The model given to super is a separate full instance; getGeoModel below returns
        // fullModel or openModel instead.
        super(new AmmoBoxItemModel(false));
    }

    // A damaged (partly used) box is shown open
    @Override
    public GeoModel<AmmoBoxItem> getGeoModel() {
        ItemStack stack = getCurrentItemStack();
        // A null stack falls back to the full model.
        return (stack != null && stack.m_41773_() > 0) ? openModel : fullModel;
    }
}
