// Stand-in for Forge's IForgeRegistry: lookups by id and value.
package net.minecraftforge.registries;

import java.util.Collection;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<T> {
    ResourceLocation getKey(T value);

    T getValue(ResourceLocation id);

    Collection<T> getValues();
}
