// Stand-in for the host class net.minecraft.world.level.block.Blocks: the vanilla blocks the mod (and its tests) name, registered in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonHeadBlock;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(2.0F, 6.0F)));
    public static final Block OAK_LOG = register("oak_log", new Block(Properties.of().strength(2.0F)), BlockTags.LOGS);
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Properties.of().strength(0.2F).noOcclusion().pushReaction(PushReaction.DESTROY)), BlockTags.LEAVES);
    public static final Block SHORT_GRASS = register("short_grass", new Block(plant()));
    public static final Block TALL_GRASS = register("tall_grass", new Block(plant()));
    public static final Block VINE = register("vine", new Block(plant()));
    public static final Block CAVE_VINES = register("cave_vines", new Block(plant()));
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", new Block(plant()));
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", new Block(Properties.of().strength(0.2F)));
    public static final Block RED_MUSHROOM_BLOCK = register("red_mushroom_block", new Block(Properties.of().strength(0.2F)));
    public static final Block MUSHROOM_STEM = register("mushroom_stem", new Block(Properties.of().strength(0.2F)));
    public static final Block COBWEB = register("cobweb", new Block(Properties.of().noCollission().strength(4.0F).pushReaction(PushReaction.DESTROY)) {
        @Override protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) { entity.makeStuckInBlock(state, new Vec3(0.25, 0.05, 0.25)); }
    });
    public static final Block WATER = register("water", new Block(Properties.of().noCollission().replaceable().strength(100.0F).pushReaction(PushReaction.DESTROY)) {
        @Override protected FluidState getFluidState(BlockState state) { return Fluids.WATER.defaultFluidState(); }
        @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.empty(); }
    });
    public static final Block LAVA = register("lava", new Block(Properties.of().noCollission().replaceable().strength(100.0F).lightLevel(s -> 15).pushReaction(PushReaction.DESTROY)) {
        @Override protected FluidState getFluidState(BlockState state) { return Fluids.LAVA.defaultFluidState(); }
        @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.empty(); }
    });
    public static final Block FIRE = register("fire", new Block(plant().lightLevel(s -> 15)), BlockTags.FIRE);
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(Properties.of().strength(5.0F, 6.0F)) {
        @Override protected boolean isSignalSource(BlockState state) { return true; }
        @Override protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) { return 15; }
    });
    public static final Block PISTON = register("piston", new PistonBaseBlock(false, Properties.of().strength(1.5F).pushReaction(PushReaction.BLOCK)));
    public static final Block STICKY_PISTON = register("sticky_piston", new PistonBaseBlock(true, Properties.of().strength(1.5F).pushReaction(PushReaction.BLOCK)));
    public static final Block PISTON_HEAD = register("piston_head", new PistonHeadBlock(Properties.of().strength(1.5F).pushReaction(PushReaction.BLOCK)));

    private Blocks() {}

    private static Properties plant() { return Properties.of().noCollission().instabreak().replaceable().pushReaction(PushReaction.DESTROY); }

    @SafeVarargs
    private static Block register(String id, Block block, TagKey<Block>... tags) {
        // Tags are fixed here when a block is registered, whereas the game loads block tags from
        // data packs, so blocks registered without a tag, such as STONE, belong to no tag in this
        // stub.
        for (TagKey<Block> t : tags) block.tags.add(t);
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
