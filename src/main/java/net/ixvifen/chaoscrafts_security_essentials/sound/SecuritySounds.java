/*
 * Declares the turret's eight sound events in a deferred register under the mod's namespace. Each
 * one is built by the private register helper with the same broadcast range. The public register
 * overload attaches the register to the mod event bus, so the suppliers run at registry time.
 */
package net.ixvifen.chaoscrafts_security_essentials.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class SecuritySounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "chaoscrafts_security_essentials");

    /**
     * These calls run during static initialization, before the range field below is declared. That
     * works because the range is a compile-time constant and is read only inside each supplier.
     */
    public static final RegistryObject<SoundEvent> MINIGUN_FIRE_SINGLE = register("minigun_fire_single");
    public static final RegistryObject<SoundEvent> MINIGUN_TURRET_SPINUP_1 = register("minigun_turret_spinup_1");
    public static final RegistryObject<SoundEvent> MINIGUN_TURRET_SPINUP_2 = register("minigun_turret_spinup_2");
    public static final RegistryObject<SoundEvent> MINIGUN_TURRET_SPINUP_3 = register("minigun_turret_spinup_3");
    public static final RegistryObject<SoundEvent> MINIGUN_TURRET_SPINUP_4 = register("minigun_turret_spinup_4");
    public static final RegistryObject<SoundEvent> MINIGUN_TURRET_SPINNING = register("minigun_turret_spinning");
    public static final RegistryObject<SoundEvent> MINIGUN_TURRET_SPINDOWN = register("minigun_turret_spindown");
    public static final RegistryObject<SoundEvent> MINIGUN_TURRET_OVERHEAT = register("minigun_turret_overheat");

    /**
     * Every event above is built with this single value, so changing it affects all eight sounds
     * at once.
     */
    private static final float TURRET_SOUND_BROADCAST_RANGE = 256f;

    /**
     * Uses the name both as the registry key and as the path of the location given to m_262856_,
     * together with the shared range.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("chaoscrafts_security_essentials", name);
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262856_(location, TURRET_SOUND_BROADCAST_RANGE));
    }

    public static void register(IEventBus eventBus) {
        SOUND_EVENTS.register(eventBus);
    }
}
