/*
 * Mixin accessor giving read and write access to the Camera's eyeHeight and eyeHeightOld fields,
 * so client code can inspect or overwrite both values.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.mixin;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Camera.class) public interface CameraStateAccessor { @Accessor("eyeHeight") float chaoscrafts$getEyeHeight(); @Accessor("eyeHeight") void chaoscrafts$setEyeHeight(float value); @Accessor("eyeHeightOld") float chaoscrafts$getEyeHeightOld(); @Accessor("eyeHeightOld") void chaoscrafts$setEyeHeightOld(float value); }
