package com.w.cryptidcove.block;

import com.w.cryptidcove.WCryptidcoveMod;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Meat Dimension Portal Block — standard Minecraft-style portal block but made of meat.
 * Built from meat blocks. Teleports entities between the overworld and the meat land.
 * 
 * After entity dimension change, the landing position is adjusted to
 * the surface (heightmap top).
 */
public class MeatPortalBlock extends Block {
    // Entities that have passed through a meat portal
    public static final Set<UUID> PENDING_PORTAL_BUILDS = ConcurrentHashMap.newKeySet();
    // Flag to prevent neighborChanged chain reaction during portal building
    private static boolean isBuildingPortal = false;
    
    public static final BooleanProperty OPEN = BooleanProperty.create("open");
    /**
     * Limited to X and Z, so the portal always stands upright.
     */
    public static final EnumProperty<Direction.Axis> AXIS = EnumProperty.create("axis", Direction.Axis.class, Direction.Axis.X, Direction.Axis.Z);

    // Outline shape: thin vertical plane, two pixels thick, oriented by the axis
    protected static final VoxelShape SHAPE_Z = Block.box(0, 0, 7, 16, 16, 9);
    /**
     * Box coordinates are in pixels: x from 7 to 9, full height and depth. SHAPE_Z is the same
     * plane turned 90 degrees.
     */
    protected static final VoxelShape SHAPE_X = Block.box(7, 0, 0, 9, 16, 16);

