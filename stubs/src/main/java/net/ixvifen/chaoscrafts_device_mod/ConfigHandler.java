// Stand-in for the device mod's ConfigHandler: the device UI scale, always 1.
package net.ixvifen.chaoscrafts_device_mod;

public final class ConfigHandler {
    private ConfigHandler() {}

    /** The scale the device UI is drawn at. */
    public static float uiScaleFactor() { return 1.0F; }
}
