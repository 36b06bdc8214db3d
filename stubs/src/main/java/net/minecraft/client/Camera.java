// Stand-in for Minecraft's Camera: the viewpoint of a frame, set up from an entity's eyes.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    /** eyeHeight */
    private float f_90562_;
    /** eyeHeightOld */
    private float f_90563_;

    /** setup */
    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        // Unlike Minecraft, eye height advances on each call rather than each tick, and detached
        // and mirrored are ignored, so there is no third-person pull-back or turn.
        f_90563_ = f_90562_;
        f_90562_ = entity.m_20192_();
        xRot = entity.m_146909_();
        yRot = entity.m_146908_();
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0.0F);
        double eye = Mth.m_14179_(partialTick, f_90563_, f_90562_);
        position = new Vec3(Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()) + eye,
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
    }

    /** getPosition */
    public Vec3 m_90583_() { return position; }

    /** getXRot */
    public float m_90589_() { return xRot; }

    /** getYRot */
    public float m_90590_() { return yRot; }

    /** rotation */
    public Quaternionf m_253121_() { return rotation; }
}
