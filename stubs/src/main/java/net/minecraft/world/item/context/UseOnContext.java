// Stand-in for Minecraft's UseOnContext: a player using an item on a block face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    /**
     * No stack is kept: m_43722_ asks the player on each call, where Minecraft's context holds the
     * stack it was made with.
     */
    private final BlockHitResult hit;

    public UseOnContext(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.hit = hit;
    }

    /** getClickedPos */
    public BlockPos m_8083_() { return hit.m_82425_(); }

    /** getLevel */
    public Level m_43725_() { return level; }

    /** getPlayer */
    public Player m_43723_() { return player; }

    /** getItemInHand */
    public ItemStack m_43722_() { return player.m_21120_(hand); }

    /** getHorizontalDirection: the way the player faces */
    public Direction m_8125_() { return player == null ? Direction.NORTH : Direction.m_122364_(player.m_146908_()); }

    public InteractionHand hand() { return hand; }

    public BlockHitResult hit() { return hit; }
}
