/*
 * Tests the turret loop sound through the game's own sound manager and the static
 * TurretSoundManager entry point. It checks how the loop's gain moves over ticks after a
 * heartbeat, that a loop starts again in a fresh session, and the distance and occlusion gains
 * from TurretSoundMath.
 */
package net.ixvifen.chaoscrafts_security_essentials.client.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import net.ixvifen.chaoscrafts_security_essentials.TestGame;
import net.minecraft.client.main.GameSession;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TurretSoundTest {

    @Test
    void loopFadesInAndFadesOutWhenTheHeartbeatStops(@TempDir Path gameDir) {
        GameSession game = TestGame.open(gameDir);
        game.player("Alice");
        game.tp(0.5, 64, 0.5);
        SoundManager sounds = game.minecraft.m_91106_();
        BlockPos turret = new BlockPos(0, 70, 0);
        TurretSoundManager.update(turret, true);
        // The newest entry in the playing list is taken as the loop that update just started.
        TickableSoundInstance loop = sounds.playing().get(sounds.playing().size() - 1);
        // The expected gain is the distance gain from the centre of the turret block to the player
        // standing at 0.5, 64, 0.5.
        float gain = TurretSoundMath.distanceGain(0.5, 70.5, 0.5);
        // Nine sound ticks after the start, the loop must already be at full gain.
        for (int i = 1; i < 10; i++) sounds.m_120389_(false);
        assertEquals(gain, loop.m_7769_(), 1e-4F);
        // Heartbeats keep it going; without one for 45 ticks it fades out over 12 ticks and stops.
        for (int i = 0; i < 30; i++) sounds.m_120389_(false);
        // 39 ticks after the first heartbeat, still under 45, the gain holds.
        assertEquals(gain, loop.m_7769_(), 1e-4F);
        TurretSoundManager.update(turret, true);
        // After the refreshed heartbeat, 45 ticks keep full gain, the 46th lowers it, and 11 more
        // (12 fading ticks in all) stop the loop and remove it from the playing list.
        for (int i = 0; i < 45; i++) sounds.m_120389_(false);
        assertEquals(gain, loop.m_7769_(), 1e-4F);
        sounds.m_120389_(false);
        assertTrue(loop.m_7769_() < gain);
        for (int i = 0; i < 11; i++) sounds.m_120389_(false);
        assertTrue(loop.m_7801_());
        assertTrue(!sounds.playing().contains(loop));
    }

    @Test
    void theLoopPlaysAgainWhenTheSameTurretSpinsAfterTheWorldWasLeft(@TempDir Path gameDir) {
        GameSession game = TestGame.open(gameDir);
        game.player("Alice");
        BlockPos turret = new BlockPos(0, 72, 0);
        // TurretSoundManager is called statically, so it lives across sessions. The second update
        // at the same position must still start a TurretLoopSound in the new session's sound
        // manager.
        TurretSoundManager.update(turret, true);
        game.quit();
        game = TestGame.open(gameDir);
        game.player("Alice");
        TurretSoundManager.update(turret, true);
        assertTrue(game.minecraft.m_91106_().playing().stream().anyMatch(s -> s instanceof TurretLoopSound));
    }

    @Test
    void gainsFallWithDistanceAndBehindBlocks(@TempDir Path gameDir) {
        GameSession game = TestGame.open(gameDir);
        game.player("Alice");
        game.tp(0.5, 64, 0.5);
        // The sources are placed at the player's eye height, so only horizontal distance counts.
        double eyeY = game.minecraft.f_91074_.m_20188_();
        // The worked points are 24 blocks away for half gain, 60 away for none, and 0 away for
        // full.
        assertEquals(0.5F, TurretSoundMath.distanceGain(24.5, eyeY, 0.5), 1e-4F);
        assertEquals(0.0F, TurretSoundMath.distanceGain(60.5, eyeY, 0.5));
        assertEquals(1.0F, TurretSoundMath.distanceGain(0.5, eyeY, 0.5));
        assertEquals(1.0F, TurretSoundMath.occlusionGain(8.5, eyeY, 0.5));
        // A block at x 4 between the player and the source at x 8.5 halves the occlusion gain.
        // With a clear line the gain was 1.
        game.minecraft.f_91073_.m_7731_(new BlockPos(4, (int) eyeY, 0), Blocks.f_50069_.m_49966_(), 3);
        assertEquals(0.5F, TurretSoundMath.occlusionGain(8.5, eyeY, 0.5));
    }
}
