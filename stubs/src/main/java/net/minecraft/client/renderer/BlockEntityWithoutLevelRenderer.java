// Stand-in for Minecraft's BlockEntityWithoutLevelRenderer: draws items with custom renderers.
package net.minecraft.client.renderer;

public class BlockEntityWithoutLevelRenderer {}
