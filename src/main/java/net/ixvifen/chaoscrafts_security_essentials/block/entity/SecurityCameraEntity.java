/*
 * Block entity for a security camera that keeps its own copy of id, owner, display name and patrol
 * settings and reconciles them with the shared CameraManager registry. serverTick calls
 * validateRegistration on the first tick and every 40th after it, and onPlaced calls it once
 * directly. validateRegistration adopts the registry's id, owner, name and patrol values where an
 * entry exists, and registers a fresh CameraInfo when there is none or something differs. The tag
 * read and write overrides persist this state and are reused for the update tag and data packet.
 * getPatrolYaw turns the local patrol settings into a yaw via CameraPatrolEvaluator.
 */
package net.ixvifen.chaoscrafts_security_essentials.block.entity;

import com.mojang.logging.LogUtils;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.ixvifen.chaoscrafts_security_essentials.backend.CameraInfo;
import net.ixvifen.chaoscrafts_security_essentials.backend.CameraManager;
import net.ixvifen.chaoscrafts_security_essentials.backend.CameraPatrolEvaluator;
import net.ixvifen.chaoscrafts_security_essentials.backend.PatrolMode;
import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityAccessService;
import net.ixvifen.chaoscrafts_security_essentials.backend.SecurityDeviceIdentity;
import net.ixvifen.chaoscrafts_security_essentials.block.custom.SecurityCameraBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

public class SecurityCameraEntity extends BlockEntity implements GeoBlockEntity {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    private UUID owner;
    private String ownerName = "";
    private String cameraId;
    private String displayName = "Security Camera";
    /**
     * Advanced only on calls that pass the f_46443_ check and never written to the tag, so the
     * 40-call schedule restarts at 0 whenever the entity is created or loaded.
     */
    private int tickCounter = 0;
    /**
     * New cameras start in PATROL, but a loaded tag without a PatrolMode key yields STATIONARY
     * instead (see the tag reader).
     */
    private PatrolMode patrolMode = PatrolMode.PATROL;
    private float patrolArcDegrees = 55.0F;
    private float patrolSpeedDegreesPerTick = 1.5F;
    private int patrolPauseTicks = 12;

