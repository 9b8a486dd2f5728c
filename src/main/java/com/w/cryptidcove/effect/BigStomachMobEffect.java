/*
 * Defines a neutral effect that, while active, lowers movement speed and adds armor toughness
 * through two attribute modifiers keyed by their own resource locations. The game scales each
 * amount by amplifier + 1.
 */
package com.w.cryptidcove.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 吃撑效果：降低移动速度，提高护甲韧性。
 */
public class BigStomachMobEffect extends MobEffect {
    public BigStomachMobEffect() {
        super(MobEffectCategory.NEUTRAL, 0xFFAA00);
        // ADD_MULTIPLIED_TOTAL multiplies the final speed by (1 + amount). At level I, a speed of
        // 0.1 becomes 0.1 * 0.9 = 0.09. At level II it becomes 0.1 * 0.8 = 0.08, and toughness
        // rises by 4 instead of 2.
        this.addAttributeModifier(
                Attributes.MOVEMENT_SPEED,
                ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "stuffed_speed"),
                -0.1,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        this.addAttributeModifier(
                Attributes.ARMOR_TOUGHNESS,
                ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "stuffed_armor"),
                2.0,
                AttributeModifier.Operation.ADD_VALUE);
    }
}
