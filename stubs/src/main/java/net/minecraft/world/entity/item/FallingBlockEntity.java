// Stand-in for the host class net.minecraft.world.entity.item.FallingBlockEntity: a block that falls and settles where it lands.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.AIR.defaultBlockState();
    public int time;
    private boolean cancelDrop;
    private float fallDamagePerDistance;
    private int fallDamageMax;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) { super(type, level); }

    // Takes the block out of the level (leaving air) and adds it as a falling entity.
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        e.blockState = state;
        e.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        e.setDeltaMovement(Vec3.ZERO);
        // Always leaves air; Minecraft leaves the block's fluid behind when the block was
        // waterlogged.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        level.addFreshEntity(e);
        return e;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public BlockState getBlockState() { return blockState; }

    public void setHurtsEntities(float damagePerDistance, int max) {
        fallDamagePerDistance = damagePerDistance;
        fallDamageMax = max;
    }

    @Override
    protected double getDefaultGravity() { return 0.04; }

    @Override
    public void tick() {
        if (blockState.isAir()) { discard(); return; }
        super.tick();
        time++;
        applyGravity();
        float fell = fallDistance;
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (level().isClientSide) return;
        if (onGround() && !noPhysics) {
            BlockPos pos = blockPosition();
            float dmg = Math.min((float) Math.floor((fell + 1.0F) * fallDamagePerDistance), fallDamageMax);
            if (dmg > 0.0F) for (LivingEntity le : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.1))) le.hurt(damageSources().generic(), dmg);
            // Placed only into air; Minecraft places it wherever the block there can be replaced
            // and the falling block can survive, and drops it only when the entity drop rule is
            // on.
            if (level().getBlockState(pos).isAir()) level().setBlock(pos, blockState, 3);
            else if (!cancelDrop) spawnAtLocation(blockState.getBlock());
            discard();
        } else if (time > 600) {
            if (!cancelDrop) spawnAtLocation(blockState.getBlock());
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only the block id is stored, reloading as the default state without the damage settings;
        // Minecraft stores the full block state and the hurt settings.
        tag.putString("Block", BuiltInRegistries.BLOCK.getKey(blockState.getBlock()).toString());
        tag.putInt("Time", time);
        tag.putBoolean("CancelDrop", cancelDrop);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        Block b = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(tag.getString("Block")));
        blockState = b == null ? Blocks.AIR.defaultBlockState() : b.defaultBlockState();
        time = tag.getInt("Time");
        cancelDrop = tag.getBoolean("CancelDrop");
    }
}
