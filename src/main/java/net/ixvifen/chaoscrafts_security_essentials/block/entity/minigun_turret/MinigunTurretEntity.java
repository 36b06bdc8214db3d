/*
 * Runs a minigun turret block that holds ammo boxes in 27 slots, picks and turns toward living
 * targets, and fires bullet entities on the server, while the client animates yaw, barrel spin and
 * heat from synced fields. The static tick sends each tick to serverTick or clientTick according
 * to the level's f_46443_ flag. serverTick first keeps the TurretManager registry entry in step
 * through validateRegistration, then handles the disabled, overheated and empty states before it
 * aims, spins up and fires. Results reach clients in three ways: runtime fields in the update tag,
 * TurretPackets sent to subscribers or nearby players, and ammo snapshots in TurretManager.
 * Settings arrive through applyRemoteSettings and applyRemoteName and are kept through
 * saveRuntimeData and m_142466_.
 */
package net.ixvifen.chaoscrafts_security_essentials.block.entity.minigun_turret;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.ixvifen.chaoscrafts_security_essentials.ConfigHandler;
import net.ixvifen.chaoscrafts_security_essentials.backend.AmmoBoxInventory;
import net.ixvifen.chaoscrafts_security_essentials.backend.PatrolMode;
import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityAccessService;
import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityDeviceIdentity;
import net.ixvifen.chaoscrafts_security_essentials.backend.TurretInfo;
import net.ixvifen.chaoscrafts_security_essentials.backend.TurretManager;
import net.ixvifen.chaoscrafts_security_essentials.block.entity.SecurityBlockEntities;
import net.ixvifen.chaoscrafts_security_essentials.entity.projectile.TurretBulletEntity;
import net.ixvifen.chaoscrafts_security_essentials.item.SecurityItems;
import net.ixvifen.chaoscrafts_security_essentials.network.NetworkHandler;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.TurretPackets;
import net.ixvifen.chaoscrafts_security_essentials.particle.SecurityParticles;
import net.ixvifen.chaoscrafts_security_essentials.sound.SecuritySounds;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.object.PlayState;

/**
 * One instance serves both sides: target, timers and ammo tracking are changed only from server
 * paths, and clientRotation, barrel and heat values only from clientTick and loading.
 */
public class MinigunTurretEntity extends RandomizableContainerBlockEntity implements GeoBlockEntity {
    private static final int CONTAINER_SIZE = 27;
    /**
     * Radius passed to NetworkHandler.sendToNearby for every TurretSoundPacket, both when the spin
     * state changes and on the 20-tick heartbeat.
     */
    private static final double TURRET_SOUND_SYNC_RANGE = 288;
    /**
     * Distance the camera lens point sits ahead of the lens base along the camera direction;
     * getVisibleEntities traces line of sight from that point.
     */
    private static final double TURRET_LENS_FORWARD_OFFSET = 2.65;
    /**
     * Height above the block reference point where bullets spawn and where canSee and the status
     * pitch are measured from, so aiming, firing and targeting visibility share one pivot.
     */
    private static final double TURRET_FIRE_PIVOT_Y_OFFSET = 0.60;
    /**
     * Distance ahead of the pivot, along the flat yaw direction, where the muzzle flash, smoke and
     * sparks appear; the bullet itself still spawns at the pivot.
     */
    private static final double TURRET_VISUAL_MUZZLE_OFFSET = 1.75;

    
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Backing slots for the container; m_7013_ admits only AMMO_BOX stacks, and
     * AmmoBoxInventory.summarize and consumeOne are handed this turret to count and spend ammo.
     */
    private NonNullList<ItemStack> items = NonNullList.m_122780_(CONTAINER_SIZE, ItemStack.f_41583_);
    private UUID owner;
    private String ownerName = "";
    private String turretId;
    private String displayName = "Turret";
    private boolean turretEnabled = true;
    private TurretInfo.TargetMode targetMode = TurretInfo.TargetMode.HOSTILE_ONLY;
    /**
     * Entity id of the current target, or -1 for none; it goes into the update tag so the client
     * drives heat, barrel spin and turn speed from it, and each change is followed by m_6596_ and
     * m_7260_.
     */
    private int targetId = -1;
    /**
     * Live target, set only on server paths and not saved, so after a reload it stays null until
     * findTarget picks one.
     */
    private LivingEntity target;
    /**
     * Rises by one per tick while a target is held and falls by one per idle tick, clamped to
     * 0..turretSpinUpTime; firing starts only when it reaches the maximum.
     */
    private int warmupTicks = 0;
    /**
     * Fractional tick budget for the next shot: lowered by 1 on each firing tick, raised by 1200 /
     * rpm per shot, and reset to 0 whenever the turret stops firing.
     */
    private double shootCooldown = 0;
    /**
     * True after a tick that ended with a target; each path that drops it to false plays the
     * spindown sound first, so the sound comes once per lost engagement.
     */
    private boolean wasTargeting = false;

    /**
     * Last spin state sent to nearby clients; setSpinning compares against it and sends a packet
     * only when the state flips.
     */
    private boolean wasSpinning = false;
    private int spinningSoundHeartbeatTimer = 0;
    

    /**
     * Shots since the turret last cooled; reaching turretOverheatThreshold sets isOverheated, and
     * each tick spent without a target takes one off.
     */
    private int shotsFiredContinuous = 0;
    private boolean isOverheated = false;
    /**
     * Ticks left in the overheat lockout, counted down in serverTick.
     */
    private int overheatCooldown = 0;

    /**
     * New turrets start in PATROL, but m_142466_ falls back to STATIONARY when a saved tag has no
     * PatrolMode.
     */
    private PatrolMode patrolMode = PatrolMode.PATROL;
    /**
     * Centre of the patrol sweep, which covers patrolHomeYaw ± patrolArcDegrees; home 0 with arc
     * 55 gives -55..55.
     */
    private float patrolHomeYaw = 0.0f;
    private float patrolArcDegrees = 55.0f;
    private float patrolSpeedDegreesPerTick = 1.5f;
    /**
     * Direction of the current sweep, flipped when serverRotation reaches an end of the arc.
     */
    private boolean patrolTowardPositive = true;
    
    // Client-side smoothing
    public float clientRotation = 0;
    /**
     * clientRotation as it was before the latest clientTick step, kept so the two values can be
     * interpolated between.
     */
    public float clientPrevRotation = 0;
    /**
     * Lets the first load or first client tick snap clientRotation to serverRotation instead of
     * turning in from 0.
     */
    private boolean clientRotationInitialized;

    /**
     * Yaw in degrees, kept within -180..180, that the server steps toward its aim each tick;
     * saved, and sent in the update tag for the client to follow.
     */
    public float serverRotation = 0; // Target rotation
    public float barrelRotation = 0;
    public float prevBarrelRotation = 0;
    /**
     * Degrees added to barrelRotation per client tick; ramps between 0 and turretMaxSpinSpeed.
     */
    public float barrelSpeed = 0;
    
