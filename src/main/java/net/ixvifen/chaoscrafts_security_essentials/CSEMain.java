/*
 * Bootstraps the mod when Forge constructs it. The constructor initializes GeckoLib, registers the
 * client and common config specs from ConfigHandler, hands the mod event bus to each
 * deferred-registry holder, and subscribes common setup and this instance to the game bus. Camera
 * and turret packets are registered later, during common setup. The nested client class is found
 * through its annotation. It binds renderers, particle providers and the device app, and does so
 * only in client-side events that fire after the registry objects exist.
 */
package net.ixvifen.chaoscrafts_security_essentials;

import com.mojang.logging.LogUtils;

import net.ixvifen.chaoscrafts_device_mod.client.app.AppFactory;
import net.ixvifen.chaoscrafts_security_essentials.block.SecurityBlocks;
import net.ixvifen.chaoscrafts_security_essentials.block.entity.SecurityBlockEntities;
import net.ixvifen.chaoscrafts_security_essentials.block.entity.client.SecurityCameraRenderer;
import net.ixvifen.chaoscrafts_security_essentials.block.entity.client.minigun_turret.MinigunTurretRenderer;
import net.ixvifen.chaoscrafts_security_essentials.client.app.HomeSecurityApp;
import net.ixvifen.chaoscrafts_security_essentials.entity.SecurityEntities;
import net.ixvifen.chaoscrafts_security_essentials.entity.client.TurretBulletRenderer;
import net.ixvifen.chaoscrafts_security_essentials.item.SecurityCreativeTab;
import net.ixvifen.chaoscrafts_security_essentials.item.SecurityItems;
import net.ixvifen.chaoscrafts_security_essentials.network.NetworkHandler;
import net.ixvifen.chaoscrafts_security_essentials.particle.SecurityParticles;
import net.ixvifen.chaoscrafts_security_essentials.particle.custom.MuzzleFlashParticle;
import net.ixvifen.chaoscrafts_security_essentials.particle.custom.TurretSmokeParticle;
import net.ixvifen.chaoscrafts_security_essentials.sound.SecuritySounds;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

import software.bernie.geckolib.GeckoLib;

@Mod("chaoscrafts_security_essentials")
public class CSEMain {
    public static final String MOD_ID = "chaoscrafts_security_essentials";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Forge passes the loading context in. Its mod event bus carries the registry and setup
     * events, and it is a separate bus from MinecraftForge.EVENT_BUS used at the end.
     */
    public CSEMain(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();

        // Initialize GeckoLib
        GeckoLib.initialize();

        // Register Configs
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ConfigHandler.CLIENT_SPEC);
        // Forge loads a CLIENT config only on the physical client, while a COMMON config loads on
        // both sides. Reading either spec field here triggers ConfigHandler's static initializer,
        // which builds both specs.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ConfigHandler.COMMON_SPEC);

        // Register Deferred Registries
        SecurityCreativeTab.register(modEventBus);
        SecurityBlocks.register(modEventBus);
        SecurityItems.register(modEventBus);
        SecurityBlockEntities.register(modEventBus);
        SecurityEntities.register(modEventBus);
        SecuritySounds.register(modEventBus);
        SecurityParticles.register(modEventBus);

        // Register lifecycle events
        modEventBus.addListener(this::commonSetup);

        // Register game events
        MinecraftForge.EVENT_BUS.register(this);
    }

    /**
     * Reached only because the constructor subscribed it with addListener, so it runs on the mod
     * bus after construction rather than inline. Packet registration happens once per game load
     * here.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        // Register network packets for camera sync
        NetworkHandler.registerCameraPackets();
        // Register network packets for turret sync
        NetworkHandler.registerTurretPackets();
        LOGGER.info("Security Essentials network packets registered");
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
    }

    /**
     * The annotation makes Forge subscribe these static methods to the mod bus, and only on the
     * physical client. As a result, renderer and particle classes are never loaded on a dedicated
     * server.
     */
    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        /**
         * The get() calls need the registry entries to exist already. Client setup fires after
         * registration, so the RegistryObjects resolve here.
         */
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // Register block entity renderers
            BlockEntityRenderers.m_173590_(
                    SecurityBlockEntities.SECURITY_CAMERA_ENTITY.get(),
                    SecurityCameraRenderer::new
            );
            BlockEntityRenderers.m_173590_(
                    SecurityBlockEntities.MINIGUN_TURRET_ENTITY.get(),
                    MinigunTurretRenderer::new
            );
            // Register entity renderers
            EntityRenderers.m_174036_(SecurityEntities.TURRET_BULLET.get(), TurretBulletRenderer::new);

            // Register device app; failures here are ignored
            try {
                // Catching Throwable rather than Exception also keeps Errors, such as a
                // NoClassDefFoundError while resolving AppFactory or HomeSecurityApp, inside this
                // handler instead of aborting client setup.
                AppFactory.registerApp("home security", HomeSecurityApp::new);
            } catch (Throwable ignored) {
            }
        }

        /**
         * Particle providers use their own event rather than client setup. registerSpriteSet hands
         * each provider constructor the sprite set Forge collects for that particle type.
         */
        @SubscribeEvent
        public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
            event.registerSpriteSet(SecurityParticles.TURRET_SMOKE_PARTICLE.get(), TurretSmokeParticle.Provider::new);
            event.registerSpriteSet(SecurityParticles.MUZZLE_FLASH_PARTICLE.get(), MuzzleFlashParticle.Provider::new);
        }
    }
}
