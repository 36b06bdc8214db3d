// Stand-in for GeckoLib's RawAnimation: the animation a handler asks for (nothing of it is kept; no keyframes).
package software.bernie.geckolib.core.animation;

public final class RawAnimation {
    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    /** Asks for an animation that repeats. */
    public RawAnimation thenLoop(String animationName) {
        return this;
    }
}
