/*
 * Places security cameras as a player and checks the server records, what using the block does,
 * and the client renderer. The first test covers ownership, the ID message, sneak-use switching
 * the camera to stationary, the refusal for another player, and pairing to the owner's console
 * list until the block is broken. The second finds a stretch of the patrol sweep with clear motion
 * and checks that the renderer turns the head bone by the sweep's offset from the base yaw.
 */
package net.ixvifen.chaoscrafts_security_essentials.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import net.ixvifen.chaoscrafts_security_essentials.backend.CameraInfo;
import net.ixvifen.chaoscrafts_security_essentials.backend.CameraManager;
import net.ixvifen.chaoscrafts_security_essentials.backend.CameraPatrolEvaluator;
import net.ixvifen.chaoscrafts_security_essentials.backend.PatrolMode;
import net.ixvifen.chaoscrafts_security_essentials.block.entity.SecurityCameraEntity;
import net.ixvifen.chaoscrafts_security_essentials.client.app.HomeSecurityClientState;
import net.ixvifen.chaoscrafts_security_essentials.network.NetworkHandler;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.CameraPackets;
import net.ixvifen.chaoscrafts_security_essentials.TestGame;
import com.mojang.blaze3d.vertex.PoseStack;
import net.ixvifen.chaoscrafts_security_essentials.block.entity.client.SecurityCameraRenderer;
import net.minecraft.client.main.GameSession;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecurityCameraTest {

    @Test
    void placeUseToggleAndBreakACamera(@TempDir Path gameDir) {
        GameSession game = TestGame.open(gameDir);
        ServerPlayer stranger = game.player("Bob");
        ServerPlayer owner = game.player("Alice");
        // Alice looks level before placing, yet the stored pitch must be 20.
        game.look(180.0F, 0.0F);
        game.give("security_camera", 1);
        BlockPos pos = new BlockPos(2, 64, 2);
        game.place(pos);
        game.tick(1);

        SecurityCameraEntity camera = (SecurityCameraEntity) game.server.m_129783_().m_7702_(pos);
        CameraInfo info = CameraManager.getInstance().findCameraAt("minecraft:overworld", 2, 64, 2);
        assertEquals(owner.m_20148_(), info.owner);
        assertEquals(20.0F, info.pitch);
        assertEquals(info.id, camera.getCameraId());

        // A plain use sends the owner the camera id; a sneaking use sets the patrol mode to
        // stationary.
        game.use(pos);
        assertEquals("Camera ID: " + info.id, last(owner));
        game.sneak(true);
        game.use(pos);
        assertEquals(PatrolMode.STATIONARY, CameraManager.getInstance().getCamera(info.id).patrolMode);
        game.sneak(false);
        // Bob, who is not the owner, gets the refusal message.
        game.player("Bob");
        game.use(pos);
        assertEquals("Only the owner can configure this device.", last(stranger));

        // Placing linked it to the owner's console: the owner's list shows it paired, and it goes
        // when it is broken.
        game.player("Alice");
        // The list request answers into client state, which must then hold the camera as paired.
        NetworkHandler.sendToServer(new CameraPackets.CameraListRequest());
        game.tick(1);
        assertTrue(HomeSecurityClientState.getPairedCameras().stream().anyMatch(c -> c.id.equals(info.id)));
        game.breakBlock(pos);
        game.tick(1);
        assertNull(CameraManager.getInstance().getCamera(info.id));
        // After breaking, the camera is gone from the manager and from the client's available
        // list.
        assertFalse(HomeSecurityClientState.getAvailableCameras().stream().anyMatch(c -> c.id.equals(info.id)));
    }

    @Test
    void theRendererTurnsTheHeadWithThePatrolSweep(@TempDir Path gameDir) {
        GameSession game = TestGame.open(gameDir);
        game.player("Alice");
        game.look(90.0F, 0.0F);
        game.give("security_camera", 1);
        BlockPos pos = new BlockPos(2, 64, 2);
        game.place(pos);
        game.tick(1);
        // The client's copy of the block entity, drawn by the renderer the mod registered.
        SecurityCameraEntity camera = (SecurityCameraEntity) game.minecraft.f_91073_.m_7702_(pos);
        SecurityCameraRenderer renderer = (SecurityCameraRenderer) BlockEntityRenderers.get(camera);
        CameraInfo info = CameraManager.getInstance().findCameraAt("minecraft:overworld", 2, 64, 2);
        // Two whole game times 10 ticks apart inside one sweep, away from the pauses.
        long now = game.server.m_129783_().m_46467_(), start = now;
        while (start < now + 200 && Math.abs(CameraPatrolEvaluator.effectiveYaw(info, start + 10) - CameraPatrolEvaluator.effectiveYaw(info, start)) < 10.0F) start++;
        assertTrue(start < now + 200, "the camera sweeps within one patrol cycle");
        // Advances the world to that start time.
        game.tick((int) (start - now));
        for (long time = start; time <= start + 10; time += 10) {
            // Rendering with partial tick 0 and a fresh pose stack sets the head bone's rotation
            // for the current game time.
            renderer.m_6922_(camera, 0.0F, new PoseStack(), null, 0xF000F0, 0);
            float sweep = CameraPatrolEvaluator.effectiveYaw(info, time) - info.yaw;
            // The head turns by minus the sweep offset in radians: a yaw 30 degrees above base
            // gives -π/6, about -0.524.
            assertEquals(Math.toRadians(-sweep), renderer.getGeoModel().getBone("head").orElseThrow().getRotY(), 1e-5);
            game.tick(10);
        }
    }

    /**
     * Last chat message the player received.
     */
    private static String last(ServerPlayer player) {
        return player.messages.get(player.messages.size() - 1);
    }
}
