// Stand-in for GeckoLib's SingletonGeoAnimatable: an animatable shared by many instances (one object per item).
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface SingletonGeoAnimatable extends GeoAnimatable {
    /** Nothing to sync: server and client run in one JVM here. */
    static void registerSyncedAnimatable(GeoAnimatable animatable) {
    }
}
