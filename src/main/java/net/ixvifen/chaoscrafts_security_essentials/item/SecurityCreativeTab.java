/*
 * Declares a deferred registry of creative tabs and registers one tab, named
 * "security_essentials", whose builder receives a translation key, a SECURITY_CAMERA stack
 * supplier and a callback adding three items. register must be given the event bus for the tab to
 * be created.
 */
package net.ixvifen.chaoscrafts_security_essentials.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class SecurityCreativeTab {
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "chaoscrafts_security_essentials");

    public static final RegistryObject<CreativeModeTab> SECURITY_ESSENTIALS_TAB = TABS.register("security_essentials", () ->
            CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.chaoscrafts_security_essentials.security_essentials"))
                    .m_257737_(() -> new ItemStack(SecurityItems.SECURITY_CAMERA.get()))
                    .m_257501_((itemDisplayParameters, output) -> {
                        // Items appear in the order of these calls, and each get() needs the item
                        // already registered when the callback runs.
                        output.m_246326_(SecurityItems.SECURITY_CAMERA.get());
                        output.m_246326_(SecurityItems.MINIGUN_TURRET.get());
                        output.m_246326_(SecurityItems.AMMO_BOX.get());
                    })
                    .m_257652_());

    /**
     * Without this call, TABS is never attached and SECURITY_ESSENTIALS_TAB never resolves.
     */
    public static void register(IEventBus eventBus) {
        TABS.register(eventBus);
    }
}
