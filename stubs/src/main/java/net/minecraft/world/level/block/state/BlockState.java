// Stand-in for Minecraft's BlockState: a block with property values.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    /** getBlock */
    public Block m_60734_() { return block; }

    /** is(Block) */
    public boolean m_60713_(Block other) { return block == other; }

    /** isAir */
    public boolean m_60795_() { return block == Blocks.f_50016_; }

    /** hasProperty */
    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    /** getValue */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property.m_61708_());
        return (T) values.get(property);
    }

    /** setValue */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property.m_61708_());
        // Minecraft rejects values outside the property's possible ones and returns a shared
        // state, while this stub stores any value in a fresh copy.
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    public Map<Property<?>, Comparable<?>> values() { return values; }

    /** getCollisionShape */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return block.m_5939_(this, level, pos, CollisionContext.m_82749_()); }

    /** hasBlockEntity */
    public boolean m_155947_() { return block instanceof net.minecraft.world.level.block.EntityBlock; }

    /**
     * Needed because states aren't shared in this stub, while Minecraft's states compare by
     * identity.
     */
    @Override
    public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }

    @Override
    public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }
}
