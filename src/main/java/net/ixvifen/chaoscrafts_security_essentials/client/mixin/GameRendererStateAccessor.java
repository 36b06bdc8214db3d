/*
 * Mixin accessor with read-only getters for GameRenderer's renderHand and renderBlockOutline
 * flags; it declares no setters, so callers can only observe them.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.mixin;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GameRenderer.class)
public interface GameRendererStateAccessor {
        @Accessor("renderHand")
        boolean chaoscrafts$getRenderHand();

        @Accessor("renderBlockOutline")
        boolean chaoscrafts$getRenderBlockOutline();
}
