package net.ixvifen.chaoscrafts_security_essentials;

import java.nio.file.Path;
import net.ixvifen.chaoscrafts_security_essentials.backend.CameraLifecycleEvents;
import net.ixvifen.chaoscrafts_security_essentials.block.SecurityBlocks;
import net.ixvifen.chaoscrafts_security_essentials.block.entity.SecurityBlockEntities;
import net.ixvifen.chaoscrafts_security_essentials.client.sound.TurretSoundManager;
import net.ixvifen.chaoscrafts_security_essentials.entity.SecurityEntities;
import net.ixvifen.chaoscrafts_security_essentials.item.SecurityCreativeTab;
import net.ixvifen.chaoscrafts_security_essentials.item.SecurityItems;
import net.ixvifen.chaoscrafts_security_essentials.network.NetworkHandler;
import net.ixvifen.chaoscrafts_security_essentials.particle.SecurityParticles;
import net.ixvifen.chaoscrafts_security_essentials.sound.SecuritySounds;
import net.minecraft.client.main.GameSession;
import net.minecraft.core.Registry;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;

/** Joins the mod's registries, messages and event handlers as its constructor and common setup do, once a JVM. */
public final class TestGame {
    private static boolean loaded;

    private TestGame() {}

    public static GameSession open(Path gameDir) {
        FMLPaths.setGameDir(gameDir);
        if (!loaded) {
            loaded = true;
            ModLoadingContext.get().setActiveModId("chaoscrafts_security_essentials");
            ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ConfigHandler.CLIENT_SPEC);
            ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ConfigHandler.COMMON_SPEC);
            IEventBus bus = IEventBus.create();
            SecurityCreativeTab.register(bus);
            SecurityBlocks.register(bus);
            SecurityItems.register(bus);
            SecurityBlockEntities.register(bus);
            SecurityEntities.register(bus);
            SecuritySounds.register(bus);
            SecurityParticles.register(bus);
            for (Registry<?> registry : Registry.all()) bus.post(new RegisterEvent(registry));
            NetworkHandler.registerCameraPackets();
            NetworkHandler.registerTurretPackets();
            MinecraftForge.EVENT_BUS.register(CameraLifecycleEvents.class);
            MinecraftForge.EVENT_BUS.register(TurretSoundManager.class);
        }
        return new GameSession(gameDir, "world");
    }
}
