// Stand-in for Minecraft's Sound: one sound file of a sound event.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public class Sound {
    private final ResourceLocation location;

    public Sound(ResourceLocation location) { this.location = location; }
}
