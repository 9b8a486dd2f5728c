/*
 * Drives the binding bead and the block it places through the same calls a player's click makes.
 * Helpers build a hit on a block's centre and call the held item's useOn or the block state's
 * useWithoutItem directly, then read the placed block entity. The tests cover naming and tooltip,
 * placement on walls and floors, wrench rotation and scale, the empty-hand visibility toggle,
 * piston moves that must carry block-entity data or leave none behind, redstone power, and the
 * drop on breaking. Every test works at its own coordinates in the shared overworld, so positions
 * must stay apart.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import com.w.cryptidcove.block.BeadOnGlassBlock;
import com.w.cryptidcove.block.BeadOnGlassBlockEntity;
import com.w.cryptidcove.item.BindingBeadItem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** J25 binding bead, J26 bead on glass. */
class BeadOnGlassTest {

    /**
     * Clicks the given face of the block at pos with whatever is in the main hand, so callers set
     * the hand first; the result comes from that item's useOn.
     */
    static InteractionResult useOn(ServerPlayer p, BlockPos pos, Direction face) {
        return p.getMainHandItem().useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false)));
    }

    /**
     * Skips the item and calls the block's own interaction, always on the top face; the block can
     * still see the held item, which is how a bead in hand gets PASS in placingAndAdjustingRules.
     */
    static InteractionResult useEmptyHand(ServerPlayer p, BlockPos pos) {
        return p.level().getBlockState(pos).useWithoutItem(p.level(), p, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /**
     * A new bead bound to a zombie; the 3 passed here is what the first test finds in the hover
     * name.
     */
    static ItemStack bead(ServerLevel level) {
        return BindingBeadItem.createBead(level.registryAccess(), "minecraft:zombie", "Zombie", 3, null);
    }

    /**
     * Unchecked cast: it throws if another block entity type is at pos and yields null if the cell
     * has none.
     */
    static BeadOnGlassBlockEntity be(ServerLevel level, BlockPos pos) {
        return (BeadOnGlassBlockEntity) level.getBlockEntity(pos);
    }

    /** J25: name, tooltip, and a bead used on a wall becomes a bead_on_glass block holding it. */
    @Test
    void beadNameTooltipAndPlacing() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 8);
        ServerPlayer p = TestWorld.player("Bead");
        ItemStack stack = bead(level);
        // Two beads in hand, so placing can be shown to take exactly one.
        stack.setCount(2);
        assertTrue(stack.getHoverName().getString().contains("Zombie"), stack.getHoverName().getString());
        assertTrue(stack.getHoverName().getString().contains("3"));
        List<Component> tip = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, tip, TooltipFlag.NORMAL);
        assertTrue(tip.stream().anyMatch(c -> c.getString().contains("ID: minecraft:zombie")), tip.toString());

        BlockPos wall = new BlockPos(2, 64, 0);
        level.setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Clicking the wall's west face puts the block in the cell west of the wall, attached to
        // the wall and facing west.
        assertTrue(useOn(p, wall, Direction.WEST).consumesAction());
        BlockPos placed = wall.relative(Direction.WEST);
        BlockState s = level.getBlockState(placed);
        assertSame(WCryptidcoveMod.BEAD_ON_GLASS.get(), s.getBlock());
        assertEquals(AttachFace.WALL, s.getValue(BeadOnGlassBlock.FACE));
        assertEquals(Direction.WEST, s.getValue(BeadOnGlassBlock.FACING));
        // The stored bead is a single item while the hand keeps the other one, so placing splits
        // one off the stack.
        ItemStack stored = be(level, placed).getStoredItem();
        assertEquals(1, stored.getCount());
        assertEquals("minecraft:zombie", BindingBeadItem.getBindingData(stored).getString(BindingBeadItem.TAG_ENTITY_KEY));
        assertEquals(1, p.getMainHandItem().getCount());
    }

    /** J26: wrench turn/scale, empty-hand hide, piston push keeps the data (mixin head), redstone, breaking drops the bead. */
    @Test
    void beadOnGlassAdjustPushPowerBreak() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 8);
        ServerPlayer p = TestWorld.player("Glass");
        BlockPos pos = new BlockPos(3, 64, 3);
        p.setItemInHand(InteractionHand.MAIN_HAND, bead(level));
        // Clicking the top of the floor block below places a floor-attached bead in pos.
        useOn(p, pos.below(), Direction.UP);
        assertEquals(AttachFace.FLOOR, level.getBlockState(pos).getValue(BeadOnGlassBlock.FACE));

        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(WCryptidcoveMod.ADJUSTMENT_WRENCH.get()));
        // Two plain wrench clicks then one sneaking click; starting from rotation 0, the expected
        // 30 means 15 degrees per plain click, and the sneaking click moves the scale to 5.
        useOn(p, pos, Direction.UP);
        useOn(p, pos, Direction.UP);
        p.setShiftKeyDown(true);
        useOn(p, pos, Direction.UP);
        p.setShiftKeyDown(false);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // An empty hand makes the block consume the click and hide the bead model, checked as
        // false below.
        assertTrue(useEmptyHand(p, pos).consumesAction());
        BeadOnGlassBlockEntity be = be(level, pos);
        assertEquals(30.0f, be.getCreatureRotation());
        assertEquals(5, be.getCreatureScaleLevel());
        assertFalse(be.isBeadModelVisible());

        // a piston west of it, powered by a redstone block, pushes it east
        level.setBlock(pos.relative(Direction.WEST), Blocks.PISTON.defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.EAST), 3);
        // No tick runs between powering the piston and reading the cell east of pos, so the checks
        // rely on the push having completed by then.
        level.setBlock(pos.relative(Direction.WEST, 2), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        BlockPos moved = pos.relative(Direction.EAST);
        assertSame(WCryptidcoveMod.BEAD_ON_GLASS.get(), level.getBlockState(moved).getBlock());
        // The block now lives one cell east, so its block entity is fetched again there instead of
        // reusing the earlier reference.
        be = be(level, moved);
        assertEquals("Zombie", BindingBeadItem.getBindingData(be.getStoredItem()).getString(BindingBeadItem.TAG_ENTITY_NAME));
        assertEquals(30.0f, be.getCreatureRotation());
        assertEquals(5, be.getCreatureScaleLevel());
        assertFalse(be.isBeadModelVisible());
        // No item entities near the old spot shows the bead block was moved, not broken and
        // dropped.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3)).isEmpty());

        // redstone next to it powers it, taking it away unpowers it
        level.setBlock(moved.relative(Direction.EAST), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // Power is read straight after the neighbour changes, with no tick between.
        assertTrue(be.isRedstonePowered());
        level.setBlock(moved.relative(Direction.EAST), Blocks.AIR.defaultBlockState(), 3);
        assertFalse(be.isRedstonePowered());

        // Breaking with drops on must spawn the stored bead, recognised by its binding data.
        level.destroyBlock(moved, true);
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(moved).inflate(1)).stream()
                .anyMatch(e -> BindingBeadItem.hasBinding(e.getItem())));
    }

    /** A bead placed on the floor at pos and turned once with the wrench. */
    static void turnedBead(ServerPlayer p, BlockPos pos) {
        // Places a floor bead, turns it with one wrench click (15 degrees by the counts in the
        // test above), then puts a second bead in hand for the caller to place.
        p.setItemInHand(InteractionHand.MAIN_HAND, bead((ServerLevel) p.level()));
        useOn(p, pos.below(), Direction.UP);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(WCryptidcoveMod.ADJUSTMENT_WRENCH.get()));
        useOn(p, pos, Direction.UP);
        p.setItemInHand(InteractionHand.MAIN_HAND, bead((ServerLevel) p.level()));
    }

    /** A piston keeps data only for a bead it moves: none past the air in front of it, none past the one block a retraction pulls. */
    @Test
    void pistonKeepsNoDataForBeadsItLeaves() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 8);
        ServerPlayer p = TestWorld.player("Piston");
        // extending into air leaves the turned bead two blocks out; a bead placed beyond it starts unturned
        BlockPos gap = new BlockPos(-7, 64, -6);
        turnedBead(p, gap.relative(Direction.EAST, 2));
        level.setBlock(gap, Blocks.PISTON.defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.EAST), 3);
        level.setBlock(gap.relative(Direction.WEST), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // With the turned bead at EAST 2 left untouched by the head extending into EAST 1, a new
        // bead goes at EAST 3; rotation 0 shows no data from a push was applied to it.
        useOn(p, gap.relative(Direction.EAST, 3).below(), Direction.UP);
        assertEquals(0.0f, be(level, gap.relative(Direction.EAST, 3)).getCreatureRotation());

        // a sticky piston pushes stone and bead one east and pulls back only the stone; a bead placed where the stone was starts unturned
        BlockPos line = new BlockPos(-7, 64, -3);
        turnedBead(p, line.relative(Direction.EAST, 2));
        level.setBlock(line.relative(Direction.EAST), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(line, Blocks.STICKY_PISTON.defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.EAST), 3);
        level.setBlock(line.relative(Direction.WEST), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // Removing the power right away retracts the sticky piston: stone at EAST 1 and bead at
        // EAST 2 were pushed to EAST 2 and EAST 3, then only the stone is pulled back to EAST 1,
        // leaving EAST 2 empty.
        level.setBlock(line.relative(Direction.WEST), Blocks.AIR.defaultBlockState(), 3);
        // The new bead goes in the emptied cell and must start at rotation 0 rather than take the
        // turned bead's 15.
        useOn(p, line.relative(Direction.EAST, 2).below(), Direction.UP);
        assertEquals(0.0f, be(level, line.relative(Direction.EAST, 2)).getCreatureRotation());
    }

    /** Refusals: no sturdy face or an occupied cell; creative keeps the bead; the wrench only works on a bead and scale wraps 8 to 1; the hide toggle needs an empty hand. */
    @Test
    void placingAndAdjustingRules() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 8);
        ServerPlayer p = TestWorld.player("Rules");
        BlockPos pos = new BlockPos(-3, 64, -3);
        p.setItemInHand(InteractionHand.MAIN_HAND, bead(level));
        level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        // Stone already in pos makes the floor click return PASS because the target cell is
        // occupied.
        assertEquals(InteractionResult.PASS, useOn(p, pos.below(), Direction.UP));
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        // With pos cleared, clicking the underside of the air above it has no sturdy face to
        // attach to, so nothing is placed.
        assertEquals(InteractionResult.PASS, useOn(p, pos.above(), Direction.DOWN));
        assertTrue(level.getBlockState(pos).isAir());
        // Creative (instabuild) placement succeeds but leaves the single bead in hand, checked
        // after the flag is reset.
        p.getAbilities().instabuild = true;
        assertTrue(useOn(p, pos.below(), Direction.UP).consumesAction());
        p.getAbilities().instabuild = false;
        assertEquals(1, p.getMainHandItem().getCount());
        // Clicking the top of the placed bead block with another bead is refused with PASS.
        assertEquals(InteractionResult.PASS, useOn(p, pos, Direction.UP));
        // The hide toggle refuses while a bead is in hand, so the model stays visible.
        assertEquals(InteractionResult.PASS, useEmptyHand(p, pos));
        assertTrue(be(level, pos).isBeadModelVisible());

        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(WCryptidcoveMod.ADJUSTMENT_WRENCH.get()));
        // The wrench on the stone floor, not on a bead block, returns PASS.
        assertEquals(InteractionResult.PASS, useOn(p, pos.below(), Direction.UP));
        p.setShiftKeyDown(true);
        // Five sneaking clicks end at level 1, which fits a start of 4 stepping 5, 6, 7, 8 and
        // wrapping to 1; sneaking clicks leave the rotation at 0.
        for (int i = 0; i < 5; i++) useOn(p, pos, Direction.UP);
        assertEquals(1, be(level, pos).getCreatureScaleLevel());
        assertEquals(0.0f, be(level, pos).getCreatureRotation());
    }
}
