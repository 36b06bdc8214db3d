// Stand-in for Mojang's Axis: rotations about the unit axes.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /** XP */
    Axis f_252529_ = degrees -> new Quaternionf().rotationX(degrees);
    /** YP */
    Axis f_252436_ = degrees -> new Quaternionf().rotationY(degrees);
    /** ZP */
    Axis f_252403_ = degrees -> new Quaternionf().rotationZ(degrees);

    /** rotation (radians) */
    Quaternionf m_252961_(float radians);

    /** rotationDegrees */
    default Quaternionf m_252977_(float degrees) { return m_252961_((float) Math.toRadians(degrees)); }
}
