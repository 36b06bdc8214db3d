package net.ixvifen.chaoscrafts_security_essentials.client.sound;

import net.ixvifen.chaoscrafts_security_essentials.ConfigHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Volume gains for turret sounds, which use no built-in attenuation. Both are measured from the
 * listener, the local player's eyes.
 */
public final class TurretSoundMath {
    // Gain kept when a block stands between the listener and the source.
    private static final float OCCLUDED_GAIN = 0.5F;

    private TurretSoundMath() {
    }

    /** Falls by 1% for each 1% of turretSoundRange and is silent at the limit. */
    public static float distanceGain(double x, double y, double z) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return 1.0F;
        double range = ConfigHandler.CLIENT.turretSoundRange.get();
        double distance = minecraft.f_91074_.m_146892_().m_82554_(new Vec3(x, y, z));
        return (float) Math.max(0.0D, Math.min(1.0D, 1.0D - distance / range));
    }

    /** Lower when a block other than the source's own stands in the way; 1 without a level. */
    public static float occlusionGain(double x, double y, double z) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) return 1.0F;
        Vec3 listener = minecraft.f_91074_.m_146892_();
        BlockHitResult hit = minecraft.f_91073_.m_45547_(new ClipContext(listener, new Vec3(x, y, z),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, minecraft.f_91074_));
        boolean blocked = hit.m_6662_() == HitResult.Type.BLOCK
                && !hit.m_82425_().equals(BlockPos.m_274561_(x, y, z));
        return blocked ? OCCLUDED_GAIN : 1.0F;
    }
}
