// Stand-in for GeckoLib's GeoItem: marks an item as a GeckoLib animatable shared by all its stacks.
package software.bernie.geckolib.animatable;

public interface GeoItem extends SingletonGeoAnimatable {
}
