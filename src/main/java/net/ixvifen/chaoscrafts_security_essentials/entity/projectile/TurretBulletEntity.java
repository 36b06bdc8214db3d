/*
 * Implements a projectile that flies straight along its launch direction and then bends toward a
 * randomly offset velocity, so turret spread begins some distance past the muzzle. setSpread is
 * called once the projectile has a velocity. It stores the launch direction, the point where
 * spread is measured from, and the offset target velocity. Each m_8119_ tick reads these fields to
 * either hold the straight course or steer toward the target. The same fields travel to the client
 * through the spawn data, where getVisualTravelDistance measures progress from origin.
 */
package net.ixvifen.chaoscrafts_security_essentials.entity.projectile;

import net.ixvifen.chaoscrafts_security_essentials.entity.SecurityEntities;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

public class TurretBulletEntity extends AbstractArrow implements IEntityAdditionalSpawnData {

    public static final double VISUAL_REVEAL_DISTANCE = 2.5D;

    /**
     * Launch point, set by the position constructor or, when still null, by setSpread from
     * m_20182_; it is the base for spreadOrigin and getVisualTravelDistance.
     */
    private Vec3 origin;
    private Vec3 spreadOrigin;
    /**
     * Velocity the bullet steers toward once the straight phase ends; while it is null, m_8119_
     * does no steering at all.
     */
    private Vec3 targetVelocity;
    private Vec3 initialDirection;
    /**
     * Radius around spreadOrigin (or origin) within which the bullet keeps its launch line,
     * compared squared in m_8119_.
     */
    private double spreadDelay;

