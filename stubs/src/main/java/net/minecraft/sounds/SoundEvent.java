// Stand-in for Minecraft's SoundEvent: a sound id.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) { this.location = location; }

    /** createFixedRangeEvent: the range is not kept */
    public static SoundEvent m_262856_(ResourceLocation location, float range) { return new SoundEvent(location); }

    /** getLocation */
    public ResourceLocation m_11660_() { return location; }
}
