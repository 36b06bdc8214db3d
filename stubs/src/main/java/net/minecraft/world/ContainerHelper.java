// Stand-in for Minecraft's ContainerHelper: item lists to and from NBT.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class ContainerHelper {
    /** saveAllItems */
    public static CompoundTag m_18973_(CompoundTag tag, NonNullList<ItemStack> items) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).m_41619_()) continue;
            CompoundTag slot = items.get(i).m_41739_(new CompoundTag());
            // Written as an int here; Minecraft writes Slot as a byte and reads it back masked to
            // 0-255.
            slot.m_128405_("Slot", i);
            list.add(slot);
        }
        tag.m_128365_("Items", list);
        return tag;
    }

    /** loadAllItems */
    public static void m_18980_(CompoundTag tag, NonNullList<ItemStack> items) {
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag slot = list.m_128728_(i);
            int index = slot.m_128451_("Slot");
            if (index >= 0 && index < items.size()) items.set(index, ItemStack.m_41712_(slot));
        }
    }
}
