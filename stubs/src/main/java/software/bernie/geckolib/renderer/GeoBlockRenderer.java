// Stand-in for GeckoLib's GeoBlockRenderer: runs the block entity's animation controllers and the render hooks each frame; no mesh is drawn.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.model.GeoModel;

public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable> implements BlockEntityRenderer<T> {
    protected final GeoModel<T> model;
    protected T animatable;

    public GeoBlockRenderer(GeoModel<T> model) { this.model = model; }

    public GeoModel<T> getGeoModel() { return model; }

    public T getAnimatable() { return animatable; }

    @Override
    public void m_6922_(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        animatable = blockEntity;
        blockEntity.getAnimatableInstanceCache().getManagerForId(blockEntity.m_58899_().hashCode()).tick();
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(blockEntity));
        Color color = getRenderColor(blockEntity, partialTick, packedLight);
        poseStack.m_85836_();
        // The buffer passed is null here, where GeckoLib passes the render type's vertex consumer;
        // no hook runs after preRender.
        preRender(poseStack, blockEntity, baked, buffers, null, false, partialTick, packedLight, packedOverlay,
                color.getRedFloat(), color.getGreenFloat(), color.getBlueFloat(), color.getAlphaFloat());
        poseStack.m_85849_();
    }

    public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer,
            boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {}

    public Color getRenderColor(T animatable, float partialTick, int packedLight) { return Color.WHITE; }
}
