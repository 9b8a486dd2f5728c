/*
 * A slab made from meat, passing its properties unchanged to the standard slab block.
 */
package com.w.cryptidcove.block;

import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** 肉块半砖。 */
public class MeatSlabBlock extends SlabBlock {

    public MeatSlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
