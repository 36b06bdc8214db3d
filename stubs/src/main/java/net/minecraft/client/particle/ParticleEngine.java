// Stand-in for Minecraft's ParticleEngine: providers by type, sprite sets from particles/*.json, ticking and drawing live particles.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleRenderType, List<Particle>> particles = new LinkedHashMap<>();
    private ClientLevel level;

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) { providers.put(type, provider); }

    /** A sprite set read from assets/<ns>/particles/<name>.json; its sprites are blank placeholders. */
    public SpriteSet loadSprites(ParticleType<?> type) {
        ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(type);
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        try (InputStream in = ResourceProvider.CLASS_PATH.open(new ResourceLocation(id.m_135827_(), "particles/" + id.m_135815_() + ".json"))) {
            for (JsonElement e : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("textures")) {
                sprites.add(new TextureAtlasSprite());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Missing particle definition for " + id, e);
        }
        return new SpriteSet() {
            // A lifetime of zero is read as one here; Minecraft's sprite set divides by the
            // lifetime as given.
            @Override
            public TextureAtlasSprite m_5819_(int age, int lifetime) { return sprites.get(age * (sprites.size() - 1) / Math.max(1, lifetime)); }

            @Override
            public TextureAtlasSprite m_213979_(RandomSource random) { return sprites.get(random.m_188503_(sprites.size())); }
        };
    }

    /** createParticle */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle m_107370_(T options, double x, double y, double z, double dx, double dy, double dz) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.m_6012_());
        if (provider == null || level == null) return null;
        Particle particle = provider.m_6966_(options, level, x, y, z, dx, dy, dz);
        // A new particle joins its render group at once and without a limit, whereas Minecraft
        // queues it until the next tick and keeps at most 16384 per render type, dropping the
        // oldest.
        if (particle != null) particles.computeIfAbsent(particle.m_7556_(), t -> new ArrayList<>()).add(particle);
        return particle;
    }

    /** tick */
    public void m_107388_() {
        for (List<Particle> group : particles.values()) {
            for (Particle p : new ArrayList<>(group)) p.m_5989_();
            group.removeIf(p -> !p.m_107276_());
        }
    }

    /** render: each render type draws its particles */
    public void render(Camera camera, float partialTick) {
        Tesselator tesselator = Tesselator.m_85913_();
        // Groups draw in the order their first particle arrived, whereas Minecraft draws render
        // types in a fixed order.
        for (Map.Entry<ParticleRenderType, List<Particle>> e : particles.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            BufferBuilder builder = tesselator.m_85915_();
            e.getKey().m_6505_(builder, Minecraft.m_91087_().m_91097_());
            for (Particle p : e.getValue()) p.m_5744_(builder, camera, partialTick);
            e.getKey().m_6294_(tesselator);
        }
    }
}
