/*
 * Collects the mod's two particle types in one deferred register under the mod's namespace.
 * Nothing reaches the game registry until register is called with the mod event bus. After that,
 * each RegistryObject resolves to its SimpleParticleType.
 */
package net.ixvifen.chaoscrafts_security_essentials.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class SecurityParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "chaoscrafts_security_essentials");

    public static final RegistryObject<SimpleParticleType> TURRET_SMOKE_PARTICLE =
            PARTICLE_TYPES.register("turret_smoke_particle", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> MUZZLE_FLASH_PARTICLE =
            PARTICLE_TYPES.register("muzzle_flash_particle", () -> new SimpleParticleType(true));

    /**
     * Call this once during mod setup. The types are built from their suppliers only when the bus
     * fires the registry event.
     */
    public static void register(IEventBus modEventBus) {
        PARTICLE_TYPES.register(modEventBus);
    }
}
