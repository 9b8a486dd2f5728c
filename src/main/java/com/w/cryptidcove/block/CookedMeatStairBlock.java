/*
 * A cooked meat stair; the base state passed in is handed to the standard stair block along with
 * the properties.
 */
package com.w.cryptidcove.block;

import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** 熟肉楼梯。 */
public class CookedMeatStairBlock extends StairBlock {

    public CookedMeatStairBlock(BlockState baseState, BlockBehaviour.Properties properties) {
        super(baseState, properties);
    }
}