    public SecurityCameraEntity(BlockPos pos, BlockState state) {
        super(SecurityBlockEntities.SECURITY_CAMERA_ENTITY.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SecurityCameraEntity camera) {
        // Registry work happens only while level.f_46443_ is false; validateRegistration repeats
        // the same check for its direct callers.
        if (level.f_46443_) {
            return;
        }

        // Periodically verify registration is intact (every 2 seconds).
        if (camera.tickCounter++ % 40 == 0) {
            camera.validateRegistration();
        }
    }

    /**
     * Owner fields come only from a Player placer; other placers leave them unchanged. The id
     * created here can still be replaced by validateRegistration, either with an id already
     * registered at this position or with a new one if isStableId rejects it. So
     * SecurityAccessService.onPlaced receives the reconciled id, and is skipped when the owner
     * UUID lookup returns null.
     */
    public void onPlaced(@Nullable LivingEntity placer, ItemStack stack) {
        if (placer instanceof Player player) {
            this.owner = player.m_20148_();
            this.ownerName = player.m_36316_().getName();
        }
        if (this.cameraId == null) {
            this.cameraId = SecurityDeviceIdentity.newId();
        }
        this.validateRegistration();
        if (this.owner != null && this.f_58857_ instanceof ServerLevel serverLevel) {
            ServerPlayer targetPlayer = serverLevel.m_7654_().m_6846_().m_11259_(this.owner);
            if (targetPlayer != null) {
                SecurityAccessService.onPlaced(targetPlayer, this.cameraId);
            }
        }
    }

    public void onBroken() {
        // Unregister from manager when destroyed
        if (this.f_58857_ != null && !this.f_58857_.f_46443_ && this.cameraId != null) {
            // Prefer the ID the manager knows; otherwise fall back to the camera registered at this position
            String registeredId = CameraManager.getInstance().getCamera(this.cameraId) != null ? 
                this.cameraId : 
                (this.f_58857_ == null ? this.cameraId : 
                    Optional.ofNullable(
                        CameraManager.getInstance().findCameraAt(
                            this.f_58857_.m_46472_().m_135782_().toString(), 
                            this.f_58858_.m_123341_(), 
                            this.f_58858_.m_123342_(), 
                            this.f_58858_.m_123343_()
                        )
                    ).map(info -> info.id).orElse(this.cameraId)
                );

            // When the camera's own id isn't registered, the id of whatever camera the manager has
            // at this dimension and block position is removed instead; if none is found, the own
            // id is passed anyway.
            CameraManager.getInstance().unregisterCamera(registeredId);
        }
    }

    /**
     * Fills a missing id only, and unlike onPlaced it marks the change with m_6596_.
     */
    private void generateCameraId() {
        if (this.cameraId == null) {
            this.cameraId = SecurityDeviceIdentity.newId();
            this.m_6596_();
        }
    }

    private void validateRegistration() {
        if (this.f_58857_ == null || this.f_58857_.f_46443_) {
            return;
        }

        String dimension = this.f_58857_.m_46472_().m_135782_().toString();

        if (this.cameraId == null) {
            this.generateCameraId();
        }
        if (this.cameraId == null) {
            return;
        }

        // Lookup is by id first, then by dimension and block coordinates, so an entity whose id
        // was lost or regenerated re-attaches to the entry at its position.
        CameraInfo existing = CameraManager.getInstance().getCamera(this.cameraId);
        if (existing == null) {
            existing = CameraManager.getInstance().findCameraAt(dimension, this.f_58858_.m_123341_(), this.f_58858_.m_123342_(), this.f_58858_.m_123343_());
        }

        // The registry's id wins: a local id A with entry B found at this position makes the
        // entity take B.
        if (existing != null && !existing.id.equals(this.cameraId)) {
            this.cameraId = existing.id;
            this.m_6596_();
        }

        // A new id is minted only when no entry was found and the current id fails isStableId;
        // after the step above, a registered id is always kept.
        if (existing == null && !SecurityDeviceIdentity.isStableId(this.cameraId)) {
            this.cameraId = SecurityDeviceIdentity.newId();
            this.m_6596_();
        }

        // Owner and owner name are filled from the registry only when missing locally; the display
        // name is passed through SecurityDeviceIdentity.name with the current name as the second
        // argument.
        if (existing != null) {
            if (this.owner == null) {
                this.owner = existing.owner;
            }
            if (this.ownerName.isBlank()) {
                this.ownerName = existing.ownerName == null ? "" : existing.ownerName;
            }
            this.displayName = SecurityDeviceIdentity.name(existing.name, this.displayName);
        }

        // Yaw comes from the FACING property; pitch is fixed at 20, matching getFacingPitch.
        float currentYaw = this.getYawFromState();
        float currentPitch = 20.0F;

        // A missing entry or any drift in yaw, pitch, dimension, owner or name forces
        // re-registration; differences in owner name or patrol settings alone don't.
        boolean needsUpdate = false;
        if (existing == null) {
            needsUpdate = true;
        } else {
            // Registry patrol settings always overwrite the local ones, but m_6596_ and m_7260_
            // run only when a value differed. For example, a local arc of 55 against a registry
            // arc of 90 sets the arc to 90 and triggers both calls.
            boolean patrolChanged = this.patrolMode != existing.patrolMode
                    || this.patrolArcDegrees != existing.patrolArcDegrees
                    || this.patrolSpeedDegreesPerTick != existing.patrolSpeedDegreesPerTick
                    || this.patrolPauseTicks != existing.patrolPauseTicks;
            this.patrolMode = existing.patrolMode;
            this.patrolArcDegrees = existing.patrolArcDegrees;
            this.patrolSpeedDegreesPerTick = existing.patrolSpeedDegreesPerTick;
            this.patrolPauseTicks = existing.patrolPauseTicks;
            if (patrolChanged) {
                this.m_6596_();
                this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), Block.f_152402_);
            }

            if (existing.yaw != currentYaw) {
                needsUpdate = true;
            }
            if (existing.pitch != currentPitch) {
                needsUpdate = true;
            }
            if (!Objects.equals(existing.dimension, dimension)) {
                needsUpdate = true;
            }
            if (!Objects.equals(existing.owner, this.owner)) {
                needsUpdate = true;
            }
            if (!Objects.equals(existing.name, this.displayName)) {
                needsUpdate = true;
            }
        }

