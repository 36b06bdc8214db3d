/*
 * Hands GeckoLib's item renderer a fresh SecurityCameraItemModel, so each renderer instance holds
 * its own model.
 */
package net.ixvifen.chaoscrafts_security_essentials.item.client;

import net.ixvifen.chaoscrafts_security_essentials.item.custom.SecurityCameraItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/*
 * Renders the SecurityCameraItem with its GeckoLib model.
 */
public class SecurityCameraItemRenderer extends GeoItemRenderer<SecurityCameraItem> {

    public SecurityCameraItemRenderer() {
        super(new SecurityCameraItemModel());
    }
}
