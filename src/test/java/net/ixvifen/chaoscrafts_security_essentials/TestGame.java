package net.ixvifen.chaoscrafts_security_essentials;

import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.GameSession;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;

/** Loads the mod as the game does (once a JVM, without a window) and opens a world in the given game directory. */
public final class TestGame {
    private static ModLoader loader;

    private TestGame() {}

    public static synchronized ModLoader load(Path gameDir) {
        FMLPaths.setGameDir(gameDir);
        if (loader == null) {
            loader = new ModLoader(TestGame.class.getClassLoader());
            loader.load(Dist.CLIENT);
        }
        return loader;
    }

    /** Opens the hidden 1600x1040 window at GUI scale 2 (an 800x520 GUI), once a JVM, for tests that render frames. */
    public static synchronized void graphics() {
        if (!Minecraft.m_91087_().hasGraphics()) Minecraft.m_91087_().initGraphics(1600, 1040, 2);
    }

    public static GameSession open(Path gameDir) {
        load(gameDir);
        return new GameSession(gameDir, "world");
    }
}
