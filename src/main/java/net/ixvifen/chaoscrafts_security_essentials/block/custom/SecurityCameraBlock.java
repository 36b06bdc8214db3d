/*
 * Defines a camera block that keeps its behaviour in a SecurityCameraEntity and ticks that entity
 * only on the server. Placement sets FACING and passes the placer and item to the entity.
 * Right-clicks are gated by canConfigure, then either toggle patrol when sneaking or show the
 * camera id. Collision and selection shapes are modelled for one orientation and turned into the
 * other three at class load by rotateShape, with shapeForFacing picking the set for the current
 * state.
 */
package net.ixvifen.chaoscrafts_security_essentials.block.custom;

import net.ixvifen.chaoscrafts_security_essentials.block.entity.SecurityBlockEntities;
import net.ixvifen.chaoscrafts_security_essentials.block.entity.SecurityCameraEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class SecurityCameraBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * On the 0–16 grid the arm (z 0 to 4) sits against one face and the core (z 4 to 16) fills the
     * rest, so together they span the full depth.
     */
    private static final VoxelShape CORE_SHAPE = m_49796_(2, 4, 4, 14, 12, 16);
    private static final VoxelShape ARM_SHAPE = m_49796_(6, 6, 0, 10, 10, 4);
    private static final VoxelShape COLLISION_SOUTH = Shapes.m_83110_(CORE_SHAPE, ARM_SHAPE);
    /**
     * The Direction argument is a turn count, not the target side: SOUTH means two quarter turns,
     * which flips the south shape to the north, while WEST gives one turn and EAST three.
     */
    private static final VoxelShape COLLISION_NORTH = rotateShape(COLLISION_SOUTH, Direction.SOUTH);
    private static final VoxelShape COLLISION_WEST = rotateShape(COLLISION_SOUTH, Direction.WEST);
    private static final VoxelShape COLLISION_EAST = rotateShape(COLLISION_SOUTH, Direction.EAST);
    /**
     * Selection boxes are one unit larger than the collision boxes on every side not already at 0
     * or 16, so the outline encloses the solid part.
     */
    private static final VoxelShape SELECTION_CORE_SHAPE = m_49796_(1, 3, 3, 15, 13, 16);
    private static final VoxelShape SELECTION_ARM_SHAPE = m_49796_(5, 5, 0, 11, 11, 5);
    private static final VoxelShape SELECTION_SOUTH = Shapes.m_83110_(SELECTION_CORE_SHAPE, SELECTION_ARM_SHAPE);
    private static final VoxelShape SELECTION_NORTH = rotateShape(SELECTION_SOUTH, Direction.SOUTH);
    private static final VoxelShape SELECTION_WEST = rotateShape(SELECTION_SOUTH, Direction.WEST);
    private static final VoxelShape SELECTION_EAST = rotateShape(SELECTION_SOUTH, Direction.EAST);

    public SecurityCameraBlock(Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SecurityCameraEntity(pos, state);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // The placer may be null, and onPlaced receives it as is, together with the item stack.
        BlockEntity entity = level.m_7702_(pos);
        if (entity instanceof SecurityCameraEntity camera) {
            camera.onPlaced(placer, stack);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockEntity entity = level.m_7702_(pos);
        if (!(entity instanceof SecurityCameraEntity camera)) {
            return InteractionResult.PASS;
        }
        // The f_46443_ side returns SUCCESS at once without the owner check, and the other side
        // decides what actually happens.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        // Ownership is checked before the sneak branch, so a player failing canConfigure can
        // neither toggle patrol nor read the id.
        if (!camera.canConfigure(player)) {
            player.m_5661_(Component.m_237115_("message.chaoscrafts_security_essentials.security_camera.owner_only"), true);
            return InteractionResult.CONSUME;
        }
        if (player.m_6144_()) {
            camera.togglePatrol(player);
            player.m_5661_(Component.m_237113_("Security camera patrol toggled"), true);
            return InteractionResult.CONSUME;
        }
        player.m_5661_(Component.m_237110_(
                "message.chaoscrafts_security_essentials.security_camera.id",
                camera.getCameraId()
        ), true);
        return InteractionResult.CONSUME;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeForFacing(state, SELECTION_NORTH, SELECTION_SOUTH, SELECTION_WEST, SELECTION_EAST);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeForFacing(state, COLLISION_NORTH, COLLISION_SOUTH, COLLISION_WEST, COLLISION_EAST);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level,
            BlockState state,
            BlockEntityType<T> type
    ) {
        // There is no ticker on the f_46443_ side, so serverTick runs only on the other side, and
        // m_152132_ yields one only when the requested type is SECURITY_CAMERA_ENTITY.
        return level.f_46443_
                ? null
                : m_152132_(
                        type,
                        SecurityBlockEntities.SECURITY_CAMERA_ENTITY.get(),
                        (tickLevel, tickPos, tickState, camera) -> SecurityCameraEntity.serverTick(tickLevel, tickPos, tickState, camera)
                );
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // This fires only when the block is replaced by a different block, so a state change such
        // as a new FACING skips onBroken. It runs before super, which removes the block entity.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity entity = level.m_7702_(pos);
            if (entity instanceof SecurityCameraEntity camera) {
                camera.onBroken();
            }
        }

        super.m_6810_(state, level, pos, newState, isMoving);
    }

    // Rotates the shape clockwise around the vertical axis, one quarter turn per step
    private static VoxelShape rotateShape(VoxelShape shape, Direction direction) {
        if (direction == Direction.NORTH) {
            return shape;
        }

        // Slot 0 holds the shape being turned and slot 1 the union being built, since the box
        // callback lambda cannot reassign a local variable.
        VoxelShape[] rotated = new VoxelShape[] {shape, Shapes.m_83040_()};
        int rotations = switch (direction) {
            case EAST -> 3;
            case SOUTH -> 2;
            case WEST -> 1;
            default -> 0;
        };

        for (int i = 0; i < rotations; i++) {
            VoxelShape current = rotated[0];
            // Resetting on each pass keeps the previous pass's union out of this one.
            rotated[1] = Shapes.m_83040_();
            // Each box takes 1 minus its old z range as x and its old x range as z. An arm at x
            // 0.375–0.625, z 0–0.25 becomes x 0.75–1, z 0.375–0.625, moving from the z=0 face to
            // the x=1 face.
            current.m_83286_((minX, minY, minZ, maxX, maxY, maxZ) -> rotated[1] = Shapes.m_83110_(
                    rotated[1],
                    Shapes.m_83048_(1 - maxZ, minY, minX, 1 - minZ, maxY, maxX)
            ));
            rotated[0] = rotated[1];
        }

        return rotated[0];
    }

    private static VoxelShape shapeForFacing(
            BlockState state,
            VoxelShape north,
            VoxelShape south,
            VoxelShape west,
            VoxelShape east
    ) {
        // Any FACING value other than SOUTH, EAST or WEST uses the north shape.
        return switch (state.m_61143_(FACING)) {
            case SOUTH -> south;
            case EAST -> east;
            case WEST -> west;
            default -> north;
        };
    }
}
