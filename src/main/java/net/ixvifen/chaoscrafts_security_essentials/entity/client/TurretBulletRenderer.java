/*
 * Draws a turret bullet as a thin orange-yellow tracer made of two crossed quads, one horizontal
 * and one vertical, so it shows from more than one side. Nothing is drawn until the interpolated
 * travel distance passes TurretBulletEntity.VISUAL_REVEAL_DISTANCE. After that, the tail grows
 * with the extra distance up to 0.8 blocks. The pose is rotated by interpolated yaw and pitch so
 * the tail runs along local negative X and ends at the entity's origin. Every vertex is fullbright
 * with a fixed colour over a white concrete texture, so the colour comes from the vertices.
 */
package net.ixvifen.chaoscrafts_security_essentials.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.ixvifen.chaoscrafts_security_essentials.entity.projectile.TurretBulletEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class TurretBulletRenderer extends EntityRenderer<TurretBulletEntity> {
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/white_concrete.png");

    public TurretBulletRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(TurretBulletEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Distance past the reveal point: for example, travel of 1.3 against a reveal distance of
        // 1.0 leaves 0.3, giving a 0.3-block tail.
        double distance = entity.getVisualTravelDistance(partialTicks) - TurretBulletEntity.VISUAL_REVEAL_DISTANCE;

        // Do not draw the tracer until it has travelled far enough
        if (distance <= 0.0D) {
            // The base renderer is still called on this early return, as on the drawing path.
            super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
            return;
        }

        poseStack.m_85836_();
        // Yaw and pitch are lerped between the previous and current tick, and the 90-degree offset
        // aligns local X with the travel direction.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_()) - 90.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_())));

        VertexConsumer vertexconsumer = buffer.m_6299_(RenderType.m_110488_(this.m_5478_(entity)));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();

        // Equals the distance past reveal until it reaches the 0.8-block cap, so the tracer
        // lengthens out of the reveal point.
        float tailLength = (float)Math.min(0.8D, distance);
        // Half-width, so each quad spans 0.02 blocks across.
        float thickness = 0.01F;

        // Horizontal plane layout
        vertex(vertexconsumer, matrix, normal, -tailLength, 0.0F, -thickness, 0.0F, 0.0F, 0, 1, 0);
        vertex(vertexconsumer, matrix, normal, -tailLength, 0.0F,  thickness, 0.0F, 1.0F, 0, 1, 0);
        vertex(vertexconsumer, matrix, normal, 0.0F, 0.0F,  thickness, 1.0F, 1.0F, 0, 1, 0);
        vertex(vertexconsumer, matrix, normal, 0.0F, 0.0F, -thickness, 1.0F, 0.0F, 0, 1, 0);

        // Vertical plane layout
        vertex(vertexconsumer, matrix, normal, -tailLength, -thickness, 0.0F, 0.0F, 0.0F, 0, 0, 1);
        vertex(vertexconsumer, matrix, normal, -tailLength,  thickness, 0.0F, 0.0F, 1.0F, 0, 0, 1);
        vertex(vertexconsumer, matrix, normal, 0.0F,  thickness, 0.0F, 1.0F, 1.0F, 0, 0, 1);
        vertex(vertexconsumer, matrix, normal, 0.0F, -thickness, 0.0F, 1.0F, 0.0F, 0, 0, 1);

        // Popped before the base call so the tracer rotation does not carry into it.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Emits one vertex in pose space with colour 255, 200, 0 at full alpha, no overlay, and the
     * given axis transformed by the pose's normal matrix.
     */
    public void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float x, float y, float z, float u, float v, int normalX, int normalY, int normalZ) {
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 200, 0, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880) // Fullbright packed light value
                .m_252939_(normal, normalX, normalY, normalZ)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(TurretBulletEntity entity) {
        return TEXTURE;
    }
}
