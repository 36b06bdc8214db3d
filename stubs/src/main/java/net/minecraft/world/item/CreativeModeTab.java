// Stand-in for Minecraft's CreativeModeTab: the items it lists (its title and icon are not kept).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Builder builder) { this.generator = builder.generator; }

    /** Forge: builder() */
    public static Builder builder() { return new Builder(); }

    /** getDisplayItems: runs the generator */
    public List<ItemStack> m_260957_() {
        // Runs the generator anew on each call, while Minecraft fills this list only when the
        // tab's contents are built.
        List<ItemStack> items = new ArrayList<>();
        generator.m_257865_(new ItemDisplayParameters(), item -> items.add(new ItemStack(item)));
        return items;
    }

    public static class ItemDisplayParameters {}

    public interface Output {
        /** accept(ItemLike) */
        void m_246326_(ItemLike item);
    }

    public interface DisplayItemsGenerator {
        /** accept */
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private DisplayItemsGenerator generator = (p, o) -> {};

        /** title */
        public Builder m_257941_(Component title) { return this; }

        /** icon */
        public Builder m_257737_(Supplier<ItemStack> icon) { return this; }

        /** displayItems */
        public Builder m_257501_(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        /** build */
        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
    }
}
