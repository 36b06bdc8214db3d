// Stand-in for Minecraft's integrated server: one overworld, its players and saved data, blocks saved to <world>/blocks.dat.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Path worldDir;
    private final DimensionDataStorage dataStorage;
    /**
     * The only level here; Minecraft also runs the nether and the end, so getAllLevels yields just
     * this one.
     */
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private Listener listener = new Listener() {};
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.dataStorage = new DimensionDataStorage(worldDir.resolve("data"));
        this.overworld = new ServerLevel(this, Level.f_46428_, dataStorage);
        ServerLifecycleHooks.setCurrentServer(this);
        loadBlocks();
    }

    /** What the server tells the client side: block changes, sounds, particles, new entities. */
    public interface Listener {
        default void blockChanged(ServerLevel level, BlockPos pos) {}

        default void sound(ServerLevel level, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

        default void particles(ServerLevel level, ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {}

        default void entityAdded(ServerLevel level, Entity entity) {}
    }

    public Listener listener() { return listener; }

    public void setListener(Listener listener) { this.listener = listener; }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** overworld */
    public ServerLevel m_129783_() { return overworld; }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() { return List.of(overworld); }

    /** getTickCount */
    public int m_129921_() { return tickCount; }

    /** Joins a player by name; the same name always gets the same id. */
    public ServerPlayer login(String name) {
        ServerPlayer existing = playerList.m_11255_(name);
        if (existing != null) return existing;
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        ServerPlayer player = new ServerPlayer(this, overworld, new GameProfile(id, name));
        // New players always appear above 0,0 here, where Minecraft puts a player with no saved
        // data near the world spawn.
        player.m_7678_(0.5, Level.GROUND_TOP + 1, 0.5, 0, 0);
        playerList.m_11261_(player);
        return player;
    }

    public void tick() {
        // Only the overworld ticks; Minecraft ticks every loaded dimension each server tick.
        tickCount++;
        overworld.tick();
    }

    /** Saves the saved data and every placed block with its block entity. */
    public void saveEverything() {
        // Minecraft saves whole chunks to region files plus player data; here no players are
        // saved, and only the blocks from placedBlocks go into one NBT file with id, property
        // values and any block entity tag.
        dataStorage.m_78151_();
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, BlockState> e : overworld.placedBlocks().entrySet()) {
            CompoundTag tag = new CompoundTag();
            BlockPos pos = e.getKey();
            tag.m_128405_("X", pos.m_123341_());
            tag.m_128405_("Y", pos.m_123342_());
            tag.m_128405_("Z", pos.m_123343_());
            tag.m_128359_("Block", String.valueOf(ForgeRegistries.BLOCKS.getKey(e.getValue().m_60734_())));
            CompoundTag props = new CompoundTag();
            e.getValue().values().forEach((p, v) -> props.m_128359_(p.m_61708_(), v.toString()));
            tag.m_128365_("Properties", props);
            BlockEntity be = overworld.m_7702_(pos);
            if (be != null) tag.m_128365_("BlockEntity", be.m_187482_());
            list.add(tag);
        }
        CompoundTag root = new CompoundTag();
        root.m_128365_("Blocks", list);
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(Files.createDirectories(worldDir).resolve("blocks.dat")))) {
            root.write(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void loadBlocks() {
        Path file = worldDir.resolve("blocks.dat");
        if (!Files.exists(file)) return;
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            ListTag list = CompoundTag.read(in).m_128437_("Blocks", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag tag = list.m_128728_(i);
                Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(tag.m_128461_("Block")));
                if (block == null) continue;
                BlockState state = block.m_49966_();
                CompoundTag props = tag.m_128469_("Properties");
                for (Property<?> p : state.values().keySet()) state = withValue(state, p, props.m_128461_(p.m_61708_()));
                BlockPos pos = new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"));
                overworld.m_7731_(pos, state, 2);
                BlockEntity be = overworld.m_7702_(pos);
                if (be != null) be.m_142466_(tag.m_128469_("BlockEntity"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
        for (T value : property.m_6908_()) {
            if (value.toString().equals(name)) return state.m_61124_(property, value);
        }
        return state;
    }
}
