/*
 * A meat stair; the base state passed in is handed to the standard stair block along with the
 * properties.
 */
package com.w.cryptidcove.block;

import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** 肉块楼梯。 */
public class MeatStairBlock extends StairBlock {

    public MeatStairBlock(BlockState baseState, BlockBehaviour.Properties properties) {
        super(baseState, properties);
    }
}
