// Stand-in for Minecraft's block state Property: a name and its allowed values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) { this.name = name; }

    /** getName */
    public String m_61708_() { return name; }

    /** getPossibleValues */
    public abstract Collection<T> m_6908_();
}
