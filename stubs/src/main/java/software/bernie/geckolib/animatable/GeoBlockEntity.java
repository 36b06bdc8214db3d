// Stand-in for GeckoLib's GeoBlockEntity: marks a block entity as a GeckoLib animatable.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoBlockEntity extends GeoAnimatable {
}
