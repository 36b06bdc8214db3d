// Stand-in for Forge's ForgeRegistries: the game registries, blocks and items first as Forge fires them.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Typed as Registry here, where Forge's fields are IForgeRegistry; only six registries are
 * offered.
 */
public class ForgeRegistries {
    public static final Registry<Block> BLOCKS = new Registry<>("block");
    public static final Registry<Item> ITEMS = new Registry<>("item");
    public static final Registry<EntityType<?>> ENTITY_TYPES = new Registry<>("entity_type");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new Registry<>("block_entity_type");
    public static final Registry<SoundEvent> SOUND_EVENTS = new Registry<>("sound_event");
    public static final Registry<ParticleType<?>> PARTICLE_TYPES = new Registry<>("particle_type");
}
