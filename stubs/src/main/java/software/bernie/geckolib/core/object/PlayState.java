// Stand-in for GeckoLib's PlayState: what a controller's handler answers each tick (keep playing or stop).
package software.bernie.geckolib.core.object;

public enum PlayState {
    CONTINUE,
    STOP
}