    /**
     * Client estimate of heat in 0..1, built from targetId and config values rather than from the
     * server's shot count.
     */
    public float currentHeat = 0;

    public MinigunTurretEntity(BlockPos pos, BlockState state) {
        super(SecurityBlockEntities.MINIGUN_TURRET_ENTITY.get(), pos, state);
    }

    @Override
    public int m_6643_() {
        return CONTAINER_SIZE;
    }

    @Override
    protected NonNullList<ItemStack> m_7086_() {
        return items;
    }

    @Override
    protected void m_6520_(NonNullList<ItemStack> items) {
        this.items = items;
    }

    /**
     * Checked per slot: every slot takes an AMMO_BOX stack and nothing else.
     */
    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        return stack.m_150930_(SecurityItems.AMMO_BOX.get());
    }

    @Override
    protected Component m_6820_() {
        return Component.m_237115_("container.chaoscrafts_security_essentials.turret_inventory");
    }

    @Override
    protected AbstractContainerMenu m_6555_(int id, Inventory inventory) {
        return ChestMenu.m_39237_(id, inventory, this);
    }

    /**
     * With no level, or on the f_46443_ side, access is always granted. On the server the registry
     * entry is looked up by turretId, then by dimension and block coordinates, and only a
     * ServerPlayer can pass SecurityAccessService.canOperate.
     */
    @Override
    public boolean m_6542_(Player player) {
        if (f_58857_ == null || f_58857_.f_46443_) return true;
        TurretInfo info = TurretManager.getInstance().getTurret(turretId);
        if (info == null && f_58857_ instanceof ServerLevel sl) {
            info = TurretManager.getInstance().findTurretAt(sl.m_46472_().m_135782_().toString(), f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_());
        }
        return player instanceof ServerPlayer sp && SecurityAccessService.canOperate(sp, info);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller whose state handler always returns CONTINUE.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> PlayState.CONTINUE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
    
    public UUID getOwner() {
        return owner;
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    public String getTurretId() {
        return turretId;
    }

    public void setTurretId(String turretId) {
        this.turretId = turretId;
    }

    public boolean isTurretEnabled() {
        return turretEnabled;
    }

    public float getServerRotation() {
        return serverRotation;
    }

    public int getTargetId() {
        return targetId;
    }

    public boolean isOverheated() {
        return isOverheated;
    }

    public TurretInfo.TargetMode getTargetMode() {
        return targetMode;
    }

    /**
     * The name passes through SecurityDeviceIdentity.name with "Turret" as fallback, followed by
     * the m_6596_ and m_7260_ pair used after every synced field change.
     */
    public void applyRemoteName(String name) {
        this.displayName = SecurityDeviceIdentity.name(name, "Turret");
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), Block.f_152402_);
        }
    }

    /**
     * Copies the enabled flag, target mode, patrol mode, arc, speed and name from a registry
     * record; patrolHomeYaw and patrolTowardPositive are left unchanged. The next
     * validateRegistration compares these against the registry and re-registers only if they
     * differ.
     */
    public void applyRemoteSettings(TurretInfo info) {
        this.turretEnabled = info.enabled;
        this.targetMode = info.targetMode;
        this.patrolMode = info.patrolMode;
        this.patrolArcDegrees = info.patrolArcDegrees;
        this.patrolSpeedDegreesPerTick = info.patrolSpeedDegreesPerTick;
        this.displayName = SecurityDeviceIdentity.name(info.name, "Turret");
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), Block.f_152402_);
        }
    }

    /**
     * Only a Player placer sets owner and ownerName, and an id is created only if none was loaded.
     * Registration runs before SecurityAccessService.onPlaced because validateRegistration may
     * replace turretId with the id already registered at this position, and onPlaced must receive
     * that settled id.
     */
    public void onPlaced(@Nullable LivingEntity placer) {
        if (placer instanceof Player player) {
            this.owner = player.m_20148_();
            this.ownerName = player.m_36316_().getName();
        }
        if (turretId == null) {
            turretId = SecurityDeviceIdentity.newId();
        }
        if (f_58857_ != null && !f_58857_.f_46443_) {
            validateRegistration();
        }
        if (owner != null && f_58857_ instanceof ServerLevel sl) {
            // Owner lookup by UUID; onPlaced runs only when the lookup returns a player.
            ServerPlayer sp = sl.m_7654_().m_6846_().m_11259_(owner);
            if (sp != null) SecurityAccessService.onPlaced(sp, turretId);
        }
        m_6596_();
    }

    /**
     * Runs on placement and every 40 server ticks. An entry found by id, or else by position,
     * supplies the id and owner, and the owner name only when ours is blank. Local settings are
     * then written into a fresh TurretInfo, but registerTurret is called only when a compared
     * field differs.
     */
    private void validateRegistration() {
        if (!(f_58857_ instanceof ServerLevel sl)) return;
        String dimension = f_58857_.m_46472_().m_135782_().toString();
        if (turretId == null) {
            turretId = SecurityDeviceIdentity.newId();
            m_6596_();
        }
        TurretInfo existing = TurretManager.getInstance().getTurret(turretId);
        if (existing == null) {
            existing = TurretManager.getInstance().findTurretAt(dimension, f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_());
        }
        if (existing != null) {
            // Takes the id stored for this position, so a block whose saved id differs from its
            // registry entry converges on the registry's id.
            if (!existing.id.equals(turretId)) {
                turretId = existing.id;
                m_6596_();
            }
            owner = existing.owner;
            if (ownerName.isBlank()) ownerName = existing.ownerName == null ? "" : existing.ownerName;
            // The registry name wins; the local displayName is only the fallback passed to
            // SecurityDeviceIdentity.name.
            displayName = SecurityDeviceIdentity.name(existing.name, displayName);
        }
        // With no registry entry, an id that SecurityDeviceIdentity.isStableId rejects is replaced
        // before it is registered.
        if (existing == null && !SecurityDeviceIdentity.isStableId(turretId)) {
            turretId = SecurityDeviceIdentity.newId();
            m_6596_();
        }
        TurretInfo info = new TurretInfo();
        info.id = turretId;
        info.owner = owner;
        info.ownerName = ownerName;
        info.x = f_58858_.m_123341_();
        info.y = f_58858_.m_123342_();
        info.z = f_58858_.m_123343_();
        info.dimension = dimension;
        info.name = SecurityDeviceIdentity.name(this.displayName, "Turret");
        info.enabled = this.turretEnabled;
        info.targetMode = this.targetMode;
        info.patrolMode = this.patrolMode;
        info.patrolArcDegrees = this.patrolArcDegrees;
        info.patrolSpeedDegreesPerTick = this.patrolSpeedDegreesPerTick;
        // Compares owner, name, enabled flag, target mode and the three patrol settings. Floats
        // are compared with !=, so only an exact match counts as unchanged. With no entry, changed
        // is true and the turret is registered.
        boolean changed = existing == null
                || !Objects.equals(existing.owner, info.owner)
                || !Objects.equals(existing.name, info.name)
                || existing.enabled != info.enabled
                || existing.targetMode != info.targetMode
                || existing.patrolMode != info.patrolMode
                || existing.patrolArcDegrees != info.patrolArcDegrees
                || existing.patrolSpeedDegreesPerTick != info.patrolSpeedDegreesPerTick;
        if (changed) TurretManager.getInstance().registerTurret(info);
        // Runs on every pass whether or not anything changed, so an online owner has
        // autoLinkIfAllowed called every 40 ticks.
        if (owner != null) {
            ServerPlayer player = sl.m_7654_().m_6846_().m_11259_(owner);
            if (player != null) SecurityAccessService.autoLinkIfAllowed(player, turretId);
        }
    }

    /**
     * Stops the spin state for nearby clients, then unregisters on the server. The id dropped is
     * turretId if the registry knows it, else the id of the entry at this position, else turretId
     * anyway.
     */
    public void onRemoved() {
        if (f_58857_ != null && !f_58857_.f_46443_) {
            setSpinning(f_58857_, false);
        }
        if (turretId != null && f_58857_ != null && !f_58857_.f_46443_) {
            String registeredId = TurretManager.getInstance().getTurret(turretId) != null
                    ? turretId
                    : Optional.ofNullable(TurretManager.getInstance().findTurretAt(
                            f_58857_.m_46472_().m_135782_().toString(),
                            f_58858_.m_123341_(),
                            f_58858_.m_123342_(),
                            f_58858_.m_123343_())).map(info -> info.id).orElse(turretId);
            TurretManager.getInstance().unregisterTurret(registeredId);
        }
    }

    /**
     * Computed fresh from the container on each call; serverTick calls it several times in one
     * tick.
     */
    public AmmoBoxInventory.AmmoSummary getAmmoSummary() {
        return AmmoBoxInventory.summarize(this);
    }

    /**
     * Sends the current ammo to one player whether or not it changed, and refreshes the registry
     * snapshot; the last* fields are left alone, so the change-based broadcast keeps its own
     * baseline.
     */
    public void sendAmmoStatusTo(ServerPlayer player) {
        if (player == null || turretId == null || f_58857_ == null || f_58857_.f_46443_) return;
        var summary = getAmmoSummary();
        TurretManager.getInstance().updateAmmoSnapshot(turretId, summary);
        NetworkHandler.sendToPlayer(
                new TurretPackets.TurretAmmoStatusPacket(
                        turretId, summary.remainingAmmo(), summary.ammoBoxCount(), summary.totalCapacity(), true), player);
    }

    /**
     * Reset as soon as it reaches 1, so it never holds back a broadcast.
     */
    private int statusBroadcastTimer = 0;
    /**
     * Post-incremented, so validateRegistration runs on the first server tick after construction
     * and on every 40th after that.
     */
    private int registrationTimer = 0;
    /**
     * Last broadcast ammo values; the Long.MIN_VALUE and -1 starting points make the first call
     * send unless a summary reports exactly those values.
     */
    private long lastAmmoRemaining = Long.MIN_VALUE;
    private int lastAmmoBoxCount = -1;
    private long lastAmmoCapacity = Long.MIN_VALUE;

    /**
     * Sends a TurretAmmoStatusPacket through TurretManager.sendAmmoStatus only when remaining
     * ammo, box count or capacity changed since the last send, refreshing the TurretManager
     * snapshot at the same moment.
     */
    private void broadcastAmmoStatusIfChanged() {
        if (turretId == null || f_58857_ == null || f_58857_.f_46443_) return;
        var summary = getAmmoSummary();
        if (summary.remainingAmmo() == lastAmmoRemaining
                && summary.ammoBoxCount() == lastAmmoBoxCount
                && summary.totalCapacity() == lastAmmoCapacity) return;
        lastAmmoRemaining = summary.remainingAmmo();
        lastAmmoBoxCount = summary.ammoBoxCount();
        lastAmmoCapacity = summary.totalCapacity();
        TurretManager.getInstance().updateAmmoSnapshot(turretId, summary);
        var packet = new TurretPackets.TurretAmmoStatusPacket(
                turretId, summary.remainingAmmo(), summary.ammoBoxCount(), summary.totalCapacity(), true);
        TurretManager.getInstance().sendAmmoStatus(turretId, owner, packet);
    }

    // Config getters
    private double getConfiguredRange() {
        return ConfigHandler.COMMON.turretRange.get();
    }

    private double getConfiguredRpm() {
        return ConfigHandler.COMMON.turretRoundsPerMinute.get();
    }
    
    private double getConfiguredDamage() {
        return ConfigHandler.COMMON.turretDamage.get();
    }

    /**
     * The config value is a percentage: 100 gives volume 1.0, 50 gives 0.5.
     */
    private float getConfiguredSoundVolume() {
        return ConfigHandler.COMMON.turretSoundVolume.get() / 100.0f;
    }

    private int getConfiguredOverheatThreshold() {
        return ConfigHandler.COMMON.turretOverheatThreshold.get();
    }

    private int getConfiguredOverheatCooldown() {
        return ConfigHandler.COMMON.turretOverheatCooldown.get();
    }

    private float getConfiguredBulletSpeed() {
        return ConfigHandler.COMMON.turretBulletSpeed.get().floatValue();
    }

    private float getConfiguredBulletInaccuracy() {
        return ConfigHandler.COMMON.turretBulletInaccuracy.get().floatValue();
    }

    /**
     * Static entry point for the block ticker; the level's f_46443_ flag picks clientTick or
     * serverTick.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, MinigunTurretEntity entity) {
        if (level.f_46443_) {
            entity.clientTick(level);
        } else {
            entity.serverTick(level);
        }
    }

    /**
     * Order matters: the registry check runs first in every state, and the target-drop check runs
     * before the overheat, ammo and acquisition steps, so a target that fails it is not aimed at
     * this tick. The disabled, overheated and empty states each return early after clearing
     * targetId.
     */
    private void serverTick(Level level) {
        if (registrationTimer++ % 40 == 0) validateRegistration();
        // Disabled: spin down, drain warmup by one per tick, drop the target and keep ammo status
        // flowing; no aiming, firing or subscriber status packets follow.
        if (!turretEnabled) {
            if (wasTargeting) {
                level.m_5594_(null, f_58858_, SecuritySounds.MINIGUN_TURRET_SPINDOWN.get(), SoundSource.BLOCKS, getConfiguredSoundVolume(), 1.0f);
                wasTargeting = false;
            }
            setSpinning(level, false);
            warmupTicks = Math.max(0, warmupTicks - 1);
            target = null;
            if (targetId != -1) {
                targetId = -1;
                m_6596_();
                level.m_7260_(f_58858_, m_58900_(), m_58900_(), Block.f_152402_);
            }
            broadcastAmmoStatusIfChanged();
            return;
        }
        // Range is a sphere radius, and comparisons use its square: range 16 gives 256.
        double range = getConfiguredRange();
        double rangeSqr = range * range;

        // Drop invalid, out-of-range, hidden or protected targets before reacquiring.
        if (target != null) {
            // Every mode passes through this drop check each tick, including the protected-target
            // rule. It also removes targets that have left the spherical range.
            if (!target.m_6084_()
                    || target.m_213877_()
                    || target.m_20238_(Vec3.m_82512_(f_58858_)) > rangeSqr
                    || !canSee(target)
                    || SecurityAccessService.isProtectedTarget(this, target)) {
                target = null;
            }
        }

        // Overheat lockout: the countdown ends at 0 and clears shotsFiredContinuous. From a
        // cooldown of 100 it passes 80, 60, 40, 20 and 0, so the overheat sound and particles come
        // every 20 ticks, the last on the tick the lockout ends. The target field itself is kept,
        // so it can be fired on again afterwards if it still passes the drop check.
        if (isOverheated) {
            overheatCooldown--;
            if (overheatCooldown <= 0) {
                isOverheated = false;
                shotsFiredContinuous = 0;
            }
            
            if (overheatCooldown % 20 == 0) {
                level.m_5594_(null, f_58858_, SecuritySounds.MINIGUN_TURRET_OVERHEAT.get(), SoundSource.BLOCKS, 0.5f * getConfiguredSoundVolume(), 0.5f);
                if (level instanceof ServerLevel sl) {
                    sl.m_8767_(ParticleTypes.f_123777_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1.0, f_58858_.m_123343_() + 0.5, 5, 0.2, 0.2, 0.2, 0.05);
                }
            }

            if (wasTargeting) {
                level.m_5594_(null, f_58858_, SecuritySounds.MINIGUN_TURRET_SPINDOWN.get(), SoundSource.BLOCKS, getConfiguredSoundVolume(), 1.0f);
                wasTargeting = false;
            }
            setSpinning(level, false);
            warmupTicks--;
            if (warmupTicks < 0) {
                warmupTicks = 0;
            }
            // With the budget at 0 and warmup drained, the first shot after the lockout waits
            // until warmup climbs back to the maximum.
            shootCooldown = 0;
            
            // Clear the synced target while overheated
            if (targetId != -1) {
                targetId = -1;
                m_6596_();
                level.m_7260_(f_58858_, m_58900_(), m_58900_(), Block.f_152402_);
            }
            broadcastAmmoStatusIfChanged();
            
            return;
        }
        // Empty: target and spin are cleared, then subscribers get any ammo change plus a
        // target-free status with pitch 0 and an empty overlay, on every empty tick.
        if (getAmmoSummary().remainingAmmo() <= 0) {
            stopTargetingForNoAmmo(level);
            // Send a reduced status without a target instead of the full status update.
            broadcastAmmoStatusIfChanged();
            broadcastNoAmmoStatus();
            return;
        }

        // Acquire target
        if (target == null) {
            // Runs only when the drop check or an earlier state cleared the target, so a held
            // target is kept even when a nearer candidate appears.
            findTarget(range);
        }

        // Server-side rotation logic
        float targetYaw = serverRotation;
        // The yaw is the atan2 angle of the offset in degrees plus turretRotationOffset: an offset
        // whose f_82479_ is 0 and f_82481_ is 1 gives atan2(1, 0) = 90 degrees before the offset
        // is added.
        if (target != null) {
            Vec3 turretPos = Vec3.m_82512_(f_58858_);
            Vec3 targetPos = target.m_20182_();
            Vec3 direction = targetPos.m_82546_(turretPos);
            double angle = Math.atan2(direction.f_82481_, direction.f_82479_);
            targetYaw = (float) Math.toDegrees(angle) + ConfigHandler.COMMON.turretRotationOffset.get().floatValue();
        } else if (patrolMode == PatrolMode.PATROL) {
            float lower = patrolHomeYaw - patrolArcDegrees;
            float upper = patrolHomeYaw + patrolArcDegrees;
            if (patrolTowardPositive && serverRotation >= upper - 0.001f) {
                serverRotation = upper;
                patrolTowardPositive = false;
            }
            if (!patrolTowardPositive && serverRotation <= lower + 0.001f) {
                serverRotation = lower;
                patrolTowardPositive = true;
            }
            targetYaw = patrolTowardPositive ? upper : lower;
        }

        // Patrol sweeps use the per-turret patrol speed; tracking a target, or holding still, uses
        // the global turretTurnSpeed.
        float speed = target == null && patrolMode == PatrolMode.PATROL ? patrolSpeedDegreesPerTick
                : ConfigHandler.COMMON.turretTurnSpeed.get().floatValue();
        
        // Smoothly rotate server-side
        float diff = targetYaw - serverRotation;
        while (diff < -180.0F) diff += 360.0F;
        while (diff > 180.0F) diff -= 360.0F;
        
        // diff is wrapped into -180..180 so the turret turns the short way: from -170 toward 170
        // the raw diff 340 becomes -20, and the turret steps by -speed across the -180 boundary. A
        // gap smaller than one step snaps straight to targetYaw.
        if (Math.abs(diff) < speed) {
            serverRotation = targetYaw;
        } else {
            serverRotation += Math.signum(diff) * speed;
        }

        // Keeps the sweep inside the arc even if the turret was outside it, for instance after
        // tracking a target: with home 0 and arc 55, a turret left at 120 is clamped to 55 at once
        // instead of turning back.
        if (target == null && patrolMode == PatrolMode.PATROL) {
            serverRotation = Math.max(patrolHomeYaw - patrolArcDegrees,
                    Math.min(patrolHomeYaw + patrolArcDegrees, serverRotation));
        }

        while (serverRotation < -180.0F) serverRotation += 360.0F;
        while (serverRotation > 180.0F) serverRotation -= 360.0F;

        // Spin-up with turretSpinUpTime 40: the first sound plays when warmup is still 0 at the
        // start of an engagement, the next three at 10, 20 and 30, and from 40 on the barrels spin
        // and shots fire. Integer division merges stages for small values: with 2 the quarter mark
        // is 0, which warmup passes before the check, and the half and three-quarter marks are
        // both 1.
        if (target != null) {
            int maxWarmup = ConfigHandler.COMMON.turretSpinUpTime.get();
            if (!wasTargeting && warmupTicks == 0) {
                level.m_5594_(null, f_58858_, SecuritySounds.MINIGUN_TURRET_SPINUP_1.get(), SoundSource.BLOCKS, getConfiguredSoundVolume(), 1.0f);
            }
            warmupTicks++;
            if (warmupTicks == maxWarmup / 4) {
                level.m_5594_(null, f_58858_, SecuritySounds.MINIGUN_TURRET_SPINUP_2.get(), SoundSource.BLOCKS, getConfiguredSoundVolume(), 1.0f);
            }
            if (warmupTicks == maxWarmup / 2) {
                level.m_5594_(null, f_58858_, SecuritySounds.MINIGUN_TURRET_SPINUP_3.get(), SoundSource.BLOCKS, getConfiguredSoundVolume(), 1.0f);
            }
            if (warmupTicks == maxWarmup * 3 / 4) {
                level.m_5594_(null, f_58858_, SecuritySounds.MINIGUN_TURRET_SPINUP_4.get(), SoundSource.BLOCKS, getConfiguredSoundVolume(), 1.0f);
            }
            if (warmupTicks >= maxWarmup) {
                warmupTicks = maxWarmup;
                setSpinning(level, true); // Loop sound
                sendSpinningSoundHeartbeat(level); // periodic resend
                // Each firing tick lowers the budget by one and fires while it is at or below 0.
                // At 600 rpm a shot costs 2 ticks, so shots come every other tick; at 2400 rpm a
                // shot costs 0.5, giving three shots on the first firing tick (at -1, -0.5, 0) and
                // two per tick after that.
                shootCooldown -= 1.0;
                while (shootCooldown <= 0) {
                    // Ammo is taken before shooting, so a failed take never spawns a bullet.
                    if (!AmmoBoxInventory.consumeOne(this)) {
                        stopTargetingForNoAmmo(level);
                        break;
                    }
                    shoot(level, target);
                    // 1200 ticks per minute
                    double rpm = getConfiguredRpm();
                    double ticksPerShot = 1200.0 / rpm;
                    // A negative rpm gives a negative interval, which is replaced by one shot per
                    // tick.
                    if (ticksPerShot <= 0) ticksPerShot = 1.0;
                    shootCooldown += ticksPerShot;
                    // Checked after each shot so the turret spins down on the tick the last round
                    // leaves instead of at the empty check on the next tick.
                    if (getAmmoSummary().remainingAmmo() <= 0) {
                        stopTargetingForNoAmmo(level);
                        break;
                    }
                    shotsFiredContinuous++;
                    // The threshold ends the loop at once; with threshold 200 the 200th continuous
                    // shot starts the lockout, and the next tick takes the overheat branch.
                    if (shotsFiredContinuous >= getConfiguredOverheatThreshold()) {
                        isOverheated = true;
                        overheatCooldown = getConfiguredOverheatCooldown();
                        level.m_5594_(null, f_58858_, SecuritySounds.MINIGUN_TURRET_OVERHEAT.get(), SoundSource.BLOCKS, getConfiguredSoundVolume(), 1.0f);
                        break;
                    }
                }
            }
            // stopTargetingForNoAmmo may have cleared target inside the loop; wasTargeting then
            // stays false, so no second spindown sound plays.
            if (target != null) {
                wasTargeting = true;
            }
        } else {
            // Target lost: one spindown sound on the change, then warmup and shotsFiredContinuous
            // each drop by one per tick, so a target found soon after is fired on sooner and
            // closer to the overheat limit.
            if (wasTargeting) {
                level.m_5594_(null, f_58858_, SecuritySounds.MINIGUN_TURRET_SPINDOWN.get(), SoundSource.BLOCKS, getConfiguredSoundVolume(), 1.0f);
            }
            setSpinning(level, false); // Stop sound
            wasTargeting = false;
            
            warmupTicks--;
            if (warmupTicks < 0) {
                warmupTicks = 0;
            }
            
            shootCooldown = 0;
            if (shotsFiredContinuous > 0) {
                shotsFiredContinuous--;
            }
        }

        // Sync targetId to client for rotation logic
        int currentTargetId = target != null ? target.m_19879_() : -1;
        // targetId follows target.m_19879_() and is synced here only when it changes; the status
        // block below makes the same calls every tick anyway.
        if (currentTargetId != targetId) {
            targetId = currentTargetId;
            m_6596_();
            level.m_7260_(f_58858_, m_58900_(), m_58900_(), Block.f_152402_);
        }

        // Send status update to subscribers
        statusBroadcastTimer++;
        // The timer is reset whenever it reaches 1, so this block runs every tick while turretId
        // is set, and each run calls m_6596_ and m_7260_.
        if (statusBroadcastTimer >= 1 && turretId != null) {
            statusBroadcastTimer = 0; // Update faster (every tick)
            m_6596_();
            level.m_7260_(f_58858_, m_58900_(), m_58900_(), Block.f_152402_);

            // Status pitch runs from the fire pivot to the target: a point 3 above the pivot at
            // horizontal distance 4 gives atan2(3, 4) = 36.87 degrees, sent as -36.87, so up is
            // negative here while shoot treats up as positive.
            float currentPitch = 0;
             if (target != null) {
                 Vec3 turretPos = Vec3.m_82512_(f_58858_).m_82520_(0, TURRET_FIRE_PIVOT_Y_OFFSET, 0);
                 double tdx = target.m_20185_() - turretPos.f_82479_;
                 double tdz = target.m_20189_() - turretPos.f_82481_;
                 double dist = Math.sqrt(tdx*tdx + tdz*tdz);
                 double tdy = target.m_146892_().f_82480_ - turretPos.f_82480_;
                 currentPitch = (float) -Math.toDegrees(Math.atan2(tdy, dist));
             }
             
             float offsetVal = ConfigHandler.COMMON.turretRotationOffset.get().floatValue();
             // Camera yaw undoes the configured offset, turns a further -90 degrees and wraps:
             // rotation 90 with offset 0 gives 0, and -120 gives -210, which wraps to 150.
             float cameraYaw = serverRotation - offsetVal - 90f;
             while (cameraYaw < -180.0f) cameraYaw += 360.0f;
             while (cameraYaw > 180.0f) cameraYaw -= 360.0f;

             // Both packets are built only when someone is subscribed; the overlay scan traces one
             // or two rays for each living entity in the range box.
             List<ServerPlayer> subs = TurretManager.getInstance().getSubscribers(turretId);
             if (!subs.isEmpty()) {
                 TurretPackets.TurretStatusPacket statusPkt = new TurretPackets.TurretStatusPacket(
                     turretId,
                     cameraYaw,
                     currentPitch,
                     targetId,
                     isOverheated
                 );

                 // Include all visible entities for AI overlay
                 List<TurretPackets.TurretAiOverlayData.OverlayEntry> overlayEntries = new ArrayList<>();
                 // If no ammo is left after this tick's shots the overlay goes out empty;
                 // otherwise each visible entity is listed, red (0xFFFF0000) for the current
                 // target and green for the rest.
                 if (getAmmoSummary().remainingAmmo() > 0) {
                     for (LivingEntity vis : getVisibleEntities(cameraYaw, currentPitch)) {
                         boolean isTgt = vis == target;
                         String typeName = EntityType.m_20613_(vis.m_6095_()).m_135815_();
                         int color = isTgt ? 0xFFFF0000 : 0xFF00FF00;
                         overlayEntries.add(new TurretPackets.TurretAiOverlayData.OverlayEntry(vis.m_19879_(), typeName, color));
                     }
                 }
                 TurretPackets.TurretAiOverlayData overlayPkt = new TurretPackets.TurretAiOverlayData(turretId, overlayEntries);

                 for (ServerPlayer player : subs) {
                     NetworkHandler.sendToPlayer(statusPkt, player);
                     NetworkHandler.sendToPlayer(overlayPkt, player);
                 }
            }
        }
        broadcastAmmoStatusIfChanged();
    }

    /**
     * Yaw comes from serverRotation, the barrel's current heading, but pitch from the target's
     * real position, so while the turret is still turning, shots go where the barrel points
     * horizontally. With pitch atan2(3, 4) the direction is 0.8 horizontal and 0.6 vertical before
     * normalising.
     */
    private void shoot(Level level, LivingEntity target) {
        Vec3 start = Vec3.m_82512_(f_58858_);
        
        double startX = start.f_82479_;
        // Bullets start at the firing pivot above the block center.
        double startY = start.f_82480_ + TURRET_FIRE_PIVOT_Y_OFFSET;
        double startZ = start.f_82481_;

        // Calculate shooting direction using rotation offset
        float offsetVal = ConfigHandler.COMMON.turretRotationOffset.get().floatValue();
        // Subtracting the offset reverses the one added when targetYaw was computed, giving back
        // the raw atan2 angle.
        double angleRad = Math.toRadians(serverRotation - offsetVal);
        
        double dx = target.m_20185_() - startX;
        double dz = target.m_20189_() - startZ;
        double dist = Math.sqrt(dx * dx + dz * dz);
        double dy = target.m_146892_().f_82480_ - startY;
        double pitchRad = Math.atan2(dy, dist);
        
        double shootX = Math.cos(angleRad) * Math.cos(pitchRad);
        double shootZ = Math.sin(angleRad) * Math.cos(pitchRad);
        double shootY = Math.sin(pitchRad);

        Vec3 shootDir = new Vec3(shootX, shootY, shootZ).m_82541_();
        Vec3 firingPivot = new Vec3(startX, startY, startZ);
        // The flash direction uses yaw only and ignores pitch, so the visual muzzle sits level
        // with the pivot.
        Vec3 visualMuzzleDirection = new Vec3(Math.cos(angleRad), 0, Math.sin(angleRad)).m_82541_();
        Vec3 visualMuzzle = firingPivot.m_82549_(visualMuzzleDirection.m_82490_(TURRET_VISUAL_MUZZLE_OFFSET));

        TurretBulletEntity bullet = new TurretBulletEntity(level, firingPivot.f_82479_, firingPivot.f_82480_, firingPivot.f_82481_);

        float speed = getConfiguredBulletSpeed();
        float inaccuracy = getConfiguredBulletInaccuracy();
        double spreadDelay = ConfigHandler.COMMON.turretBulletSpreadDelay.get();

        // The inaccuracy argument here is 0.0f; the configured spread and its delay go through
        // setSpread instead.
        bullet.m_6686_(shootDir.f_82479_, shootDir.f_82480_, shootDir.f_82481_, speed, 0.0f);
        bullet.setSpread(inaccuracy, spreadDelay);
        bullet.m_36781_(getConfiguredDamage());

        level.m_7967_(bullet);

        level.m_5594_(null, f_58858_, SecuritySounds.MINIGUN_FIRE_SINGLE.get(), SoundSource.BLOCKS, getConfiguredSoundVolume(), 1.0f);

        // Send particles to nearby clients
        if (level instanceof ServerLevel sl) {
            // Muzzle Flash Particle (our custom one) - only one per shot
            sl.m_8767_(SecurityParticles.MUZZLE_FLASH_PARTICLE.get(), 
                visualMuzzle.f_82479_, visualMuzzle.f_82480_, visualMuzzle.f_82481_, 
                0, visualMuzzleDirection.f_82479_, visualMuzzleDirection.f_82480_, visualMuzzleDirection.f_82481_, 1.0);
            
            // Occasional smoke puff moving along the shot direction
            if (level.f_46441_.m_188503_(4) == 0) {
                // Smoke appears only when m_188503_(4) returns 0, with the shot direction scaled
                // by this factor as its motion.
                double smokeSpeed = 0.2;
                sl.m_8767_(SecurityParticles.TURRET_SMOKE_PARTICLE.get(), 
                    visualMuzzle.f_82479_, visualMuzzle.f_82480_, visualMuzzle.f_82481_, 0, 
                    shootDir.f_82479_ * smokeSpeed, shootDir.f_82480_ * smokeSpeed, shootDir.f_82481_ * smokeSpeed, 1.0);
            }

            // A few vanilla particles at the muzzle
            sl.m_8767_(ParticleTypes.f_175834_, 
                visualMuzzle.f_82479_, visualMuzzle.f_82480_, visualMuzzle.f_82481_, 
                2, 
                0.1, 0.1, 0.1, 0.05); // Minimal spread
        }
        
    }

    /**
     * Picks the nearest candidate within the spherical range, by squared distance to the block
     * centre, or null if none. HOSTILE_ONLY also serves as the fallback for any other mode. Only
     * PLAYERS_AND_MOBS filters protected targets here. In the other modes they are dropped by the
     * check in serverTick.
     */
    private void findTarget(double range) {
        if (f_58857_ == null) return;
        // The box from m_82400_(range) is cut to a sphere by the squared-distance filter below:
        // with range 16, a mob at offset (16, 0, 16) has squared distance 512 > 256 and is
        // dropped.
        AABB aabb = new AABB(f_58858_).m_82400_(range);
        Vec3 center = Vec3.m_82512_(f_58858_);
        
        List<? extends LivingEntity> candidates;
        // ALL_MOBS takes every Mob in line of sight, HOSTILE_ONLY only Mobs that implement Enemy,
        // and PLAYERS_AND_MOBS also admits Players.
        switch (targetMode) {
            case ALL_MOBS:
                candidates = f_58857_.m_6443_(Mob.class, aabb, this::canSee);
                break;
            case PLAYERS_AND_MOBS:
                candidates = f_58857_.m_6443_(LivingEntity.class, aabb, e -> (e instanceof Mob || e instanceof Player) && canSee(e) && !SecurityAccessService.isProtectedTarget(this, e));
                break;
            case HOSTILE_ONLY:
            default:
                candidates = f_58857_.m_6443_(Mob.class, aabb, e -> e instanceof Enemy && canSee(e));
                break;
        }

        // An empty candidate list and a filter that removes every candidate both end with target
        // null.
        if (!candidates.isEmpty()) {
            target = candidates.stream()
                    .filter(e -> e.m_20238_(center) <= range * range)
                    .min((e1, e2) -> Double.compare(e1.m_20238_(center), e2.m_20238_(center)))
                    .orElse(null);
        } else {
            target = null;
        }
    }

    /**
     * Feeds the subscriber overlay: an entity counts as visible when a block ray from the lens
     * reaches its m_146892_() point or the m_82399_() point of its m_20191_() box. Every
     * LivingEntity passes the type check, protected targets included, and the range box is not cut
     * to a sphere.
     */
    public List<LivingEntity> getVisibleEntities(float cameraYaw, float cameraPitch) {
        if (f_58857_ == null) return List.of();
        double range = getConfiguredRange();
        AABB aabb = new AABB(f_58858_).m_82400_(range);
        return f_58857_.m_6443_(LivingEntity.class, aabb, entity -> {
            Vec3 lens = getTurretLensPosition(cameraYaw, cameraPitch);
            return canSeeFrom(lens, entity.m_146892_(), entity)
                    || canSeeFrom(lens, entity.m_20191_().m_82399_(), entity);
        });
    }

    /**
     * Full reset when ammo runs out: target, warmup and budget go to zero at once rather than
     * draining, spin stops, and the spindown sound plays only if the turret was engaging.
     */
    private void stopTargetingForNoAmmo(Level level) {
        target = null;
        warmupTicks = 0;
        shootCooldown = 0;
        setSpinning(level, false);
        if (wasTargeting) {
            level.m_5594_(null, f_58858_, SecuritySounds.MINIGUN_TURRET_SPINDOWN.get(), SoundSource.BLOCKS, getConfiguredSoundVolume(), 1.0f);
        }
        wasTargeting = false;
        if (targetId != -1) {
            targetId = -1;
            m_6596_();
            level.m_7260_(f_58858_, m_58900_(), m_58900_(), Block.f_152402_);
        }
    }

    /**
     * Status for subscribers while empty: current camera yaw, pitch 0, target -1 and the overheat
     * flag, plus an empty overlay, with the yaw built exactly as in the main status block.
     */
    private void broadcastNoAmmoStatus() {
        if (turretId == null) return;
        List<ServerPlayer> subscribers = TurretManager.getInstance().getSubscribers(turretId);
        if (subscribers.isEmpty()) return;
        float offsetVal = ConfigHandler.COMMON.turretRotationOffset.get().floatValue();
        float cameraYaw = serverRotation - offsetVal - 90f;
        while (cameraYaw < -180.0f) cameraYaw += 360.0f;
        while (cameraYaw > 180.0f) cameraYaw -= 360.0f;
        TurretPackets.TurretStatusPacket statusPacket = new TurretPackets.TurretStatusPacket(turretId, cameraYaw, 0.0f, -1, isOverheated);
        TurretPackets.TurretAiOverlayData overlayPacket = new TurretPackets.TurretAiOverlayData(turretId, List.of());
        for (ServerPlayer player : subscribers) {
            NetworkHandler.sendToPlayer(statusPacket, player);
            NetworkHandler.sendToPlayer(overlayPacket, player);
        }
    }

    /**
     * The lens base is 1.1 above the block base over its middle, moved TURRET_LENS_FORWARD_OFFSET
     * along the vector Vec3.m_82498_ builds from the camera pitch and yaw.
     */
    private Vec3 getTurretLensPosition(float cameraYaw, float cameraPitch) {
        Vec3 look = Vec3.m_82498_(cameraPitch, cameraYaw);
        return new Vec3(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1.1, f_58858_.m_123343_() + 0.5)
                .m_82549_(look.m_82490_(TURRET_LENS_FORWARD_OFFSET));
    }

    /**
     * Visible only when the clip hits nothing: COLLIDER block shapes stop the ray, fluids never
     * do, and the target is passed as the clip's entity.
     */
    private boolean canSeeFrom(Vec3 source, Vec3 destination, LivingEntity target) {
        return f_58857_.m_45547_(new ClipContext(
                        source,
                        destination,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        target
                )).m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Targeting uses a single ray from the fire pivot to the target's m_146892_() point, unlike
     * the two-point overlay check.
     */
    private boolean canSee(LivingEntity target) {
        Vec3 turretPos = Vec3.m_82512_(f_58858_).m_82520_(0, TURRET_FIRE_PIVOT_Y_OFFSET, 0);
        Vec3 targetPos = target.m_146892_();
        return canSeeFrom(turretPos, targetPos, target);
    }

    /**
     * On the client side, or when the state has not changed, nothing is sent; a real change resets
     * the heartbeat so the next resend comes 20 ticks later.
     */
    private void setSpinning(Level level, boolean spinning) {
        if (level == null || level.f_46443_) return;
        if (wasSpinning == spinning) return; // Only send update when state changes
        wasSpinning = spinning;
        spinningSoundHeartbeatTimer = 0;
        if (level instanceof ServerLevel serverLevel) {
            NetworkHandler.sendToNearby(
                new TurretPackets.TurretSoundPacket(f_58858_, spinning),
                serverLevel,
                f_58858_,
                TURRET_SOUND_SYNC_RANGE);
        }
    }

    /**
     * Called on each firing tick; every 20th call while spinning resends spinning=true within
     * TURRET_SOUND_SYNC_RANGE, so players who come into range after the change still get the loop
     * sound within 20 ticks.
     */
    private void sendSpinningSoundHeartbeat(Level level) {
        if (!wasSpinning || !(level instanceof ServerLevel serverLevel)) return;
        if (++spinningSoundHeartbeatTimer >= 20) {
            spinningSoundHeartbeatTimer = 0;
            NetworkHandler.sendToNearby(
                new TurretPackets.TurretSoundPacket(f_58858_, true),
                serverLevel,
                f_58858_,
                TURRET_SOUND_SYNC_RANGE);
        }
    }

    /**
     * Client-only animation; nothing here goes back to the server. Heat, barrel speed and turn
     * rate all key off targetId from the update tag, so they follow the server only as often as
     * block updates arrive.
     */
    private void clientTick(Level level) {
        if (!clientRotationInitialized) {
            clientRotation = serverRotation;
            clientPrevRotation = serverRotation;
            clientRotationInitialized = true;
        }

        // Heat & Barrel logic
        double rpm = ConfigHandler.COMMON.turretRoundsPerMinute.get();
        int threshold = ConfigHandler.COMMON.turretOverheatThreshold.get();
        int cooldown = ConfigHandler.COMMON.turretOverheatCooldown.get();
        
        // Heat gain mirrors the server's shot count: at 1200 rpm and threshold 100 each tick adds
        // 1/100, filling the bar in 100 ticks, the time the server takes to fire 100 shots.
        // Cooling with turretOverheatCooldown 100 drains 0.01 per tick.
        if (targetId != -1) {
            // Increase heat
            double shotsPerTick = rpm / 1200.0;
            float heatIncrement = (float) (shotsPerTick / threshold);
            currentHeat += heatIncrement;
            if (currentHeat > 1.0f) currentHeat = 1.0f;
        } else {
            // Cool down
            float heatDecay = 1.0f / cooldown;
            currentHeat -= heatDecay;
            if (currentHeat < 0.0f) currentHeat = 0.0f;
        }

        // Barrel Spin
        prevBarrelRotation = barrelRotation;
        float maxSpeed = ConfigHandler.COMMON.turretMaxSpinSpeed.get().floatValue();
        float spinUpTime = ConfigHandler.COMMON.turretSpinUpTime.get();
        // Spreads full speed over the spin-up time: max 30 and spin-up 40 give 0.75 per tick, so
        // full speed lands on the tick the server starts firing; a spin-up of 0 or less counts as
        // 1.
        float acceleration = maxSpeed / (spinUpTime > 0 ? spinUpTime : 1);

        if (targetId != -1) {
            barrelSpeed += acceleration;
            if (barrelSpeed > maxSpeed) barrelSpeed = maxSpeed;
        } else {
            barrelSpeed -= acceleration;
            if (barrelSpeed < 0) barrelSpeed = 0;
        }
        barrelRotation += barrelSpeed;
        // The remainder keeps the angle below 360 in magnitude: speed 30 from 350 gives 380,
        // stored as 20.
        barrelRotation %= 360.0f;

        float targetYaw = this.serverRotation;
        clientPrevRotation = clientRotation;
        // Mirrors the server's turn step, but the patrol speed has a floor of 0.05, so the client
        // always closes the gap to serverRotation.
        float speed = targetId == -1 && patrolMode == PatrolMode.PATROL ? Math.max(0.05f, patrolSpeedDegreesPerTick)
                : ConfigHandler.COMMON.turretTurnSpeed.get().floatValue();
        
        // Same short-way wrap as the server: a gap from 170 to -170 counts as +20, not -340.
        float diff = targetYaw - clientRotation;
        while (diff < -180.0F) diff += 360.0F;
        while (diff > 180.0F) diff -= 360.0F;
        
        if (Math.abs(diff) < speed) {
            clientRotation = targetYaw;
        } else {
            clientRotation += Math.signum(diff) * speed;
        }

        // Normalize to -180 to 180 range for smooth interpolation across the boundary
        while (clientRotation < -180.0F) clientRotation += 360.0F;
        while (clientRotation > 180.0F) clientRotation -= 360.0F;
    }

    /**
     * Full save: container items first, then the runtime fields.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        saveRuntimeData(tag);
    }

    /**
     * Shared by the full save and the update tag; holds the aim and target fields clients need,
     * the identity fields and the patrol state.
     */
    private void saveRuntimeData(CompoundTag tag) {
        tag.m_128405_("TargetId", targetId);
        tag.m_128350_("ServerRotation", serverRotation);
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128359_("OwnerName", ownerName == null ? "" : ownerName);
        if (turretId != null) tag.m_128359_("TurretId", turretId);
        tag.m_128359_("DeviceName", SecurityDeviceIdentity.name(displayName, "Turret"));
        tag.m_128379_("TurretEnabled", turretEnabled);
        // Enums are stored by ordinal, so reordering the TargetMode or PatrolMode constants
        // changes what saved turrets load as.
        tag.m_128405_("TargetMode", targetMode.ordinal());
        tag.m_128405_("PatrolMode", patrolMode.ordinal());
        tag.m_128350_("PatrolHomeYaw", patrolHomeYaw);
        tag.m_128350_("PatrolArc", patrolArcDegrees);
        tag.m_128350_("PatrolSpeed", patrolSpeedDegreesPerTick);
        tag.m_128379_("PatrolPositive", patrolTowardPositive);
    }

    /**
     * The slot list is rebuilt before reading, so slots missing from the tag hold the fill value
     * rather than old stacks. Missing TurretEnabled and PatrolPositive load as true, missing
     * PatrolArc and PatrolSpeed as 55 and 1.5, and a missing PatrolMode as STATIONARY.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items = NonNullList.m_122780_(CONTAINER_SIZE, ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, items);
        targetId = tag.m_128451_("TargetId");
        serverRotation = tag.m_128457_("ServerRotation");
        // Snaps client rotation on the first load only; later loads leave clientRotation for
        // clientTick to turn smoothly.
        if (!clientRotationInitialized) {
            clientRotation = serverRotation;
            clientPrevRotation = serverRotation;
            clientRotationInitialized = true;
        }
        if (tag.m_128403_("Owner")) owner = tag.m_128342_("Owner");
        ownerName = tag.m_128461_("OwnerName");
        // TurretId is replaced only when present, so a tag without it keeps the current id.
        if (tag.m_128441_("TurretId")) turretId = tag.m_128461_("TurretId");
        displayName = SecurityDeviceIdentity.name(tag.m_128461_("DeviceName"), "Turret");
        turretEnabled = !tag.m_128441_("TurretEnabled") || tag.m_128471_("TurretEnabled");
        targetMode = TurretInfo.TargetMode.fromOrdinal(tag.m_128451_("TargetMode"));
        patrolMode = tag.m_128441_("PatrolMode") ? PatrolMode.fromOrdinal(tag.m_128451_("PatrolMode")) : PatrolMode.STATIONARY;
        patrolHomeYaw = tag.m_128457_("PatrolHomeYaw");
        patrolArcDegrees = tag.m_128441_("PatrolArc") ? tag.m_128457_("PatrolArc") : 55.0f;
        patrolSpeedDegreesPerTick = tag.m_128441_("PatrolSpeed") ? tag.m_128457_("PatrolSpeed") : 1.5f;
        patrolTowardPositive = !tag.m_128441_("PatrolPositive") || tag.m_128471_("PatrolPositive");
    }

    /**
     * The update tag carries only the saveRuntimeData fields, with no items.
     */
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        saveRuntimeData(tag);
        return tag;
    }
    
    /**
     * Packet for clients built from this block entity.
     */
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
