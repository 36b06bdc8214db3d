// Stand-in for GeckoLib's AnimationController: a named state handler that picks the animation to play.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> stateHandler;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.stateHandler = animationHandler;
    }

    public String getName() {
        return name;
    }

    /** Called from a state handler: the animation this controller should now play (nothing plays here, so it is not kept). */
    public void setAnimation(RawAnimation animation) {
    }

    /** One tick: builds the state and runs the handler. */
    void process() {
        stateHandler.handle(new AnimationState<>(animatable, this));
    }

    /** The predicate the animatable gives each controller. */
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
