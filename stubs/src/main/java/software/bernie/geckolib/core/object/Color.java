// Stand-in for GeckoLib's Color: an ARGB colour.
package software.bernie.geckolib.core.object;

/**
 * Holds an ARGB colour packed into one int; ofRGBA multiplies each channel by 255 and truncates
 * it.
 */
public final class Color {
    public static final Color WHITE = new Color(0xFFFFFFFF);
    private final int argbInt;

    private Color(int argbInt) { this.argbInt = argbInt; }

    public static Color ofRGBA(float r, float g, float b, float a) {
        return new Color((int) (a * 255) << 24 | (int) (r * 255) << 16 | (int) (g * 255) << 8 | (int) (b * 255));
    }

    public float getRedFloat() { return (argbInt >> 16 & 255) / 255F; }

    public float getGreenFloat() { return (argbInt >> 8 & 255) / 255F; }

    public float getBlueFloat() { return (argbInt & 255) / 255F; }

    public float getAlphaFloat() { return (argbInt >>> 24) / 255F; }
}
