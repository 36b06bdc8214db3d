// Stand-in for Minecraft's BlockPlaceContext: placing a block at the clicked position.
package net.minecraft.world.item.context;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) {
        super(context.m_43725_(), context.m_43723_(), context.hand(), context.hit());
    }
}
