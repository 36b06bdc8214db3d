// Stand-in for Minecraft's ListTag: a list of tags of one type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    @Override
    public Tag get(int i) { return tags.get(i); }

    @Override
    public int size() { return tags.size(); }

    /**
     * Any tag type is accepted, while Minecraft's ListTag throws when a tag's type differs from
     * the list's element type.
     */
    @Override
    public void add(int i, Tag tag) { tags.add(i, tag); }

    @Override
    public Tag set(int i, Tag tag) { return tags.set(i, tag); }

    @Override
    public Tag remove(int i) { return tags.remove(i); }

    /** getCompound */
    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < tags.size() && tags.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getIntArray */
    public int[] m_128767_(int i) {
        return i >= 0 && i < tags.size() && tags.get(i) instanceof IntArrayTag a ? a.m_128648_() : new int[0];
    }

    /** getString */
    public String m_128778_(int i) {
        return i >= 0 && i < tags.size() && tags.get(i) instanceof StringTag s ? s.m_7916_() : "";
    }

    /** The id of the element type, or 0 when empty. */
    public byte elementType() { return tags.isEmpty() ? 0 : tags.get(0).getId(); }

    @Override
    public byte getId() { return 9; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(elementType());
        out.writeInt(tags.size());
        for (Tag tag : tags) tag.write(out);
    }

    static ListTag read(DataInput in) throws IOException {
        byte type = in.readByte();
        int size = in.readInt();
        ListTag list = new ListTag();
        for (int i = 0; i < size; i++) list.add(Tag.read(type, in));
        return list;
    }

    @Override
    public Tag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : tags) copy.add(tag.copy());
        return copy;
    }
}
