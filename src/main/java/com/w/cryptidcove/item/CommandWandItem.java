/*
 * Carries a two-step order from a player to their own summons: using the wand on an owned mob
 * selects it, or it and nearby owned mobs, and makes them glow; a later use on a block sends that
 * selection there; a use on any other living target sends all summons to attack it. Selection
 * state and mode live in the player's persistent data, while owner, expiry and move-lock tags live
 * in each mob's. Two static collections, shared by every wand and player, list glowing and moving
 * mobs so inventoryTick can end glows and keep moves going.
 */
package com.w.cryptidcove.item;

import com.w.cryptidcove.Config;
import com.w.cryptidcove.event.StaffSummonedEntityHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 指挥之杖：选中自己的召唤物（单体 / 以选中者为中心的范围），再指向方块令其移动过去；
 * 指向非友方生物则令自己的召唤物攻击它。V 键切换单体 / 范围模式。
 */
public class CommandWandItem extends Item {
    /** 移动锁定的最长时间（tick）：到达或超时即解除。 */
    private static final int MOVE_LOCK_TICKS = 200;
    /** 召唤物移动速度倍率。 */
    private static final double MOVE_SPEED = 1.2;

    /** 被选中而发光的召唤物。 */
    private static final Set<UUID> GLOWING = ConcurrentHashMap.newKeySet();
    /** 正在执行移动命令的召唤物 → 目标点。 */
    private static final Map<UUID, Vec3> MOVING = new ConcurrentHashMap<>();

