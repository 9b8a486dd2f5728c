/*
 * Draws a block entity's stored item as a flat bead pressed against the wall, floor or ceiling it
 * is attached to. When the item's binding data names an entity, it also draws a scaled copy of
 * that creature rising from the same face. render reads the block state and bead data, then
 * advances the block entity's animation tick by the elapsed game time while redstone powered. It
 * hands drawing to renderBeadItem and renderCreatureModel. Three maps keyed by block position
 * carry state across frames: the last game time seen, a cached client entity, and the entity id
 * that entity was built for.
 */
package com.w.cryptidcove.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.w.cryptidcove.block.BeadOnGlassBlock;
import com.w.cryptidcove.block.BeadOnGlassBlockEntity;
import com.w.cryptidcove.item.BindingBeadItem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.properties.AttachFace;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

public class BeadOnGlassRenderer implements BlockEntityRenderer<BeadOnGlassBlockEntity> {

    /**
     * Distance from block centre toward the attached face, so the bead sits 0.02 inside the face
     * rather than exactly on it.
     */
    private static final float SURFACE_OFFSET = 0.48f;
    private static final float ITEM_SCALE_XY = 0.3f;
    /**
     * The tiny depth scale squashes the item model into a thin disc lying on the surface.
     */
    private static final float ITEM_SCALE_Z = 0.05f;
    private static final float CREATURE_VERT_OFFSET = 0.0f;
    /**
     * With a wall normal n, the creature anchor is 0.5 + n * (0.5 - 1.0) = 0.5 - 0.5n; for north
     * (n.z = -1) that gives z = 1.0, the same face the bead sits on (z = 0.98). The vertical
     * offset of 0 puts floor and ceiling anchors at y = 0 and y = 1.
     */
    private static final float CREATURE_WALL_OFFSET = -1.0f;

    /**
     * Indexed by scale level after clamping to 0..8; levels 0 and 1 never reach the lookup, level
     * 5 is natural size and level 8 is five times larger.
     */
    private static final float[] SCALE_BY_LEVEL = {
        0.0f, 0.0f, 0.1f, 0.3f, 0.5f, 1.0f, 2.0f, 3.0f, 5.0f
    };

    /**
     * Per-position maps filled during rendering and pruned in cleanupInvalidTimeTrackers; an
     * entity and its key are stored and removed together in renderCreatureModel.
     */
    private final Map<net.minecraft.core.BlockPos, Long> lastGameTimeMap = new HashMap<>();
    private final Map<net.minecraft.core.BlockPos, Entity> creatureCache = new HashMap<>();
    private final Map<net.minecraft.core.BlockPos, String> cachedEntityKeys = new HashMap<>();

    public BeadOnGlassRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(BeadOnGlassBlockEntity be, float partialTick, PoseStack ps,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        ItemStack stack = be.getStoredItem();
        // With no stored item, neither the bead nor the creature is drawn and no tracker is
        // touched.
        if (stack.isEmpty()) return;

        Direction facing = be.getBlockState().getValue(BeadOnGlassBlock.FACING);
        AttachFace face = be.getBlockState().getValue(BeadOnGlassBlock.FACE);
        Minecraft mc = Minecraft.getInstance();
        ItemRenderer itemRenderer = mc.getItemRenderer();

        // Hiding the bead model skips only the item; the creature below is still rendered.
        if (be.isBeadModelVisible()) {
            ps.pushPose();
            renderBeadItem(ps, facing, face, stack, itemRenderer, buffer, packedLight, packedOverlay);
            ps.popPose();
        }

        CompoundTag beadData = BindingBeadItem.getBindingData(stack);
        // Items without binding data or without an entity id show only the bead.
        if (beadData == null || !beadData.contains("entity")) return;

        String entityKey = beadData.getString("entity");
        if (entityKey == null || entityKey.isBlank()) return;

        CompoundTag equipmentNbt = beadData.contains("equipment") ? beadData.getCompound("equipment") : null;

        // Without a level the time is 0, so no animation advance can happen.
        long gameTime = mc.level != null ? mc.level.getGameTime() : 0L;
        Long lastTime = lastGameTimeMap.get(be.getBlockPos());
        // On the first frame at a position the previous time equals the current one, so the delta
        // is 0 and the animation does not jump.
        long prevTime = (lastTime != null) ? lastTime : gameTime;

        boolean powered = be.isRedstonePowered();
        // The delta is applied only while powered and only when time moved forward; e.g. last 100,
        // now 103 gives 3 ticks, while repeated frames in the same tick give 0.
        if (powered && gameTime > prevTime) {
            be.advanceAnimTick((int)(gameTime - prevTime));
        }
        // Time is recorded even when unpowered, so regaining power does not replay the ticks spent
        // unpowered.
        lastGameTimeMap.put(be.getBlockPos(), gameTime);
        // Runs on every frame of every bound bead and scans all three maps each time.
        cleanupInvalidTimeTrackers();

        ps.pushPose();
        renderCreatureModel(ps, facing, face, entityKey, partialTick, buffer, packedLight,
                be.getCreatureRotation(), be.getCreatureScaleLevel(), equipmentNbt, be, beadData);
        ps.popPose();
    }

