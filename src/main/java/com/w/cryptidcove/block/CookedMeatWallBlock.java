/*
 * A wall made from cooked meat, passing its properties unchanged to the standard wall block.
 */
package com.w.cryptidcove.block;

import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** 熟肉墙。 */
public class CookedMeatWallBlock extends WallBlock {

    public CookedMeatWallBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
