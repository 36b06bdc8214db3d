/*
 * Client-side particle for a gun's muzzle flash, created through the nested provider, which builds
 * each particle from a spawn call and hands it the sprite set the provider was built with. The
 * constructor passes the spawn position and speeds to the superclass, then overwrites a set of
 * inherited fields with fixed values. The render type and the brightness value are constants, the
 * same for every flash.
 */
package net.ixvifen.chaoscrafts_security_essentials.particle.custom;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * A short, full-bright flash at the muzzle. The spawn velocity carries the muzzle direction, not a
 * motion, so the flash stays where it was spawned.
 */
@OnlyIn(Dist.CLIENT)
public class MuzzleFlashParticle extends TextureSheetParticle {
    protected MuzzleFlashParticle(ClientLevel level, double x, double y, double z,
                                  double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        // These assignments run after the superclass constructor has received the spawn speeds, so
        // the values set here are what the particle keeps.
        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;
        this.f_107226_ = 0.0F;
        this.f_107219_ = false;
        this.f_107225_ = 2;
        this.f_107663_ = 0.25F;
    }

    @Override
    protected int m_6355_(float partialTick) {
        // Ignores partialTick and returns the same constant on every frame.
        return 15728880;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        /**
         * One sprite set shared by every particle this provider creates.
         */
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType particleType, ClientLevel level,
                                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            MuzzleFlashParticle flash = new MuzzleFlashParticle(level, x, y, z, xSpeed, ySpeed, zSpeed);
            // The sprite set must be handed over before the particle is returned, since the
            // constructor does not take it.
            flash.m_108335_(sprites);
            return flash;
        }
    }
}
