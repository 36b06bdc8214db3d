// Stand-in for GeckoLib's GeoItemRenderer: an item renderer over a GeoModel, running its item's controllers; no mesh is drawn.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/**
 * Each render call ticks an animation manager keyed by the stack's identity hash and fetches the
 * baked model, ignoring pose, buffers and light.
 */
public class GeoItemRenderer<T extends net.minecraft.world.item.Item & GeoAnimatable> extends BlockEntityWithoutLevelRenderer {
    private final GeoModel<T> model;
    protected ItemStack currentItemStack;
    protected T animatable;

    public GeoItemRenderer(GeoModel<T> model) { this.model = model; }

    public GeoModel<T> getGeoModel() { return model; }

    public ItemStack getCurrentItemStack() { return currentItemStack; }

    @Override
    @SuppressWarnings("unchecked")
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        currentItemStack = stack;
        animatable = (T) stack.m_41720_();
        animatable.getAnimatableInstanceCache().getManagerForId(System.identityHashCode(stack)).tick();
        GeoModel<T> current = getGeoModel();
        current.getBakedModel(current.getModelResource(animatable));
    }
}
