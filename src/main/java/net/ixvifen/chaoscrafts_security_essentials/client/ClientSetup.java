package net.ixvifen.chaoscrafts_security_essentials.client;

import net.ixvifen.chaoscrafts_device_mod.client.app.AppFactory;
import net.ixvifen.chaoscrafts_device_mod.client.app.AppRegistry;
import net.ixvifen.chaoscrafts_security_essentials.client.app.HomeSecurityApp;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side setup for security_essentials addon
 * Registers HomeSecurityApp with device_mod's AppFactory
 */
@Mod.EventBusSubscriber(modid = "chaoscrafts_security_essentials", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
@SuppressWarnings("null")
public class ClientSetup {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClientSetup.class);

    /**
     * Runs on the mod bus, on the client only. The work is queued with enqueueWork so that it runs
     * on the main thread and not on the parallel setup thread.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Register HomeSecurityApp with AppFactory as an addon
        // This requires device_mod to be present
        event.enqueueWork(() -> {
            // Any Exception from the AppFactory calls is logged as a warning, so client setup
            // carries on without the app.
            try {
                // Register as an addon (not part of core device_mod)
                AppFactory.registerApp("home security", HomeSecurityApp::new);
                // Register marketplace metadata so the app appears under Utilities in the AppStore
                AppFactory.registerMarketplaceCategory("home security", "utilities");
                // Register the app page for marketplace display
                AppFactory.registerAppPage("home security", "home_security.json");
                
                // Also register with AppRegistry to ensure it appears in marketplace
                // Wait for AppRegistry to be loaded, then add HomeSecurityApp
                try {
                    AppRegistry registry = AppRegistry.getInstance();
                    // Wait for registry to load, then add HomeSecurityApp
                    registry.getLoadedFuture().thenRun(() -> {
                        try {
                            // Check if already registered
                            if (registry.getAppInfo("home security") != null) {
                                LOGGER.info("HomeSecurityApp already registered in AppRegistry");
                                return;
                            }
                            
                            // Register as a fake app (not actually installed)
                            registry.registerAppInfo(
                                "home security",
                                "Home Security",
                                "Monitor your cameras and control turrets",
                                "1.0"
                            ).thenRun(() -> {
                                LOGGER.info("Registered HomeSecurityApp in AppRegistry (as fake app, not installed)");
                            });
                        } catch (Exception e) {
                            LOGGER.warn("Failed during AppRegistry registration: {}", e.getMessage());
                        }
                    });
                } catch (Exception e) {
                    LOGGER.warn("Failed to add HomeSecurityApp to AppRegistry: {}", e.getMessage());
                }
                
                // This is logged once the AppFactory calls succeed, even though the AppRegistry
                // step may still be pending or may fail later.
                LOGGER.info("Successfully registered HomeSecurityApp as addon to device_mod");
            } catch (Exception e) {
                LOGGER.warn("Failed to register HomeSecurityApp as addon (device_mod may not be installed): {}", e.getMessage());
            }
        });
    }
}