    public CommandWandItem(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level pLevel, Player pPlayer, InteractionHand pUsedHand) {
        ItemStack stack = pPlayer.getItemInHand(pUsedHand);
        // All work is server-side, and the client returns success at once.
        if (pLevel.isClientSide() || !(pLevel instanceof ServerLevel sl)) {
            return InteractionResultHolder.sidedSuccess(stack, pLevel.isClientSide());
        }
        CompoundTag pd = pPlayer.getPersistentData();
        // The mode is only read here: any value other than the range constant, including the 0 of
        // a missing tag, means single.
        boolean range = pd.getInt(AmethystStaffItem.TAG_CMD_WAND_MODE) == AmethystStaffItem.CMD_WAND_MODE_RANGE;
        double dist = Config.cmdWandRaycastDistance();
        HitResult blockHit = CaptureStaffItem.raycast(pLevel, pPlayer, dist);
        // The entity hit is checked before the block hit, so pointing at a mob never issues a
        // move.
        LivingEntity target = CaptureStaffItem.findRaycastEntity(pLevel, pPlayer, dist);

        if (target instanceof Mob mob && isOwnSummon(mob, pPlayer)) {
            // —— 选中 —— //
            List<Mob> selected = range ? summonsAround(sl, mob, pPlayer) : List.of(mob);
            // Single and range selections use separate keys and keep only the clicked mob's UUID;
            // the range group is recomputed around it when the move is issued, so its members may
            // differ by then.
            String most = range ? AmethystStaffItem.TAG_CMD_WAND_SEL_CENTER_MOST : AmethystStaffItem.TAG_CMD_WAND_SEL_ENTITY_MOST;
            String least = range ? AmethystStaffItem.TAG_CMD_WAND_SEL_CENTER_LEAST : AmethystStaffItem.TAG_CMD_WAND_SEL_ENTITY_LEAST;
            pd.putLong(most, mob.getUUID().getMostSignificantBits());
            pd.putLong(least, mob.getUUID().getLeastSignificantBits());
            // Marks the player as waiting for a block, and the move branch refuses to run without
            // this step value.
            pd.putInt(AmethystStaffItem.TAG_CMD_WAND_STEP, AmethystStaffItem.CMD_WAND_STEP_SELECTED_WAIT_BLOCK);
            // Every selected mob gets the same absolute expiry tick plus an owner tag, so
            // inventoryTick clears only this player's glows once game time reaches it.
            long expire = sl.getGameTime() + Config.cmdWandGlowDurationTicks();
            for (Mob m : selected) {
                CompoundTag mpd = m.getPersistentData();
                mpd.putLong(AmethystStaffItem.TAG_CMD_WAND_GLOW_OWNER_MOST, pPlayer.getUUID().getMostSignificantBits());
                mpd.putLong(AmethystStaffItem.TAG_CMD_WAND_GLOW_OWNER_LEAST, pPlayer.getUUID().getLeastSignificantBits());
                mpd.putLong(AmethystStaffItem.TAG_CMD_WAND_GLOW_EXPIRE_TICK, expire);
                m.setGlowingTag(true);
                GLOWING.add(m.getUUID());
            }
            pPlayer.displayClientMessage(Component.literal("§a已选中 " + selected.size() + " 个召唤物，请指向目标方块"), true);
            return InteractionResultHolder.sidedSuccess(stack, false);
        }

        if (target != null) {
            // —— 攻击标记 —— //
            if (!AmethystStaffItem.isTargetAllowed(target, pPlayer)) {
                pPlayer.displayClientMessage(Component.literal("§c不能对友方单位下达攻击命令"), true);
                return InteractionResultHolder.fail(stack);
            }
            StaffSummonedEntityHandler.redirectAllSummonedToTarget(pPlayer, target);
            if (Config.cmdWandAttackCdTicks() > 0) pPlayer.getCooldowns().addCooldown(this, Config.cmdWandAttackCdTicks());
            pPlayer.displayClientMessage(Component.literal("§c攻击目标：§f").append(target.getDisplayName()), true);
            return InteractionResultHolder.sidedSuccess(stack, false);
        }

        // Reached only when no entity was hit, and a miss or a non-block hit passes without
        // changing any state.
        if (!(blockHit instanceof BlockHitResult bhr) || blockHit.getType() != HitResult.Type.BLOCK) {
            return InteractionResultHolder.pass(stack);
        }
        if (pd.getInt(AmethystStaffItem.TAG_CMD_WAND_STEP) != AmethystStaffItem.CMD_WAND_STEP_SELECTED_WAIT_BLOCK) {
            pPlayer.displayClientMessage(Component.literal("§e请先用指挥之杖选中自己的召唤物"), true);
            return InteractionResultHolder.fail(stack);
        }

        // —— 移动 —— //
        String most = range ? AmethystStaffItem.TAG_CMD_WAND_SEL_CENTER_MOST : AmethystStaffItem.TAG_CMD_WAND_SEL_ENTITY_MOST;
        String least = range ? AmethystStaffItem.TAG_CMD_WAND_SEL_CENTER_LEAST : AmethystStaffItem.TAG_CMD_WAND_SEL_ENTITY_LEAST;
        Entity picked = sl.getEntity(new UUID(pd.getLong(most), pd.getLong(least)));
        // The selection is consumed before it is validated, so even a failed move resets the
        // player to idle and needs a new selection.
        pd.putInt(AmethystStaffItem.TAG_CMD_WAND_STEP, AmethystStaffItem.CMD_WAND_STEP_IDLE);
        pd.remove(most);
        pd.remove(least);
        if (!(picked instanceof Mob center) || !center.isAlive() || !isOwnSummon(center, pPlayer)) {
            pPlayer.displayClientMessage(Component.literal("§c选中的召唤物已不存在"), true);
            return InteractionResultHolder.fail(stack);
        }
        List<Mob> movers = range ? summonsAround(sl, center, pPlayer) : List.of(center);
        // Mobs walk to the block above the clicked one, so they stand on its top face.
        BlockPos dest = bhr.getBlockPos().above();
        int spread = Config.cmdWandMoveSpread();
        long until = sl.getGameTime() + MOVE_LOCK_TICKS;
        for (int i = 0; i < movers.size(); i++) {
            Mob m = movers.get(i);
            // 多个召唤物均匀分散在目标点周围的圆上
            double ang = Math.PI * 2.0 * i / movers.size();
            double r = movers.size() > 1 ? spread : 0.0;
            Vec3 point = new Vec3(dest.getX() + 0.5 + Math.cos(ang) * r, dest.getY(), dest.getZ() + 0.5 + Math.sin(ang) * r);
            CompoundTag mpd = m.getPersistentData();
            // These tags record the pending move, its owner and the tick when the lock runs out,
            // MOVE_LOCK_TICKS after now.
            mpd.putBoolean(AmethystStaffItem.TAG_CMD_WAND_MOVE_PENDING, true);
            mpd.putLong(AmethystStaffItem.TAG_CMD_WAND_MOVE_PENDING_OWNER_MOST, pPlayer.getUUID().getMostSignificantBits());
            mpd.putLong(AmethystStaffItem.TAG_CMD_WAND_MOVE_PENDING_OWNER_LEAST, pPlayer.getUUID().getLeastSignificantBits());
            mpd.putLong(AmethystStaffItem.TAG_CMD_WAND_MOVE_LOCKED_UNTIL, until);
            m.setTarget(null);
            m.getNavigation().moveTo(point.x, point.y, point.z, MOVE_SPEED);
            // Recording the point lets inventoryTick repath the mob if its navigation finishes
            // early.
            MOVING.put(m.getUUID(), point);
        }
        int cd = range ? Config.cmdWandRangeMoveCdTicks() : Config.cmdWandSingleMoveCdTicks();
        if (cd > 0) pPlayer.getCooldowns().addCooldown(this, cd);
        pPlayer.displayClientMessage(Component.literal("§a" + movers.size() + " 个召唤物正在前往目标点"), true);
        return InteractionResultHolder.sidedSuccess(stack, false);
    }

