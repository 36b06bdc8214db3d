// Stand-in for Minecraft's Item: durability and the bar the mod overrides.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class Item implements ItemLike {
    /** BY_BLOCK */
    public static final Map<Block, Item> f_41373_ = new HashMap<>();
    private final int maxDamage;

    public Item(Properties properties) { this.maxDamage = properties.maxDamage; }

    @Override
    public Item m_5456_() { return this; }

    /** Forge: getMaxDamage(ItemStack) */
    public int getMaxDamage(ItemStack stack) { return maxDamage; }

    /** getBarWidth */
    public int m_142158_(ItemStack stack) {
        // Minecraft computes the same width but has no floor of 1 on the max damage; getBarColor
        // below stays green, while Minecraft's shades towards red with damage.
        return Math.round(13.0F - stack.m_41773_() * 13.0F / Math.max(1, getMaxDamage(stack)));
    }

    /** getBarColor */
    public int m_142159_(ItemStack stack) { return 0x00FF00; }

    /** useOn */
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }

    /** Forge: initializeClient */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}

    public static class Properties {
        int maxDamage;

        /** stacksTo: the stack size is not kept */
        public Properties m_41487_(int size) { return this; }

        /** durability */
        public Properties m_41503_(int damage) {
            maxDamage = damage;
            return this;
        }
    }
}
