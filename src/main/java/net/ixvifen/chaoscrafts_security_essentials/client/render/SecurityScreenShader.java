/*
 * Registers two client shader programs, security_screen and camera_opaque_resolve, when the mod
 * bus fires RegisterShadersEvent. Each is kept in a static field set by its registration callback.
 * get and getOpaqueResolve return those fields, which stay null until the callbacks run.
 * SecurityScreenRenderer treats a null security_screen as the cue to use its fallbacks.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "chaoscrafts_security_essentials",
        bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class SecurityScreenShader {
    /**
     * Written only by the callbacks in register, and read by render code.
     */
    private static ShaderInstance securityScreen;
    private static ShaderInstance opaqueResolve;

    private SecurityScreenShader() {}

    @SubscribeEvent
    public static void register(RegisterShadersEvent event) throws IOException {
        // An IOException from building either program propagates out of the handler. Both programs
        // use the same vertex format as the renderer's quads.
        event.registerShader(new ShaderInstance(
                event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath(
                        "chaoscrafts_security_essentials", "security_screen"),
                DefaultVertexFormat.f_85817_), shader -> securityScreen = shader);
        event.registerShader(new ShaderInstance(
                event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath(
                        "chaoscrafts_security_essentials", "camera_opaque_resolve"),
                DefaultVertexFormat.f_85817_), shader -> opaqueResolve = shader);
    }

    public static ShaderInstance get() {
        return securityScreen;
    }

    public static ShaderInstance getOpaqueResolve() {
        return opaqueResolve;
    }
}
