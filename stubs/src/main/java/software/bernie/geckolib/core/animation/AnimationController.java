// Stand-in for GeckoLib's AnimationController: a named state handler that picks the animation to play.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> stateHandler;
    private RawAnimation currentAnimation;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName() {
        return name;
    }

    public int getTransitionLength() {
        return transitionLength;
    }

    public T getAnimatable() {
        return animatable;
    }

    /** Called from a state handler: the animation this controller should now play. */
    public void setAnimation(RawAnimation animation) {
        this.currentAnimation = animation;
    }

    /** The animation last chosen by the handler; null before one is set or after STOP. */
    public RawAnimation getCurrentRawAnimation() {
        return currentAnimation;
    }

    /** One tick: builds the state, runs the handler, and drops the animation if it answers STOP. */
    PlayState process(float partialTick) {
        AnimationState<T> state = new AnimationState<>(animatable, partialTick, this);
        PlayState result = stateHandler.handle(state);
        if (result == PlayState.STOP) {
            currentAnimation = null;
        }
        return result;
    }

    /** The predicate the animatable gives each controller. */
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
