/*
 * Keeps per-key animation state for the home-security UI across frames, keyed by caller strings.
 * beginFrame must run once per frame before the easing methods, because it sets the timestamp and
 * the clamped frame delta they read. control records each control's bounds and returns its hover
 * and press values, and pressAt later uses those recorded bounds to start press animations. With
 * reduced motion on, values jump straight to their targets. The static helpers interpolate and
 * fade packed ARGB colours.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.app;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.Util;

public final class HomeSecurityMotionController {
    private final Map<String, Tween> tweens = new HashMap<>();
    private final Map<String, ScalarTween> scalars = new HashMap<>();
    private final Map<String, Bounds> controls = new HashMap<>();
    private final Map<String, PowerState> powerStates = new HashMap<>();
    private long now = Util.m_137550_();
    private long previousFrame = now;
    /**
     * Starts at 16 until beginFrame measures a real delta.
     */
    private float deltaMillis = 16.0F;
    private boolean reducedMotion;

    public void beginFrame(boolean reducedMotion) {
        this.reducedMotion = reducedMotion;
        now = Util.m_137550_();
        // Clamped to 0..50, so a stall or a backwards clock reading advances animations by at most
        // a 50-unit step.
        deltaMillis = Math.max(0.0F, Math.min(50.0F, now - previousFrame));
        previousFrame = now;
    }

    public VisualState control(String key, int x, int y, int width, int height, boolean hovered) {
        // Bounds are kept for pressAt and stay in the map after a control is no longer drawn.
        controls.put(key, new Bounds(x, y, width, height));
        float hover = animate("hover:" + key, hovered, 145, 90);
        Tween press = tweens.computeIfAbsent("press:" + key, unused -> new Tween());
        float pressValue = reducedMotion ? 0.0F : press.value;
        // Press decays linearly by delta/105 per call, so a full press at a delta of 16 fades in
        // about seven frames. The returned value is the one read before this decay.
        if (pressValue > 0.0F) press.value = Math.max(0.0F, press.value - (deltaMillis / 105.0F));
        return new VisualState(hover, pressValue);
    }

    public void pressAt(double mouseX, double mouseY) {
        if (reducedMotion) return;
        controls.forEach((key, bounds) -> {
            // Every recorded control containing the point is pressed, so overlapping controls all
            // animate.
            if (bounds.contains(mouseX, mouseY)) tweens.computeIfAbsent("press:" + key, unused -> new Tween()).value = 1.0F;
        });
    }

    /**
     * Removes exactly the given key, so a control's tweens must be reset with their "hover:" or
     * "press:" prefix.
     */
    public void reset(String key) { tweens.remove(key); scalars.remove(key); }

    public float animate(String key, boolean active, int enterMillis, int exitMillis) {
        Tween tween = tweens.computeIfAbsent(key, unused -> new Tween());
        if (reducedMotion) { tween.value = active ? 1.0F : 0.0F; tween.active = active; tween.activeSince = active ? now : 0L; return tween.value; }
        if (active != tween.active) { tween.active = active; tween.activeSince = active ? now : 0L; }
        float target = active ? 1.0F : 0.0F;
        float duration = Math.max(1.0F, active ? enterMillis : exitMillis);
        // Each call closes a quartic ease-out fraction of the remaining gap. With delta 16 and
        // enter time 145, progress is 0.110 and curve is 1 - 0.89^4 ≈ 0.373, so a value at 0 moves
        // to about 0.373.
        float progress = Math.min(1.0F, deltaMillis / duration);
        float curve = 1.0F - (float) Math.pow(1.0F - progress, 4.0);
        tween.value += (target - tween.value) * curve;
        // Snaps to the target once within 0.002, so the value settles exactly at 0 or 1.
        if (Math.abs(target - tween.value) < 0.002F) tween.value = target;
        return tween.value;
    }

    public float delayed(String key, boolean active, int delayMillis, int enterMillis, int exitMillis) {
        Tween tween = tweens.computeIfAbsent(key, unused -> new Tween());
        // The request time restarts on every change, so the request must be held for the whole
        // delay. Turning off takes effect at once.
        if (active != tween.requested) { tween.requested = active; tween.requestedSince = now; }
        boolean effective = active && (reducedMotion || now - tween.requestedSince >= delayMillis);
        return animate(key, effective, enterMillis, exitMillis);
    }

    public float scalar(String key, float target, int durationMillis) {
        ScalarTween tween = scalars.get(key);
        // A new key starts at its target and returns it without animating.
        if (tween == null) { tween = new ScalarTween(target); scalars.put(key, tween); return target; }
        if (reducedMotion) { tween.value = target; return target; }
        float progress = Math.min(1.0F, deltaMillis / Math.max(1.0F, durationMillis));
        // Uses the same gap-closing step as animate, but with a quintic curve and a coarser 0.01
        // snap.
        float curve = 1.0F - (float) Math.pow(1.0F - progress, 5.0);
        tween.value += (target - tween.value) * curve;
        if (Math.abs(target - tween.value) < 0.01F) tween.value = target;
        return tween.value;
    }

    public float powerOn(String key, boolean live) {
        PowerState state = powerStates.computeIfAbsent(key, unused -> new PowerState());
        // While not live, the result is 1, and the next live transition restarts the power-on
        // curve.
        if (!live) { state.wasLive = false; return 1.0F; }
        if (reducedMotion) { state.wasLive = true; return 1.0F; }
        if (!state.wasLive) { state.wasLive = true; state.startedAt = now; }
        // Eases over 230 from the moment the key went live; at 115 the linear value is 0.5 and the
        // result is 1 - 0.5^4 = 0.9375.
        float linear = Math.max(0.0F, Math.min(1.0F, (now - state.startedAt) / 230.0F));
        return 1.0F - (float) Math.pow(1.0F - linear, 4.0);
    }

    public static int lerpColor(int first, int second, float progress) {
        float amount = Math.max(0.0F, Math.min(1.0F, progress));
        // Each channel is interpolated separately and rounded; opaque black to white at 0.5 gives
        // 127.5, which rounds to 128 per colour channel, so the result is 0xFF808080.
        int a = Math.round(channel(first, 24) + (channel(second, 24) - channel(first, 24)) * amount);
        int r = Math.round(channel(first, 16) + (channel(second, 16) - channel(first, 16)) * amount);
        int g = Math.round(channel(first, 8) + (channel(second, 8) - channel(first, 8)) * amount);
        int b = Math.round(channel(first, 0) + (channel(second, 0) - channel(first, 0)) * amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    public static int withAlpha(int color, float opacity) {
        // Scales the existing alpha rather than replacing it, so alpha 255 at opacity 0.5 becomes
        // 128.
        int alpha = Math.round(((color >>> 24) & 255) * Math.max(0.0F, Math.min(1.0F, opacity)));
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    private static int channel(int color, int offset) { return (color >>> offset) & 255; }
    public record VisualState(float hover, float press) { }
    private record Bounds(int x, int y, int width, int height) {
        private boolean contains(double px, double py) { return px >= x && px <= x + width && py >= y && py <= y + height; }
    }
    /**
     * requested and requestedSince serve delayed, while active and activeSince hold the last state
     * animate applied.
     */
    private static final class Tween { private float value; private boolean active; private long activeSince; private boolean requested; private long requestedSince; }
    private static final class ScalarTween { private float value; private ScalarTween(float value) { this.value = value; } }
    private static final class PowerState { private boolean wasLive; private long startedAt; }
}