    /**
     * With no level loaded every map is emptied; otherwise entries whose position no longer holds
     * a block entity are dropped, and cached entities that are removed or orphaned are discarded
     * as they leave the cache.
     */
    private void cleanupInvalidTimeTrackers() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            lastGameTimeMap.clear();
            creatureCache.clear();
            cachedEntityKeys.clear();
            return;
        }
        lastGameTimeMap.keySet().removeIf(pos -> mc.level.getBlockEntity(pos) == null);
        creatureCache.entrySet().removeIf(e -> {
            net.minecraft.core.BlockPos pos = e.getKey();
            Entity entity = e.getValue();
            if (entity.isRemoved() || mc.level.getBlockEntity(pos) == null) {
                entity.discard();
                return true;
            }
            return false;
        });
        cachedEntityKeys.keySet().removeIf(pos -> mc.level.getBlockEntity(pos) == null);
    }

    private void renderBeadItem(PoseStack ps, Direction facing, AttachFace face, ItemStack stack,
                                ItemRenderer itemRenderer, MultiBufferSource buffer, int light, int overlay) {
        BakedModel model = itemRenderer.getModel(stack, null, null, 0);
        // Starts from the block centre so the face offset and rotations pivot around the middle of
        // the block.
        ps.translate(0.5, 0.5, 0.5);
        switch (face) {
            case WALL -> {
                float dx = -facing.getStepX() * SURFACE_OFFSET;
                float dz = -facing.getStepZ() * SURFACE_OFFSET;
                ps.translate(dx, 0.0f, dz);
                // Turns the flattened item by the facing's yaw so its face points out from the
                // wall.
                ps.mulPose(Axis.YP.rotationDegrees(facing.toYRot()));
                ps.scale(ITEM_SCALE_XY, ITEM_SCALE_XY, ITEM_SCALE_Z);
                itemRenderer.render(stack, ItemDisplayContext.FIXED, false, ps, buffer, light, overlay, model);
            }
            case FLOOR -> {
                ps.translate(0.0, -SURFACE_OFFSET, 0.0);
                // A quarter turn about X lays the item flat on the floor; the ceiling case below
                // uses the opposite turn.
                ps.mulPose(Axis.XP.rotationDegrees(90));
                ps.scale(ITEM_SCALE_XY, ITEM_SCALE_XY, ITEM_SCALE_Z);
                itemRenderer.render(stack, ItemDisplayContext.FIXED, false, ps, buffer, light, overlay, model);
            }
            case CEILING -> {
                ps.translate(0.0, SURFACE_OFFSET, 0.0);
                ps.mulPose(Axis.XP.rotationDegrees(-90));
                ps.scale(ITEM_SCALE_XY, ITEM_SCALE_XY, ITEM_SCALE_Z);
                itemRenderer.render(stack, ItemDisplayContext.FIXED, false, ps, buffer, light, overlay, model);
            }
        }
    }

    private void renderCreatureModel(PoseStack ps, Direction facing, AttachFace face, String entityKey,
                                     float partialTick, MultiBufferSource buffer, int packedLight,
                                     float creatureRotation, int scaleLevel, @Nullable CompoundTag equipmentNbt,
                                     BeadOnGlassBlockEntity be, CompoundTag beadData) {
        // Levels 0 and 1 mean no visible creature, and the cached entity for this position is left
        // as it is.
        if (scaleLevel <= 1) return;
        float creatureScale = SCALE_BY_LEVEL[Math.clamp(scaleLevel, 0, 8)];

        net.minecraft.core.BlockPos bp = be.getBlockPos();
        Entity entity = creatureCache.get(bp);
        String cachedKey = cachedEntityKeys.get(bp);
        // A cached entity is reused only if it is still alive and was built for the same id, so
        // swapping to a bead bound to a different creature discards the old one and builds a new
        // one.
        boolean cacheValid = entity != null && !entity.isRemoved()
                && cachedKey != null && cachedKey.equals(entityKey);

        if (!cacheValid) {
            if (entity != null) entity.discard();
            creatureCache.remove(bp);
            cachedEntityKeys.remove(bp);
            entity = createOrNull(entityKey, beadData);
            // If creation fails nothing is cached, so creation is tried again on the next frame.
            if (entity == null) return;
            creatureCache.put(bp, entity);
            cachedEntityKeys.put(bp, entityKey);
        }

        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();

        double faceNormX = 0, faceNormY = 0, faceNormZ = 0;
        float offsetFromFace = 0;
        switch (face) {
            case WALL -> { faceNormX = facing.getStepX(); faceNormZ = facing.getStepZ(); offsetFromFace = CREATURE_WALL_OFFSET; }
            case FLOOR -> { faceNormY = -1; offsetFromFace = CREATURE_VERT_OFFSET; }
            case CEILING -> { faceNormY = 1; offsetFromFace = CREATURE_VERT_OFFSET; }
        }
        // For a floor bead the normal is (0, -1, 0) and the offset 0, giving an anchor of (0.5, 0,
        // 0.5), the bottom face centre.
        double mx = 0.5 + faceNormX * (0.5 + offsetFromFace);
        double my = 0.5 + faceNormY * (0.5 + offsetFromFace);
        double mz = 0.5 + faceNormZ * (0.5 + offsetFromFace);
        float yRot = facing.toYRot();

        int animTick = be.getCreatureAnimTick();
        if (entity.tickCount < 1) entity.tickCount = 1;
        // The renderer animates from tickCount, so it mirrors the block entity's stored tick;
        // while unpowered that tick stops advancing and the pose freezes, and a tick of 0 still
        // becomes 1.
        entity.tickCount = Math.max(1, animTick > 0 ? animTick : 1);

        if (entity instanceof Mob mob) {
            // Equipment is reapplied on every frame, so the cached mob always shows what the bead
            // data currently lists.
            applyEquipment(mob, equipmentNbt);
        }

        // Villager type and profession are looked up by registry id; the data is set only when
        // both lookups return a value, with the level raised to at least 1, and any exception
        // leaves the villager as it was.
        if (beadData.contains("villager_type") && entity instanceof Villager villager) {
            try {
                net.minecraft.world.entity.npc.VillagerType vt =
                        net.minecraft.core.registries.BuiltInRegistries.VILLAGER_TYPE.get(
                                ResourceLocation.tryParse(beadData.getString("villager_type")));
                net.minecraft.world.entity.npc.VillagerProfession vp =
                        net.minecraft.core.registries.BuiltInRegistries.VILLAGER_PROFESSION.get(
                                ResourceLocation.tryParse(beadData.getString("villager_profession")));
                int level = beadData.getInt("villager_level");
                if (vt != null && vp != null) {
                    villager.setVillagerData(new net.minecraft.world.entity.npc.VillagerData(
                            vt, vp, Math.max(1, level)));
                }
            } catch (Exception ignored) {}
        } else if (beadData.contains("villager_type") && entity instanceof net.minecraft.world.entity.monster.ZombieVillager zv) {
            try {
                net.minecraft.world.entity.npc.VillagerType vt =
                        net.minecraft.core.registries.BuiltInRegistries.VILLAGER_TYPE.get(
                                ResourceLocation.tryParse(beadData.getString("villager_type")));
                net.minecraft.world.entity.npc.VillagerProfession vp =
                        net.minecraft.core.registries.BuiltInRegistries.VILLAGER_PROFESSION.get(
                                ResourceLocation.tryParse(beadData.getString("villager_profession")));
                int level = beadData.getInt("villager_level");
                if (vt != null && vp != null) {
                    zv.setVillagerData(new net.minecraft.world.entity.npc.VillagerData(
                            vt, vp, Math.max(1, level)));
                }
            } catch (Exception ignored) {}
        }

        ps.pushPose();
        ps.translate(mx, my, mz);

        switch (face) {
            case WALL -> {
                int nx = facing.getStepX();
                int nz = facing.getStepZ();

                // Axis of rotation = base(+Y) × normal = (0, 1, 0) × (nx, 0, nz) = (nz, 0, -nx)
                float ax = nz;
                float ay = 0.0f;
                float az = -nx;

                // A quarter turn about this axis swings the creature's up direction onto the wall
                // normal, so it stands straight out of the wall.
                Quaternionf qWall = new Quaternionf().rotateAxis((float) Math.PI / 2f, ax, ay, az);
                ps.mulPose(qWall);

                // Yaw about the creature's new up axis, derived from the normal: north gives 0,
                // east -90 and south 180; the bead's own rotation is added on top.
                float corrDeg = (float) Math.toDegrees(Math.atan2(-nx, -nz));
                ps.mulPose(Axis.YP.rotationDegrees(corrDeg + creatureRotation));
            }
            case FLOOR -> {
                ps.mulPose(Axis.YP.rotationDegrees(-yRot + creatureRotation));
            }
            case CEILING -> {
                // Flipping 180 degrees about Z hangs the creature upside down from the ceiling
                // before its yaw is applied.
                ps.mulPose(Axis.ZP.rotationDegrees(180f));
                ps.mulPose(Axis.YP.rotationDegrees(yRot + creatureRotation));
            }
        }
        // Scale is applied after orientation, so it acts uniformly in the creature's own model
        // space.
        ps.scale(creatureScale, creatureScale, creatureScale);

        // Rotations are saved and zeroed so that the pose stack alone sets orientation; the
        // finally block restores them, so the cached entity keeps its own values between frames.
        float oldYRot = entity.getYRot();
        float oldYRotO = entity.yRotO;
        float oldBY = 0f, oldBYO = 0f, oldHY = 0f, oldHYO = 0f;
        boolean isLiving = entity instanceof LivingEntity;
        if (isLiving) {
            LivingEntity le = (LivingEntity) entity;
            oldBY = le.yBodyRot; oldBYO = le.yBodyRotO;
            oldHY = le.yHeadRot; oldHYO = le.yHeadRotO;
            le.yBodyRot = 0f; le.yBodyRotO = 0f;
            le.yHeadRot = 0f; le.yHeadRotO = 0f;
        }
        entity.setYRot(0f); entity.yRotO = 0f;

        // When unpowered the partial tick is 0, so no interpolation happens between ticks and the
        // frozen pose stays still.
        float usePartial = be.isRedstonePowered() ? partialTick : 0f;
        // The shadow is turned off for this draw and turned back on in the finally block, even if
        // rendering throws.
        dispatcher.setRenderShadow(false);
        try {
            // Position and yaw are zero because the pose stack already holds the anchor,
            // orientation and scale.
            dispatcher.render(entity, 0.0, 0.0, 0.0, 0f, usePartial, ps, buffer, packedLight);
        } finally {
            dispatcher.setRenderShadow(true);
            entity.setYRot(oldYRot);
            entity.yRotO = oldYRotO;
            if (isLiving) {
                LivingEntity le = (LivingEntity) entity;
                le.yBodyRot = oldBY; le.yBodyRotO = oldBYO;
                le.yHeadRot = oldHY; le.yHeadRotO = oldHYO;
            }
        }
        ps.popPose();
    }

    @Nullable
    private Entity createOrNull(String entityKey, CompoundTag beadData) {
        ResourceLocation rl = ResourceLocation.tryParse(entityKey);
        if (rl == null) return null;
        EntityType<?> type = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getOptional(rl).orElse(null);
        if (type == null) return null;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return null;
        try {
            return type.create(mc.level);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Each NBT key is matched against an equipment slot name, and the two bookkeeping keys are
     * skipped. Non-compound values and unknown names are ignored. A stack that fails to parse
     * becomes empty and clears that slot. Slots not named in the NBT keep their current item.
     */
    private void applyEquipment(Mob mob, @Nullable CompoundTag equipmentNbt) {
        if (equipmentNbt == null || equipmentNbt.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        for (String slotName : equipmentNbt.getAllKeys()) {
            if (slotName.equals("equipPieces") || slotName.equals("equipTierPieces")) continue;
            EquipmentSlot slot = null;
            for (EquipmentSlot es : EquipmentSlot.values()) {
                if (es.getName().equals(slotName)) { slot = es; break; }
            }
            if (slot == null) continue;
            try {
                Tag tag = equipmentNbt.get(slotName);
                if (tag instanceof CompoundTag) {
                    mob.setItemSlot(slot, ItemStack.parse(mc.level.registryAccess(), tag).orElse(ItemStack.EMPTY));
                }
            } catch (Throwable ignored) {}
        }
    }
}
