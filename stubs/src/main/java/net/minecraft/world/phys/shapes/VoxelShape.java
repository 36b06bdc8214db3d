// Stand-in for Minecraft's VoxelShape: a union of boxes in block space (0..1).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    final List<AABB> boxes = new ArrayList<>();

    /** forAllBoxes */
    public void m_83286_(BoxConsumer consumer) {
        for (AABB b : boxes) consumer.m_83394_(b.f_82288_, b.f_82289_, b.f_82290_, b.f_82291_, b.f_82292_, b.f_82293_);
    }

    /** toAabbs */
    public List<AABB> m_83299_() { return List.copyOf(boxes); }

    public interface BoxConsumer {
        /** consume */
        void m_83394_(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
    }
}
