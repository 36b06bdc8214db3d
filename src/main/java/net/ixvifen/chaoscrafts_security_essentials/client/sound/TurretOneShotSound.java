/*
 * Wraps another SoundInstance so turret one-shot sounds use this code's volume model. Nearly every
 * query is forwarded to the wrapped instance. The exceptions are that attenuation is forced to
 * NONE, m_7769_ scales the wrapped level by TurretSoundMath's distance and occlusion gains at the
 * sound's position, and m_5891_ substitutes a fallback for null. m_7801_ always reports false and
 * m_7788_ does nothing, so the instance is tickable only in type. TurretSoundManager swaps it in
 * for matching sounds as they are played.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.sound;

import javax.annotation.Nullable;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class TurretOneShotSound implements TickableSoundInstance {
    private final SoundInstance delegate;

    public TurretOneShotSound(SoundInstance delegate) {
        this.delegate = delegate;
    }

    @Override
    public ResourceLocation m_7904_() {
        return this.delegate.m_7904_();
    }

    @Nullable
    @Override
    public WeighedSoundEvents m_6775_(SoundManager manager) {
        return this.delegate.m_6775_(manager);
    }

    @Override
    public Sound m_5891_() {
        Sound source = this.delegate.m_5891_();
        // A null from the wrapped instance is replaced by SoundManager.f_120344_ rather than
        // passed on.
        return source == null ? SoundManager.f_120344_ : source;
    }

    @Override
    public SoundSource m_8070_() {
        return this.delegate.m_8070_();
    }

    @Override
    public boolean m_7775_() {
        return this.delegate.m_7775_();
    }

    @Override
    public boolean m_7796_() {
        return this.delegate.m_7796_();
    }

    @Override
    public int m_7766_() {
        return this.delegate.m_7766_();
    }

    @Override
    public float m_7769_() {
        // Both gains are evaluated on each call from the wrapped position rather than cached at
        // construction.
        return this.delegate.m_7769_()
                * TurretSoundMath.distanceGain(this.delegate.m_7772_(), this.delegate.m_7780_(), this.delegate.m_7778_())
                * TurretSoundMath.occlusionGain(this.delegate.m_7772_(), this.delegate.m_7780_(), this.delegate.m_7778_());
    }

    @Override
    public float m_7783_() {
        return this.delegate.m_7783_();
    }

    @Override
    public double m_7772_() {
        return this.delegate.m_7772_();
    }

    @Override
    public double m_7780_() {
        return this.delegate.m_7780_();
    }

    @Override
    public double m_7778_() {
        return this.delegate.m_7778_();
    }

    @Override
    public SoundInstance.Attenuation m_7438_() {
        // NONE keeps the engine from applying its own distance falloff on top of distanceGain.
        return SoundInstance.Attenuation.NONE;
    }

    @Override
    public boolean m_7784_() {
        return this.delegate.m_7784_();
    }

    @Override
    public boolean m_7767_() {
        return this.delegate.m_7767_();
    }

    @Override
    public boolean m_7801_() {
        return false;
    }

    @Override
    public void m_7788_() {
    }
}
