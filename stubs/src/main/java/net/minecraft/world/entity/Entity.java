// Stand-in for Minecraft's Entity: position, motion, bounding box and life of a thing in a level.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean removed;
    /** random */
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    /** tickCount */
    public int f_19797_;
    /** xo, yo, zo: the position at the start of this tick */
    public double f_19854_, f_19855_, f_19856_;
    /** yRot, xRot */
    private float yRot, xRot;
    /** yRotO, xRotO: the rotation at the start of this tick */
    public float f_19859_, f_19860_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** tick: moves by the delta movement */
    public void m_8119_() {
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
    }

    /** getType */
    public EntityType<?> m_6095_() { return type; }

    /** level */
    public Level m_9236_() { return level; }

    public void setLevel(Level level) { this.level = level; }

    /** getId */
    public int m_19879_() { return id; }

    /** setId */
    public void m_20234_(int id) { this.id = id; }

    /** getUUID */
    public UUID m_20148_() { return uuid; }

    /** setUUID */
    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    /** setPos */
    public void m_6034_(double x, double y, double z) { position = new Vec3(x, y, z); }

    /** moveTo: sets position and rotation, and the previous position too */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z);
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        yRot = f_19859_ = yaw;
        xRot = f_19860_ = pitch;
    }

    /** position */
    public Vec3 m_20182_() { return position; }

    /** getX */
    public double m_20185_() { return position.f_82479_; }

    /** getY */
    public double m_20186_() { return position.f_82480_; }

    /** getZ */
    public double m_20189_() { return position.f_82481_; }

    /** getYRot */
    public float m_146908_() { return yRot; }

    /** getXRot */
    public float m_146909_() { return xRot; }

    /** setYRot */
    public void m_146922_(float yaw) { yRot = yaw; }

    /** setXRot */
    public void m_146926_(float pitch) { xRot = pitch; }

    /** getDeltaMovement */
    public Vec3 m_20184_() { return deltaMovement; }

    /** setDeltaMovement */
    public void m_20256_(Vec3 motion) { deltaMovement = motion; }

    /** width and height of the bounding box */
    protected float width() { return type.width(); }

    protected float height() { return type.height(); }

    /** getBoundingBox */
    public AABB m_20191_() {
        double half = width() / 2.0;
        return new AABB(m_20185_() - half, m_20186_(), m_20189_() - half, m_20185_() + half, m_20186_() + height(), m_20189_() + half);
    }

    /** getEyeHeight */
    public float m_20192_() { return height() * 0.85F; }

    /** getEyeY */
    public double m_20188_() { return m_20186_() + m_20192_(); }

    /** getEyePosition */
    public Vec3 m_146892_() { return new Vec3(m_20185_(), m_20186_() + m_20192_(), m_20189_()); }

    /** distanceToSqr(Vec3) */
    public double m_20238_(Vec3 v) { return position.m_82557_(v); }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double x, double y, double z) { return m_20238_(new Vec3(x, y, z)); }

    /** isNoGravity */
    public boolean m_20068_() { return false; }

    /** isAlive */
    public boolean m_6084_() { return !removed; }

    /** isRemoved */
    public boolean m_213877_() { return removed; }

    /** discard */
    public void m_146870_() { removed = true; }

    /** isSpectator */
    public boolean m_5833_() { return false; }

    /** hurt: only living things take damage */
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }

    /** getAddEntityPacket */
    public Packet<ClientGamePacketListener> m_5654_() { return null; }
}
