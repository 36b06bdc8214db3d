// Stand-in for Minecraft's player Inventory: 36 slots and the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    /** items */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    /** selected */
    public int f_35977_;
    /** player */
    public final Player f_35978_;

    public Inventory(Player player) { this.f_35978_ = player; }

    /** getSelected */
    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }

    /**
     * Gives 36, the main slots only; Minecraft's Inventory also counts its 4 armor slots and 1
     * offhand slot, 41 in all.
     */
    @Override
    public int m_6643_() { return f_35974_.size(); }

    @Override
    public ItemStack m_8020_(int slot) { return f_35974_.get(slot); }

    @Override
    public void m_6836_(int slot, ItemStack stack) { f_35974_.set(slot, stack); }

    @Override
    public void m_6596_() {}

    @Override
    public boolean m_6542_(Player player) { return true; }
}
