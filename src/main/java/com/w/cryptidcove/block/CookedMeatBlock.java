/*
 * A plain cooked meat block with no behaviour beyond the properties it is given.
 */
package com.w.cryptidcove.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** 熟肉方块。 */
public class CookedMeatBlock extends Block {

    public CookedMeatBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
