/*
 * Treats each ammo box stack's damage value as rounds already used and its max damage as its
 * capacity, so the rounds left are max minus damage. consumeOne asks findLowestRemainingSlot for
 * the box with the fewest rounds left, spends one round by raising that box's damage, and clears
 * the slot once the box is used up. summarize walks every slot and totals the rounds left, the box
 * count and the capacity.
 */
package net.ixvifen.chaoscrafts_security_essentials.backend;

import net.ixvifen.chaoscrafts_security_essentials.item.SecurityItems;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Consumes and summarizes the ammo boxes held in a container.
 */
public final class AmmoBoxInventory {
    /**
     * The totals are longs so that sums over many slots cannot overflow int.
     */
    public record AmmoSummary(long remainingAmmo, int ammoBoxCount, long totalCapacity) {
    }

    private AmmoBoxInventory() {
    }

    /**
     * Returns false when no box has rounds left; otherwise it drains the emptiest box first, so
     * part-used boxes run out before fresh ones are touched.
     */
    public static boolean consumeOne(Container inventory) {
        int slot = findLowestRemainingSlot(inventory);
        if (slot < 0) {
            return false;
        }
        ItemStack boxStack = inventory.m_8020_(slot);
        int nextDamage = boxStack.m_41773_() + 1;
        // Example: max 30 and damage 29 give nextDamage 30 ≥ 30, so the slot is emptied rather
        // than left holding a fully damaged box.
        if (nextDamage >= boxStack.m_41776_()) {
            inventory.m_6836_(slot, ItemStack.f_41583_);
        } else {
            boxStack.m_41721_(nextDamage);
        }
        inventory.m_6596_();
        return true;
    }

    public static AmmoSummary summarize(Container inventory) {
        long remaining = 0;
        long capacity = 0;
        int boxes = 0;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_150930_(SecurityItems.AMMO_BOX.get())) {
                continue;
            }
            int max = stack.m_41776_();
            // A damage value above max counts as zero rounds left, never as a negative amount.
            remaining += Math.max(0L, (long) max - stack.m_41773_());
            capacity += max;
            boxes++;
        }
        return new AmmoSummary(remaining, boxes, capacity);
    }

    /**
     * Also empties any spent box it passes, as a side effect. The strict comparison keeps the
     * earlier slot on ties, and the result is -1 when no usable box exists.
     */
    private static int findLowestRemainingSlot(Container inventory) {
        int selectedSlot = -1;
        long lowestRemaining = Long.MAX_VALUE;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_150930_(SecurityItems.AMMO_BOX.get())) {
                continue;
            }
            long remaining = stack.m_41776_() - (long) stack.m_41773_();
            if (remaining <= 0) {
                inventory.m_6836_(i, ItemStack.f_41583_);
                continue;
            }
            if (remaining < lowestRemaining) {
                lowestRemaining = remaining;
                selectedSlot = i;
            }
        }
        return selectedSlot;
    }
}
