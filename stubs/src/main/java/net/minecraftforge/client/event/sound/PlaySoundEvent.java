// Stand-in for Forge's PlaySoundEvent: fired before a sound plays; handlers may replace it.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraftforge.eventbus.api.Event;

public class PlaySoundEvent extends Event {
    private final SoundManager manager;
    private final SoundInstance original;
    private SoundInstance sound;

    public PlaySoundEvent(SoundManager manager, SoundInstance sound) {
        this.manager = manager;
        this.original = sound;
        this.sound = sound;
    }

    public SoundManager getEngine() { return manager; }

    public SoundInstance getOriginalSound() { return original; }

    public SoundInstance getSound() { return sound; }

    public void setSound(SoundInstance sound) { this.sound = sound; }
}
