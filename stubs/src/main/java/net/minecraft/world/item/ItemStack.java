// Stand-in for Minecraft's ItemStack: an item, a count and a damage value.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);
    /**
     * m_41720_ gives null for an empty stack, where Minecraft gives the air item.
     */
    private final Item item;
    private int count;
    private int damage;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** getItem */
    public Item m_41720_() { return m_41619_() ? null : item; }

    /** is(Item) */
    public boolean m_150930_(Item other) { return !m_41619_() && item == other; }

    /** isEmpty */
    public boolean m_41619_() { return this == f_41583_ || item == null || count <= 0; }

    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }

    /** shrink */
    public void m_41774_(int amount) { count -= amount; }

    /** split */
    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, count);
        ItemStack part = m_41777_();
        part.count = taken;
        count -= taken;
        return part;
    }

    /** getDamageValue */
    public int m_41773_() { return damage; }

    /** setDamageValue */
    public void m_41721_(int value) { damage = Math.max(0, value); }

    /** getMaxDamage */
    public int m_41776_() { return m_41619_() ? 0 : item.getMaxDamage(this); }

    /** getBarWidth */
    public int m_150947_() { return item.m_142158_(this); }

    /** getBarColor */
    public int m_150949_() { return item.m_142159_(this); }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        return copy;
    }

    /** save */
    public CompoundTag m_41739_(CompoundTag tag) {
        tag.m_128359_("id", String.valueOf(ForgeRegistries.ITEMS.getKey(item)));
        tag.m_128405_("Count", count);
        // Damage is written at the top level here; Minecraft keeps it as Damage inside the stack's
        // tag compound and writes Count as a byte.
        tag.m_128405_("Damage", damage);
        return tag;
    }

    /** of */
    public static ItemStack m_41712_(CompoundTag tag) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(tag.m_128461_("id")));
        if (item == null) return f_41583_;
        ItemStack stack = new ItemStack(item, tag.m_128451_("Count"));
        stack.damage = tag.m_128451_("Damage");
        return stack;
    }

    @Override
    public String toString() { return m_41613_() + " " + (item == null ? "air" : ForgeRegistries.ITEMS.getKey(item)); }
}
