// Stand-in for GeckoLib's AnimatableManager: the named controllers of one animatable instance, ticked together.
package software.bernie.geckolib.core.animation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final GeoAnimatable animatable;
    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    /** Builds the manager and lets the animatable fill it through registerControllers. */
    public AnimatableManager(GeoAnimatable animatable) {
        this.animatable = animatable;
        animatable.registerControllers(new ControllerRegistrar(controllers));
    }

    public GeoAnimatable getAnimatable() {
        return animatable;
    }

    /** The controllers by name, in the order they were added. */
    public Map<String, AnimationController<?>> getAnimationControllers() {
        return Collections.unmodifiableMap(controllers);
    }

    /** Runs every controller's state handler once; each keeps the animation its handler chose. */
    public void tick(float partialTick) {
        for (AnimationController<?> controller : controllers.values()) {
            controller.process(partialTick);
        }
    }

    /** Handed to GeoAnimatable.registerControllers; add puts controllers into the manager. */
    public static class ControllerRegistrar {
        private final Map<String, AnimationController<?>> target;

        ControllerRegistrar(Map<String, AnimationController<?>> target) {
            this.target = target;
        }

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            for (AnimationController<?> controller : controllers) {
                target.put(controller.getName(), controller);
            }
            return this;
        }
    }
}
