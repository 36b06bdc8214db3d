// Stand-in for Minecraft's IntArrayTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntArrayTag implements Tag {
    final int[] values;

    /**
     * Copies the array, while Minecraft's IntArrayTag keeps and returns the same array.
     */
    public IntArrayTag(int[] values) { this.values = values.clone(); }

    /** getAsIntArray */
    public int[] m_128648_() { return values.clone(); }

    @Override
    public byte getId() { return 11; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (int v : values) out.writeInt(v);
    }

    @Override
    public Tag copy() { return new IntArrayTag(values); }
}
