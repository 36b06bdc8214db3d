// Stand-in for Minecraft's ChestMenu: a container's slots first, then the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;

    private ChestMenu(int id, Inventory inventory, Container container, int rows) {
        super(id);
        this.container = container;
        for (int i = 0; i < rows * 9; i++) m_38897_(new Slot(container, i));
        // Player slots follow inventory order 0 to 35; Minecraft's ChestMenu adds 9 to 35 first,
        // then hotbar 0 to 8.
        for (int i = 0; i < inventory.m_6643_(); i++) m_38897_(new Slot(inventory, i));
    }

    /** threeRows */
    public static ChestMenu m_39237_(int id, Inventory inventory, Container container) {
        return new ChestMenu(id, inventory, container, 3);
    }

    @Override
    public boolean m_6875_(Player player) { return container.m_6542_(player); }
}
