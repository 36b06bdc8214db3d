// Stand-in for Minecraft's LevelRenderer: the extra targets of the "fabulous" setting (off here, so none are made).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

public class LevelRenderer {
    /** translucentTarget */
    private RenderTarget f_109413_;
    /** itemEntityTarget */
    private RenderTarget f_109414_;
    /** particlesTarget */
    private RenderTarget f_109415_;
    /** weatherTarget */
    private RenderTarget f_109416_;
    /** cloudsTarget */
    private RenderTarget f_109417_;
}
