/*
 * Registers two blocks under the chaoscrafts_security_essentials namespace through a deferred
 * register, each backed by its own block class and built from an identical property chain. Nothing
 * is created until register attaches the deferred register to the mod event bus and the block
 * registry event fires, and the RegistryObject fields only resolve after that.
 */
package net.ixvifen.chaoscrafts_security_essentials.block;

import net.ixvifen.chaoscrafts_security_essentials.block.custom.SecurityCameraBlock;
import net.ixvifen.chaoscrafts_security_essentials.block.custom.minigun_turret.MinigunTurretBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class SecurityBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS,
            "chaoscrafts_security_essentials");

    /**
     * The supplier runs when the block registry is filled, so the block instance is created then
     * and not when this class loads.
     */
    public static final RegistryObject<Block> SECURITY_CAMERA = BLOCKS.register("security_camera",
            () -> new SecurityCameraBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                    .m_60955_()
                    .m_60913_(5.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_)));
    public static final RegistryObject<Block> MINIGUN_TURRET = BLOCKS.register("minigun_turret",
            () -> new MinigunTurretBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                    .m_60955_()
                    .m_60913_(5.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_)));

    /**
     * Must be called with the mod event bus during setup, or neither block is registered.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
