/*
 * Exposes five LevelRenderer render-target fields (translucent, item entity, particles, weather,
 * clouds) through Mixin accessors; each getter returns whatever the field holds when it is called,
 * and no setters exist.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin({LevelRenderer.class})
public interface LevelRendererTargetsAccessor {
@Accessor("translucentTarget") RenderTarget chaoscrafts$getTranslucentTarget();
@Accessor("itemEntityTarget") RenderTarget chaoscrafts$getItemEntityTarget();
@Accessor("particlesTarget") RenderTarget chaoscrafts$getParticlesTarget();
@Accessor("weatherTarget") RenderTarget chaoscrafts$getWeatherTarget();
@Accessor("cloudsTarget") RenderTarget chaoscrafts$getCloudsTarget();
}
