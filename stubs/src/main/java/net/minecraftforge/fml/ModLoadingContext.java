// Stand-in for Forge's ModLoadingContext: the mod being loaded and its config registration.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private String activeModId = "minecraft";

    public static ModLoadingContext get() { return INSTANCE; }

    public void setActiveModId(String modId) { activeModId = modId; }

    /** Loads {@code <gameDir>/config/<modid>-<type>.toml} into the spec, writing defaults when missing. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        spec.load(FMLPaths.CONFIGDIR.get().resolve(activeModId + "-" + type.extension() + ".toml"));
    }
}
