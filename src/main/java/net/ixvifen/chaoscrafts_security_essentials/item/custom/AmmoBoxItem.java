/*
 * Makes an item whose stack damage counts spent ammo, so the inventory bar shows how much is left,
 * and which GeckoLib draws. The bar's length and colour both come from the configured capacity and
 * the stack's damage. On the client the item gets an AmmoBoxItemRenderer that is built on first
 * request. One animation controller is registered, and its predicate never picks an animation.
 */
package net.ixvifen.chaoscrafts_security_essentials.item.custom;

import java.util.function.Consumer;

import net.ixvifen.chaoscrafts_security_essentials.ConfigHandler;
import net.ixvifen.chaoscrafts_security_essentials.item.client.AmmoBoxItemRenderer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;

/**
 * AmmoBoxItem - GeckoLib item that stores an ammo count
 * - Uses item durability to track ammo count
 * - Durability bar shown in inventory represents ammo level
 */
public class AmmoBoxItem extends Item implements GeoItem {

    /**
     * A single cache shared by every stack of this item; getAnimatableInstanceCache returns it to
     * GeckoLib.
     */
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    public AmmoBoxItem(Item.Properties properties) {
        super(properties);
        // Registers the item with GeckoLib as a synced singleton animatable, done once when the
        // item instance is constructed.
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
    }

    /**
     * Override max durability to use configured ammo capacity
     */
    @Override
    public int getMaxDamage(ItemStack stack) {
        // The config is read on every call, so a changed capacity takes effect without restarting;
        // nothing here stops a value of zero or less, which is why callers below take Math.max
        // with 1.
        return ConfigHandler.COMMON.ammoBoxCapacity.get();
    }

    /**
     * Show durability bar in inventory (0-13 segments)
     */
    @Override
    public int m_142158_(ItemStack stack) {
        // Keeps the divisor at 1 or more, so a capacity of zero or less still gives a finite
        // fraction instead of an infinite or NaN one.
        int max = Math.max(1, getMaxDamage(stack));
        int damage = Mth.m_14045_(stack.m_41773_(), 0, max);
        // Invert the damage to show remaining ammo
        return Mth.m_14045_(Math.round(13.0F - damage * 13.0F / max), 0, 13);
    }

    /**
     * Color the durability bar green when full, yellow/red as it depletes
     */
    @Override
    public int m_142159_(ItemStack stack) {
        int max = Math.max(1, getMaxDamage(stack));
        int damage = Mth.m_14045_(stack.m_41773_(), 0, max);
        // Example: capacity 100 and damage 25 leave 75 rounds, so ammoRatio is 0.75.
        int currentAmmo = max - damage;
        float ammoRatio = (float) currentAmmo / (float) max;
        // The first argument runs from 1/3 with a full box down to 0 with an empty one (0.25 in
        // the example above); the other two stay fixed at 1.0.
        return Mth.m_14169_(ammoRatio / 3.0F, 1.0F, 1.0F);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private AmmoBoxItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on first request and then reused for every later call on
                // this extensions object.
                if (this.renderer == null) {
                    this.renderer = new AmmoBoxItemRenderer();
                }
                return this.renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller is named "controller" and has a transition length of 0.
        controllers.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    private PlayState predicate(AnimationState<GeoAnimatable> animationState) {
        // No animation is set; the controller just keeps running
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
