// Stand-in for GeckoLib's GeckoLib: the library entry point a mod calls once while loading.
package software.bernie.geckolib;

public final class GeckoLib {
    private static boolean initialized;

    private GeckoLib() {
    }

    /** Marks the library as started; later calls do nothing. */
    public static synchronized void initialize() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
