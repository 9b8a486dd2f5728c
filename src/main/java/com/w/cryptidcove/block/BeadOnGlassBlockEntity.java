package com.w.cryptidcove.block;

import com.w.cryptidcove.WCryptidcoveMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Stores the bead item, creature animation state, and redstone state.
 * Only one item can be stored.
 */
public class BeadOnGlassBlockEntity extends BlockEntity {

    private static final String TAG_BEAD_ITEM = "BeadItem";
    private static final String TAG_CREATURE_ROTATION = "CreatureRotation";
    private static final String TAG_CREATURE_SCALE_LEVEL = "CreatureScaleLevel";
    private static final String TAG_REDSTONE_POWERED = "RedstonePowered";
    private static final String TAG_CREATURE_ANIM_TICK = "CreatureAnimTick";
    private static final String TAG_BEAD_MODEL_VISIBLE = "BeadModelVisible";

    /** Scale level used when none has been saved. */
    private static final int DEFAULT_SCALE_LEVEL = 4;

    private ItemStack storedItem = ItemStack.EMPTY;
    /** Rotation angle in degrees (cumulative, mod 360) */
    private float creatureRotation = 0.0f;
    /** Scale level: 1-8. Default 4. */
    private int creatureScaleLevel = DEFAULT_SCALE_LEVEL;
    private boolean redstonePowered = false;
    /** Animation tick counter, never negative. */
    private int creatureAnimTick = 0;
    /** Whether the bead's 3D U-shaped model is visible (true = show, false = hidden). */
    private boolean beadModelVisible = true;

    public BeadOnGlassBlockEntity(BlockPos pos, BlockState state) {
        super(WCryptidcoveMod.BEAD_ON_GLASS_ENTITY.get(), pos, state);
    }

    // === Getters / Setters ===

    public ItemStack getStoredItem() {
        return storedItem;
    }

    public void setStoredItem(ItemStack stack) {
        // Stores a copy, so later changes to the caller's stack do not alter the stored item.
        this.storedItem = stack.copy();
        setChanged();
        syncToClient();
    }

    public float getCreatureRotation() {
        return creatureRotation;
    }

    public void addCreatureRotation(float delta) {
        // Java's % keeps the sign of the left operand, so a negative delta can give a negative
        // result. The next line maps it back into [0, 360). Example: 10 + (-30) = -20, which
        // becomes 340.
        creatureRotation = (creatureRotation + delta) % 360.0f;
        if (creatureRotation < 0) creatureRotation += 360.0f;
        setChanged();
        syncToClient();
    }

    /** Current scale level, from 1 to 8. */
    public int getCreatureScaleLevel() {
        return creatureScaleLevel;
    }

    /** Cycle to next scale level. 1→2→3→...→8→1 */
    public void nextCreatureScaleLevel() {
        // Any value of 8 or more wraps to 1, including an out-of-range level read from saved data.
        creatureScaleLevel = creatureScaleLevel >= 8 ? 1 : creatureScaleLevel + 1;
        setChanged();
        syncToClient();
    }

    public boolean isRedstonePowered() {
        return redstonePowered;
    }

    public void setRedstonePowered(boolean powered) {
        // Only an actual change marks the entity dirty and sends an update. Repeated calls with
        // the same value cost nothing.
        if (this.redstonePowered != powered) {
            this.redstonePowered = powered;
            setChanged();
            syncToClient();
        }
    }

    /** Whether the bead's 3D U-shaped model is visible. */
    public boolean isBeadModelVisible() {
        return beadModelVisible;
    }

    /** Toggles 3D model visibility. */
    public void toggleBeadModelVisible() {
        beadModelVisible = !beadModelVisible;
        setChanged();
        syncToClient();
    }

    public int getCreatureAnimTick() {
        return creatureAnimTick;
    }

    /**
     * Does not mark the entity changed or sync it. The new value is saved only when something else
     * marks the entity dirty.
     */
    public void setCreatureAnimTick(int tick) {
        this.creatureAnimTick = tick;
    }

    public void advanceAnimTick(int delta) {
        creatureAnimTick += delta;
        // Clamps at 0, so a negative delta can never push the counter below zero.
        if (creatureAnimTick < 0) creatureAnimTick = 0;
    }

    // === Piston data transfer ===

    /** Get the full block entity data as a tag (for piston transfer). */
    public CompoundTag savePistonData(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Uses the same writer as the world save, so the piston tag has exactly the keys
        // loadAdditional reads.
        this.saveAdditional(tag, registries);
        return tag;
    }

    /** Restore data from piston transfer. */
    public void loadPistonData(CompoundTag tag, HolderLookup.Provider registries) {
        this.loadAdditional(tag, registries);
    }

    public void syncToClient() {
        // Block updates are sent only from the server; on the client, or before a level is
        // attached, this does nothing.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            setChanged();
        }
    }

    // === NBT Serialization ===

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty stack writes no BeadItem key.
        if (!storedItem.isEmpty()) {
            tag.put(TAG_BEAD_ITEM, storedItem.save(registries));
        }
        tag.putFloat(TAG_CREATURE_ROTATION, creatureRotation);
        tag.putInt(TAG_CREATURE_SCALE_LEVEL, creatureScaleLevel);
        tag.putBoolean(TAG_REDSTONE_POWERED, redstonePowered);
        tag.putBoolean(TAG_BEAD_MODEL_VISIBLE, beadModelVisible);
        tag.putInt(TAG_CREATURE_ANIM_TICK, creatureAnimTick);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // When the key is absent (an emptied bead), the stored item is reset to EMPTY.
        this.storedItem = ItemStack.EMPTY;
        if (tag.contains(TAG_BEAD_ITEM)) {
            // An unparsable stack becomes EMPTY.
            this.storedItem = ItemStack.parse(registries, tag.get(TAG_BEAD_ITEM)).orElse(ItemStack.EMPTY);
        }
        // Missing keys read as 0 or false, so rotation, powered state and anim tick default to
        // zero values.
        this.creatureRotation = tag.getFloat(TAG_CREATURE_ROTATION);
        // If scale level not saved, use default
        this.creatureScaleLevel = tag.contains(TAG_CREATURE_SCALE_LEVEL) ? tag.getInt(TAG_CREATURE_SCALE_LEVEL) : DEFAULT_SCALE_LEVEL;
        this.redstonePowered = tag.getBoolean(TAG_REDSTONE_POWERED);
        // Default to true (3D model visible) if not saved
        this.beadModelVisible = !tag.contains(TAG_BEAD_MODEL_VISIBLE) || tag.getBoolean(TAG_BEAD_MODEL_VISIBLE);
        this.creatureAnimTick = tag.getInt(TAG_CREATURE_ANIM_TICK);
    }

    /**
     * Pending piston data is applied only on the server and only while no item is stored, so an
     * item loaded from the chunk is never overwritten.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        // After piston transfer, check if pending data should be restored
        if (!level.isClientSide && storedItem.isEmpty()) {
            net.minecraft.nbt.CompoundTag data = BeadOnGlassBlock.takePistonData(getBlockPos(), level.getGameTime());
            if (data != null) {
                loadPistonData(data, level.registryAccess());
                setChanged();
                syncToClient();
                WCryptidcoveMod.LOGGER.debug("[BeadOnGlass] BE onLoad: restored data at {}, hasItem={}", getBlockPos(), !storedItem.isEmpty());
            }
        }
    }

    // === Client Sync ===

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The update tag carries the same fields as the save, so the client receives the full
        // state when the chunk is sent.
        this.saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so it carries the same fields.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
