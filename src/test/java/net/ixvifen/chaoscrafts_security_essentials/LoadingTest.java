/*
 * Opens the test game and checks what mod loading and client setup leave behind. It covers the
 * number of sound events under the mod's id, the creative tab's item order, the block entity
 * renderer for a camera, the particle provider for the muzzle flash, and the app factory's mapping
 * for the home security app.
 */
package net.ixvifen.chaoscrafts_security_essentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Path;
import java.util.List;
import net.ixvifen.chaoscrafts_device_mod.client.app.AppFactory;
import net.ixvifen.chaoscrafts_security_essentials.block.entity.SecurityCameraEntity;
import net.ixvifen.chaoscrafts_security_essentials.block.entity.client.SecurityCameraRenderer;
import net.ixvifen.chaoscrafts_security_essentials.client.app.HomeSecurityApp;
import net.ixvifen.chaoscrafts_security_essentials.item.SecurityCreativeTab;
import net.ixvifen.chaoscrafts_security_essentials.particle.SecurityParticles;
import net.ixvifen.chaoscrafts_security_essentials.particle.custom.MuzzleFlashParticle;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadingTest {

    @Test
    void loadingRegistersContentMessagesAndClientSetup(@TempDir Path gameDir) {
        TestGame.open(gameDir);
        // Filters the whole sound registry by comparing part of each entry's key with the mod id,
        // so sounds from the game or other mods are not counted; exactly 8 must match.
        assertEquals(8, ForgeRegistries.SOUND_EVENTS.getValues().stream()
                .filter(e -> e.m_11660_().m_135827_().equals(CSEMain.MOD_ID)).count());
        // The lists are compared in order, so the tab must show the camera, then the turret, then
        // the ammo box, each named by part of its item registry key.
        assertEquals(List.of("security_camera", "minigun_turret", "ammo_box"), SecurityCreativeTab.SECURITY_ESSENTIALS_TAB.get()
                .m_260957_().stream().map(s -> ForgeRegistries.ITEMS.getKey(s.m_41720_()).m_135815_()).toList());
        // Client setup: renderers, particle providers and the app.
        SecurityCameraEntity camera = new SecurityCameraEntity(BlockPos.ZERO,
                net.ixvifen.chaoscrafts_security_essentials.block.SecurityBlocks.SECURITY_CAMERA.get().m_49966_());
        assertInstanceOf(SecurityCameraRenderer.class, BlockEntityRenderers.get(camera));
        // Creating the muzzle flash type through the client instance at 0,65,0 with a direction of
        // 1,0,0 must go through the registered provider and yield a MuzzleFlashParticle.
        assertInstanceOf(MuzzleFlashParticle.class, Minecraft.m_91087_().f_91061_.m_107370_(
                SecurityParticles.MUZZLE_FLASH_PARTICLE.get(), 0, 65, 0, 1, 0, 0));
        // The app is looked up by the lowercase display string with a space.
        assertInstanceOf(HomeSecurityApp.class, AppFactory.createApp("home security"));
    }
}
