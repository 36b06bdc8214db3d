// Stand-in for Minecraft's Registry (and Forge's registries): ids to values, in registration order.
package net.minecraft.core;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

public class Registry<T> implements IForgeRegistry<T> {
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new LinkedHashMap<>();

    private final ResourceKey<Registry<T>> key;
    private final Map<ResourceLocation, T> values = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new LinkedHashMap<>();

    public Registry(String name) {
        this.key = ResourceKey.create(new ResourceLocation("minecraft", name));
        BY_KEY.put(key, this);
    }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) { return (Registry<T>) BY_KEY.get(key); }

    /** Every registry, in the order the loader fires their registration events. */
    public static Collection<Registry<?>> all() { return BY_KEY.values(); }

    public ResourceKey<Registry<T>> key() { return key; }

    public void register(ResourceLocation id, T value) {
        values.put(id, value);
        keys.put(value, id);
    }

    @Override
    public ResourceLocation getKey(T value) { return keys.get(value); }

    @Override
    public T getValue(ResourceLocation id) { return values.get(id); }

    @Override
    public Collection<T> getValues() { return values.values(); }
}