    public MeatPortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Blocks are placed closed with axis Z. Only trySpawnPortal and buildReturnPortal set OPEN
        // to true.
        this.registerDefaultState(this.stateDefinition.any().setValue(OPEN, false).setValue(AXIS, Direction.Axis.Z));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(AXIS) == Direction.Axis.X ? SHAPE_X : SHAPE_Z;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // With no collision, entities can walk into the block, which is what makes entityInside
        // run.
        return Shapes.empty();
    }

    @Override
    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Riders and vehicles are skipped.
        if (entity.isPassenger() || entity.isVehicle()) return;
        if (level.isClientSide) return;
        // A closed block never teleports.
        if (!state.getValue(OPEN)) return;
        
        if (level instanceof ServerLevel serverLevel && serverLevel.getServer() != null) {
            ResourceKey<Level> currentDim = level.dimension();
            ResourceKey<Level> targetDim;

            // Only the overworld and the meat land are linked. From any other dimension the portal
            // does nothing.
            if (currentDim.equals(Level.OVERWORLD)) {
                targetDim = WCryptidcoveMod.MEAT_LAND_DIMENSION_KEY;
            } else if (currentDim.equals(WCryptidcoveMod.MEAT_LAND_DIMENSION_KEY)) {
                targetDim = Level.OVERWORLD;
            } else {
                return;
            }

            ServerLevel targetLevel = serverLevel.getServer().getLevel(targetDim);
            if (targetLevel == null) return;

            level.playSound(null, pos, SoundEvents.PORTAL_TRAVEL, SoundSource.BLOCKS, 0.5F, 1.0F);

            // Capture source position for coordinate mapping
            int srcX = pos.getX();
            int srcZ = pos.getZ();
            
            PENDING_PORTAL_BUILDS.add(entity.getUUID());

            // The entity first arrives at the same block coordinates in the target level, keeping
            // its velocity and facing. The callback queues adjustToSurface on the server thread so
            // it runs after the dimension change has finished, not inside it.
            DimensionTransition transition = new DimensionTransition(
                targetLevel,
                new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5),
                entity.getDeltaMovement(),
                entity.getYRot(),
                entity.getXRot(),
                false,
                e -> {
                    // Schedule surface adjustment on the server thread
                    targetLevel.getServer().execute(() -> {
                        adjustToSurface(targetLevel, srcX, srcZ, e);
                    });
                }
            );

            entity.changeDimension(transition);
        }
    }

    /**
     * Move entity to the surface (motion blocking heightmap) + 1 at the same XZ.
     * Does NOT build portals.
     */
    private static void adjustToSurface(ServerLevel level, int srcX, int srcZ, Entity entity) {
        // The landing height is clamped to at least 4 above the bottom of the world. Example: with
        // a minimum build height of -64, surfaceY is at least -60 and the entity lands at -59.
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, srcX, srcZ);
        if (surfaceY < level.getMinBuildHeight() + 4) {
            surfaceY = level.getMinBuildHeight() + 4;
        }
        entity.teleportTo(srcX + 0.5, surfaceY + 1.0, srcZ + 0.5);
    }

    /**
     * Search for an existing open meat portal block near the given XZ.
     * Scans a ±16 block region horizontally and ±8 blocks around the ground height.
     */
    private static boolean findNearbyPortal(ServerLevel level, int centerX, int centerZ) {
        // Worst case, this checks 33 × 33 columns over up to 17 layers, which is 18,513 block
        // lookups.
        Block portalBlock = WCryptidcoveMod.MEAT_PORTAL.get();
        int groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, centerX, centerZ);
        int range = 16;
        int yRange = 8;
        // The vertical window is clamped inside the build limits.
        int yStart = Math.max(level.getMinBuildHeight() + 1, groundY - yRange);
        int yEnd = Math.min(level.getMaxBuildHeight() - 1, groundY + yRange);
        
        for (int y = yStart; y <= yEnd; y++) {
            for (int dx = -range; dx <= range; dx++) {
                for (int dz = -range; dz <= range; dz++) {
                    BlockState state = level.getBlockState(new BlockPos(centerX + dx, y, centerZ + dz));
                    if (state.is(portalBlock) && state.getValue(OPEN)) {
                        return true; // Found a nearby open portal
                    }
                }
            }
        }
        return false;
    }

    /**
     * Build a 4x5 portal frame with a 2x3 open interior at the given position.
     * If an open portal already exists nearby, does nothing.
     */
    public static void buildReturnPortal(ServerLevel level, int x, int z) {
        // Uses the same surface clamp as adjustToSurface.
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        if (surfaceY < level.getMinBuildHeight() + 4) {
            surfaceY = level.getMinBuildHeight() + 4;
        }
        
        BlockPos frameBase = new BlockPos(x, surfaceY, z);
        
        // Don't build if a nearby open portal already exists
        if (findNearbyPortal(level, x, z)) {
            return;
        }
        
        BlockState meatState = WCryptidcoveMod.MEAT_BLOCK.get().defaultBlockState();
        
        try {
            // While this static flag is set, neighborChanged ignores the half-built frame. The
            // finally block clears it even if a placement throws. The flag is shared across all
            // levels.
            isBuildingPortal = true;
            
            // The frame runs along X from the surface: meat at rows 0 and 4 for x 0 to 3, and side
            // columns at x 0 and x 3 for rows 1 to 3. That leaves a 2-wide, 3-tall interior. An
            // X-running frame uses AXIS Z, matching widthDir EAST.
            for (int dx = 0; dx < 4; dx++) {
                level.setBlockAndUpdate(frameBase.offset(dx, 0, 0), meatState);
                level.setBlockAndUpdate(frameBase.offset(dx, 4, 0), meatState);
            }
            for (int dy = 1; dy < 4; dy++) {
                level.setBlockAndUpdate(frameBase.offset(0, dy, 0), meatState);
                level.setBlockAndUpdate(frameBase.offset(3, dy, 0), meatState);
            }
            BlockState portalState = WCryptidcoveMod.MEAT_PORTAL.get().defaultBlockState()
                    .setValue(OPEN, true)
                    .setValue(AXIS, Direction.Axis.Z);
            for (int dx = 1; dx <= 2; dx++) {
                for (int dy = 1; dy <= 3; dy++) {
                    level.setBlockAndUpdate(frameBase.offset(dx, dy, 0), portalState);
                }
            }
        } finally {
            isBuildingPortal = false;
        }
    }

    /**
     * When a neighbor changes next to an open portal block, check that the
     * surrounding meat frame is still complete; if not, remove this portal block.
     * Closed portal blocks are left alone.
     */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        // During portal building, skip all validation (blocks are being placed sequentially)
        if (isBuildingPortal) return;
        if (level.isClientSide) return;
        
        boolean isOpen = state.getValue(OPEN);
        Direction.Axis axis = state.getValue(AXIS);
        
        if (!isOpen) {
            return;
        }
        
        // Portal is open — check if frame still exists.
        Direction widthDir = axis == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
        Direction perpDir = widthDir.getOpposite();
        
        // Scan along the width axis to find left and right frame blocks
        BlockPos leftFrameBase = scanToMeatFrame(level, pos, perpDir);
        BlockPos rightFrameBase = scanToMeatFrame(level, pos, widthDir);
        
        if (leftFrameBase == null || rightFrameBase == null) {
            // Only this block is removed. The removal updates its neighbors, so adjacent portal
            // blocks rerun this check and the portal clears one block at a time.
            level.removeBlock(pos, false);
            return;
        }
        
        // Each side is traced in the portal column beside it, so meat beyond a corner is not counted.
        // Check left column
        int leftTopY = traceColumnTop(level, leftFrameBase.relative(widthDir));
        int leftBottomY = traceColumnBottom(level, leftFrameBase.relative(widthDir));
        
        // Check right column
        int rightTopY = traceColumnTop(level, rightFrameBase.relative(perpDir));
        int rightBottomY = traceColumnBottom(level, rightFrameBase.relative(perpDir));
        
        // Both columns must have the same height range
        if (leftTopY != rightTopY || leftBottomY != rightBottomY) {
            level.removeBlock(pos, false);
            return;
        }
        
        int topY = leftTopY;
        int bottomY = leftBottomY;
        // Inclusive count. Example: top 5 and bottom 1 give a height of 5.
        int frameHeight = topY - bottomY + 1;
        
        // Frame must be at least 3 tall (frame edges plus at least one portal row)
        if (frameHeight < 3) {
            level.removeBlock(pos, false);
            return;
        }
        
        // Check the frame perimeter
        int leftX = leftFrameBase.getX(), leftZ = leftFrameBase.getZ();
        int rightX = rightFrameBase.getX(), rightZ = rightFrameBase.getZ();
        
        // Check left and right columns
        for (int y = bottomY; y <= topY; y++) {
            if (!isMeatOrPortal(level.getBlockState(new BlockPos(leftX, y, leftZ)))) {
                level.removeBlock(pos, false);
                return;
            }
            if (!isMeatOrPortal(level.getBlockState(new BlockPos(rightX, y, rightZ)))) {
                level.removeBlock(pos, false);
                return;
            }
        }
        
        // Check bottom and top rows (all meat)
        BlockPos bl = new BlockPos(leftX, bottomY, leftZ);
        // The two frame blocks lie on one line, so one term is always 0. Example: left x 10 and
        // right x 13 give a width of 4.
        int width = Math.abs(rightX - leftX) + Math.abs(rightZ - leftZ) + 1;
        if (width < 3) {
            level.removeBlock(pos, false);
            return;
        }
        // Top and bottom rows between the corners must be plain meat. Unlike the sides, portal
        // blocks do not count here.
        for (int w = 1; w < width - 1; w++) {
            if (!level.getBlockState(bl.relative(widthDir, w)).is(WCryptidcoveMod.MEAT_BLOCK.get())) {
                level.removeBlock(pos, false);
                return;
            }
            if (!level.getBlockState(bl.relative(widthDir, w).atY(topY)).is(WCryptidcoveMod.MEAT_BLOCK.get())) {
                level.removeBlock(pos, false);
                return;
            }
        }
        
        // Check side columns (meat or portal)
        for (int h = 1; h < frameHeight - 1; h++) {
            if (!isMeatOrPortal(level.getBlockState(bl.above(h)))) {
                level.removeBlock(pos, false);
                return;
            }
            if (!isMeatOrPortal(level.getBlockState(new BlockPos(rightX, bottomY + h, rightZ)))) {
                level.removeBlock(pos, false);
                return;
            }
        }
        
        // All checks passed — portal stays
    }

    @Nullable
    private static BlockPos scanToMeatFrame(Level level, BlockPos start, Direction dir) {
        BlockPos.MutableBlockPos mutable = start.mutable();
        for (int i = 0; i < 21; i++) {
            mutable.move(dir);
            BlockState state = level.getBlockState(mutable);
            if (state.is(WCryptidcoveMod.MEAT_BLOCK.get())) {
                return mutable.immutable();
            }
            if (!state.is(WCryptidcoveMod.MEAT_PORTAL.get())) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the y of the block that ends the unbroken portal run above start (the frame's top
     * row), stopping at the build limit.
     */
    private static int traceColumnTop(Level level, BlockPos start) {
        int y = start.getY();
        while (y < level.getMaxBuildHeight()) {
            BlockState state = level.getBlockState(new BlockPos(start.getX(), y + 1, start.getZ()));
            if (!state.is(WCryptidcoveMod.MEAT_PORTAL.get())) return y + 1;
            y++;
        }
        return y;
    }

    /**
     * Mirror of traceColumnTop: returns the y of the block that ends the run below start (the
     * frame's bottom row), stopping at the minimum build height.
     */
    private static int traceColumnBottom(Level level, BlockPos start) {
        int y = start.getY();
        while (y > level.getMinBuildHeight()) {
            BlockState state = level.getBlockState(new BlockPos(start.getX(), y - 1, start.getZ()));
            if (!state.is(WCryptidcoveMod.MEAT_PORTAL.get())) return y - 1;
            y--;
        }
        return y;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OPEN, AXIS);
    }

    public static void trySpawnPortal(Level level, BlockPos centerPos) {
        if (level.isClientSide) return;
        
        PortalSize portalX = findPortal(level, centerPos, Direction.Axis.X);
        PortalSize portalZ = findPortal(level, centerPos, Direction.Axis.Z);
        
        PortalSize portal;
        Direction.Axis axis;
        // If both axes are valid, X wins.
        if (portalX.isValid()) {
            portal = portalX;
            axis = Direction.Axis.X;
        } else if (portalZ.isValid()) {
            portal = portalZ;
            axis = Direction.Axis.Z;
        } else {
            return; // Neither axis valid
        }
        
        Direction widthDir = axis == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
        BlockState portalState = WCryptidcoveMod.MEAT_PORTAL.get().defaultBlockState()
                .setValue(OPEN, true)
                .setValue(AXIS, axis);
        
        try {
            isBuildingPortal = true;
            // Fill the interior — skip the outer ring
            for (int hi = 1; hi < portal.width - 1; hi++) {
                for (int hj = 1; hj < portal.height - 1; hj++) {
                    BlockPos pos = portal.bottomLeft.relative(widthDir, hi).above(hj);
                    level.setBlockAndUpdate(pos, portalState);
                }
            }
        } finally {
            isBuildingPortal = false;
        }
    }

    public static MeatPortalBlock.PortalSize findPortal(Level level, BlockPos startPos, Direction.Axis axis) {
        Direction widthDir = (axis == Direction.Axis.X) ? Direction.SOUTH : Direction.EAST;
        Direction perpDir = widthDir.getOpposite();
        
        // Must have air or existing portal above to spawn new portal
        if (!isAirOrPortal(level.getBlockState(startPos.above()))) {
            return invalid();
        }
        
        // Max search distance from startPos along width
        int maxW1 = scanDir(level, startPos, perpDir);
        int maxW2 = scanDir(level, startPos, widthDir);
        
        // Try all possible left/right positions, widest first
        for (int w1 = maxW1; w1 >= 0; w1--) {
            for (int w2 = maxW2; w2 >= 0; w2--) {
                // The +1 counts startPos. Example: w1 = 1 and w2 = 2 give a width of 4.
                int width = w1 + w2 + 1;
                if (width < 3) continue;
                
                BlockPos leftPos = startPos.relative(perpDir, w1);
                BlockPos rightPos = startPos.relative(widthDir, w2);
                
                // At this left/right pair, find vertical extents
                int height1 = scanDir(level, leftPos, Direction.UP);
                int height2 = scanDir(level, rightPos, Direction.UP);
                
                // The shorter side sets the height (meat above one corner is not frame); the top
                // row is checked below. The +1 counts the bottom block itself. Heights from 3 to 21
                // are accepted; the 22 that scanDir can reach is rejected.
                int height = Math.min(height1, height2) + 1;
                if (height < 3 || height > 21) continue;
                
                BlockPos bottomLeft = leftPos;
                BlockPos bottomRight = rightPos;
                BlockPos topLeft = bottomLeft.relative(Direction.UP, height - 1);
                
                // Check top row
                boolean topOk = true;
                // The bottom row is the run scanDir already walked from startPos; only the top row
                // is checked here, excluding the corners.
                for (int w = 1; w < width - 1 && topOk; w++) {
                    if (!isMeatOrPortal(level.getBlockState(topLeft.relative(widthDir, w)))) {
                        topOk = false;
                    }
                }
                if (!topOk) continue;
                
                // Check left and right columns
                boolean sidesOk = true;
                for (int h = 1; h < height - 1 && sidesOk; h++) {
                    if (!isMeatOrPortal(level.getBlockState(bottomLeft.above(h)))) {
                        sidesOk = false;
                    }
                    if (!isMeatOrPortal(level.getBlockState(bottomRight.above(h)))) {
                        sidesOk = false;
                    }
                }
                if (!sidesOk) continue;
                
                // Check inside is all air/portal
                boolean innerOk = true;
                // Interior rows start one above the bottom row. Every interior block must be air
                // or portal.
                for (int hi = 1; hi < width - 1 && innerOk; hi++) {
                    for (int hj = 1; hj < height - 1 && innerOk; hj++) {
                        BlockPos insidePos = bottomLeft.relative(widthDir, hi).above(hj);
                        if (!isAirOrPortal(level.getBlockState(insidePos))) {
                            innerOk = false;
                        }
                    }
                }
                if (!innerOk) continue;
                
                // Valid portal found
                return new MeatPortalBlock.PortalSize(width, height, bottomLeft, level, axis);
            }
        }
        
        return invalid();
    }
    
    /**
     * Check if a position has air or a portal above it and meat or portal
     * blocks on both sides along the given axis.
     */
    public static boolean isBottomMiddle(Level level, BlockPos pos, Direction.Axis axis) {
        Direction widthDir = axis == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
        Direction perpDir = widthDir.getOpposite();
        
        // pos must have air or portal above
        if (!isAirOrPortal(level.getBlockState(pos.above()))) return false;
        
        // Scan how much frame is left and right
        int maxLeft = scanDir(level, pos, perpDir);
        int maxRight = scanDir(level, pos, widthDir);
        
        // True when there is at least one frame block on each side.
        return maxLeft >= 1 && maxRight >= 1;
    }
    
    private static int scanDir(Level level, BlockPos start, Direction dir) {
        int count = 0;
        BlockPos.MutableBlockPos mutable = start.mutable();
        for (int i = 0; i < 21; i++) {
            mutable.move(dir);
            if (!isMeatOrPortal(level.getBlockState(mutable))) break;
            count++;
        }
        return count;
    }
    
    /**
     * Portal blocks count as frame, so rechecking an already open portal still passes.
     */
    private static boolean isMeatOrPortal(BlockState state) {
        return state.is(WCryptidcoveMod.MEAT_BLOCK.get()) || state.is(WCryptidcoveMod.MEAT_PORTAL.get());
    }
    
    private static boolean isAirOrPortal(BlockState state) {
        return state.is(Blocks.AIR) || state.is(WCryptidcoveMod.MEAT_PORTAL.get());
    }
    
    private static MeatPortalBlock.PortalSize invalid() {
        // Width and height 0 make isValid false; level and axis are null.
        return new MeatPortalBlock.PortalSize(0, 0, BlockPos.ZERO, null, null);
    }

    public static class PortalSize {
        public final int width, height;
        public final BlockPos bottomLeft;
        @Nullable public final Level level;
        @Nullable public final Direction.Axis axis;

        PortalSize(int width, int height, BlockPos bottomLeft, @Nullable Level level, @Nullable Direction.Axis axis) {
            this.width = width;
            this.height = height;
            this.bottomLeft = bottomLeft;
            this.level = level;
            this.axis = axis;
        }
        
        public boolean isValid() {
            // 3 × 3 is the smallest frame with a one-block interior.
            return this.width >= 3 && this.height >= 3;
        }
    }
}
