/*
 * Sets the common ammo-box capacity to 40. A fresh box is then checked at three damage values for
 * its item numbers, its colour and the model its custom renderer picks. The capacity is put back
 * in a finally block, because the config value is shared with other tests.
 */
package net.ixvifen.chaoscrafts_security_essentials.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.PoseStack;
import java.nio.file.Path;
import net.ixvifen.chaoscrafts_security_essentials.ConfigHandler;
import net.ixvifen.chaoscrafts_security_essentials.TestGame;
import net.ixvifen.chaoscrafts_security_essentials.item.client.AmmoBoxItemRenderer;
import net.ixvifen.chaoscrafts_security_essentials.item.custom.AmmoBoxItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AmmoBoxItemTest {

    @Test
    void capacityBarColourAndModelFollowTheRoundsLeft(@TempDir Path gameDir) {
        TestGame.open(gameDir);
        int capacity = ConfigHandler.COMMON.ammoBoxCapacity.get();
        ConfigHandler.COMMON.ammoBoxCapacity.set(40);
        try {
            ItemStack box = new ItemStack(SecurityItems.AMMO_BOX.get());
            AmmoBoxItemRenderer renderer = (AmmoBoxItemRenderer) IClientItemExtensions.of(box.m_41720_()).getCustomRenderer();
            // A fresh box reports 40 as its maximum and 13 as its bar value, in pure green.
            assertEquals(40, box.m_41776_());
            assertEquals(13, box.m_150947_());
            assertEquals(0x00FF00, box.m_150949_());
            assertEquals("geo/ammo_box_full.geo.json", modelShown(renderer, box));

            // At 30 of 40 the bar value is 3 and the open model is shown.
            box.m_41721_(30);
            assertEquals(3, box.m_150947_());
            assertEquals("geo/ammo_box_open.geo.json", modelShown(renderer, box));
            // At 40 of 40 the bar value is 0 and the colour is pure red.
            box.m_41721_(40);
            assertEquals(0, box.m_150947_());
            assertEquals(0xFF0000, box.m_150949_());
        } finally {
            ConfigHandler.COMMON.ammoBoxCapacity.set(capacity);
        }
    }

    /**
     * Renders the box once in the GUI context before asking the geo model for its resource path.
     * The test expects the model to depend on the stack that was last rendered.
     */
    private static String modelShown(AmmoBoxItemRenderer renderer, ItemStack box) {
        renderer.m_108829_(box, ItemDisplayContext.GUI, new PoseStack(), null, 0xF000F0, 0);
        return renderer.getGeoModel().getModelResource((AmmoBoxItem) box.m_41720_()).m_135815_();
    }
}
