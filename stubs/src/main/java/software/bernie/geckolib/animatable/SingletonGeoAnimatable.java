// Stand-in for GeckoLib's SingletonGeoAnimatable: an animatable shared by many instances (one object per item), with a registry of synced ones.
package software.bernie.geckolib.animatable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface SingletonGeoAnimatable extends GeoAnimatable {
    /** Records the animatable as one whose animations are synced between sides. */
    static void registerSyncedAnimatable(GeoAnimatable animatable) {
        Registry.add(animatable);
    }

    /** The animatables registered so far, in order. */
    static List<GeoAnimatable> getSyncedAnimatables() {
        return Registry.all();
    }

    final class Registry {
        private static final List<GeoAnimatable> SYNCED = new ArrayList<>();

        private Registry() {
        }

        static synchronized void add(GeoAnimatable animatable) {
            if (!SYNCED.contains(animatable)) {
                SYNCED.add(animatable);
            }
        }

        static synchronized List<GeoAnimatable> all() {
            return Collections.unmodifiableList(new ArrayList<>(SYNCED));
        }
    }
}
