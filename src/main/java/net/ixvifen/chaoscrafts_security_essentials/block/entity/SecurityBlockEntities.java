/*
 * Registers the block entity types for the camera and turret, each bound to its block from
 * SecurityBlocks. The suppliers call get() on those block RegistryObjects, so they depend on
 * blocks being registered first, which Forge does before block entity types.
 */
package net.ixvifen.chaoscrafts_security_essentials.block.entity;

import net.ixvifen.chaoscrafts_security_essentials.block.SecurityBlocks;
import net.ixvifen.chaoscrafts_security_essentials.block.entity.minigun_turret.MinigunTurretEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class SecurityBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "chaoscrafts_security_essentials");

    public static final RegistryObject<BlockEntityType<SecurityCameraEntity>> SECURITY_CAMERA_ENTITY =
            BLOCK_ENTITIES.register("security_camera_entity", () ->
                    BlockEntityType.Builder.m_155273_(SecurityCameraEntity::new, SecurityBlocks.SECURITY_CAMERA.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<MinigunTurretEntity>> MINIGUN_TURRET_ENTITY =
            BLOCK_ENTITIES.register("minigun_turret_entity", () ->
                    BlockEntityType.Builder.m_155273_(MinigunTurretEntity::new, SecurityBlocks.MINIGUN_TURRET.get()).m_58966_(null));

    /**
     * Call with the mod event bus alongside SecurityBlocks.register; the camera block's ticker
     * looks up SECURITY_CAMERA_ENTITY and needs this registration.
     */
    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
