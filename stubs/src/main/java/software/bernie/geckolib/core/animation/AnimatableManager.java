// Stand-in for GeckoLib's AnimatableManager: the named controllers of one animatable instance, ticked together.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    /** Builds the manager and lets the animatable fill it through registerControllers. */
    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(controllers));
    }

    /** Runs every controller's state handler once. */
    public void tick() {
        for (AnimationController<?> controller : controllers.values()) {
            controller.process();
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
