// Stand-in for Minecraft's AbstractArrow: flies by its motion, hits the first entity or block on its path, damage by speed.
package net.minecraft.world.entity.projectile;

import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Entity {
    private double baseDamage = 2.0;
    private Entity owner;
    private boolean inGround;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level) {
        this(type, level);
        m_7678_(x, y, z, 0, 0);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_146892_().f_82480_ - 0.1, shooter.m_20189_(), level);
        owner = shooter;
    }

    /** getPickupItem */
    protected abstract ItemStack m_7941_();

    /** setBaseDamage */
    public void m_36781_(double damage) { baseDamage = damage; }

    /** shoot */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).m_82541_().m_82520_(f_19796_.m_188583_() * 0.0075 * inaccuracy,
                f_19796_.m_188583_() * 0.0075 * inaccuracy, f_19796_.m_188583_() * 0.0075 * inaccuracy);
        m_20256_(dir.m_82490_(velocity));
        faceMotion();
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
    }

    /** Turns to face the way it flies. */
    private void faceMotion() {
        Vec3 v = m_20184_();
        m_146922_((float) Math.toDegrees(Math.atan2(v.f_82479_, v.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(v.f_82480_, Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_))));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (inGround) return;
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        EntityHitResult entityHit = findHitEntity(from, to);
        if (entityHit != null) hit = entityHit;
        if (hit instanceof EntityHitResult e) {
            m_5790_(e);
        } else if (hit instanceof BlockHitResult b && hit.m_6662_() == HitResult.Type.BLOCK) {
            m_8060_(b);
        }
        if (m_213877_()) return;
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        // Only a fall of 0.05 per tick is applied, unlike Minecraft's arrow, which also multiplies
        // its motion by 0.99 each tick in air.
        if (!m_20068_() && !inGround) m_20256_(m_20184_().m_82520_(0, -0.05, 0));
        if (!inGround) faceMotion();
    }

    private EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        AABB area = new AABB(Math.min(from.f_82479_, to.f_82479_), Math.min(from.f_82480_, to.f_82480_), Math.min(from.f_82481_, to.f_82481_),
                Math.max(from.f_82479_, to.f_82479_), Math.max(from.f_82480_, to.f_82480_), Math.max(from.f_82481_, to.f_82481_)).m_82400_(1.0);
        EntityHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        // The owner is never hit here, while Minecraft's arrow can hit its owner once it has left
        // the owner's box.
        for (Entity e : m_9236_().m_6249_(this, area, e -> e != owner && e.m_6084_() && !e.m_5833_() && e instanceof LivingEntity)) {
            Vec3 point = e.m_20191_().m_82400_(0.3).m_82371_(from, to).orElse(null);
            if (point != null && point.m_82557_(from) < bestDistance) {
                bestDistance = point.m_82557_(from);
                best = new EntityHitResult(e, point);
            }
        }
        return best;
    }

    /** onHitEntity: damage grows with speed */
    protected void m_5790_(EntityHitResult result) {
        // Rounds speed times base damage up, as Minecraft does, but never adds Minecraft's random
        // bonus for critical arrows.
        int damage = Mth.m_14045_((int) Math.ceil(m_20184_().m_82553_() * baseDamage), 0, Integer.MAX_VALUE);
        result.m_82443_().m_6469_(new DamageSource("arrow"), damage);
    }

    /** onHitBlock */
    protected void m_8060_(BlockHitResult result) {
        inGround = true;
        m_20256_(Vec3.f_82478_);
    }
}
