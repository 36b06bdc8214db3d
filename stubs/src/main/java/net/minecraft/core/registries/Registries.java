// Stand-in for Minecraft's Registries: keys of the registries that Forge has no field for.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.registries.ForgeRegistries;

public class Registries {
    private static final Registry<CreativeModeTab> CREATIVE_MODE_TABS;

    static {
        ForgeRegistries.BLOCKS.getClass(); // the Forge registries come first in firing order
        CREATIVE_MODE_TABS = new Registry<>("creative_mode_tab");
    }

    /** CREATIVE_MODE_TAB */
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = CREATIVE_MODE_TABS.key();
}
