// Stand-in for GeckoLib's RawAnimation: an ordered list of named animation stages (no keyframes).
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    /** One named animation and whether it repeats. */
    public record Stage(String animationName, boolean loop) {
    }

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    /** Appends an animation that repeats. */
    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, true));
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RawAnimation other && stages.equals(other.stages);
    }

    @Override
    public int hashCode() {
        return stages.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("RawAnimation[");
        for (int i = 0; i < stages.size(); i++) {
            Stage s = stages.get(i);
            if (i > 0) sb.append(" -> ");
            sb.append(s.animationName()).append(s.loop() ? " (loop)" : "");
        }
        return sb.append(']').toString();
    }
}
