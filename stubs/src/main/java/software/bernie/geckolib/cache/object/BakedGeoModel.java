// Stand-in for GeckoLib's BakedGeoModel: the bones of a model, made by name on first use (no geometry is read).
package software.bernie.geckolib.cache.object;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class BakedGeoModel {
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();

    public Optional<GeoBone> getBone(String name) { return Optional.of(bones.computeIfAbsent(name, key -> new GeoBone())); }
}
