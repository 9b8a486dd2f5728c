/*
 * A slab made from cooked meat, passing its properties unchanged to the standard slab block.
 */
package com.w.cryptidcove.block;

import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** 熟肉半砖。 */
public class CookedMeatSlabBlock extends SlabBlock {

    public CookedMeatSlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