        if (needsUpdate) {
            CameraInfo info = new CameraInfo(
                    this.cameraId,
                    this.owner,
                    this.f_58858_.m_123341_(),
                    this.f_58858_.m_123342_(),
                    this.f_58858_.m_123343_(),
                    dimension,
                    SecurityDeviceIdentity.name(this.displayName, "Security Camera"),
                    currentYaw,
                    currentPitch
            );
            info.ownerName = this.ownerName;

            // For an existing entry, its name, width, height, fps and patrol settings are carried
            // over. So this path refreshes owner, position, dimension, yaw and pitch, and the name
            // built from displayName above is replaced by existing.name.
            if (existing != null) {
                info.name = existing.name;
                info.width = existing.width;
                info.height = existing.height;
                info.fps = existing.fps;
                info.patrolMode = existing.patrolMode;
                info.patrolArcDegrees = existing.patrolArcDegrees;
                info.patrolSpeedDegreesPerTick = existing.patrolSpeedDegreesPerTick;
                info.patrolPauseTicks = existing.patrolPauseTicks;
                // The registry owner name wins unless it is null or blank.
                info.ownerName = existing.ownerName != null && !existing.ownerName.isBlank() ? existing.ownerName : this.ownerName;
            }
            // For a new entry these values come from whatever the CameraInfo constructor sets, not
            // from this entity's earlier fields.
            this.patrolMode = info.patrolMode;
            this.patrolArcDegrees = info.patrolArcDegrees;
            this.patrolSpeedDegreesPerTick = info.patrolSpeedDegreesPerTick;
            this.patrolPauseTicks = info.patrolPauseTicks;
            CameraManager.getInstance().registerCamera(info);
        }

