/*
 * Lets the singleplayer owner, or an operator at level 4 on other servers, toggle a global PVP
 * flag kept through AmethystStaffItem. When the flag is turned off, it goes through every server
 * level and collects entities tagged IsStaffSummoned within the world border and build height. It
 * removes each one's hostility toward the player camp: the mob target, the last attacker, brain
 * memories reached by reflection, and persistent anger. Finally it announces the new state to
 * everyone, or falls back to an action-bar message for the sender.
 */
package com.w.cryptidcove.network;

import com.w.cryptidcove.event.StaffSummonedEntityHandler;
import com.w.cryptidcove.item.AmethystStaffItem;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TogglePvpModePacket() implements CustomPacketPayload {
    public static final Type<TogglePvpModePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("wcryptidcovemod", "toggle_pvp_mode")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, TogglePvpModePacket> STREAM_CODEC =
            StreamCodec.unit(new TogglePvpModePacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TogglePvpModePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer sp)) return;

            // 权限校验：仅单机房主或 OP 可切换
            boolean isHost = false;
            // On an integrated singleplayer server the sender must match the owner's profile;
            // otherwise permission level 4, the highest operator level, is required.
            if (sp.getServer() != null && sp.getServer().isSingleplayer()) {
                isHost = sp.getServer().isSingleplayerOwner(sp.getGameProfile());
            } else {
                isHost = sp.hasPermissions(4);
            }

            if (!isHost) {
                sp.displayClientMessage(
                        net.minecraft.network.chat.Component.literal("§c只有房主/OP可以切换全局 PVP 模式！"), true
                );
                return;
            }

            // 切换状态
            Level level = sp.level();
            // This read-then-write is not racy because enqueueWork runs it on the server thread.
            boolean cur = AmethystStaffItem.isGlobalPvpEnabled(level);
            boolean next = !cur;
            AmethystStaffItem.setGlobalPvpEnabled(level, next);

            // 切换为关闭时，强制全世界所有召唤物收回对玩家阵营的攻击仇恨
            if (!next && sp.getServer() != null) {
                for (ServerLevel sl : sp.getServer().getAllLevels()) {
                    WorldBorder wb = sl.getWorldBorder();
                    double minX = wb.getMinX();
                    double maxX = wb.getMaxX();
                    double minZ = wb.getMinZ();
                    double maxZ = wb.getMaxZ();

                    // The box spans the border's X and Z range and the level's build height, so
                    // summons outside the border or the build range are not collected.
                    AABB worldAabb = new AABB(minX, sl.getMinBuildHeight(), minZ, maxX, sl.getMaxBuildHeight(), maxZ);

                    // 提取本维度世界边界内所有法杖召唤物
                    java.util.List<Entity> allSummons = sl.getEntitiesOfClass(
                            Entity.class, worldAabb,
                            e -> e != null && e.getPersistentData().getBoolean("IsStaffSummoned")
                    );

                    for (Entity ent : allSummons) {
                        // Non-living entities are skipped, since every step below needs a
                        // LivingEntity.
                        if (!(ent instanceof LivingEntity le)) continue;

                        if (le instanceof Mob mob) {
                            LivingEntity curTgt = mob.getTarget();
                            // The target is cleared only when it belongs to the player camp, so a
                            // summon fighting a hostile mob keeps its target.
                            if (curTgt != null && AmethystStaffItem.isAnyPlayerCamp(curTgt)) {
                                mob.setTarget(null);
                                if (mob instanceof NeutralMob nm) nm.stopBeingAngry();
                            }

                            // 遗忘来自玩家阵营的最近伤害记忆
                            LivingEntity lastHurt = mob.getLastHurtByMob();
                            if (lastHurt != null && AmethystStaffItem.isAnyPlayerCamp(lastHurt)) {
                                mob.setLastHurtByMob(null);
                            }
                        }

                        // 通过反射清空 Brain 攻击记忆
                        if (StaffSummonedEntityHandler.METHOD_LIVING_GETBRAIN != null && 
                            StaffSummonedEntityHandler.METHOD_BRAIN_ERASEMEMORY != null) {
                            try {
                                Object brain = StaffSummonedEntityHandler.METHOD_LIVING_GETBRAIN.invoke(le);
                                if (brain != null) {
                                    StaffSummonedEntityHandler.METHOD_BRAIN_ERASEMEMORY.invoke(brain, net.minecraft.world.entity.ai.memory.MemoryModuleType.ATTACK_TARGET);
                                    StaffSummonedEntityHandler.METHOD_BRAIN_ERASEMEMORY.invoke(brain, net.minecraft.world.entity.ai.memory.MemoryModuleType.NEAREST_ATTACKABLE);
                                    if (StaffSummonedEntityHandler.LAST_HURT_BY_MEM != null) {
                                        StaffSummonedEntityHandler.METHOD_BRAIN_ERASEMEMORY.invoke(brain, StaffSummonedEntityHandler.LAST_HURT_BY_MEM);
                                    }
                                }
                            } catch (Throwable ignored) {}
                        }

                        // 清除怒气
                        if (le instanceof NeutralMob nm) {
                            java.util.UUID angerTgt = nm.getPersistentAngerTarget();
                            if (angerTgt != null) {
                                // The anger target's UUID is resolved only within this level; if
                                // it returns null, for example because that entity is not here,
                                // the anger is left in place.
                                Entity angerEnt = sl.getEntity(angerTgt);
                                if (angerEnt != null && AmethystStaffItem.isAnyPlayerCamp(angerEnt)) {
                                    nm.setPersistentAngerTarget(null);
                                    nm.stopBeingAngry();
                                }
                            }
                        }
                    }
                }
            }

            if (sp.getServer() != null) {
                // false sends the text as a chat line to every player rather than an action-bar
                // overlay.
                sp.getServer().getPlayerList().broadcastSystemMessage(
                        net.minecraft.network.chat.Component.literal(
                                next ?
                                        "§6[全局PVP] 已开启：所有召唤物可攻击其他玩家及其召唤物/宠物！" :
                                        "§a[全局PVP] 已关闭：所有召唤物停止攻击玩家阵营（被敌对生物打仍会反击）。"
                        ),
                        false
                );
            } else {
                // This fallback is reached only when the player has no server, and it informs just
                // the sender.
                sp.displayClientMessage(
                        net.minecraft.network.chat.Component.literal(next ? "§6全局PVP已开启" : "§a全局PVP已关闭"), true
                );
            }
        });
    }
}
