// Stand-in for Minecraft's Shapes: building voxel shapes from boxes.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public class Shapes {
    /** empty */
    public static VoxelShape m_83040_() { return new VoxelShape(); }

    /** block */
    public static VoxelShape m_83144_() { return m_83048_(0, 0, 0, 1, 1, 1); }

    /** box */
    public static VoxelShape m_83048_(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        // Swapped bounds are reordered here, while Minecraft's box throws when a minimum exceeds
        // its maximum.
        VoxelShape shape = new VoxelShape();
        shape.boxes.add(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
        return shape;
    }

    /** or */
    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) {
        VoxelShape shape = new VoxelShape();
        shape.boxes.addAll(a.boxes);
        shape.boxes.addAll(b.boxes);
        return shape;
    }
}
