/*
 * Draws the minigun turret item with GeckoLib, using a new MinigunTurretItemModel to supply its
 * geometry, texture and animation files.
 */
package net.ixvifen.chaoscrafts_security_essentials.item.client.minigun_turret;

import net.ixvifen.chaoscrafts_security_essentials.item.custom.minigun_turret.MinigunTurretItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class MinigunTurretItemRenderer extends GeoItemRenderer<MinigunTurretItem> {
    public MinigunTurretItemRenderer() {
        super(new MinigunTurretItemModel());
    }
}
