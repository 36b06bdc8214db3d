// Stand-in for Minecraft's ServerLevel: the server's level, its players, saved data and what it sends to clients.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    /** Block changes are sent to the client at the end of the tick, as the chunk holder does. */
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.m_213877_()) players.add(p);
        return players;
    }

    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        changedBlocks.add(pos);
    }

    @Override
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The except player is ignored; Minecraft skips sending the sound to that player.
        server.listener().sound(this, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    @Override
    public boolean m_7967_(Entity entity) {
        super.m_7967_(entity);
        server.listener().entityAdded(this, entity);
        // Always true here; Minecraft returns false when the entity is not added, as on a
        // duplicate UUID.
        return true;
    }

    /** sendParticles */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        server.listener().particles(this, type, x, y, z, count, dx, dy, dz, speed);
        // Minecraft returns how many players got the particles, not the count.
        return count;
    }

    public void tick() {
        gameTime++;
        tickBlockEntities();
        tickEntities();
        List<BlockPos> changed = new ArrayList<>(changedBlocks);
        changedBlocks.clear();
        for (BlockPos pos : changed) server.listener().blockChanged(this, pos);
    }
}
