/*
 * Runs the eight meat items in one fixed order, raw then cooked block, stairs, slab and wall, both
 * as food and as placeable blocks. The eating test empties food and saturation, uses a stack of
 * two and ticks until one item is eaten. It then compares food level and big stomach against a
 * table. Next it checks that a food level lowered while big stomach lasts returns to 20 after one
 * tick, and stays lowered once the effect ends. The placing test uses each item on its own floor
 * block and expects that item's block one above.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** J34 meat foods and the stuffed handler, J35 meat blocks, stairs, slabs and walls. */
class MeatTest {

    /**
     * This order matches the rows of expected and the x positions in the placing test, so
     * reordering the list breaks both tests.
     */
    static List<Item> meats() {
        return List.of(WCryptidcoveMod.MEAT_BLOCK_ITEM.get(), WCryptidcoveMod.MEAT_STAIRS_ITEM.get(), WCryptidcoveMod.MEAT_SLAB_ITEM.get(),
                WCryptidcoveMod.MEAT_WALL_ITEM.get(), WCryptidcoveMod.COOKED_MEAT_BLOCK_ITEM.get(), WCryptidcoveMod.COOKED_MEAT_STAIRS_ITEM.get(),
                WCryptidcoveMod.COOKED_MEAT_SLAB_ITEM.get(), WCryptidcoveMod.COOKED_MEAT_WALL_ITEM.get());
    }

    /** J34: each meat item, eaten hungry, fills food; those with big stomach give it, and while it lasts food stays full. */
    @Test
    void eatingEachMeatGivesFoodAndBigStomach() {
        TestWorld.floor(TestWorld.overworld(), 4);
        ServerPlayer p = TestWorld.player("Eater");
        // {food after eating, big stomach amplifier (-1: none), its duration}
        int[][] expected = {{20, 2, 120}, {20, 1, 80}, {20, 0, 40}, {7, -1, 0}, {20, 2, 180}, {20, 1, 120}, {20, 0, 60}, {15, -1, 0}};
        List<Item> meats = meats();
        for (int i = 0; i < meats.size(); i++) {
            // Effect, food and saturation are reset for each item, so no row depends on the one
            // before it.
            p.removeEffect(WCryptidcoveMod.BIG_STOMACH);
            p.getFoodData().setFoodLevel(0);
            p.getFoodData().setSaturation(0);
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(meats.get(i), 2));
            p.getMainHandItem().use(p.level(), p, InteractionHand.MAIN_HAND);
            // The 32 ticks let eating finish. The stack of 2 must drop to 1, proving exactly one
            // item was eaten.
            TestWorld.tick(32);
            String name = meats.get(i).toString();
            assertEquals(1, p.getMainHandItem().getCount(), name);
            assertEquals(expected[i][0], p.getFoodData().getFoodLevel(), name);
            MobEffectInstance e = p.getEffect(WCryptidcoveMod.BIG_STOMACH);
            if (expected[i][1] < 0) { assertNull(e, name); continue; }
            assertEquals(expected[i][1], e.getAmplifier(), name);
            // The duration must fall in (expected - 3, expected], allowing a few ticks to pass
            // after eating ends.
            assertTrue(e.getDuration() <= expected[i][2] && e.getDuration() > expected[i][2] - 3, name + " " + e.getDuration());
        }
        // stuffed: hunger is undone each tick while big stomach lasts, and no longer after it ends
        p.getFoodData().setFoodLevel(0);
        // One raw slab gives amplifier 0 for 40 ticks. The level is then lowered to 5 to see it
        // restored, with saturation 20.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(WCryptidcoveMod.MEAT_SLAB_ITEM.get()));
        p.getMainHandItem().use(p.level(), p, InteractionHand.MAIN_HAND);
        TestWorld.tick(32);
        p.getFoodData().setFoodLevel(5);
        TestWorld.tick(1);
        assertEquals(20, p.getFoodData().getFoodLevel());
        assertEquals(20f, p.getFoodData().getSaturationLevel());
        // 60 more ticks outlast the 40-tick effect, after which a lowered level stays at 5.
        TestWorld.tick(60);
        assertFalse(p.hasEffect(WCryptidcoveMod.BIG_STOMACH));
        p.getFoodData().setFoodLevel(5);
        TestWorld.tick(1);
        assertEquals(5, p.getFoodData().getFoodLevel());
    }

    /** J35: each meat item used on the floor places its own block. */
    @Test
    void meatBlocksStairsSlabsWallsPlace() {
        ServerLevel level = TestWorld.overworld();
        TestWorld.floor(level, 10);
        ServerPlayer p = TestWorld.player("Builder");
        List<Item> meats = meats();
        for (int i = 0; i < meats.size(); i++) {
            // Item i uses the floor block at x i - 4 (-4..3), y 63, z 6, and must place its block
            // one above at y 64.
            BlockPos floor = new BlockPos(i - 4, 63, 6);
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(meats.get(i), 2));
            assertTrue(p.getMainHandItem().useOn(new UseOnContext(p, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false))).consumesAction());
            // The cast needs every item to be a BlockItem, or the test throws ClassCastException.
            assertSame(((BlockItem) meats.get(i)).getBlock(), level.getBlockState(floor.above()).getBlock());
            assertEquals(1, p.getMainHandItem().getCount());
        }
    }
}
