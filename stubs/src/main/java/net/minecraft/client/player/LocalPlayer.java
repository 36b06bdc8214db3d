// Stand-in for Minecraft's LocalPlayer: the player this client plays as.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /** spinningEffectIntensity, oldSpinningEffectIntensity (nether portal wobble) */
    public float f_108589_, f_108590_;

    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }
}
