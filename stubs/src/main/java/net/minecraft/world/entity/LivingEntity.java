// Stand-in for Minecraft's LivingEntity: health, damage and death.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = m_21233_();
    }

    /** getMaxHealth */
    public float m_21233_() { return 20.0F; }

    /** getHealth */
    public float m_21223_() { return health; }

    /** setHealth */
    public void m_21153_(float value) { health = Math.max(0.0F, Math.min(value, m_21233_())); }

    /** isDeadOrDying */
    public boolean m_21224_() { return health <= 0.0F; }

    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0.0F; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_21224_() || amount <= 0) return false;
        m_21153_(health - amount);
        if (m_21224_()) {
            // Minecraft keeps a dead mob for its death animation before removal; this stub
            // discards it at once.
            m_146870_();
            System.out.println("[entity] " + EntityType.m_20613_(m_6095_()) + " died");
        }
        return true;
    }
}