    /**
     * While the wand is in its owner's inventory, ends expired glows and keeps locked moves going
     * until the summon arrives or the lock ends.
     */
    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // The tick fires once per wand stack, so a player carrying several wands walks these lists
        // several times per tick.
        if (!(level instanceof ServerLevel sl) || !(entity instanceof Player player)) return;
        long now = sl.getGameTime();
        // Removing keys from a ConcurrentHashMap key set while iterating it is allowed and does
        // not throw.
        for (UUID id : GLOWING) {
            Entity e = sl.getEntity(id);
            if (e == null) { GLOWING.remove(id); continue; }
            CompoundTag mpd = e.getPersistentData();
            // Entries owned by other players are left for their own wand ticks.
            if (!isOwner(mpd, AmethystStaffItem.TAG_CMD_WAND_GLOW_OWNER_MOST, AmethystStaffItem.TAG_CMD_WAND_GLOW_OWNER_LEAST, player)) continue;
            if (now >= mpd.getLong(AmethystStaffItem.TAG_CMD_WAND_GLOW_EXPIRE_TICK)) {
                e.setGlowingTag(false);
                mpd.remove(AmethystStaffItem.TAG_CMD_WAND_GLOW_OWNER_MOST);
                mpd.remove(AmethystStaffItem.TAG_CMD_WAND_GLOW_OWNER_LEAST);
                mpd.remove(AmethystStaffItem.TAG_CMD_WAND_GLOW_EXPIRE_TICK);
                GLOWING.remove(id);
            }
        }
        for (Map.Entry<UUID, Vec3> en : MOVING.entrySet()) {
            Entity e = sl.getEntity(en.getKey());
            // Dead or missing mobs leave the move list, and their tags are left untouched.
            if (!(e instanceof Mob m) || !m.isAlive()) { MOVING.remove(en.getKey()); continue; }
            CompoundTag mpd = m.getPersistentData();
            if (!isOwner(mpd, AmethystStaffItem.TAG_CMD_WAND_MOVE_PENDING_OWNER_MOST, AmethystStaffItem.TAG_CMD_WAND_MOVE_PENDING_OWNER_LEAST, player)) continue;
            Vec3 point = en.getValue();
            // A move ends when the lock tick passes or the mob comes within 1.5 blocks of its
            // point, since 1.5 squared is 2.25.
            if (now >= mpd.getLong(AmethystStaffItem.TAG_CMD_WAND_MOVE_LOCKED_UNTIL) || m.distanceToSqr(point) < 2.25) {
                mpd.remove(AmethystStaffItem.TAG_CMD_WAND_MOVE_PENDING);
                mpd.remove(AmethystStaffItem.TAG_CMD_WAND_MOVE_PENDING_OWNER_MOST);
                mpd.remove(AmethystStaffItem.TAG_CMD_WAND_MOVE_PENDING_OWNER_LEAST);
                mpd.remove(AmethystStaffItem.TAG_CMD_WAND_MOVE_LOCKED_UNTIL);
                MOVING.remove(en.getKey());
                continue;
            }
            // 锁定期间不追击目标、持续前往目标点
            m.setTarget(null);
            // The path is renewed only after the previous one is done, not on every tick.
            if (m.getNavigation().isDone()) m.getNavigation().moveTo(point.x, point.y, point.z, MOVE_SPEED);
        }
    }

    private static boolean isOwnSummon(Mob mob, Player player) {
        return player.getUUID().equals(StaffSummonedEntityHandler.getOwnerUUID(mob));
    }

    /**
     * A missing most-significant tag means no owner; otherwise both halves must rebuild the
     * player's UUID.
     */
    private static boolean isOwner(CompoundTag pd, String most, String least, Player player) {
        return pd.contains(most) && new UUID(pd.getLong(most), pd.getLong(least)).equals(player.getUUID());
    }

    /** 以中心召唤物为基准，范围半径内玩家自己的召唤物（含中心）。 */
    private static List<Mob> summonsAround(ServerLevel sl, Mob center, Player player) {
        // The inflated box is a coarse pre-filter that distanceTo trims to the radius, and the
        // center is added first, so it is always index 0.
        int radius = Config.cmdWandRangeRadius();
        List<Mob> list = new ArrayList<>();
        list.add(center);
        for (Mob m : sl.getEntitiesOfClass(Mob.class, center.getBoundingBox().inflate(radius),
                m -> m != center && m.isAlive() && isOwnSummon(m, player) && m.distanceTo(center) <= radius)) {
            list.add(m);
        }
        return list;
    }
}
