// Stand-in for GeckoLib's GeoModel: names the geometry, texture and animation files of an animatable.
package software.bernie.geckolib.model;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final BakedGeoModel baked = new BakedGeoModel();

    /**
     * Ignores the location and returns one shared model, unlike GeckoLib, which loads it.
     */
    public BakedGeoModel getBakedModel(ResourceLocation location) { return baked; }

    public Optional<GeoBone> getBone(String name) { return baked.getBone(name); }

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);
}
