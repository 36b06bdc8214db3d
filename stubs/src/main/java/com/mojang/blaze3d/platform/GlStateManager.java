// Stand-in for Mojang's GlStateManager: the blend factor names.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;

public class GlStateManager {
    /**
     * Only four constants exist here; Minecraft's enum has more, such as DST_COLOR.
     */
    public enum SourceFactor {
        ONE(GL11.GL_ONE), ZERO(GL11.GL_ZERO), SRC_ALPHA(GL11.GL_SRC_ALPHA), ONE_MINUS_SRC_ALPHA(GL11.GL_ONE_MINUS_SRC_ALPHA);

        public final int value;

        SourceFactor(int value) { this.value = value; }
    }

    public enum DestFactor {
        ONE(GL11.GL_ONE), ZERO(GL11.GL_ZERO), SRC_ALPHA(GL11.GL_SRC_ALPHA), ONE_MINUS_SRC_ALPHA(GL11.GL_ONE_MINUS_SRC_ALPHA);

        public final int value;

        DestFactor(int value) { this.value = value; }
    }
}