    public TurretBulletEntity(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public TurretBulletEntity(Level level, LivingEntity shooter) {
        super(SecurityEntities.TURRET_BULLET.get(), shooter, level);
    }

    public TurretBulletEntity(Level level, double x, double y, double z) {
        super(SecurityEntities.TURRET_BULLET.get(), x, y, z, level);
        this.origin = new Vec3(x, y, z);
    }

    /**
     * Call after the velocity is set, since direction and speed are read from m_20184_; with the
     * shooter constructor origin is still null here and is filled from m_20182_ at this moment.
     */
    public void setSpread(float inaccuracy, double spreadDelay) {
        this.spreadDelay = spreadDelay;
        if (this.origin == null) {
            this.origin = this.m_20182_();
        }

        Vec3 currentVel = this.m_20184_();
        // When the velocity is negligible, spreadDelay and origin stay stored but targetVelocity
        // stays null, so the bullet later flies unsteered.
        if (currentVel.m_82556_() < 1.0E-7) return;

        Vec3 direction = currentVel.m_82541_();
        this.initialDirection = direction;
        final double speed = currentVel.m_82553_();
        this.spreadOrigin = this.origin.m_82549_(direction.m_82490_(VISUAL_REVEAL_DISTANCE));

        // Each axis gets independent noise of m_188583_() times 0.0075 times inaccuracy;
        // inaccuracy 4 gives a factor of 0.03, and 0 leaves the launch direction unchanged.
        double dx = direction.f_82479_ + this.f_19796_.m_188583_() * 0.0075F * inaccuracy;
        double dy = direction.f_82480_ + this.f_19796_.m_188583_() * 0.0075F * inaccuracy;
        double dz = direction.f_82481_ + this.f_19796_.m_188583_() * 0.0075F * inaccuracy;

        // Rescaled to the launch speed so the spread alters only the heading, not how fast the
        // bullet travels.
        this.targetVelocity = new Vec3(dx, dy, dz).m_82541_().m_82490_(speed);
    }

    @Override
    protected ItemStack m_7941_() {
        return ItemStack.f_41583_;
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        this.m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        this.m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (this.f_19797_ > 200) {
            this.m_146870_();
        }

        if (this.targetVelocity != null && this.origin != null) {
            // Distance is taken from spreadOrigin when present, else origin; for spreadDelay 3 the
            // bullet holds its line while distSqr is at most 9.
            Vec3 spreadReference = this.spreadOrigin != null ? this.spreadOrigin : this.origin;
            double distSqr = this.m_20182_().m_82557_(spreadReference);

            // Fly straight until the spread delay distance is passed, then steer toward the spread velocity
            if (distSqr <= this.spreadDelay * this.spreadDelay) {
                if (this.initialDirection != null) {
                    double speed = this.m_20184_().m_82553_();
                    this.m_20256_(this.initialDirection.m_82490_(speed));
                }
            } else {
                Vec3 currentVel = this.m_20184_();
                // The fixed factor 0.1 given to m_165921_ each tick makes the turn toward
                // targetVelocity gradual over many ticks instead of a single jump.
                double lerp = 0.1;
                Vec3 newVel = currentVel.m_165921_(this.targetVelocity, lerp);
                this.m_20256_(newVel);
            }
        }
    }

    @Override
    public boolean m_20068_() {
        return true;
    }

    /**
     * Interpolates the position by partialTicks between the f_19854_ fields and the current
     * coordinates, then measures it against origin: along initialDirection via m_82526_ when set,
     * else the full length, clamped at 0; returns 0 with no origin.
     */
    public double getVisualTravelDistance(float partialTicks) {
        if (this.origin == null) return 0;
        Vec3 renderPosition = new Vec3(
                Mth.m_14139_(partialTicks, this.f_19854_, this.m_20185_()),
                Mth.m_14139_(partialTicks, this.f_19855_, this.m_20186_()),
                Mth.m_14139_(partialTicks, this.f_19856_, this.m_20189_())
        );
        Vec3 travelled = renderPosition.m_82546_(this.origin);
        double distance = this.initialDirection == null ?
                travelled.m_82553_() :
                travelled.m_82526_(this.initialDirection);
        return Math.max(0, distance);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        // Layout is spreadDelay, then origin, targetVelocity, spreadOrigin and initialDirection,
        // each as a flag plus three doubles when present; readSpawnData must mirror this order
        // exactly, and with all present it is 8 + 4 + 96 = 108 bytes.
        buffer.writeDouble(this.spreadDelay);

        if (this.origin != null) {
            buffer.writeBoolean(true);
            buffer.writeDouble(this.origin.f_82479_);
            buffer.writeDouble(this.origin.f_82480_);
            buffer.writeDouble(this.origin.f_82481_);
        } else {
            buffer.writeBoolean(false);
        }

        if (this.targetVelocity != null) {
            buffer.writeBoolean(true);
            buffer.writeDouble(this.targetVelocity.f_82479_);
            buffer.writeDouble(this.targetVelocity.f_82480_);
            buffer.writeDouble(this.targetVelocity.f_82481_);
        } else {
            buffer.writeBoolean(false);
        }

        if (this.spreadOrigin != null) {
            buffer.writeBoolean(true);
            buffer.writeDouble(this.spreadOrigin.f_82479_);
            buffer.writeDouble(this.spreadOrigin.f_82480_);
            buffer.writeDouble(this.spreadOrigin.f_82481_);
        } else {
            buffer.writeBoolean(false);
        }

        if (this.initialDirection != null) {
            buffer.writeBoolean(true);
            buffer.writeDouble(this.initialDirection.f_82479_);
            buffer.writeDouble(this.initialDirection.f_82480_);
            buffer.writeDouble(this.initialDirection.f_82481_);
        } else {
            buffer.writeBoolean(false);
        }
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buffer) {
        this.spreadDelay = buffer.readDouble();

        // A false flag leaves the field at its constructor value, matching a null on the sending
        // side.
        if (buffer.readBoolean()) {
            this.origin = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        }

        if (buffer.readBoolean()) {
            this.targetVelocity = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        }

        if (buffer.readBoolean()) {
            this.spreadOrigin = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        }

        if (buffer.readBoolean()) {
            this.initialDirection = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        }
    }
}
