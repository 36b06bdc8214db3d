/*
 * Plays the minigun turret through a full game session: Alice places it at POS, loads ammo boxes
 * through its menu, and ticks the world while mobs and other players come near. The tests cover
 * ownership and role-gated menu access, target choice by mode and by who may never be shot,
 * spin-up before firing, one round spent per bullet, overheating after a configured round count,
 * standing down without ammo or when disabled, and bullet flight. game.player(name) selects who
 * the following actions are for, so each helper selects Alice itself and callers reselect others
 * afterwards. Tests that change config values put them back in finally blocks, because the loaded
 * mod and its config persist for the rest of the JVM.
 */
package net.ixvifen.chaoscrafts_security_essentials.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.ixvifen.chaoscrafts_security_essentials.ConfigHandler;
import net.ixvifen.chaoscrafts_security_essentials.TestGame;
import net.ixvifen.chaoscrafts_security_essentials.backend.HomeSecuritySavedData;
import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityPermissionRole;
import net.ixvifen.chaoscrafts_security_essentials.backend.TurretInfo;
import net.ixvifen.chaoscrafts_security_essentials.backend.TurretInfo.TargetMode;
import net.ixvifen.chaoscrafts_security_essentials.backend.TurretManager;
import net.ixvifen.chaoscrafts_security_essentials.block.entity.minigun_turret.MinigunTurretEntity;
import net.ixvifen.chaoscrafts_security_essentials.entity.projectile.TurretBulletEntity;
import net.ixvifen.chaoscrafts_security_essentials.item.SecurityItems;
import net.ixvifen.chaoscrafts_security_essentials.network.NetworkHandler;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.SecurityPackets;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.TurretPackets;
import net.minecraft.client.main.GameSession;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MinigunTurretTest {
    /**
     * The turret's block position, used by every helper that places, uses or loads it.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    /**
     * Point above the turret block used as the origin when measuring how far a bullet has
     * travelled and how far off its line it is.
     */
    private static final Vec3 PIVOT = new Vec3(0.5, 65.1, 0.5);

    @Test
    void placeLoadThroughTheMenuAndBreak(@TempDir Path gameDir) {
        GameSession game = TestGame.open(gameDir);
        // Bob joins first so he exists for later grants; place() selects Alice last, so she is the
        // owner.
        ServerPlayer bob = game.player("Bob");
        MinigunTurretEntity turret = place(game);
        ServerPlayer alice = game.player();
        // The turret is found by dimension and block coordinates, and the id in its record must
        // match the one the block entity holds.
        TurretInfo info = TurretManager.getInstance().findTurretAt("minecraft:overworld", 0, 64, 0);
        assertEquals(alice.m_20148_(), info.owner);
        assertEquals(info.id, turret.getTurretId());
        assertTrue(HomeSecuritySavedData.get(level(game)).isLinked(alice.m_20148_(), info.id));

        // Only an operator opens the menu: a viewer gets the owner-only message.
        grant(game, info.id, bob, SecurityPermissionRole.VIEWER);
        // grant() left Alice selected, so Bob is selected again before using the block.
        game.player("Bob");
        game.use(POS);
        // The field read here stays null while Bob is a viewer and is set once he is an operator.
        assertNull(bob.f_36096_);
        assertEquals("Only the owner can configure this device.", bob.messages.get(bob.messages.size() - 1));
        grant(game, info.id, bob, SecurityPermissionRole.OPERATOR);
        game.player("Bob");
        game.use(POS);
        assertNotNull(bob.f_36096_);
        game.give("security_camera", 1);
        // The slot refuses a camera item but takes the ammo box, which then shows up in the
        // turret's slot 0.
        assertFalse(game.menuPut(0));
        game.give("ammo_box", 1);
        assertTrue(game.menuPut(0));
        assertTrue(turret.m_8020_(0).m_150930_(SecurityItems.AMMO_BOX.get()));

        // Breaking must remove the turret from the manager and from Alice's links, and drop the
        // loaded ammo box as an item in the world.
        game.breakBlock(POS);
        game.tick(1);
        assertNull(TurretManager.getInstance().getTurret(info.id));
        assertFalse(HomeSecuritySavedData.get(level(game)).isLinked(alice.m_20148_(), info.id));
        assertTrue(level(game).entities().stream().anyMatch(e -> e instanceof ItemEntity item
                && item.m_32055_().m_150930_(SecurityItems.AMMO_BOX.get())));
    }

    @Test
    void turnsSpinsUpAndShootsAZombieDeadOneRoundAShot(@TempDir Path gameDir) {
        GameSession game = TestGame.open(gameDir);
        MinigunTurretEntity turret = place(game);
        load(game, 0);
        // The zombie stands 8 blocks along z from the turret's centre.
        LivingEntity zombie = (LivingEntity) game.spawn("zombie", 0.5, 64, 8.5);

        // After 25 ticks the turret has locked on and turned to 90 degrees but, still spinning up,
        // has fired nothing; the barrel speed is read from the client's copy of the block entity.
        game.tick(25);
        assertEquals(zombie.m_19879_(), turret.getTargetId());
        assertEquals(90.0F, turret.getServerRotation(), 0.01F);
        assertTrue(bullets(game).isEmpty() && zombie.m_21223_() == 20.0F);
        assertTrue(((MinigunTurretEntity) game.minecraft.f_91073_.m_7702_(POS)).barrelSpeed > 0);

        Set<Integer> fired = new HashSet<>();
        boolean hurtBeforeDeath = false;
        // At most 60 ticks, stopping once the zombie dies; each bullet's entity id goes into a
        // set, so a bullet seen on several ticks counts once.
        for (int i = 0; i < 60 && zombie.m_6084_(); i++) {
            game.tick(1);
            bullets(game).forEach(b -> fired.add(b.m_19879_()));
            // Records a hit the zombie survived, showing it took more than one shot.
            hurtBeforeDeath |= zombie.m_6084_() && zombie.m_21223_() < 20.0F;
        }
        // Three more ticks for the dead zombie to be removed and the turret to drop its target.
        game.tick(3);
        assertTrue(hurtBeforeDeath);
        assertTrue(zombie.m_213877_());
        assertEquals(-1, turret.getTargetId());
        assertTrue(fired.size() >= 4);
        // The counter read from the slot item must equal the number of distinct bullets, and the
        // remaining ammo must be the box capacity minus them.
        assertEquals(fired.size(), turret.m_8020_(0).m_41773_());
        assertEquals(ConfigHandler.COMMON.ammoBoxCapacity.get() - fired.size(), turret.getAmmoSummary().remainingAmmo());
    }

    @Test
    void targetModesAndPlayersItNeverShoots(@TempDir Path gameDir) {
        GameSession game = TestGame.open(gameDir);
        MinigunTurretEntity turret = place(game);
        load(game, 0);
        // Alice stands 3 blocks from the turret centre and the others at 4 (Bob), about 6.4
        // (Carol) and about 8.5 (Dave), so Dave is the farthest player.
        game.tp(-2.5, 64, 0.5);
        ServerPlayer bob = join(game, "Bob", 0.5, -3.5);
        ServerPlayer carol = join(game, "Carol", -4.5, 4.5);
        ServerPlayer dave = join(game, "Dave", -5.5, -5.5);
        game.player("Alice");
        // Bob gets the viewer role and Carol is marked protected, leaving Dave as the only player
        // with neither.
        grant(game, turret.getTurretId(), bob, SecurityPermissionRole.VIEWER);
        NetworkHandler.sendToServer(new SecurityPackets.SetTurretProtectedRequest(turret.getTurretId(), carol.m_20148_(), true));
        LivingEntity pig = (LivingEntity) game.spawn("pig", 6.5, 64, 0.5);
        // A zombie in a corner of the search box, 39.6 blocks off: beyond the 32-block range.
        LivingEntity far = (LivingEntity) game.spawn("zombie", 28.5, 64, 28.5);

        // In the mode the turret starts with, 60 ticks pass without a target: the pig is not
        // picked and the zombie is out of range, so both keep full health of 10 and 20.
        game.tick(60);
        assertEquals(-1, turret.getTargetId());
        assertEquals(10.0F, pig.m_21223_());
        assertEquals(20.0F, far.m_21223_());
        float yaw = turret.getServerRotation();
        // With no target the turret sweeps, so its yaw has left 0 but stays within 55 degrees
        // either way.
        assertTrue(yaw != 0.0F && Math.abs(yaw) <= 55.0F, "idle patrol sweep " + yaw);

        // In ALL_MOBS mode the pig becomes a target and is killed.
        settings(game, turret, true, TargetMode.ALL_MOBS);
        game.tick(60);
        assertTrue(pig.m_213877_());

        // Owner, granted and protected players stand nearer than the stranger, who is picked.
        settings(game, turret, true, TargetMode.PLAYERS_AND_MOBS);
        // Three ticks suffice to pick Dave, even though every other player is nearer.
        game.tick(3);
        assertEquals(dave.m_19879_(), turret.getTargetId());
    }

    @Test
    void overheatsAfterTheConfiguredRoundsThenFiresAgain(@TempDir Path gameDir) {
        GameSession game = TestGame.open(gameDir);
        // The current threshold is saved so the finally block can put it back for later tests.
        int threshold = ConfigHandler.COMMON.turretOverheatThreshold.get();
        ConfigHandler.COMMON.turretOverheatThreshold.set(3);
        try {
            MinigunTurretEntity turret = place(game);
            load(game, 0);
            game.spawn("zombie", 8.5, 64, 0.5);
            // Ticks until the turret overheats, at most 80 ticks; with a threshold of 3, exactly 3
            // rounds are spent by then.
            for (int i = 0; i < 80 && !turret.isOverheated(); i++) game.tick(1);
            assertTrue(turret.isOverheated());
            assertEquals(3, turret.m_8020_(0).m_41773_());

            // One tick short of the cooldown the turret is still overheated, has dropped its
            // target and has spent no further round.
            game.tick(ConfigHandler.COMMON.turretOverheatCooldown.get() - 1);
            assertTrue(turret.isOverheated());
            assertEquals(-1, turret.getTargetId());
            assertEquals(3, turret.m_8020_(0).m_41773_());
            // After the last cooldown tick, a full spin-up and 5 spare ticks, it has fired again.
            game.tick(1 + ConfigHandler.COMMON.turretSpinUpTime.get() + 5);
            assertFalse(turret.isOverheated());
            assertTrue(turret.m_8020_(0).m_41773_() > 3);
        } finally {
            ConfigHandler.COMMON.turretOverheatThreshold.set(threshold);
        }
    }

    @Test
    void standsDownWithoutAmmoOrWhenDisabled(@TempDir Path gameDir) {
        GameSession game = TestGame.open(gameDir);
        MinigunTurretEntity turret = place(game);
        LivingEntity zombie = (LivingEntity) game.spawn("zombie", 0.5, 64, 8.5);
        // With an empty slot it neither targets nor turns: the yaw stays at 0, with no idle sweep.
        game.tick(60);
        assertEquals(-1, turret.getTargetId());
        assertEquals(0.0F, turret.getServerRotation());

        // A box with two rounds left: two shots, the spent box leaves its slot, the turret stands down.
        load(game, ConfigHandler.COMMON.ammoBoxCapacity.get() - 2);
        game.tick(60);
        assertTrue(turret.m_8020_(0).m_41619_());
        assertEquals(-1, turret.getTargetId());
        assertEquals(8.0F, zombie.m_21223_());

        // Disabled: a fresh box goes in, yet no round is spent over 60 ticks.
        settings(game, turret, false, TargetMode.HOSTILE_ONLY);
        load(game, 0);
        game.tick(60);
        assertEquals(-1, turret.getTargetId());
        assertEquals(0, turret.m_8020_(0).m_41773_());
        // Targeting resumes within 2 ticks of being enabled again.
        settings(game, turret, true, TargetMode.HOSTILE_ONLY);
        game.tick(2);
        assertEquals(zombie.m_19879_(), turret.getTargetId());
    }

    @Test
    void bulletsFlyStraightThenSpreadHitAndExpire(@TempDir Path gameDir) {
        GameSession game = TestGame.open(gameDir);
        double inaccuracy = ConfigHandler.COMMON.turretBulletInaccuracy.get();
        // An inaccuracy of 10 makes the spread large enough to measure; the finally block restores
        // the old value.
        ConfigHandler.COMMON.turretBulletInaccuracy.set(10.0);
        try {
            place(game);
            load(game, 0);
            game.spawn("zombie", 28.5, 64, 0.5);
            for (int i = 0; i < 60 && bullets(game).isEmpty(); i++) game.tick(1);
            TurretBulletEntity bullet = bullets(game).get(0);
            // The first bullet's offset from PIVOT gives its line of flight, taken before any
            // spread can apply.
            Vec3 dir = bullet.m_20182_().m_82546_(PIVOT).m_82541_();
            // Bullets fly straight for 2.5 blocks plus the spread delay; with a delay of 5, the
            // first 7.5 blocks must stay on the line.
            double straight = 2.5 + ConfigHandler.COMMON.turretBulletSpreadDelay.get();
            double offLine = 0;
            for (int i = 0; i < 6 && !bullet.m_213877_(); i++) {
                Vec3 travelled = bullet.m_20182_().m_82546_(PIVOT);
                double side = travelled.m_82537_(dir).m_82553_();
                // Within the straight part the sideways offset must be 0 within 1e-6; past it, the
                // last offset seen is kept for the check below.
                if (travelled.m_82553_() <= straight) assertEquals(0.0, side, 1.0E-6);
                else offLine = side;
                game.tick(1);
            }
            // The spread is random; past the straight part the bullet is off its line by more than the straight part allows.
            assertTrue(offLine > 1.0E-6, "spread " + offLine);
        } finally {
            ConfigHandler.COMMON.turretBulletInaccuracy.set(inaccuracy);
        }

        ServerLevel level = level(game);
        LivingEntity pig = (LivingEntity) game.spawn("pig", -20.5, 64, -10.5);
        // Bullets from shot() without spread: one at a pig 6 blocks ahead along z, one straight
        // down from y 70, one straight up.
        TurretBulletEntity atPig = shot(level, -20.5, 64.5, -16.5, 0, 0, 1);
        TurretBulletEntity atGround = shot(level, -30.5, 70, -30.5, 0, -1, 0);
        TurretBulletEntity upward = shot(level, -40.5, 70, -40.5, 0, 1, 0);
        game.tick(3);
        assertTrue(atPig.m_213877_() && pig.m_21223_() < 10.0F);
        // The downward bullet is removed on hitting the ground and is never below y 64.
        assertTrue(atGround.m_213877_() && atGround.m_20186_() >= 64.0);
        // The upward bullet hits nothing and lives exactly 200 ticks: still present after 3 + 197
        // ticks, gone after one more.
        game.tick(197);
        assertFalse(upward.m_213877_());
        game.tick(1);
        assertTrue(upward.m_213877_());
    }

    /**
     * Alice stands at -6.5,-6.5, off the target block, and places the turret; the block entity is
     * then read from the server level.
     */
    private static MinigunTurretEntity place(GameSession game) {
        game.player("Alice");
        game.tp(-6.5, 64, -6.5);
        game.give("minigun_turret", 1);
        game.place(POS);
        return (MinigunTurretEntity) level(game).m_7702_(POS);
    }

    /** Alice opens the turret's menu and puts in an ammo box with that many rounds spent. */
    private static void load(GameSession game, int spent) {
        // Using the block opens the menu that menuPut fills, and the spent count is set on the
        // given stack before it goes in.
        game.player("Alice");
        game.use(POS);
        game.give("ammo_box", 1).m_41721_(spent);
        assertTrue(game.menuPut(0));
    }

    /**
     * Selects the player, joining them if needed, and moves them; the caller must reselect Alice
     * afterwards.
     */
    private static ServerPlayer join(GameSession game, String name, double x, double z) {
        ServerPlayer player = game.player(name);
        game.tp(x, 64, z);
        return player;
    }

    /**
     * The request is sent as Alice, the owner, and one tick lets the server handle it.
     */
    private static void grant(GameSession game, String id, ServerPlayer target, SecurityPermissionRole role) {
        game.player("Alice");
        NetworkHandler.sendToServer(new SecurityPackets.GrantAccessRequest(true, id, target.m_20148_(), role));
        game.tick(1);
    }

    /**
     * Only id, enabled and mode are set on a fresh TurretInfo, which the request carries as Alice;
     * one tick lets the server apply it.
     */
    private static void settings(GameSession game, MinigunTurretEntity turret, boolean enabled, TargetMode mode) {
        TurretInfo info = new TurretInfo();
        info.id = turret.getTurretId();
        info.enabled = enabled;
        info.targetMode = mode;
        game.player("Alice");
        NetworkHandler.sendToServer(new TurretPackets.TurretUpdateSettingsRequest(info));
        game.tick(1);
    }

    /** Fires a bullet the way the turret does, at the configured speed, without spread. */
    private static TurretBulletEntity shot(ServerLevel level, double x, double y, double z, double dx, double dy, double dz) {
        TurretBulletEntity bullet = new TurretBulletEntity(level, x, y, z);
        // Both the last argument here and the spread set next are 0, so the test bullets keep a
        // straight path.
        bullet.m_6686_(dx, dy, dz, ConfigHandler.COMMON.turretBulletSpeed.get().floatValue(), 0.0F);
        bullet.setSpread(0.0F, ConfigHandler.COMMON.turretBulletSpreadDelay.get());
        level.m_7967_(bullet);
        return bullet;
    }

    private static List<TurretBulletEntity> bullets(GameSession game) {
        // Bullets already removed are left out.
        return level(game).entities().stream().filter(e -> e instanceof TurretBulletEntity && !e.m_213877_())
                .map(e -> (TurretBulletEntity) e).toList();
    }

    private static ServerLevel level(GameSession game) {
        return game.server.m_129783_();
    }
}
