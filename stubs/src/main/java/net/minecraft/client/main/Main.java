// Stand-in for Minecraft's client entry point: boots Mixin and the game, loads the mods, opens the world and plays a player's actions
// read one a line from --script FILE or standard input.
package net.minecraft.client.main;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.locks.LockSupport;
import net.ixvifen.chaoscrafts_device_mod.client.screen.DesktopScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.MixinLauncher;

/**
 * Boots through a Mixin launcher, loads the client-side mods, opens the world named world and
 * plays script actions one a line until quit or end of input, then saves and exits the JVM.
 * Minecraft's Main instead opens a window and runs its own loop on player input.
 */
public class Main {
    /** Boots Mixin, then runs the game in the class Main as loaded by the transforming loader. */
    public static void main(String[] args) throws Exception {
        Thread.currentThread().setContextClassLoader(MixinLauncher.boot());
        MixinLauncher.call(Main.class.getName(), "run", (Object) args);
    }

    /** The game: every class it touches comes from the loader that loaded this class. */
    public static void run(String[] args) throws IOException {
        Path gameDir = Path.of(".");
        Path script = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(args[i + 1]);
                case "--script" -> script = Path.of(args[i + 1]);
                // An option not listed here throws, unlike Minecraft's Main, which accepts
                // unrecognised arguments and reports them as ignored.
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Files.createDirectories(gameDir);
        FMLPaths.setGameDir(gameDir);
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.f_91069_ = gameDir.toFile();
        minecraft.initGraphics(1600, 1040, 2);
        new ModLoader(Main.class.getClassLoader()).load(Dist.CLIENT);
        GameSession game = new GameSession(gameDir, "world");
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
        try (BufferedReader in = script == null
                ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(script)) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                if (!run(game, line)) break;
            }
        }
        game.quit();
        System.out.println("World saved");
        System.exit(0);
    }

    /** Plays one action; false after quit. */
    static boolean run(GameSession game, String line) throws IOException {
        String[] a = line.split("\\s+");
        Minecraft minecraft = game.minecraft;
        switch (a[0]) {
            case "player" -> game.player(a[1]);
            case "tp" -> game.tp(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "look" -> game.look(Float.parseFloat(a[1]), Float.parseFloat(a[2]));
            case "give" -> game.give(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
            case "place" -> game.place(pos(a));
            case "use" -> game.use(pos(a));
            case "sneak" -> game.sneak(a[1].equals("on"));
            case "break" -> game.breakBlock(pos(a));
            case "spawn" -> game.spawn(a[1], Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
            case "menu" -> game.menuPut(Integer.parseInt(a[2]));
            case "tick" -> {
                // The game runs 20 ticks a second.
                for (int i = Integer.parseInt(a[1]); i > 0; i--) {
                    long due = System.nanoTime() + 50_000_000L;
                    game.tick(1);
                    long wait = due - System.nanoTime();
                    if (wait > 0) LockSupport.parkNanos(wait);
                }
            }
            case "desktop" -> minecraft.m_91152_(new DesktopScreen());
            case "app" -> ((DesktopScreen) minecraft.f_91080_).openApp(line.substring(4).strip());
            case "click" -> {
                minecraft.mouseX = Double.parseDouble(a[1]);
                minecraft.mouseY = Double.parseDouble(a[2]);
                minecraft.f_91080_.m_6375_(minecraft.mouseX, minecraft.mouseY, 0);
                minecraft.f_91080_.m_6348_(minecraft.mouseX, minecraft.mouseY, 0);
            }
            case "type" -> {
                for (char c : line.substring(5).toCharArray()) minecraft.f_91080_.m_5534_(c, 0);
            }
            case "key" -> minecraft.f_91080_.m_7933_(Integer.parseInt(a[1]), 0, 0);
            case "screenshot" -> screenshot(minecraft, Path.of(a[1]));
            case "quit" -> { return false; }
            default -> System.out.println("Unknown action: " + a[0]);
        }
        return true;
    }

    private static BlockPos pos(String[] a) {
        return new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    /** Renders a frame and writes the main target to a PNG (top row first). */
    static void screenshot(Minecraft minecraft, Path file) throws IOException {
        minecraft.runFrame(1.0F);
        RenderTarget target = minecraft.m_91385_();
        NativeImage image = new NativeImage(target.f_83915_, target.f_83916_, false);
        RenderSystem.bindTexture(target.m_83975_());
        image.m_85045_(0, true);
        RenderSystem.bindTexture(0);
        NativeImage flipped = new NativeImage(image.m_84982_(), image.m_85084_(), false);
        for (int y = 0; y < image.m_85084_(); y++) {
            for (int x = 0; x < image.m_84982_(); x++) flipped.m_84988_(x, image.m_85084_() - 1 - y, image.m_84985_(x, y));
        }
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        flipped.m_85066_(file);
        System.out.println("Screenshot " + file);
    }
}
