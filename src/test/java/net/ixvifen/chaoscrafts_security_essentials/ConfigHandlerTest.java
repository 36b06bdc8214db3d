/*
 * Registers the common config spec against a temporary game directory and checks the default file
 * it writes. It then edits the file and registers again, expecting one edit to be read back and
 * one out-of-range edit to be replaced by its default.
 */
package net.ixvifen.chaoscrafts_security_essentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigHandlerTest {

    @Test
    void editedValuesAreReadBackAndOutOfRangeOnesFallBack(@TempDir Path gameDir) throws Exception {
        // The config file is looked for under this directory, so each run writes into its own
        // temporary folder.
        FMLPaths.setGameDir(gameDir);
        ModLoadingContext.get().setActiveModId("chaoscrafts_security_essentials");
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ConfigHandler.COMMON_SPEC);
        Path file = gameDir.resolve("config/chaoscrafts_security_essentials-common.toml");
        String written = Files.readString(file);
        assertTrue(written.contains("[gameplay]") && written.contains("turretRange = 32.0"), written);

        // 64.0 is accepted as written, while 999 ticks lies outside the spin-up time's allowed
        // range, so the second registration falls back to 40 and writes 40 back into the file.
        Files.writeString(file, written.replace("turretRange = 32.0", "turretRange = 64.0")
                .replace("turretSpinUpTime = 40", "turretSpinUpTime = 999"));
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ConfigHandler.COMMON_SPEC);
        assertEquals(64.0, ConfigHandler.COMMON.turretRange.get());
        assertEquals(40, ConfigHandler.COMMON.turretSpinUpTime.get());
        assertTrue(Files.readString(file).contains("turretSpinUpTime = 40"));
    }
}
