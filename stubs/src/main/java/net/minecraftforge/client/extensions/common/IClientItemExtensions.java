// Stand-in for Forge's IClientItemExtensions: an item's client-side renderer, asked of the item once.
package net.minecraftforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};
    Map<Item, IClientItemExtensions> BY_ITEM = new HashMap<>();

    static IClientItemExtensions of(Item item) {
        return BY_ITEM.computeIfAbsent(item, i -> {
            IClientItemExtensions[] found = {DEFAULT};
            i.initializeClient(extensions -> found[0] = extensions);
            return found[0];
        });
    }

    /**
     * Gives null here; Forge's default returns the game's shared BlockEntityWithoutLevelRenderer.
     */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }
}