        // Runs on every validation, not only when the entry changed, so autoLinkIfAllowed is
        // retried every 40 ticks while the owner lookup returns a player.
        if (this.owner != null && this.f_58857_ instanceof ServerLevel serverLevel) {
            ServerPlayer player = serverLevel.m_7654_().m_6846_().m_11259_(this.owner);
            if (player != null) {
                SecurityAccessService.autoLinkIfAllowed(player, this.cameraId);
            }
        }
    }

    /**
     * Maps FACING to yaw as SOUTH 0, WEST 90, NORTH 180 and EAST -90; a state without FACING, or a
     * vertical direction, gives 0.
     */
    private float getYawFromState() {
        BlockState state = this.m_58900_();
        if (!state.m_61138_(SecurityCameraBlock.FACING)) {
            return 0.0F;
        }

        Direction dir = state.m_61143_(SecurityCameraBlock.FACING);
        return switch (dir) {
            case NORTH -> 180.0F;
            case SOUTH -> 0.0F;
            case WEST -> 90.0F;
            case EAST -> -90.0F;
            default -> 0.0F;
        };
    }

    /**
     * Returns false for any Player that isn't a ServerPlayer. The position fallback lets an entity
     * with a stale id be checked against the entry at its block; info may still be null and is
     * passed to canOperate as it is.
     */
    public boolean canConfigure(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            CameraInfo info = CameraManager.getInstance().getCamera(this.cameraId);
            // If not registered in manager, check if we can find a registered camera at this position
            if (info == null && this.f_58857_ instanceof ServerLevel serverLevel) {
                info = CameraManager.getInstance().findCameraAt(
                    serverLevel.m_46472_().m_135782_().toString(),
                    this.f_58858_.m_123341_(),
                    this.f_58858_.m_123342_(),
                    this.f_58858_.m_123343_()
                );
            }
            return SecurityAccessService.canOperate(serverPlayer, info);
        }
        return false;
    }

    /**
     * Never returns null; a missing id becomes an empty string.
     */
    public String getCameraId() {
        return this.cameraId == null ? "" : this.cameraId;
    }

    /**
     * Changes only the local field and doesn't call CameraManager; validateRegistration later
     * recomputes displayName from the registry entry's name.
     */
    public void applyRemoteName(String name) {
        this.displayName = SecurityDeviceIdentity.name(name, "Security Camera");
        this.m_6596_();
        if (this.f_58857_ != null) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), Block.f_152402_);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with a transition length of 0 whose predicate always loops the idle
        // animation.
        controllers.add(new AnimationController<>(this, "controller", 0, this::animPredicate));
    }

    private <E extends SecurityCameraEntity> PlayState animPredicate(AnimationState<E> state) {
        state.getController().setAnimation(RawAnimation.begin().thenLoop("animation.security_camera.idle"));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128403_("Owner")) {
            this.owner = tag.m_128342_("Owner");
        }
        this.ownerName = tag.m_128461_("OwnerName");
        if (tag.m_128441_("CameraId")) {
            this.cameraId = tag.m_128461_("CameraId");
        }
        this.displayName = SecurityDeviceIdentity.name(tag.m_128461_("DeviceName"), "Security Camera");
        this.patrolMode = tag.m_128441_("PatrolMode") ? PatrolMode.fromOrdinal(tag.m_128451_("PatrolMode")) : PatrolMode.STATIONARY;
        if (tag.m_128441_("PatrolArc")) {
            this.patrolArcDegrees = tag.m_128457_("PatrolArc");
        }
        if (tag.m_128441_("PatrolSpeed")) {
            this.patrolSpeedDegreesPerTick = tag.m_128457_("PatrolSpeed");
        }
        if (tag.m_128441_("PatrolPause")) {
            this.patrolPauseTicks = tag.m_128451_("PatrolPause");
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (this.owner != null) {
            tag.m_128362_("Owner", this.owner);
        }
        tag.m_128359_("OwnerName", this.ownerName == null ? "" : this.ownerName);
        if (this.cameraId != null) {
            tag.m_128359_("CameraId", this.cameraId);
        }
        tag.m_128359_("DeviceName", SecurityDeviceIdentity.name(this.displayName, "Security Camera"));
        tag.m_128405_("PatrolMode", this.patrolMode.ordinal());
        tag.m_128350_("PatrolArc", this.patrolArcDegrees);
        tag.m_128350_("PatrolSpeed", this.patrolSpeedDegreesPerTick);
        tag.m_128405_("PatrolPause", this.patrolPauseTicks);
    }

    @Override
    @Nullable
    public ClientboundBlockEntityDataPacket m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag carries the full saved data, so it includes owner, id, name and patrol
        // settings.
        CompoundTag tag = super.m_5995_();
        this.m_183515_(tag);
        return tag;
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        // Reuses the tag reader instead of separate client handling; a packet without a tag is
        // ignored.
        CompoundTag tag = packet.m_131708_();
        if (tag != null) {
            this.m_142466_(tag);
        }
    }

    public float getFacingYaw() {
        return this.getYawFromState();
    }

    public float getPatrolYaw() {
        return this.getPatrolYaw(0.0F);
    }

    /**
     * Builds a temporary CameraInfo from the local fields instead of reading CameraManager, so the
     * result depends only on this entity's own state. The time passed is m_46467_ plus partialTick
     * clamped to at least 0 (1000 and 0.5 give 1000.5), or 0 without a level.
     */
    public float getPatrolYaw(float partialTick) {
        CameraInfo info = new CameraInfo();
        info.id = this.cameraId;
        info.yaw = this.getFacingYaw();
        info.patrolMode = this.patrolMode;
        info.patrolArcDegrees = this.patrolArcDegrees;
        info.patrolSpeedDegreesPerTick = this.patrolSpeedDegreesPerTick;
        info.patrolPauseTicks = this.patrolPauseTicks;
        return CameraPatrolEvaluator.effectiveYaw(info, this.f_58857_ == null ? 0.0D : this.f_58857_.m_46467_() + Math.max(0.0D, partialTick));
    }

    /**
     * Permission is checked first, so a non-server Player already fails in canConfigure before the
     * f_46443_ check. The mode flips PATROL to STATIONARY, and any other mode becomes PATROL. If
     * no entry is registered under the current id, the change stays local until
     * validateRegistration finds an entry at this position and overwrites it with that entry's
     * mode.
     */
    public void togglePatrol(Player player) {
        if (!this.canConfigure(player)) {
            return;
        }
        if (this.f_58857_ == null || this.f_58857_.f_46443_) {
            return;
        }
        this.patrolMode = this.patrolMode == PatrolMode.PATROL ? PatrolMode.STATIONARY : PatrolMode.PATROL;
        CameraInfo info = CameraManager.getInstance().getCamera(this.cameraId);
        if (info != null) {
            info.patrolMode = this.patrolMode;
            info.patrolArcDegrees = this.patrolArcDegrees;
            info.patrolSpeedDegreesPerTick = this.patrolSpeedDegreesPerTick;
            info.patrolPauseTicks = this.patrolPauseTicks;
            CameraManager.getInstance().registerCamera(info);
        }
        this.m_6596_();
        this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), Block.f_152402_);
    }

    /**
     * Constant, the same 20 that validateRegistration uses as the registered pitch.
     */
    public float getFacingPitch() {
        return 20.0F;
    }

}
