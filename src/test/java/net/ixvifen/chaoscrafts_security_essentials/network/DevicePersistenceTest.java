/*
 * Checks that device state survives a server restart. Alice changes a camera and a turret in one
 * batch: patrol, name and settings, a grant to Bob, protection for Carol, and the camera unpaired.
 * The registry records are snapshotted through reflection before quitting. The game is then
 * reopened on the same directory, and the records, access data, console links and Alice's client
 * lists are compared.
 */
package net.ixvifen.chaoscrafts_security_essentials.network;

import static net.ixvifen.chaoscrafts_security_essentials.client.app.HomeSecurityClientState.getCamera;
import static net.ixvifen.chaoscrafts_security_essentials.client.app.HomeSecurityClientState.getTurret;
import static net.ixvifen.chaoscrafts_security_essentials.network.AccessControlTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import net.ixvifen.chaoscrafts_security_essentials.TestGame;
import net.ixvifen.chaoscrafts_security_essentials.backend.*;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.CameraPackets.*;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.SecurityPackets.*;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.TurretPackets.*;
import net.minecraft.client.main.GameSession;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DevicePersistenceTest {

    @Test
    void registriesGrantsProtectionAndConsoleLinksSurviveARestart(@TempDir Path gameDir) throws Exception {
        GameSession game = TestGame.open(gameDir);
        // Bob and Carol join first so their ids and names are known. Alice joins last and stays
        // the current player.
        UUID bob = game.player("Bob").m_20148_(), carol = game.player("Carol").m_20148_();
        UUID alice = game.player("Alice").m_20148_();
        String cam = place(game, CAMERA), tur = place(game, TURRET);
        // The update request carries a whole TurretInfo, with the id set to the placed turret's.
        TurretInfo settings = new TurretInfo();
        settings.id = tur;
        settings.enabled = false;
        settings.targetMode = TurretInfo.TargetMode.ALL_MOBS;
        settings.patrolMode = PatrolMode.STATIONARY;
        settings.patrolArcDegrees = 30.0F;
        settings.name = "Yard gun";
        // The camera unpair is sent in the same batch as the other changes.
        send(game, new CameraPatrolSettingsRequest(cam, PatrolMode.STATIONARY, 80.0F, 0.5F, 40),
                new RenameDeviceRequest(false, cam, "Porch"), new TurretUpdateSettingsRequest(settings),
                new GrantAccessRequest(true, tur, bob, SecurityPermissionRole.OPERATOR),
                new SetTurretProtectedRequest(tur, carol, true), new CameraUnpairRequest(cam));
        // The snapshots are taken before quitting, so they hold the state the batch produced.
        Map<String, Object> camera = saved(CameraManager.getInstance().getCamera(cam));
        Map<String, Object> turret = saved(TurretManager.getInstance().getTurret(tur));
        game.quit();

        game = TestGame.open(gameDir);
        game.player("Alice");
        game.tick(5);
        ServerLevel level = game.server.m_129783_();
        assertEquals(camera, saved(CameraManager.getInstance().getCamera(cam)));
        assertEquals(turret, saved(TurretManager.getInstance().getTurret(tur)));
        SecurityAccessSavedData access = SecurityAccessSavedData.get(level);
        // The grant keeps Bob's name as it was when the grant was made.
        assertEquals(SecurityPermissionRole.OPERATOR, access.getEntry(tur, bob).role);
        assertEquals("Bob", access.getEntry(tur, bob).lastKnownName);
        assertEquals(Set.of(carol), access.getProtectedPlayers(tur));
        // Alice is linked only to the turret, because the camera was unpaired.
        assertEquals(Set.of(tur), HomeSecuritySavedData.get(level).getLinked(alice));
        // Bob has the turret linked through the OPERATOR grant, which he never paired himself.
        assertEquals(Set.of(tur), HomeSecuritySavedData.get(level).getLinked(bob));
        // Alice's lists: both devices are back in the world, and the unpaired camera stays off her console.
        send(game, new CameraListRequest(), new TurretNearbyRequest());
        // devicePresent is true for both, yet linked still follows the unpair.
        assertTrue(getCamera(cam).devicePresent && getTurret(tur).devicePresent);
        assertFalse(getCamera(cam).linked);
        assertTrue(getTurret(tur).linked);
    }

    /** What a registry record keeps on disk: its public fields that are not transient. */
    private static Map<String, Object> saved(Object info) throws IllegalAccessException {
        // A TreeMap sorts the entries by field name, so a failed comparison prints them in a fixed
        // order.
        Map<String, Object> fields = new TreeMap<>();
        // getFields returns public fields, including inherited ones.
        for (Field f : info.getClass().getFields()) {
            // A field counts only when neither the STATIC bit nor the TRANSIENT bit is set.
            if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) fields.put(f.getName(), f.get(info));
        }
        return fields;
    }
}
