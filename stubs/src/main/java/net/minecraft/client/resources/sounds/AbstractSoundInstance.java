// Stand-in for Minecraft's AbstractSoundInstance: the sound's fields, set by subclasses.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    /** location */
    protected final ResourceLocation f_119570_;
    /** source */
    protected final SoundSource f_119571_;
    /** random */
    protected final RandomSource f_119572_;
    /** volume */
    protected float f_119573_ = 1.0F;
    /** pitch */
    protected float f_119574_ = 1.0F;
    /** x, y, z */
    protected double f_119575_, f_119576_, f_119577_;
    /** looping */
    protected boolean f_119578_;
    /** delay */
    protected int f_119579_;
    /** attenuation */
    protected Attenuation f_119580_ = Attenuation.LINEAR;
    /** relative */
    protected boolean f_119582_;
    /** sound */
    protected Sound f_119568_;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.f_119570_ = sound.m_11660_();
        this.f_119571_ = source;
        this.f_119572_ = random;
    }

    @Override
    public ResourceLocation m_7904_() { return f_119570_; }

    @Override
    public WeighedSoundEvents m_6775_(SoundManager manager) {
        WeighedSoundEvents events = manager.m_120384_(f_119570_);
        f_119568_ = events == null ? SoundManager.f_120344_ : events.m_213718_(f_119572_);
        return events;
    }

    @Override
    public Sound m_5891_() { return f_119568_; }

    @Override
    public SoundSource m_8070_() { return f_119571_; }

    @Override
    public boolean m_7775_() { return f_119578_; }

    @Override
    public boolean m_7796_() { return f_119582_; }

    @Override
    public int m_7766_() { return f_119579_; }

    /**
     * Returns the stored field alone, while Minecraft's getVolume multiplies it by a value sampled
     * from the resolved sound's volume; getPitch below differs from Minecraft's in the same way
     * for pitch.
     */
    @Override
    public float m_7769_() { return f_119573_; }

    @Override
    public float m_7783_() { return f_119574_; }

    @Override
    public double m_7772_() { return f_119575_; }

    @Override
    public double m_7780_() { return f_119576_; }

    @Override
    public double m_7778_() { return f_119577_; }

    @Override
    public Attenuation m_7438_() { return f_119580_; }
}
