// Stand-in for Minecraft's DimensionDataStorage: SavedData by name, loaded from and saved to <world>/data/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) { this.dataFolder = dataFolder; }

    /** computeIfAbsent */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = dataFolder.resolve(name + ".dat");
            if (Files.exists(file)) {
                // Read without gzip, unlike Minecraft's .dat files, and errors throw here, where
                // Minecraft logs them and creates fresh data.
                try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
                    data = load.apply(CompoundTag.read(in).m_128469_("data"));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            } else {
                data = create.get();
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    /** save: writes every dirty entry */
    public void m_78151_() {
        try {
            Files.createDirectories(dataFolder);
            for (Map.Entry<String, SavedData> e : cache.entrySet()) {
                if (!e.getValue().m_77764_()) continue;
                CompoundTag root = new CompoundTag();
                root.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
                // Written uncompressed with no data version, unlike Minecraft, which also logs
                // write errors instead of throwing.
                try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(dataFolder.resolve(e.getKey() + ".dat")))) {
                    root.write(out);
                }
                e.getValue().m_77760_(false);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
