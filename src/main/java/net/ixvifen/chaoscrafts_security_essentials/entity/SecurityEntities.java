package net.ixvifen.chaoscrafts_security_essentials.entity;

import net.ixvifen.chaoscrafts_security_essentials.entity.projectile.TurretBulletEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds the mod's entity types. Entries only resolve once register has attached ENTITY_TYPES to
 * the given bus. The registry name and the builder identifier are both turret_bullet and should
 * stay the same.
 */
public class SecurityEntities {
    /* The specific registry for entity types within our mod's namespace */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "chaoscrafts_security_essentials");

    /* Registering the Turret Bullet projectile */
    public static final RegistryObject<EntityType<TurretBulletEntity>> TURRET_BULLET =
            ENTITY_TYPES.register("turret_bullet",
                    () -> EntityType.Builder.<TurretBulletEntity>m_20704_(TurretBulletEntity::new, MobCategory.MISC)
                            .m_20699_(0.1F, 0.1F) // Hitbox size
                            .m_20702_(4)          // Client tracking range
                            .m_20717_(20)         // Client update interval
                            .m_20712_("turret_bullet")); // Entity identifier

    /* Attaches the register to the given event bus */
    public static void register(IEventBus eventBus) {
        ENTITY_TYPES.register(eventBus);
    }
}
