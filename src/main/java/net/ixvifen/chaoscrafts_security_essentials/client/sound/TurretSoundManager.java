/*
 * Keeps one looping turret sound per block position on the client and rewrites turret one-shot
 * sounds as they are played. update takes a position and a spinning flag. It either starts or
 * revives the loop for that block and refreshes its heartbeat, or asks an existing loop to fade
 * out. onPlaySound, a Forge client event handler, wraps any sound whose id passes isTurretOneShot
 * in TurretOneShotSound.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.sound;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaoscrafts_security_essentials", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class TurretSoundManager {
    private static final Map<BlockPos, TurretLoopSound> ACTIVE_SOUNDS = new HashMap<>();

    private TurretSoundManager() {
    }

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        // Null sounds and ids outside the turret set pass through unchanged.
        if (sound == null || !isTurretOneShot(sound.m_7904_())) {
            return;
        }

        event.setSound(new TurretOneShotSound(sound));
    }

    private static boolean isTurretOneShot(ResourceLocation location) {
        if (location == null || !"chaoscrafts_security_essentials".equals(location.m_135827_())) {
            return false;
        }

        String path = location.m_135815_();
        // Three exact paths plus any spinup_ variant, and only under the mod namespace; the same
        // path in another namespace is not matched.
        return path.equals("minigun_fire_single")
                || path.equals("minigun_turret_spindown")
                || path.equals("minigun_turret_overheat")
                || path.startsWith("minigun_turret_spinup_");
    }

    public static void update(BlockPos pos, boolean spinning) {
        if (pos == null) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // With no loaded level, nothing is started, refreshed or stopped.
        if (minecraft.f_91073_ == null) {
            return;
        }

        // Normalised with m_7949_, the same form TurretLoopSound stores, so lookups match however
        // the caller built pos.
        BlockPos key = pos.m_7949_();
        TurretLoopSound sound = ACTIVE_SOUNDS.get(key);

        if (spinning) {
            // A sound reporting m_7801_ true, or one the engine no longer plays (it stops every
            // sound when the player leaves the world), is replaced rather than reused.
            if (sound == null || sound.m_7801_() || !minecraft.m_91106_().m_120403_(sound)) {
                sound = new TurretLoopSound(key);
                ACTIVE_SOUNDS.put(key, sound);
                minecraft.m_91106_().m_120367_(sound);
            }
            // Runs for new and reused sounds alike, resetting the heartbeat and cancelling any
            // fade-out in progress.
            sound.refresh();
            return;
        }

        // A stop for a position with no entry is ignored, and requestStop itself ignores repeats.
        if (sound != null) {
            sound.requestStop();
        }
    }
}
