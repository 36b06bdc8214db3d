package net.ixvifen.chaoscrafts_security_essentials.block.custom.minigun_turret;

import net.ixvifen.chaoscrafts_security_essentials.block.entity.SecurityBlockEntities;
import net.ixvifen.chaoscrafts_security_essentials.block.entity.minigun_turret.MinigunTurretEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The turret's base block. The GeckoLib renderer draws the gun; the block entity holds the ammo
 * container and does the targeting and firing.
 */
public class MinigunTurretBlock extends BaseEntityBlock {
    /**
     * Box values are in pixels out of 16: x and z 2-14, y 0-16. The top stays at 1.0, below the
     * firing pivot and lens base at y + 1.1, so the turret's shots and sight lines start clear of
     * its own block.
     */
    private static final VoxelShape SHAPE = m_49796_(2, 0, 2, 14, 16, 14);

    public MinigunTurretBlock(Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new MinigunTurretEntity(pos, state);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        BlockEntity entity = level.m_7702_(pos);
        if (entity instanceof MinigunTurretEntity turret) {
            turret.onPlaced(placer);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockEntity entity = level.m_7702_(pos);
        if (!(entity instanceof MinigunTurretEntity turret)) {
            return InteractionResult.PASS;
        }
        // As with the camera, the client answers SUCCESS; the access check and the menu belong to
        // the server, where m_6542_ looks at the turret record.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!turret.m_6542_(player)) {
            player.m_5661_(Component.m_237115_("message.chaoscrafts_security_essentials.security_camera.owner_only"), true);
            return InteractionResult.CONSUME;
        }
        player.m_5893_(turret);
        return InteractionResult.CONSUME;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /**
     * Both sides tick: the client animates, the server targets and fires.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return m_152132_(type, SecurityBlockEntities.MINIGUN_TURRET_ENTITY.get(), MinigunTurretEntity::tick);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a change to another block removes the turret: it is unregistered and its ammo boxes
        // drop where it stood.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity entity = level.m_7702_(pos);
            if (entity instanceof MinigunTurretEntity turret) {
                turret.onRemoved();
                Containers.m_19002_(level, pos, turret);
            }
        }

        // The entity lookup above has to stay before this super call.
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
