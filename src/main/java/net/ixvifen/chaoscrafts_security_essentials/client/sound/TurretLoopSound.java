/*
 * Plays a looping turret spin sound whose level is recomputed each tick while a heartbeat keeps it
 * alive. TurretSoundManager calls refresh while a turret spins, which resets heartbeatAge. m_7788_
 * counts ticks, and once the heartbeat lapses or requestStop is called it switches from the
 * fade-in and gain path to a quadratic fade-out that ends in m_119609_. A refresh during the
 * fade-out cancels the stop and resumes the playing path.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.sound;

import net.ixvifen.chaoscrafts_security_essentials.ConfigHandler;
import net.ixvifen.chaoscrafts_security_essentials.sound.SecuritySounds;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class TurretLoopSound extends AbstractTickableSoundInstance {
    private static final int FADE_IN_TICKS = 10;
    private static final int FADE_OUT_TICKS = 12;
    /**
     * heartbeatAge is incremented before this check, so the stop begins on the 46th tick without a
     * refresh.
     */
    private static final int HEARTBEAT_TIMEOUT_TICKS = 45;

    private final BlockPos sourcePos;

    private int ageTicks;
    private int heartbeatAge;
    private int fadeOutAge;
    private boolean stopRequested;
    /**
     * Captured when the fade-out starts, so the curve falls from whatever level the fade-in and
     * gains had reached.
     */
    private float fadeOutStartVolume;

    public TurretLoopSound(BlockPos sourcePos) {
        super(SecuritySounds.MINIGUN_TURRET_SPINNING.get(), SoundSource.BLOCKS, RandomSource.m_216327_());
        this.sourcePos = sourcePos.m_7949_();
        this.f_119578_ = true;
        // Starts silent; the first playing tick writes the real level.
        this.f_119573_ = 0.0F;
        this.f_119574_ = 1.0F;
        this.f_119582_ = false;
        this.f_119580_ = SoundInstance.Attenuation.NONE;
        // Block centre, the point the gain functions are evaluated at every tick.
        this.f_119575_ = this.sourcePos.m_123341_() + 0.5D;
        this.f_119576_ = this.sourcePos.m_123342_() + 0.5D;
        this.f_119577_ = this.sourcePos.m_123343_() + 0.5D;
    }

    public void refresh() {
        this.heartbeatAge = 0;
        if (this.stopRequested) {
            // ageTicks is not reset, so a sound revived mid-fade returns straight to its earlier
            // fade-in level.
            this.stopRequested = false;
            this.fadeOutAge = 0;
        }
    }

    public void requestStop() {
        if (this.stopRequested || this.m_7801_()) {
            return;
        }

        this.stopRequested = true;
        this.fadeOutAge = 0;
        this.fadeOutStartVolume = Math.max(0.0F, this.f_119573_);
    }

    @Override
    public boolean m_7784_() {
        return true;
    }

    @Override
    public void m_7788_() {
        if (this.m_7801_()) {
            return;
        }

        this.heartbeatAge++;
        if (!this.stopRequested && this.heartbeatAge > HEARTBEAT_TIMEOUT_TICKS) {
            this.requestStop();
        }

        if (this.stopRequested) {
            this.fadeOutAge++;
            float progress = this.fadeOutAge / (float) FADE_OUT_TICKS;
            if (progress >= 1.0F) {
                this.f_119573_ = 0.0F;
                this.m_119609_();
                return;
            }

            float remaining = 1.0F - progress;
            // Quadratic ease-out: from a start of 0.8 at fadeOutAge 6, remaining is 0.5 and the
            // level is 0.8 × 0.25 = 0.2; at 12 the sound stops.
            this.f_119573_ = this.fadeOutStartVolume * remaining * remaining;
            return;
        }

        this.ageTicks++;

        // Linear ramp: 0.1 after the first tick, 1.0 from the tenth on.
        float fadeIn = Math.min(1.0F, this.ageTicks / (float) FADE_IN_TICKS);
        // The config holds a percentage, so 50 becomes 0.5.
        float configuredVolume = ConfigHandler.COMMON.turretSoundVolume.get() / 100.0F;
        float targetVolume = configuredVolume
                * fadeIn
                * TurretSoundMath.distanceGain(this.f_119575_, this.f_119576_, this.f_119577_)
                * TurretSoundMath.occlusionGain(this.f_119575_, this.f_119576_, this.f_119577_);

        this.f_119573_ = targetVolume;
    }
}
