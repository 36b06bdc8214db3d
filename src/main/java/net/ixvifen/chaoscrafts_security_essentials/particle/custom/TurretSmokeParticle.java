/*
 * Client-only smoke particle. The constructor jitters the given velocity and sets fixed starting
 * values. Each m_5989_ call then damps the velocity, adds an upward nudge and a circling sideways
 * push, grows f_107663_, and fades f_107230_ over the second half of f_107224_ / f_107225_. The
 * Provider builds each particle with its sprite set, and m_7556_ supplies a translucent render
 * type whose begin and end calls wrap the batch.
 */
package net.ixvifen.chaoscrafts_security_essentials.particle.custom;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class TurretSmokeParticle extends TextureSheetParticle {
    protected TurretSmokeParticle(ClientLevel level, double x, double y, double z,
                                  double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);

        // Add some randomization to the initial trajectory
        this.f_107215_ = xSpeed + (Math.random() * 2.0D - 1.0D) * 0.05D;
        this.f_107216_ = ySpeed + (Math.random() * 2.0D - 1.0D) * 0.05D;
        this.f_107217_ = zSpeed + (Math.random() * 2.0D - 1.0D) * 0.05D;

        this.f_107663_ *= 2.5F;
        this.f_107225_ = 40 + this.f_107223_.m_188503_(20);
        this.f_107226_ = 0.0F;
        this.f_107219_ = false;
        this.f_107227_ = 1.0F;
        this.f_107228_ = 1.0F;
        this.f_107229_ = 1.0F;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        // Apply drag to the velocity
        this.f_107215_ *= 0.85D;
        this.f_107216_ *= 0.85D;
        this.f_107217_ *= 0.85D;

        // Slight upward drift
        this.f_107216_ += 0.005D;

        // Add a swirling horizontal drift
        double spiralFactor = 0.005D;
        // Taking sin and cos of the same angle makes the sideways push rotate in a circle, one
        // turn per 2π/0.2 ≈ 31.4 units of f_107224_.
        this.f_107215_ += Math.sin(this.f_107224_ * 0.2D) * spiralFactor;
        this.f_107217_ += Math.cos(this.f_107224_ * 0.2D) * spiralFactor;

        // Grow particle size very slowly
        this.f_107663_ += 0.05F;

        // Gradual and smooth alpha fade
        float fadeStartedAt = 0.5F; // Start fading once 50% of the lifetime has elapsed
        // Casting both values to float avoids integer division, which would hold the fraction at 0
        // until the very end.
        float lifeFraction = (float)this.f_107224_ / (float)this.f_107225_;

        // Worked example: a fraction of 0.75 gives alpha 1 - (0.25 / 0.5) = 0.5, and a fraction of
        // 1.0 gives 0.
        if (lifeFraction > fadeStartedAt) {
            // Smooth linear fade during second half of lifetime
            this.f_107230_ = 1.0F - ((lifeFraction - fadeStartedAt) / (1.0F - fadeStartedAt));
        } else {
            // Full opacity during first half of lifetime
            this.f_107230_ = 1.0F;
        }

        // Ensure alpha is never negative
        if (this.f_107230_ < 0.0F) {
            this.f_107230_ = 0.0F;
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return TURRET_SMOKE_RENDER_TYPE;
    }

    // Translucent render type for smoke, drawn without depth writes or face culling
    public static final ParticleRenderType TURRET_SMOKE_RENDER_TYPE = new ParticleRenderType() {
        public void m_6505_(BufferBuilder bufferBuilder, TextureManager textureManager) {
            // Depth writes are off so that overlapping translucent smoke does not hide particles
            // drawn after it. The SRC_ALPHA blend lets the alpha fade show.
            RenderSystem.depthMask(false);
            RenderSystem.setShaderTexture(0, TextureAtlas.f_118260_);
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(
                    GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA
            );
            RenderSystem.setShader(GameRenderer::m_172829_);
            RenderSystem.disableCull();
            bufferBuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        // Draws the batch begun above, then turns culling back on to undo the disableCull in the
        // begin method.
        public void m_6294_(Tesselator tesselator) {
            tesselator.m_85914_();
            RenderSystem.enableCull();
        }

        @Override
        public String toString() {
            return "TURRET_SMOKE_RENDER_TYPE";
        }
    };

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType particleType, ClientLevel level,
                                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            // Each call creates a new particle and passes this provider's sprite set to it through
            // m_108335_ before returning it.
            TurretSmokeParticle smoke = new TurretSmokeParticle(level, x, y, z, xSpeed, ySpeed, zSpeed);
            smoke.m_108335_(sprites);
            return smoke;
        }
    }
}
