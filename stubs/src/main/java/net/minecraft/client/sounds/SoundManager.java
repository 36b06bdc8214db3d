// Stand-in for Minecraft's SoundManager (a device): keeps and ticks playing sounds and prints a line when one starts or stops.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

public class SoundManager {
    /** EMPTY_SOUND */
    public static final Sound f_120344_ = new Sound(new ResourceLocation("minecraft", "empty"));
    private final Map<ResourceLocation, WeighedSoundEvents> registry = new HashMap<>();
    private final List<TickableSoundInstance> playing = new ArrayList<>();

    /** Registers the sound files of a sound event (from sounds.json). */
    public void register(ResourceLocation event, WeighedSoundEvents sounds) { registry.put(event, sounds); }

    /** getSoundEvent */
    public WeighedSoundEvents m_120384_(ResourceLocation event) { return registry.get(event); }

    /** play: Forge's PlaySoundEvent may replace or cancel the sound */
    public void m_120367_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance played = event.getSound();
        if (played == null) return;
        played.m_6775_(this);
        // Without audio a one-shot is over as soon as it starts; looping tickable sounds are kept and ticked.
        if (played instanceof TickableSoundInstance tickable && played.m_7775_()) {
            tickable.m_7788_();
            playing.add(tickable);
            print("start", played);
        } else {
            print("play", played);
        }
    }

    /** tick: ticks the playing sounds and drops the stopped ones */
    public void m_120389_(boolean paused) {
        for (TickableSoundInstance sound : new ArrayList<>(playing)) {
            if (!sound.m_7801_()) sound.m_7788_();
            if (sound.m_7801_()) {
                playing.remove(sound);
                print("stop", sound);
            }
        }
    }

    /** isActive */
    public boolean m_120403_(SoundInstance sound) { return playing.contains(sound); }

    /** Leaving the world: every playing sound ends; the sounds themselves are not told. */
    public void stopAll() {
        for (TickableSoundInstance sound : playing) print("stop", sound);
        playing.clear();
    }

    public List<TickableSoundInstance> playing() { return playing; }

    private static void print(String what, SoundInstance sound) {
        System.out.println(String.format(Locale.ROOT, "[sound] %s %s volume=%.3f at (%.1f, %.1f, %.1f)",
                what, sound.m_7904_(), sound.m_7769_(), sound.m_7772_(), sound.m_7780_(), sound.m_7778_()));
    }
}
