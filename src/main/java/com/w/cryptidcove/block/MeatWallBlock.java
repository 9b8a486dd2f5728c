/*
 * A wall made from meat, passing its properties unchanged to the standard wall block.
 */
package com.w.cryptidcove.block;

import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** 肉块墙。 */
public class MeatWallBlock extends WallBlock {

    public MeatWallBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
