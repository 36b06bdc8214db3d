// Stand-in for GeckoLib's GeckoLib: the library entry point a mod calls once while loading.
package software.bernie.geckolib;

public final class GeckoLib {
    private GeckoLib() {
    }

    /** Nothing needs starting here: animations are run by the renderers. */
    public static void initialize() {
    }
}
