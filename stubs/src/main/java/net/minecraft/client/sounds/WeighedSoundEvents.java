// Stand-in for Minecraft's WeighedSoundEvents: the sound files of one sound event.
package net.minecraft.client.sounds;

import java.util.List;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    private final List<Sound> sounds;

    public WeighedSoundEvents(List<Sound> sounds) { this.sounds = sounds; }

    /** getSound */
    public Sound m_213718_(RandomSource random) { return sounds.isEmpty() ? SoundManager.f_120344_ : sounds.get(random.m_188503_(sounds.size())); }
}
