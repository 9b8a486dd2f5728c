/*
 * Lets a held item adjust a bead-on-glass block entity when used on it: a sneaking player moves
 * the creature scale to its next level, and any other use turns the creature by 15 degrees.
 */
package com.w.cryptidcove.item;

import com.w.cryptidcove.block.BeadOnGlassBlockEntity;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/** 调校扳手：对玻璃上的珠子使用即旋转生物，潜行使用则切换到下一档缩放。 */
public class AdjustmentWrenchItem extends Item {
    /** 每次旋转的角度（度）。 */
    private static final float ROTATION_STEP = 15.0f;

    public AdjustmentWrenchItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof BeadOnGlassBlockEntity be)) {
            return InteractionResult.PASS;
        }
        // Changes are made only on the server, and the client just reports success.
        if (!context.getLevel().isClientSide) {
            if (context.getPlayer() != null && context.getPlayer().isShiftKeyDown()) {
                be.nextCreatureScaleLevel();
            } else {
                be.addCreatureRotation(ROTATION_STEP);
            }
        }
        // Both sides report success when a bead block entity was clicked, and any other block
        // passes.
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }
}
