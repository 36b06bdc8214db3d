/*
 * Drives the server's access rules through real packets. Each step switches the current player
 * with game.player, sends requests through send, and then reads what reached the client state and
 * the server's saved data. It covers pairing and listing, role grants and revokes, the turret's
 * protected-player list, and renames. place and send are shared with DevicePersistenceTest.
 */
package net.ixvifen.chaoscrafts_security_essentials.network;

import static net.ixvifen.chaoscrafts_security_essentials.backend.SecurityPermissionRole.*;
import static net.ixvifen.chaoscrafts_security_essentials.client.app.HomeSecurityClientState.getCamera;
import static net.ixvifen.chaoscrafts_security_essentials.client.app.HomeSecurityClientState.getTurret;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;
import net.ixvifen.chaoscrafts_security_essentials.TestGame;
import net.ixvifen.chaoscrafts_security_essentials.backend.*;
import net.ixvifen.chaoscrafts_security_essentials.block.entity.minigun_turret.MinigunTurretEntity;
import net.ixvifen.chaoscrafts_security_essentials.client.app.HomeSecurityClientState;
import net.ixvifen.chaoscrafts_security_essentials.client.app.SecurityAccessClientState;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.CameraPackets.*;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.SecurityPackets.*;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.TurretPackets.*;
import net.minecraft.client.main.GameSession;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AccessControlTest {
    /**
     * The two positions differ, and place uses that to tell which device to give and look up.
     */
    static final BlockPos CAMERA = new BlockPos(2, 64, 2), TURRET = new BlockPos(6, 64, 2);

    @Test
    void listsShowOnlyPermittedDevicesAndPairingTogglesLinked(@TempDir Path gameDir) {
        GameSession game = TestGame.open(gameDir);
        ServerPlayer bob = game.player("Bob");
        game.player("Alice");
        // Alice places both devices, so she owns them.
        String cam = place(game, CAMERA), tur = place(game, TURRET);
        send(game, new CameraListRequest(), new TurretNearbyRequest());
        // The owner is listed as ADMIN, and her devices arrive linked.
        assertEquals(ADMIN, getCamera(cam).accessRole);
        assertTrue(getCamera(cam).linked && getTurret(tur).linked);
        send(game, new CameraUnpairRequest(cam), new TurretUnpairRequest(tur));
        assertFalse(getCamera(cam).linked || getTurret(tur).linked);
        // The owner's next listing does not link back what the owner unpaired.
        send(game, new CameraListRequest(), new TurretNearbyRequest());
        assertFalse(getCamera(cam).linked || getTurret(tur).linked);
        send(game, new CameraPairRequest(cam), new TurretPairRequest(tur));
        assertTrue(getCamera(cam).linked && getTurret(tur).linked);

        // Bob is not permitted, so his pair requests change nothing. Both available lists come
        // back empty and no links are saved for him.
        game.player("Bob");
        send(game, new CameraPairRequest(cam), new TurretPairRequest(tur), new CameraListRequest(), new TurretNearbyRequest());
        assertTrue(HomeSecurityClientState.getAvailableCameras().isEmpty() && HomeSecurityClientState.getAvailableTurrets().isEmpty());
        assertEquals(Set.of(), HomeSecuritySavedData.get(game.server.m_129783_()).getLinked(bob.m_20148_()));
    }

    @Test
    void grantsRolesRevokeAndProtectionDecideWhatASecondPlayerMaySeeAndDo(@TempDir Path gameDir) {
        GameSession game = TestGame.open(gameDir);
        ServerPlayer bob = game.player("Bob"), alice = game.player("Alice");
        UUID b = bob.m_20148_();
        String cam = place(game, CAMERA), tur = place(game, TURRET);
        // One stationary patrol request is built once and sent twice. It is sent first as a
        // viewer, who must not change the camera, and then as an operator, who may.
        CameraPatrolSettingsRequest stationary = new CameraPatrolSettingsRequest(cam, PatrolMode.STATIONARY, 90.0F, 2.0F, 5);

        game.player("Bob");
        // Bob cannot grant himself a role, and the camera stays hidden from his list.
        send(game, new GrantAccessRequest(false, cam, b, ADMIN));
        assertResult("grant", false);
        send(game, new CameraListRequest());
        assertNull(getCamera(cam));

        game.player("Alice");
        send(game, new GrantAccessRequest(false, cam, b, VIEWER));
        assertResult("grant", true);
        assertEquals(VIEWER, SecurityAccessClientState.getEntries(false, cam).get(0).role);
        game.player("Bob");
        // As a VIEWER, Bob sees the camera and has it linked. His patrol change is refused, so the
        // mode stays PATROL.
        send(game, new CameraListRequest(), stationary);
        assertTrue(getCamera(cam).accessRole == VIEWER && getCamera(cam).linked);
        assertEquals(PatrolMode.PATROL, CameraManager.getInstance().getCamera(cam).patrolMode);

        // The app's role badge cycles to the next role: an operator may configure the camera.
        game.player("Alice");
        send(game, new GrantAccessRequest(false, cam, b, OPERATOR));
        assertResult("grant", true);
        game.player("Bob");
        send(game, stationary);
        assertEquals(PatrolMode.STATIONARY, CameraManager.getInstance().getCamera(cam).patrolMode);
        assertEquals(OPERATOR, getCamera(cam).accessRole);

        game.player("Alice");
        // After the revoke, Alice's entry list is empty and Bob's listing no longer includes the
        // camera.
        send(game, new RevokeAccessRequest(false, cam, b));
        assertResult("revoke", true);
        assertTrue(SecurityAccessClientState.getEntries(false, cam).isEmpty());
        game.player("Bob");
        send(game, new CameraListRequest());
        assertNull(getCamera(cam));

        // The turret's safety list; the owner stays protected whatever is asked.
        game.player("Alice");
        // The turret block entity is needed because isProtectedTarget works on it, not on the id.
        MinigunTurretEntity turret = (MinigunTurretEntity) game.server.m_129783_().m_7702_(TURRET);
        send(game, new SetTurretProtectedRequest(tur, b, true));
        assertResult("protected", true);
        // The owner shows up in the protected set beside Bob, although only Bob was added.
        assertEquals(Set.of(alice.m_20148_(), b), SecurityAccessClientState.getProtectedPlayerIds(true, tur));
        assertTrue(SecurityAccessService.isProtectedTarget(turret, bob));
        send(game, new SetTurretProtectedRequest(tur, b, false));
        assertResult("protected", true);
        assertFalse(SecurityAccessService.isProtectedTarget(turret, bob));
        // Trying to unprotect the owner reports failure, and the owner stays protected.
        send(game, new SetTurretProtectedRequest(tur, alice.m_20148_(), false));
        assertResult("protected", false);
        assertTrue(SecurityAccessService.isProtectedTarget(turret, alice));
    }

    @Test
    void aRenameIsKeptByRegistryBlockAndList(@TempDir Path gameDir) {
        GameSession game = TestGame.open(gameDir);
        game.player("Alice");
        String cam = place(game, CAMERA);
        send(game, new RenameDeviceRequest(false, cam, "Driveway"));
        assertResult("rename", true);
        // A few ticks pass before the block entity's saved tag is checked along with the registry
        // and the client list.
        game.tick(5);
        assertEquals("Driveway", CameraManager.getInstance().getCamera(cam).name);
        assertEquals("Driveway", getCamera(cam).name);
        // The block entity's saved tag holds the name under "DeviceName".
        assertEquals("Driveway", game.server.m_129783_().m_7702_(CAMERA).m_187482_().m_128461_("DeviceName"));
    }

    /** Places the camera or turret held for the position as the current player; returns its registered id. */
    static String place(GameSession game, BlockPos pos) {
        // The item given depends only on whether the position is CAMERA. Any other position gets a
        // turret.
        game.give(pos.equals(CAMERA) ? "security_camera" : "minigun_turret", 1);
        game.place(pos);
        game.tick(1);
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        return pos.equals(CAMERA) ? CameraManager.getInstance().findCameraAt("minecraft:overworld", x, y, z).id
                : TurretManager.getInstance().findTurretAt("minecraft:overworld", x, y, z).id;
    }

    /**
     * All messages go out before a single tick, so replies to a batch are handled together within
     * that one tick.
     */
    static void send(GameSession game, Object... messages) {
        for (Object message : messages) NetworkHandler.sendToServer(message);
        game.tick(1);
    }

    /**
     * Takes the latest mutation result from the client state. Comparing it as "operation=success"
     * gives a readable failure, with null when no result came.
     */
    private static void assertResult(String operation, boolean success) {
        MutationResultPacket result = SecurityAccessClientState.consumeMutationResult();
        assertEquals(operation + "=" + success, result == null ? null : result.operation + "=" + result.success);
    }
}
