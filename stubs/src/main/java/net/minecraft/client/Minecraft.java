// Stand-in for Minecraft's client: the client level and player, textures and the main-thread task queue.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    /** level */
    public ClientLevel f_91073_;
    /** player */
    public LocalPlayer f_91074_;

    /** getInstance */
    public static Minecraft m_91087_() { return INSTANCE; }

    /** Runs the task on the main thread, at the end of this client tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued main-thread tasks. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** getSoundManager */
    public SoundManager m_91106_() { return soundManager; }

    /** getTextureManager */
    public TextureManager m_91097_() { return textureManager; }
}
