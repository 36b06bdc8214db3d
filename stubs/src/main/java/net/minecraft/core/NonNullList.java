// Stand-in for Minecraft's NonNullList: a fixed-size list filled with a default.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;

public class NonNullList<E> extends AbstractList<E> {
    private final Object[] items;
    private final E defaultValue;

    private NonNullList(int size, E defaultValue) {
        this.items = new Object[size];
        this.defaultValue = defaultValue;
        Arrays.fill(items, defaultValue);
    }

    /** withSize */
    public static <E> NonNullList<E> m_122780_(int size, E defaultValue) { return new NonNullList<>(size, defaultValue); }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) { return (E) items[index]; }

    @Override
    public E set(int index, E value) {
        E old = get(index);
        // A null value is stored as the default here, while Minecraft's NonNullList throws on
        // null.
        items[index] = value == null ? defaultValue : value;
        return old;
    }

    @Override
    public int size() { return items.length; }

    @Override
    public void clear() { Arrays.fill(items, defaultValue); }
}
