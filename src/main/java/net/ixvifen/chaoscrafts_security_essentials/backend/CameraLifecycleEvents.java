package net.ixvifen.chaoscrafts_security_essentials.backend;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Clears a player's in-memory camera viewing sessions and turret state when the player
 * logs out. Saved camera data is left untouched.
 */
@Mod.EventBusSubscriber(modid = "chaoscrafts_security_essentials")
public final class CameraLifecycleEvents {
    private CameraLifecycleEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Sessions are removed for any logging-out entity. Turret cleanup needs a ServerPlayer, so
        // it runs only when the entity is one.
        CameraSessionManager.removePlayer(event.getEntity().m_20148_());
        if (event.getEntity() instanceof ServerPlayer player) {
            TurretManager.getInstance().removePlayer(player);
        }
    }
}
