// Stand-in for Minecraft's DirectionProperty.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
    private final List<Direction> values;

    public DirectionProperty(String name, List<Direction> values) {
        super(name);
        // The list is kept as given; Minecraft copies the values into an immutable set.
        this.values = values;
    }

    @Override
    public Collection<Direction> m_6908_() { return values; }
}
