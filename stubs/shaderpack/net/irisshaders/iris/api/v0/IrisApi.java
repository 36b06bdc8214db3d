// Stand-in for the shader-pack loader's public API: a shader pack is in use; this renderer has no shadow pass.
// Kept off the default class path; see README ("Start with the shader-pack API").
package net.irisshaders.iris.api.v0;

public class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    public static IrisApi getInstance() { return INSTANCE; }

    public boolean isShaderPackInUse() { return true; }

    public boolean isRenderingShadowPass() { return false; }
}
