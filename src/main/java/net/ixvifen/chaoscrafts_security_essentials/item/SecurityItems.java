/*
 * Registers the three mod items through a deferred register. Two of them wrap blocks from
 * SecurityBlocks, and the ammo box is a standalone item. Each constructor runs lazily in its
 * supplier when the registry fires, not at class load.
 */
package net.ixvifen.chaoscrafts_security_essentials.item;

import net.ixvifen.chaoscrafts_security_essentials.block.SecurityBlocks;
import net.ixvifen.chaoscrafts_security_essentials.item.custom.AmmoBoxItem;
import net.ixvifen.chaoscrafts_security_essentials.item.custom.SecurityCameraItem;
import net.ixvifen.chaoscrafts_security_essentials.item.custom.minigun_turret.MinigunTurretItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class SecurityItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "chaoscrafts_security_essentials");

    public static final RegistryObject<Item> SECURITY_CAMERA = ITEMS.register("security_camera",
            () -> new SecurityCameraItem(SecurityBlocks.SECURITY_CAMERA.get(), new Item.Properties()));
    public static final RegistryObject<Item> MINIGUN_TURRET = ITEMS.register("minigun_turret",
            () -> new MinigunTurretItem(SecurityBlocks.MINIGUN_TURRET.get(), new Item.Properties()));
    public static final RegistryObject<Item> AMMO_BOX = ITEMS.register("ammo_box",
            () -> new AmmoBoxItem(new Item.Properties().m_41487_(1).m_41503_(1)));

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
