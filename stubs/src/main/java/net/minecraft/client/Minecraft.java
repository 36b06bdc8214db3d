// Stand-in for Minecraft's client: level, player, screen, window and render targets, the main-thread task queue and the frame.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    /** ON_OSX */
    public static final boolean f_91002_ = false;
    private static final Minecraft INSTANCE = new Minecraft();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private Window window;
    /** mainRenderTarget */
    private RenderTarget f_91042_;
    private float frameTime;
    /** font */
    public final Font f_91062_ = new Font();
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer(this);
    /** levelRenderer */
    public final LevelRenderer f_91060_ = new LevelRenderer();
    /** particleEngine */
    public final ParticleEngine f_91061_ = new ParticleEngine();
    /** options */
    public final Options f_91066_ = new Options();
    /** gameDirectory */
    public File f_91069_ = new File(".");
    /** level */
    public ClientLevel f_91073_;
    /** player */
    public LocalPlayer f_91074_;
    /** cameraEntity */
    public Entity f_91075_;
    /** crosshairPickEntity */
    public Entity f_91076_;
    /** hitResult */
    public HitResult f_91077_;
    /** screen */
    public Screen f_91080_;
    public double mouseX;
    public double mouseY;

    /** getInstance */
    public static Minecraft m_91087_() { return INSTANCE; }

    /** Opens the hidden window and the main render target. */
    public void initGraphics(int width, int height, int guiScale) {
        window = new Window(width, height, guiScale);
        RenderSystem.initRenderThread();
        RenderSystem.setupDefaultState(0, 0, width, height);
        f_91042_ = new TextureTarget(width, height, true, f_91002_);
    }

    public boolean hasGraphics() { return window != null; }

    /** Runs the task on the main thread, at the end of this client tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued main-thread tasks. */
    public void runTasks() {
        // Tasks given to execute always wait for this, even on the main thread, where Minecraft
        // runs them at once unless a task is already running.
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** getTextureManager */
    public TextureManager m_91097_() { return textureManager; }

    /** getSoundManager */
    public SoundManager m_91106_() { return soundManager; }

    /** getWindow */
    public Window m_91268_() { return window; }

    /** renderBuffers */
    public RenderBuffers m_91269_() { return renderBuffers; }

    /** getFrameTime */
    public float m_91296_() { return frameTime; }

    /** getMainRenderTarget */
    public RenderTarget m_91385_() { return f_91042_; }

    /** setScreen */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        // Unlike Minecraft, a null screen stays null; no title or death screen takes its place
        // when there is no level or the player is dying.
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window == null ? 480 : window.m_85445_(), window == null ? 270 : window.m_85446_());
    }

    /** Renders one frame, when there is a window. */
    public void runFrame(float partialTick) {
        if (window == null) return;
        frameTime = partialTick;
        f_91063_.m_109093_(partialTick, System.nanoTime(), true);
        window.m_85435_();
    }
}
