// Stand-in for Minecraft's GameRenderer: each frame renders the level from the camera (sky, checker ground, pillars, block entities, entities, particles) into the main target, then the screen.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color", DefaultVertexFormat.f_85815_);
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex", DefaultVertexFormat.f_85817_);
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color", DefaultVertexFormat.f_85819_);
    private static final ShaderInstance PARTICLE = new ShaderInstance("particle", DefaultVertexFormat.f_85813_);
    /**
     * Block entities and entities all get this one packed light, where Minecraft's renderer reads
     * the light at each one's position.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    private final Minecraft minecraft;
    /** mainCamera */
    private final Camera f_109054_ = new Camera();
    /** renderHand */
    private boolean f_109070_ = true;
    /** renderBlockOutline */
    private boolean f_109071_ = true;

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    /** getPositionColorShader */
    public static ShaderInstance m_172811_() { return POSITION_COLOR; }

    /** getPositionTexShader */
    public static ShaderInstance m_172817_() { return POSITION_TEX; }

    /** getPositionTexColorShader */
    public static ShaderInstance m_172820_() { return POSITION_TEX_COLOR; }

    /** getParticleShader */
    public static ShaderInstance m_172829_() { return PARTICLE; }

    /** getMainCamera */
    public Camera m_109153_() { return f_109054_; }

    /** setRenderHand */
    public void m_172736_(boolean render) { f_109070_ = render; }

    /** setRenderBlockOutline */
    public void m_172775_(boolean render) { f_109071_ = render; }

    /** render: the level, then the open screen */
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        if (renderLevel && minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
            m_109089_(partialTick, nanoTime, new PoseStack());
        }
        // Only an open screen is drawn over the level; Minecraft's renderer also draws the in-game
        // HUD and toasts here.
        if (minecraft.f_91080_ != null) {
            RenderTarget target = minecraft.m_91385_();
            target.m_83947_(true);
            GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
            int width = minecraft.m_91268_().m_85445_();
            int height = minecraft.m_91268_().m_85446_();
            RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0, width, height, 0, 1000, 3000), VertexSorting.f_276633_);
            PoseStack modelView = RenderSystem.getModelViewStack();
            modelView.m_85836_();
            modelView.m_166856_();
            modelView.m_85837_(0, 0, -2000);
            RenderSystem.applyModelViewMatrix();
            RenderSystem.disableDepthTest();
            GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_());
            minecraft.f_91080_.m_88315_(graphics, (int) minecraft.mouseX, (int) minecraft.mouseY, partialTick);
            graphics.m_280262_();
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.enableDepthTest();
        }
    }

    /** renderLevel: draws the scene seen from the camera entity into getMainRenderTarget() */
    public void m_109089_(float partialTick, long finishNanoTime, PoseStack poseStack) {
        // The renderHand and renderBlockOutline flags are stored but never read, so no hand or
        // block outline is drawn, unlike Minecraft.
        Entity viewer = minecraft.f_91075_ != null ? minecraft.f_91075_ : minecraft.f_91074_;
        Camera camera = f_109054_;
        camera.m_90575_(minecraft.f_91073_, viewer, !minecraft.f_91066_.m_92176_().m_90612_(), minecraft.f_91066_.m_92176_().m_90613_(), partialTick);
        RenderTarget target = minecraft.m_91385_();
        target.m_83947_(true);
        float aspect = target.f_83915_ / (float) Math.max(1, target.f_83916_);
        // The FOV stays at 70 degrees whatever the options say, and the far plane stays at 512
        // rather than following render distance as it does in Minecraft.
        RenderSystem.setProjectionMatrix(new Matrix4f().setPerspective((float) Math.toRadians(70.0), aspect, 0.05F, 512.0F), VertexSorting.f_276450_);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(camera.m_90589_()));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(camera.m_90590_() + 180.0F));
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_166856_();
        modelView.m_252931_(poseStack.m_85850_().m_252922_());
        RenderSystem.applyModelViewMatrix();
        drawSky();
        RenderSystem.enableDepthTest();
        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
        Vec3 cam = camera.m_90583_();
        // A gradient sky quad and a checkered ground with pillars around the camera replace
        // Minecraft's sky and chunk rendering, so no level blocks are drawn.
        drawGroundAndPillars(cam);
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        PoseStack world = new PoseStack();
        for (BlockEntity be : minecraft.f_91073_.blockEntities().values()) {
            BlockEntityRenderer<BlockEntity> renderer = BlockEntityRenderers.get(be);
            if (renderer == null) continue;
            world.m_85836_();
            world.m_85837_(be.m_58899_().m_123341_() - cam.f_82479_, be.m_58899_().m_123342_() - cam.f_82480_, be.m_58899_().m_123343_() - cam.f_82481_);
            renderer.m_6922_(be, partialTick, world, buffers, FULL_BRIGHT, OverlayTexture.f_118083_);
            world.m_85849_();
        }
        for (Entity entity : minecraft.f_91073_.entities()) {
            // The camera entity is skipped even in third-person view, where Minecraft's renderer
            // draws it.
            if (entity == viewer) continue;
            EntityRenderer<Entity> renderer = EntityRenderers.get(entity);
            if (renderer == null) continue;
            world.m_85836_();
            world.m_85837_(Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()) - cam.f_82479_,
                    Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()) - cam.f_82480_,
                    Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()) - cam.f_82481_);
            // Yaw is passed unlerped, while Minecraft interpolates it between the previous and
            // current rotation with partialTick.
            renderer.m_7392_(entity, entity.m_146908_(), partialTick, world, buffers, FULL_BRIGHT);
            world.m_85849_();
        }
        buffers.m_109911_();
        minecraft.f_91061_.render(camera, partialTick);
        modelView.m_85849_();
        RenderSystem.applyModelViewMatrix();
    }

    private static void drawSky() {
        Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_166856_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(new Matrix4f(), VertexSorting.f_276633_);
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        b.m_5483_(-1, -1, 0).m_193479_(0xFFB8D8FF).m_5752_();
        b.m_5483_(1, -1, 0).m_193479_(0xFFB8D8FF).m_5752_();
        b.m_5483_(1, 1, 0).m_193479_(0xFF3A6FD0).m_5752_();
        b.m_5483_(-1, 1, 0).m_193479_(0xFF3A6FD0).m_5752_();
        Tesselator.m_85913_().m_85914_();
        modelView.m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);
    }

    private static void drawGroundAndPillars(Vec3 cam) {
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        int cx = Mth.m_14107_(cam.f_82479_);
        int cz = Mth.m_14107_(cam.f_82481_);
        float top = (float) (Level.GROUND_TOP + 1 - cam.f_82480_);
        for (int x = cx - 48; x < cx + 48; x += 2) {
            for (int z = cz - 48; z < cz + 48; z += 2) {
                int color = ((x >> 1) + (z >> 1) & 1) == 0 ? 0xFF4F9A3A : 0xFF8C6A3C;
                float x0 = (float) (x - cam.f_82479_), z0 = (float) (z - cam.f_82481_);
                b.m_5483_(x0, top, z0).m_193479_(color).m_5752_();
                b.m_5483_(x0, top, z0 + 2).m_193479_(color).m_5752_();
                b.m_5483_(x0 + 2, top, z0 + 2).m_193479_(color).m_5752_();
                b.m_5483_(x0 + 2, top, z0).m_193479_(color).m_5752_();
            }
        }
        // A coloured pillar every 12 blocks, three blocks tall.
        for (int x = Math.floorDiv(cx - 48, 12) * 12; x < cx + 48; x += 12) {
            for (int z = Math.floorDiv(cz - 48, 12) * 12; z < cz + 48; z += 12) {
                int color = 0xFF000000 | Mth.m_14169_((Math.floorMod(x * 7 + z * 13, 97)) / 97.0F, 0.8F, 0.9F);
                box(b, (float) (x + 5 - cam.f_82479_), top, (float) (z + 5 - cam.f_82481_), 1.0F, 3.0F, color);
            }
        }
        Tesselator.m_85913_().m_85914_();
    }

    private static void box(BufferBuilder b, float x, float y, float z, float size, float height, int color) {
        float[][] faces = {
                {x, y, z, x + size, y, z, x + size, y + height, z, x, y + height, z},
                {x, y, z + size, x, y + height, z + size, x + size, y + height, z + size, x + size, y, z + size},
                {x, y, z, x, y + height, z, x, y + height, z + size, x, y, z + size},
                {x + size, y, z, x + size, y, z + size, x + size, y + height, z + size, x + size, y + height, z},
                {x, y + height, z, x + size, y + height, z, x + size, y + height, z + size, x, y + height, z + size}};
        for (int f = 0; f < faces.length; f++) {
            int shade = f == 4 ? color : (color & 0xFEFEFE) >> 1 | 0xFF000000 | (color & 0x808080);
            for (int i = 0; i < 12; i += 3) b.m_5483_(faces[f][i], faces[f][i + 1], faces[f][i + 2]).m_193479_(shade).m_5752_();
        }
    }
}
