// Stand-in for Minecraft's Slot: one slot of a container shown in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    /** container */
    public final Container f_40218_;
    private final int index;

    public Slot(Container container, int index) {
        this.f_40218_ = container;
        this.index = index;
    }

    /** mayPlace */
    public boolean m_5857_(ItemStack stack) { return f_40218_.m_7013_(index, stack); }

    /** getItem */
    public ItemStack m_7993_() { return f_40218_.m_8020_(index); }

    /** set */
    public void m_5852_(ItemStack stack) {
        f_40218_.m_6836_(index, stack);
        f_40218_.m_6596_();
    }
}
