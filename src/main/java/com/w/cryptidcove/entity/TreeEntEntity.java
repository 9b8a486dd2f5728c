/*
 * Runs a rooted boss mob that never walks. A synced integer state moves it between tree form, a
 * rise animation, an alert stance and three timed skills, and aiStep advances that state machine
 * by one step each tick using a per-state counter. Once in a skill state, aiStep applies the
 * skill's effects on fixed values of stateTick, and animState reads the same state and counter to
 * choose a GeckoLib clip. Wild trees fight only monsters plus whoever recently hit them, while
 * staff-summoned trees accept any living target except creative players. Falling blocks thrown by
 * the slam skill sit in static maps, and the first tree to tick in each game tick ages and removes
 * them.
 */
package com.w.cryptidcove.entity;

import com.w.cryptidcove.WCryptidcoveMod;
import com.w.cryptidcove.entity.goal.TreeEntGrabGoal;
import com.w.cryptidcove.entity.goal.TreeEntSlamGoal;
import com.w.cryptidcove.entity.goal.TreeEntSpikeGoal;
import com.w.cryptidcove.event.StaffSummonedEntityHandler;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 枯木树精（树妖）
 *
 * 状态流转：
 *   - 树形 idle：发现可攻击目标或受到攻击 -> 起身动画 -> 警戒
 *   - 警戒：面向目标并释放技能；约 5s 无目标 -> 变树动画 -> 树形 idle
 */
public class TreeEntEntity extends PathfinderMob implements GeoEntity {

    // =========================================================
    // 动画 RawAnimation
    // =========================================================

    // idle
    public static final RawAnimation ANIM_TREE_IDLE      = RawAnimation.begin().thenPlay("变树").thenLoop("idle");
    /**
     * STATE_TRANSFORM_TREE ends after TRANSFORM_TICKS ticks whatever this clip's length, and
     * animState then switches to ANIM_TREE_IDLE, which plays the same clip again before looping
     * idle.
     */
    public static final RawAnimation ANIM_TRANSFORM_TREE = RawAnimation.begin().thenPlay("变树");

    // 警戒
    public static final RawAnimation ANIM_TRANSFORM_ALERT = RawAnimation.begin().thenPlay("起身");
    /**
     * The alert stance loops the same idle clip as tree form, but without the transform clip in
     * front of it.
     */
    public static final RawAnimation ANIM_ALERT_IDLE      = RawAnimation.begin().thenLoop("idle");

    // 技能（播放 -> 播最后一帧）
    public static final RawAnimation ANIM_SKILL1      = RawAnimation.begin().thenPlay("抓取");
    /**
     * animState picks the _HOLD variant once stateTick reaches the skill's duration, so the last
     * frame stays on screen for the rest of the state.
     */
    public static final RawAnimation ANIM_SKILL1_HOLD = RawAnimation.begin().thenPlayAndHold("抓取");

    /**
     * Skill 2 uses the same play-then-hold pairing as skill 1, and animState switches between them
     * at SKILL2_TICKS.
     */
    public static final RawAnimation ANIM_SKILL2      = RawAnimation.begin().thenPlay("skill2_spike");
    public static final RawAnimation ANIM_SKILL2_HOLD = RawAnimation.begin().thenPlayAndHold("skill2_spike");

    /**
     * Skill 3's clip; animState switches to the held variant at SKILL3_TICKS.
     */
    public static final RawAnimation ANIM_SKILL3      = RawAnimation.begin().thenPlay("藤蔓抓取");
    public static final RawAnimation ANIM_SKILL3_HOLD = RawAnimation.begin().thenPlayAndHold("藤蔓抓取");

    // 受伤
    public static final RawAnimation ANIM_HURT = RawAnimation.begin().thenPlay("idle");

    // =========================================================
    // 状态定义
    // =========================================================
    public static final int STATE_TREE_IDLE       = 0; // 树形 idle
    /**
     * These values live in the synced STATE field, so both sides see them, and animState and
     * aiStep branch on them, so each value has to stay distinct.
     */
    public static final int STATE_TRANSFORM_TREE  = 1; // 变回大树动画
    public static final int STATE_ALERT_IDLE      = 2; // 警戒待机（不移动）
    public static final int STATE_TRANSFORM_ALERT = 3; // 起身动画
    /**
     * States 4 to 6 are the only ones animState locks, and aiStep ends each one at its
     * SKILLn_TICKS plus POST_SKILL_HOLD_TICKS.
     */
    public static final int STATE_SKILL1_GRAB     = 4; // 藤蔓抓取
    public static final int STATE_SKILL2_SPIKE    = 5; // 残木刺击
    public static final int STATE_SKILL3_SLAM     = 6; // 轰杀！

    // 动画时长
    public static final int TRANSFORM_TICKS   = 10;
    /**
     * Compared with noTargetTicks in the alert branch: the tree turns back once the counter passes
     * this, which happens on the 101st tick in a row without a live target.
     */
    public static final int IDLE_TO_TREE_DELAY = 100; // 警戒下5s无目标回树

    /**
     * Each skill state lasts this many ticks plus POST_SKILL_HOLD_TICKS in aiStep, so skill 1 ends
     * at stateTick 110, skill 2 at 80 and skill 3 at 105.
     */
    public static final int SKILL1_TICKS = 60;
    public static final int SKILL2_TICKS = 30;
    public static final int SKILL3_TICKS = 55;

    // 技能动画结束后停在最后一帧的时间
    public static final int POST_SKILL_HOLD_TICKS = 50;

    // 技能1（藤蔓抓取）：第10刻放出藤蔓缠住目标，第20刻把目标放到面前并移除藤蔓，第35刻起造成伤害，第45刻向后击退
    public static final int SKILL1_GRAB_VINE_TICK = 10;
    /**
     * These are compared with stateTick, which is 0 on the first aiStep after setState, so tick 10
     * is the eleventh tick spent in the skill.
     */
    public static final int SKILL1_VINE_FADE_TICK = 20;
    public static final int SKILL1_HURT_TICK      = 35;
    /**
     * aiStep sets the knockback velocity again at SKILL1_THROW_TICK + 1, using skill1LastKnock.
     */
    public static final int SKILL1_THROW_TICK     = 45;

    // 技能2（残木刺击）：第10刻生成刺
    public static final int SKILL2_SPAWN_TICK = 10;

    // 技能3（轰杀）：第10刻藤蔓缠住目标并抛起，第30刻起落地砸击，第40刻拉到面前，
    // 第50刻让藤蔓消失 + 10伤/向后击退
    public static final int SKILL3_VINE_TICK      = 10;
    /**
     * The slam is allowed from this tick but only fires when the target lands, or at stateTick 70
     * at the latest. The lift parabola also ends here: SKILL3_VINE_TICK + SKILL3_FLIGHT_TICKS = 10
     * + 20 = 30.
     */
    public static final int SKILL3_SLAM_TICK      = 30;
    public static final int SKILL3_PULL_TICK      = 40;
    public static final int SKILL3_VINE_FADE_TICK = 50;
    /**
     * Shares its tick with the vine fade. aiStep removes the vine first and then lands the punch,
     * which does not need the vine.
     */
    public static final int SKILL3_PUNCH_TICK     = 50;

    // 技能完成后的“技能后摇”时间（tick）
    public static final int POST_SKILL_DELAY_TICKS = 20;

    /**
     * Synced state id. Write it only through setState, so that stateTick and the per-skill flags
     * reset along with it.
     */
    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.defineId(TreeEntEntity.class, EntityDataSerializers.INT);

    /**
     * Holds the skill target's UUID, synced so the client can resolve it in getSkillTarget for
     * turning; empty means no skill target.
     */
    private static final EntityDataAccessor<Optional<UUID>> SKILL_TARGET =
            SynchedEntityData.defineId(TreeEntEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    /**
     * Per-instance GeckoLib cache, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Ticks spent in the current state. setState sets it to -1 and aiStep increments it before
     * anything else, so the first handled tick of a state sees 0.
     */
    public int stateTick = 0;

    /**
     * Last state and stateTick seen by animState, used to decide when to force an animation reset;
     * the starting value -999 forces a reset on the first call.
     */
    private transient int lastAnimState = -999;
    private transient int lastStateTick = -999;

    // ===== 技能动画锁定窗口 =====
    // 防止技能结束后状态切换立即打断技能动画，导致技能动画没有播完整。
    private transient int animSkillLocked = -999;   // 被锁定播放的技能状态(4/5/6)
    /**
     * Counts down once per animState call while a skill clip stays on screen after its state has
     * ended. animSkillLocked names the skill, and -999 there means no lock.
     */
    private transient int animSkillLockTicks = 0;   // 还需锁定播放多少 tick

    /**
     * Counts alert-state ticks without a live target. It also paces the nearby search, which runs
     * when the counter is 0 or a multiple of 5.
     */
    private int noTargetTicks = 0;

    // 技能冷却
    public int cooldownSkill1 = 0;
    /**
     * The cooldowns count down only in the alert, rising and skill states. aiStep sets the used
     * skill's cooldown to 0 whenever that skill finishes or aborts.
     */
    public int cooldownSkill2 = 0;
    public int cooldownSkill3 = 0;

    // ====== 技能3状态 ======
    private boolean skill3ThrownUp = false;
    /** 技能3投掷起点（实体世界坐标），用于第10~30刻沿抛物线轨迹抬高 */
    @Nullable private transient Vec3 skill3ThrowStart = null;
    /** 技能3投掷起始刻 tick（用于按“刻”插值抛物线） */
    private transient int skill3ThrowStartTick = -1;

    // 抛物线：峰值高度（相对起点的 Y 偏移），总时长 20 tick
    private static final double SKILL3_PEAK_HEIGHT = 5.5;

    /**
     * Ticks the lift parabola takes from its start tick; the ratio r = elapsed / 20 is clamped to
     * 0..1.
     */
    private static final int SKILL3_FLIGHT_TICKS = 20;

    /**
     * Set once the skill 3 slam has landed, so the landing check and its damage run only once per
     * cast. setState clears it on entry.
     */
    private boolean skill3Slammed = false;

    /** 记录技能3落地砸击的时刻（用于在落地后 1 tick 再补一次向下的推力） */
    private transient int skill3SlammedAtTick = -1;
    /**
     * Guard flags for the one-shot pull at SKILL3_PULL_TICK and the punch at SKILL3_PUNCH_TICK.
     * Both are reset when the state is entered.
     */
    private boolean skill3Pulled = false;
    private boolean skill3Punched = false;

    // 技能3击退：记录本次推动目标的速度，用于第51刻再施加一次
    @Nullable private Vec3 skill3LastPunch = null;

    // 技能1撕咬：第35刻起造成伤害
    private boolean skill1BiteDone = false;

    // 技能1第45刻向后击退：记录本次击退速度，用于第46刻再施加一次
    @Nullable private Vec3 skill1LastKnock = null;

    // 是否已生成本轮的树枝刺
    private boolean skill2SpikesSpawned = false;

    // 当前释放的藤蔓（存 UUID，用时再解析为实体，避免持有脏引用）
    @Nullable private UUID activeVineUUID = null;

    // 技能3执行期间：把目标“定住”（禁用 AI + 关闭重力）
    @Nullable private LivingEntity skill3ImmobilizedTarget = null;
    /**
     * Flags the held target had before immobilizeForSkill3 first touched it.
     * releaseSkill3Immobilize and the save data use them to restore the target.
     */
    private boolean skill3PrevTargetNoAi = false;
    private boolean skill3PrevTargetNoGravity = false;
    /** A skill 3 hold read from a save (Target UUID, its NoAi and NoGravity from before the hold), given back once the target is loaded. */
    @Nullable private CompoundTag skill3SavedHold = null;

    // ====== 生成保护：生成后避免刚进世界就进入战斗 ======
    private int spawnProtectTicks = 40;

    /**
     * Set to POST_SKILL_DELAY_TICKS whenever a skill ends or aborts, and counted down together
     * with the cooldowns.
     */
    public int postSkillDelay = 0;
    /**
     * Records the last skill state that finished or aborted. missedSlamCount rises after each
     * skill 1 or skill 2 and drops back to 0 after skill 3.
     */
    public int lastUsedSkill = -1;
    public int missedSlamCount = 0;

    // 上一次 finalizeSpawn 传入的生成方式
    @Nullable private transient MobSpawnType lastSpawnType = null;

    /**
     * Null for a tree loaded from a save or spawned without finalizeSpawn, because the field is
     * transient and only finalizeSpawn sets it.
     */
    @Nullable
    public net.minecraft.world.entity.MobSpawnType getLastSpawnType() {
        return lastSpawnType;
    }

    // 手动持续燃烧（服务端）：外部点燃的时长 ×2，由本字段接管燃烧计时与每秒火焰伤害
    private transient int treeEntFireTicksLeft = 0;
    /**
     * Ticks since the last self-inflicted fire damage; when it reaches 20 it deals 1 damage and
     * starts again.
     */
    private transient int treeEntFireTimer = 0;
    /**
     * True only while aiStep deals its own burn damage, so hurt does not treat that damage as a
     * fresh outside ignition.
     */
    private transient boolean treeEntSelfFireHurt = false;

    // 防止被反复点燃无限叠加：3 tick 内多次 setRemainingFireTicks 只会被吸收一次
    private transient long treeEntLastSetterAcceptTick = -100L;

    // 易燃效果：监控 treeEntFireTicksLeft 的增量，每次新点燃额外追加燃烧时间
    private transient int treeEntFlammableLastFireTicks = 0;

    // =========================================================
    // 报复目标：被某个生物攻击时，在一段时间内允许向其报复
    // =========================================================
    @Nullable private UUID counterAttackTargetUUID = null;
    /**
     * Ticks left in the retaliation window. setLastHurtByMob sets it to 400, aiStep counts it
     * down, and it is zeroed early when the attacker is gone or out of range.
     */
    private int counterAttackTicksLeft = 0;

    @Nullable
    private LivingEntity getCounterAttackTargetEntity() {
        // A recorded UUID whose timer has run out counts as no target at all.
        if (counterAttackTargetUUID == null || counterAttackTicksLeft <= 0) return null;
        if (level().isClientSide()) {
            // 客户端不用于AI逻辑，返回 null 即可
            return null;
        }
        // Looks only in this tree's level, so an attacker that is unloaded or in another dimension
        // gives null, which aiStep treats as the window ending.
        Entity e = ((ServerLevel) level()).getEntity(counterAttackTargetUUID);
        if (e instanceof LivingEntity le && le.isAlive()) {
            return le;
        }
        return null;
    }

    /** 是否为报复目标：最近攻击者，或仍在报复时限内的记录目标。 */
    private boolean isCounterAttackTarget(@Nullable LivingEntity target) {
        // The most recent attacker always counts, even after the timer has run out; otherwise the
        // recorded UUID must match while its timer is still positive.
        if (target == null) return false;
        if (target == getLastHurtByMob()) return true;
        return counterAttackTargetUUID != null
                && counterAttackTicksLeft > 0
                && counterAttackTargetUUID.equals(target.getUUID());
    }

    // =========================================================
    // 轰杀：被打飞的掉落方块，记录剩余寿命与生成高度，由 aiStep 统一更新/销毁
    // =========================================================
    private static final java.util.Map<FallingBlockEntity, Integer> SLAM_FBE_LIFE =
            new java.util.WeakHashMap<>();
    /**
     * Holds each slam block's spawn height, so aiStep can discard a block once it sinks more than
     * 0.3 below where it started. Both maps are static and weakly keyed, shared by every tree in
     * every level.
     */
    private static final java.util.Map<FallingBlockEntity, Double> SLAM_FBE_SPAWN_Y =
            new java.util.WeakHashMap<>();
    /**
     * Lifetime in ticks, lowered once per game tick by aiStep; 80 ticks is 4 seconds at 20 ticks a
     * second.
     */
    private static final int SLAM_FBE_MAX_LIFE = 80; // 生成后约 4 秒自动销毁
    /** Game time of the last slam block update, so that with several tree ents it runs once a tick. */
    private static long slamFbeUpdatedAt = Long.MIN_VALUE;

    // 反射可用时设置 FallingBlockEntity 的 cancelDrop 字段，避免落块变成掉落物
    @Nullable
    private static final Field FBE_CANCEL_DROP_FIELD;

    /**
     * Marks a slam block so it drops nothing. If the field could not be found the call does
     * nothing, and aiStep still removes the block.
     */
    private static void setFbeCancelDrop(FallingBlockEntity fbe) {
        if (FBE_CANCEL_DROP_FIELD != null) {
            try { FBE_CANCEL_DROP_FIELD.setBoolean(fbe, true); } catch (Throwable ignored) {}
        }
    }

    static {
        // Looks the private field up once, at class load. Any failure (no such field, access
        // refused) leaves FBE_CANCEL_DROP_FIELD null, which turns setFbeCancelDrop into a no-op.
        Field f = null;
        try {
            f = FallingBlockEntity.class.getDeclaredField("cancelDrop");
            f.setAccessible(true);
        } catch (Throwable ignored) {
            f = null;
        }
        FBE_CANCEL_DROP_FIELD = f;
    }


    public TreeEntEntity(EntityType<? extends TreeEntEntity> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        this.xpReward = 30;
        // defineSynchedData already sets STATE to STATE_TREE_IDLE, so this setState changes
        // nothing and stateTick keeps its starting 0.
        this.setState(STATE_TREE_IDLE);
    }

    /**
     * Speed 0 and the zeroed input in travel keep the tree in place. A follow range of 28 matches
     * the 28-block alert search and also bounds the retaliation window, and knockback resistance
     * 0.95 leaves 5% of incoming knockback.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 200.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D) // 大树不移动
                .add(Attributes.FOLLOW_RANGE, 28.0D)
                .add(Attributes.ATTACK_DAMAGE, 0.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 0.0D)
                .add(Attributes.ARMOR, 10.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 10.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.95D);
    }

    /**
     * 枯木树精生成规则
     *
     * 生成蛋/命令/刷怪笼等非自然生成：直接允许。
     * 其它（自然生成）：
     *  1) 25x25x9 范围内必须存在 橡木原木 或 橡木树叶，否则禁止生成。
     *  2) 生成概率：80%
     *  3) 72 格半径内已存在 2 只及以上树精时禁止生成。
     */
    public static boolean checkTreeEntSpawnRules(EntityType<TreeEntEntity> type, LevelAccessor level,
                                                MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Summon-like spawn types skip every check and reach return true. Only the other types,
        // such as natural spawning, face the oak, chance and crowding tests.
        if (spawnType == MobSpawnType.SPAWN_EGG
                || spawnType == MobSpawnType.COMMAND
                || spawnType == MobSpawnType.MOB_SUMMONED
                || spawnType == MobSpawnType.EVENT
                || spawnType == MobSpawnType.SPAWNER
                || spawnType == MobSpawnType.DISPENSER
                || spawnType == MobSpawnType.TRIGGERED) {
            // 生成蛋/命令/其它非自然：允许（不受树木判定与概率限制）
        } else {
            // 1) 附近必须存在 橡木原木 或 橡木树叶
            boolean hasOakNearby = false;
            // Reads x and z from -12 to 12 and y from -4 to 4 around pos, at worst 25 × 25 × 9 =
            // 5625 block reads. The outer loop conditions and the inner break stop at the first
            // oak log or oak leaves.
            BlockPos.MutableBlockPos mbp = new BlockPos.MutableBlockPos();
            int rxz = 12; // 水平半径 12
            for (int dx = -rxz; dx <= rxz && !hasOakNearby; dx++) {
                for (int dz = -rxz; dz <= rxz && !hasOakNearby; dz++) {
                    for (int dy = -4; dy <= 4; dy++) {
                        mbp.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                        BlockState bs = level.getBlockState(mbp);
                        if (bs.is(Blocks.OAK_LOG) || bs.is(Blocks.OAK_LEAVES)) {
                            hasOakNearby = true;
                            break;
                        }
                    }
                }
            }
            // Once oak is found, the random roll passes for nextFloat values up to 0.80, about
            // four spawns in five.
            if (!hasOakNearby) return false;

            // 2) 80% 概率生成
            if (random.nextFloat() > 0.80f) return false;

            // 3) 若 72 格半径内已存在2只及以上树精，则阻止再生成
            int count = 0;
            // Compares squared distances against 72² = 5184, so no square roots are needed. Only
            // live trees in the same level, taken from ACTIVE_TREE_ENTS, are counted.
            double maxDistSqr = 72.0 * 72.0;
            for (TreeEntEntity other : WCryptidcoveMod.ACTIVE_TREE_ENTS) {
                if (other == null || !other.isAlive() || other.isRemoved()) continue;
                if (other.level() != level) continue;
                double dx = other.getX() - pos.getX();
                double dy = other.getY() - pos.getY();
                double dz = other.getZ() - pos.getZ();
                if (dx * dx + dy * dy + dz * dz <= maxDistSqr) {
                    count++;
                    // Spawning stops once two live trees stand within 72 blocks of pos, so no
                    // third one is added there.
                    if (count >= 2) return false; // 已存在2只及以上 -> 阻止
                }
            }
        }

        return true;
    }

    /**
     * 记录本次生成的方式。
     */
    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor pLevel, DifficultyInstance pDifficulty,
                                        MobSpawnType pSpawnType, @Nullable SpawnGroupData pSpawnGroupData) {
        // Stored before delegating, so getLastSpawnType reflects the latest finalizeSpawn call.
        this.lastSpawnType = pSpawnType;
        return super.finalizeSpawn(pLevel, pDifficulty, pSpawnType, pSpawnGroupData);
    }

    @Override
    public boolean checkSpawnRules(net.minecraft.world.level.LevelAccessor pLevel, MobSpawnType pSpawnType) {
        // The same list of summon-like types as in checkTreeEntSpawnRules; these types get only
        // the inherited checks.
        boolean isSummonLike =
                pSpawnType == MobSpawnType.SPAWN_EGG
                        || pSpawnType == MobSpawnType.COMMAND
                        || pSpawnType == MobSpawnType.MOB_SUMMONED
                        || pSpawnType == MobSpawnType.EVENT
                        || pSpawnType == MobSpawnType.SPAWNER
                        || pSpawnType == MobSpawnType.DISPENSER
                        || pSpawnType == MobSpawnType.TRIGGERED;
        if (isSummonLike) return super.checkSpawnRules(pLevel, pSpawnType);

        // 例外：护杖召唤（记录在此集合中，或在持久化数据中打标）不受树精生成规则限制
        if (com.w.cryptidcove.event.StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.contains(this.getUUID())
                || this.getPersistentData().getBoolean("IsStaffSummoned")) {
            // A staff-summoned tree is recognised either by its UUID in
            // StaffSummonedEntityHandler's set or by the IsStaffSummoned persistent flag; either
            // one is enough.
            return super.checkSpawnRules(pLevel, pSpawnType);
        }

        // 自然生成：走树精专属生成规则
        return checkTreeEntSpawnRules(WCryptidcoveMod.TREE_ENT.get(), pLevel, pSpawnType, this.blockPosition(), pLevel.getRandom());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller with zero transition ticks, so each clip chosen by animState replaces the
        // last without blending.
        controllers.add(new AnimationController<>(this, "tree_main", 0, this::animState));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Chooses the clip from the synced state. A skill clip is kept on screen for its full length
     * plus the hold, even after the state has moved on.
     */
    private <E extends TreeEntEntity> PlayState animState(AnimationState<E> s) {
        // ===== 读出当前状态 =====
        final int rawState = this.getState();
        final int tick = this.stateTick;

        // ===== 技能动画锁定：进入技能后锁定一段时间（技能时长 + 停留最后一帧），期间继续播技能动画 =====
        // 锁定即将结束（≤5t）时，允许被非技能状态立即覆盖。
        int state = rawState;
        // While the synced state is a skill, every call refreshes the lock; skill 2, for example,
        // sets animSkillLockTicks to 30 + 50 = 80. The countdown therefore starts only after the
        // state has left the skill.
        if (rawState == STATE_SKILL1_GRAB || rawState == STATE_SKILL2_SPIKE || rawState == STATE_SKILL3_SLAM) {
            animSkillLocked = rawState;
            if (rawState == STATE_SKILL1_GRAB) {
                animSkillLockTicks = SKILL1_TICKS + POST_SKILL_HOLD_TICKS;
            } else if (rawState == STATE_SKILL2_SPIKE) {
                animSkillLockTicks = SKILL2_TICKS + POST_SKILL_HOLD_TICKS;
            } else {
                animSkillLockTicks = SKILL3_TICKS + POST_SKILL_HOLD_TICKS;
            }
        } else if (animSkillLockTicks > 0 && animSkillLocked != -999) {
            // When the lock is at 5 or less and the state is not a skill, the lock ends early.
            // Otherwise the locked skill is shown and one tick of the lock is spent. Entering a
            // new skill state replaces the lock through the first branch.
            if (animSkillLockTicks <= 5 && (rawState == STATE_ALERT_IDLE || rawState == STATE_TRANSFORM_TREE || rawState == STATE_TRANSFORM_ALERT || rawState == STATE_TREE_IDLE)) {
                animSkillLockTicks = 0;
                animSkillLocked = -999;
            } else {
                state = animSkillLocked;
                // 只有在锁定仍有效时才递减
                animSkillLockTicks--;
            }
        } else {
            // 锁定无效时，确保变量复位
            animSkillLockTicks = 0;
            animSkillLocked = -999;
        }

        // ===== 状态切换时强制重置动画，确保切状态立刻完全替换 =====
        // stateTick 每 tick 都会递增，所以仅当 state 变化时重置；同 state 只在 tick 回到 0（刚进入）时重置。
        final boolean needReset = (state != lastAnimState)
                || (state == lastAnimState && lastStateTick != 0 && tick == 0);
        // Resets when the shown state differs from the previous call's, or when the same state
        // starts over, which shows as stateTick dropping to 0 from a non-zero value.
        // forceAnimationReset starts the new clip from its first frame.
        if (needReset) {
            s.getController().forceAnimationReset();
            lastAnimState = state;
        }
        // Recorded on every call, so a state that starts at 0 and stays at 0 causes only one
        // reset.
        lastStateTick = tick;

        // 技能：先播放动画，技能时长到后停在最后一帧
        if (state == STATE_SKILL1_GRAB) {
            // Before SKILL1_TICKS the clip plays. After that, until the state ends or the lock
            // runs out, the hold variant keeps showing the last frame.
            if (tick < SKILL1_TICKS) return s.setAndContinue(ANIM_SKILL1);
            return s.setAndContinue(ANIM_SKILL1_HOLD);
        }
        if (state == STATE_SKILL2_SPIKE) {
            if (tick < SKILL2_TICKS) return s.setAndContinue(ANIM_SKILL2);
            return s.setAndContinue(ANIM_SKILL2_HOLD);
        }
        if (state == STATE_SKILL3_SLAM) {
            if (tick < SKILL3_TICKS) return s.setAndContinue(ANIM_SKILL3);
            return s.setAndContinue(ANIM_SKILL3_HOLD);
        }

        // 受伤：优先级低于技能动画，但高于 idle/变树/警戒
        if (hurtTime > 0) {
            // Any hurt flash switches a non-skill state to ANIM_HURT until hurtTime counts back
            // down to 0.
            return s.setAndContinue(ANIM_HURT);
        }

        // 非技能：按当前 state 直接选择动画
        switch (state) {
            case STATE_TREE_IDLE:
                return s.setAndContinue(ANIM_TREE_IDLE);
            case STATE_TRANSFORM_TREE:
                return s.setAndContinue(ANIM_TRANSFORM_TREE);
            case STATE_TRANSFORM_ALERT:
                return s.setAndContinue(ANIM_TRANSFORM_ALERT);
            case STATE_ALERT_IDLE:
            // Any unknown state value falls through to the alert idle clip.
            default:
                return s.setAndContinue(ANIM_ALERT_IDLE);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        // Defaults to tree form with no skill target, so a new entity starts as a tree on both
        // sides.
        b.define(STATE, STATE_TREE_IDLE);
        b.define(SKILL_TARGET, Optional.empty());
    }

    public int getState() { return this.entityData.get(STATE); }

    /**
     * Only a real change resets stateTick and the per-skill progress flags, so calling setState
     * with the current state leaves a running skill's timeline alone.
     */
    public void setState(int s) {
        if (this.entityData.get(STATE) != s) {
            this.entityData.set(STATE, s);
            // Set to -1 so that the increment at the top of the next aiStep makes the new state's
            // first tick 0.
            this.stateTick = -1;
            if (s == STATE_SKILL1_GRAB) this.skill1BiteDone = false;
            if (s == STATE_SKILL2_SPIKE) this.skill2SpikesSpawned = false;
            // Entering skill 3 clears every stage flag and the parabola start. With skill3Slammed
            // false again, the landing check can run for this cast.
            if (s == STATE_SKILL3_SLAM) {
                this.skill3ThrownUp = false;
                this.skill3Slammed = false;
                this.skill3Pulled = false;
                this.skill3Punched = false;
                this.skill3ThrowStart = null;
                this.skill3ThrowStartTick = -1;
            }
            // Asks the entity to recompute its size after every state change.
            this.refreshDimensions();
        }
    }

    /**
     * The server resolves the UUID directly. The client scans living entities within 32 blocks of
     * the bounding box and reuses the result for up to 10 ticks.
     */
    @Nullable public LivingEntity getSkillTarget() {
        Optional<UUID> id = this.entityData.get(SKILL_TARGET);
        if (id.isEmpty()) return null;
        UUID u = id.get();

        // On the server a dead or missing entity gives null, because the client branch below is
        // skipped there.
        if (this.level() instanceof ServerLevel sl) {
            Entity direct = sl.getEntity(u);
            if (direct instanceof LivingEntity l && l.isAlive()) return l;
        }
        if (this.level().isClientSide()) {
            // 客户端按 UUID 在 32 格范围内扫一次（带缓存），避免每帧重复查找
            if (_cachedSkillTargetUuid != null && _cachedSkillTargetUuid.equals(u) &&
                    _cachedSkillTarget != null && _cachedSkillTarget.isAlive() &&
                    (this.tickCount - _cachedSkillTargetTick) < 10) {
                // A cache hit needs the same UUID, a live cached entity and fewer than 10 ticks
                // since the scan. A null result is never reused, so a missing target is scanned
                // for again on every call.
                return _cachedSkillTarget;
            }
            LivingEntity found = null;
            for (LivingEntity l : this.level().getEntitiesOfClass(LivingEntity.class,
                    this.getBoundingBox().inflate(32.0))) {
                if (l.getUUID().equals(u) && l.isAlive()) { found = l; break; }
            }
            _cachedSkillTargetUuid = u;
            _cachedSkillTarget = found;
            _cachedSkillTargetTick = this.tickCount;
            return found;
        }
        return null;
    }
    /**
     * Client-side cache for getSkillTarget; transient, so it is never saved.
     */
    private transient UUID _cachedSkillTargetUuid = null;
    private transient LivingEntity _cachedSkillTarget = null;
    private transient int _cachedSkillTargetTick = -1;

    public void setSkillTarget(@Nullable LivingEntity t) {
        // Only the UUID is stored, so a target that later dies or unloads reads back as null.
        this.entityData.set(SKILL_TARGET, t == null ? Optional.empty() : Optional.of(t.getUUID()));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saves only the state, the cooldowns and any skill 3 hold. After loading, stateTick, the
        // stage flags, the vine, postSkillDelay and the retaliation window start fresh, and spawn
        // protection runs again from 40.
        tag.putInt("TreeEntState", getState());
        tag.putInt("Cd1", cooldownSkill1);
        tag.putInt("Cd2", cooldownSkill2);
        tag.putInt("Cd3", cooldownSkill3);
        // A target held by skill 3 is saved with the hold on, so its flags from before the hold are
        // saved here for the reloaded tree to give back.
        if (skill3ImmobilizedTarget != null) {
            CompoundTag hold = new CompoundTag();
            hold.putUUID("Target", skill3ImmobilizedTarget.getUUID());
            hold.putBoolean("NoAi", skill3PrevTargetNoAi);
            hold.putBoolean("NoGravity", skill3PrevTargetNoGravity);
            // A hold restored from a save but not yet given back is written out again, so it
            // survives a save made before the target has loaded.
            tag.put("Skill3Hold", hold);
        } else if (skill3SavedHold != null) tag.put("Skill3Hold", skill3SavedHold);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // setState resets stateTick, so a tree saved in the middle of a skill starts that skill's
        // timeline again from tick 0. Missing cooldown keys read as 0.
        if (tag.contains("TreeEntState")) setState(tag.getInt("TreeEntState"));
        cooldownSkill1 = tag.getInt("Cd1");
        cooldownSkill2 = tag.getInt("Cd2");
        cooldownSkill3 = tag.getInt("Cd3");
        // Kept until aiStep finds the held target in this level.
        skill3SavedHold = tag.contains("Skill3Hold") ? tag.getCompound("Skill3Hold") : null;
    }

    // =========================================================
    // 攻击策略：召唤的树精攻击所有生物（创造玩家除外），野生树精只攻击 MONSTER 类别（报复目标除外）
    // =========================================================

    /** 是否为野生树精（非护杖召唤） */
    public boolean isWildTreeEnt() {
        // 1. 检查 UUID 集合（实时生成的召唤物）
        if (com.w.cryptidcove.event.StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.contains(this.getUUID()))
            return false;
        // 2. 检查 NBT 标签（存档重载后的召唤物）
        if (this.getPersistentData().getBoolean("IsStaffSummoned"))
            return false;
        // Either marker above is enough to make the tree non-wild; a tree with neither counts as
        // wild.
        return true; // 既不在集合中也没有NBT标签，才是野生树精
    }

    /** 统一目标过滤：活着且不是创造玩家。 */
    public static boolean isTargetAcceptable(@Nullable LivingEntity t) {
        // Rejects null, dead entities and players in creative mode; every other living entity
        // passes.
        if (t == null || !t.isAlive()) return false;
        return !(t instanceof Player p && p.isCreative());
    }

    /** 野生树精目标过滤：只接受 MONSTER 类别的生物 */
    public static boolean isTargetAcceptableForWild(@Nullable LivingEntity t) {
        // Besides the creative check, only MobCategory.MONSTER passes. Animals, villagers and
        // survival players are refused unless the caller adds the retaliation exception.
        if (t == null || !t.isAlive()) return false;
        if (t instanceof Player p && p.isCreative()) return false;

        EntityType<?> et = t.getType();
        MobCategory cat = et.getCategory();

        return cat == MobCategory.MONSTER;
    }

    // =========================================================
    // 火焰处理：不使用原版燃烧计时，改为手动持续燃烧
    // =========================================================

    @Override
    public boolean fireImmune() {
        // 开启“手动持续燃烧”
        return false;
    }

    /**
     * Takes over ignition: a positive value is doubled into treeEntFireTicksLeft, and the
     * inherited fire counter is never written.
     */
    @Override
    public void setRemainingFireTicks(int pTicks) {
        // 手动燃烧模式下：外部点燃不写入原版计时，而是折算进 treeEntFireTicksLeft
        if (pTicks <= 0) {
            // 不从 setter 清零：熄灭由 aiStep 里的水中逻辑处理
            return;
        }
        // Example: lighting the tree for 100 ticks at game time 1000 gives 200. A second call at
        // 1002 is ignored; one at 1003 is accepted but only raises the timer if twice its value
        // beats what is left. The starting -100 means the first call is always accepted.
        long nowTick = this.level() == null ? 0L : this.level().getGameTime();
        // 3 tick 内只接受一次点燃赋值
        if (nowTick - treeEntLastSetterAcceptTick < 3L) return;
        // 燃烧时长 ×2（若比现有值大）
        int doubled = pTicks * 2;
        treeEntFireTicksLeft = Math.max(treeEntFireTicksLeft, doubled);
        treeEntLastSetterAcceptTick = nowTick;
    }

    /**
     * Picks the wild or the summoned filter; both the NearestAttackableTargetGoal selector and the
     * alert search call it with isWildTreeEnt().
     */
    public static boolean isTargetAcceptable(@Nullable LivingEntity t, boolean isWild) {
        return isWild ? isTargetAcceptableForWild(t) : isTargetAcceptable(t);
    }

    @Override
    public void setLastHurtByMob(@Nullable LivingEntity pHurtBy) {
        // Creative players and dead entities never become the last attacker, so they can neither
        // start retaliation nor wake the tree.
        if (!isTargetAcceptable(pHurtBy)) pHurtBy = null;
        // 野生树精：记录最近攻击自己的生物，用于给 setTarget 放行报复
        if (pHurtBy != null && isWildTreeEnt() && !level().isClientSide()) {
            // Each new hit from an acceptable attacker restarts the 400-tick window and replaces
            // the previous attacker.
            counterAttackTargetUUID = pHurtBy.getUUID();
            counterAttackTicksLeft = 400; // 20s 内允许报复
        }
        super.setLastHurtByMob(pHurtBy);
    }

    @Override
    public boolean hurt(DamageSource pSource, float pAmount) {
        // 火焰伤害 ×1.5；非自身燃烧造成的火焰伤害至少点燃 40 ticks(2s)
        if (pSource != null && pSource.is(DamageTypeTags.IS_FIRE)) {
            // Example: 4 fire damage becomes 6. Fire damage from outside also ensures at least 40
            // ticks of manual burn; the self-burn flag keeps aiStep's own burn damage from
            // renewing that floor.
            pAmount *= 1.5f;
            if (!treeEntSelfFireHurt && treeEntFireTicksLeft < 40) {
                treeEntFireTicksLeft = 40;
            }
        }
        return super.hurt(pSource, pAmount);
    }

    /**
     * Every stored target passes through these filters, whether it comes from a goal or from
     * aiStep's fallbacks; null stays null.
     */
    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // 野生：报复目标作为例外放行；其它情况只接受 MONSTER 类别
        if (isWildTreeEnt()) {
            // A retaliation target only has to pass the base filter, so a wild tree may keep
            // fighting the player or animal that hit it while the window lasts.
            if (target != null && isCounterAttackTarget(target)) {
                // 放行报复目标（但仍排除创造玩家）
                if (!isTargetAcceptable(target)) target = null;
            } else if (!isTargetAcceptableForWild(target)) {
                target = null;
            }
        } else {
            // 非野生：仍需排除创造
            if (!isTargetAcceptable(target)) target = null;
        }
        super.setTarget(target);
    }

    @Override
    protected void registerGoals() {
        // Skill goals in priority order; the goal selector prefers lower numbers.
        this.goalSelector.addGoal(1, new TreeEntGrabGoal(this));
        this.goalSelector.addGoal(2, new TreeEntSpikeGoal(this));
        this.goalSelector.addGoal(3, new TreeEntSlamGoal(this));

        // 报复目标优先：被攻击时把攻击者设为 target
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this) {
            // Both the start and the continue checks add the creative and dead filter on top of
            // HurtByTargetGoal's own rules.
            @Override public boolean canUse() {
                LivingEntity a = TreeEntEntity.this.getLastHurtByMob();
                return isTargetAcceptable(a) && super.canUse();
            }
            @Override public boolean canContinueToUse() {
                LivingEntity t = TreeEntEntity.this.getTarget();
                return isTargetAcceptable(t) && super.canContinueToUse();
            }
            // canAttack is filtered as well, which covers targets the goal picks on its own.
            @Override protected boolean canAttack(@Nullable LivingEntity target, TargetingConditions conditions) {
                if (!isTargetAcceptable(target)) return false;
                return super.canAttack(target, conditions);
            }
        });

        // 最近的 Monster 作为 target
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<Monster>(
                this,
                Monster.class,
                10,
                true,
                false,
                // selector：召唤的树精接受所有生物；野生只接受 MONSTER 类别
                target -> isTargetAcceptable(target, isWildTreeEnt())
        ) {
            // The Monster.class argument limits this goal to Monster instances for every tree; a
            // summoned tree finds other living targets through the alert search in aiStep. The
            // arguments 10, true and false are the random check interval, must-see and must-reach.
            @Override protected boolean canAttack(@Nullable LivingEntity target, TargetingConditions conditions) {
                if (!isTargetAcceptable(target, TreeEntEntity.this.isWildTreeEnt())) return false;
                return super.canAttack(target, conditions);
            }
        });
    }

    /**
     * After the inherited step, runs in this order: give back a saved hold, filter targets, age
     * slam blocks, apply spawn protection, stop horizontal movement, turn, count cooldowns,
     * advance the state machine, then run the burn timer.
     */
    @Override
    public void aiStep() {
        super.aiStep();
        // Incremented first, so every check below sees the current state's tick number, starting
        // at 0.
        stateTick++;

        // A target held by skill 3 when this tree was saved gets its AI and gravity back.
        if (skill3SavedHold != null && level() instanceof ServerLevel sl
                && sl.getEntity(skill3SavedHold.getUUID("Target")) instanceof LivingEntity held) {
            // Runs only once the held target is loaded in this level; until then the saved hold is
            // kept and written into each save.
            if (held instanceof Mob m) m.setNoAi(skill3SavedHold.getBoolean("NoAi"));
            held.setNoGravity(skill3SavedHold.getBoolean("NoGravity"));
            skill3SavedHold = null;
        }

        // =========================================================
        // 野生兜底：非 MONSTER 类别的 target/skillTarget 一律清掉，报复目标除外
        // =========================================================
        if (isWildTreeEnt() && !level().isClientSide()) {
            // 报复目标：计时/过期
            if (counterAttackTicksLeft > 0) {
                // Counts down first, then ends the window early if the attacker is gone or too far
                // away. With a follow range of 28 the limit is 28² + 4 = 788, about 28.07 blocks.
                counterAttackTicksLeft--;
                LivingEntity ct = getCounterAttackTargetEntity();
                if (ct == null) {
                    counterAttackTargetUUID = null;
                    counterAttackTicksLeft = 0;
                } else {
                    // 超出跟随范围则取消报复目标
                    double followRange = getAttributeValue(Attributes.FOLLOW_RANGE);
                    double maxDistSqr = followRange * followRange + 4.0;
                    if (distanceToSqr(ct) > maxDistSqr) {
                        counterAttackTargetUUID = null;
                        counterAttackTicksLeft = 0;
                    }
                }
            }
            // A second pass for wild trees clears any target that no longer qualifies, holding a
            // retaliation target only to the base filter.
            LivingEntity hbm = getLastHurtByMob();
            LivingEntity curT  = getTarget();
            LivingEntity curST = getSkillTarget();
            if (!isTargetAcceptable(hbm)) setLastHurtByMob(null);
            final boolean isCounterT = isCounterAttackTarget(curT);
            final boolean isCounterST = isCounterAttackTarget(curST);
            if (isCounterT ? !isTargetAcceptable(curT) : (!isTargetAcceptableForWild(curT))) setTarget(null);
            if (isCounterST ? !isTargetAcceptable(curST) : (!isTargetAcceptableForWild(curST))) setSkillTarget(null);
        }

        // 轰杀落块的生命/速度更新：每刻增加向下速度，寿命到或掉到生成高度以下就销毁
        if (!level().isClientSide() && !SLAM_FBE_LIFE.isEmpty() && slamFbeUpdatedAt != level().getGameTime()) {
            // The maps are static, so the first tree to tick in a game tick stamps the time and
            // the other trees skip the update.
            slamFbeUpdatedAt = level().getGameTime();
            Iterator<java.util.Map.Entry<FallingBlockEntity, Integer>> it = SLAM_FBE_LIFE.entrySet().iterator();
            while (it.hasNext()) {
                java.util.Map.Entry<FallingBlockEntity, Integer> e = it.next();
                FallingBlockEntity fbe = e.getKey();
                // Dead or removed blocks are dropped from both maps with no further work.
                if (fbe == null || !fbe.isAlive()) { it.remove(); SLAM_FBE_SPAWN_Y.remove(fbe); continue; }

                Vec3 v = fbe.getDeltaMovement();
                // Adds 0.08 downward each tick on top of the block's own motion. The blocks are
                // spawned with noPhysics and pass through terrain, so the depth check below is
                // what ends them early.
                double down = -0.08;
                fbe.setDeltaMovement(v.x, v.y + down, v.z);

                // 生命到 0 或掉到生成高度以下一点就直接销毁
                int life = e.getValue() - 1;
                double spawnY = SLAM_FBE_SPAWN_Y.getOrDefault(fbe, fbe.getY());
                // Example: a block spawned at y 64.001 is discarded once it drops below 63.701, or
                // after 80 updates, whichever comes first.
                boolean underground = fbe.getY() < spawnY - 0.3;
                if (life <= 0 || underground) {
                    fbe.discard();
                    it.remove();
                    SLAM_FBE_SPAWN_Y.remove(fbe);
                } else {
                    e.setValue(life);
                }
            }
        }

        // 生成保护期内：不允许进入战斗状态
        if (spawnProtectTicks > 0) {
            // Lasts 40 ticks (2 seconds) from construction or loading, since the counter is not
            // saved.
            spawnProtectTicks--;
            if (!level().isClientSide()) {
                if (getTarget() != null) setTarget(null);
                if (getLastHurtByMob() != null) setLastHurtByMob(null);
                // 生成保护期：非树形/技能状态强制回到 idle
                int cur = getState();
                // Alert and rise states are forced back to tree form, while skill states and the
                // change back to tree form are left to finish.
                if (cur != STATE_TREE_IDLE && cur != STATE_TRANSFORM_TREE && cur != STATE_SKILL1_GRAB && cur != STATE_SKILL2_SPIKE && cur != STATE_SKILL3_SLAM) {
                    setState(STATE_TREE_IDLE);
                }
            }
        }

        // 不可接受的 target/lastHurtBy/skillTarget 一律清空
        if (!isTargetAcceptable(getTarget())) setTarget(null);
        // Applies to every tree, wild or not, on every tick.
        if (!isTargetAcceptable(getLastHurtByMob())) setLastHurtByMob(null);
        if (!isTargetAcceptable(getSkillTarget())) setSkillTarget(null);

        // 禁止水平移动
        Vec3 mv = getDeltaMovement();
        // Horizontal velocity is zeroed, but if it was above 0.08 on either axis, 5% of it is kept
        // instead. Example: a knock of 0.5 per tick leaves 0.025, while 0.05 leaves nothing.
        setDeltaMovement(0.0, mv.y, 0.0);
        if (Math.abs(mv.x) > 0.08 || Math.abs(mv.z) > 0.08) {
            setDeltaMovement(mv.x * 0.05, mv.y, mv.z * 0.05);
        }
        // Any path started by goals or inherited code is stopped at once.
        if (!navigation.isDone()) navigation.stop();

        // ===== 朝向：树形（STATE_TREE_IDLE/STATE_TRANSFORM_TREE）不转身；其它状态面向 target/skillTarget =====
        int s = getState();
        // Copying the previous tick's rotation keeps yaw and head yaw fixed in tree form, whatever
        // else set them this tick.
        if (s == STATE_TREE_IDLE || s == STATE_TRANSFORM_TREE) {
            // 不锁定朝向：保持上一刻朝向
            setYRot(this.yRotO);
            setYHeadRot(this.yHeadRotO);
        } else {
            // 警戒/技能期间：面向目标，优先普通 target，其次 skillTarget
            LivingEntity lookT = getTarget();
            // Falls back to the synced skill target, which is the one that can be resolved on the
            // client.
            if (lookT == null) lookT = getSkillTarget();
            if (lookT != null && lookT.isAlive()) {
                double dx = lookT.getX() - getX();
                double dz = lookT.getZ() - getZ();
                double dy = (lookT.getY() + lookT.getEyeHeight()) - (getY() + getEyeHeight());
                double hd = Math.sqrt(dx * dx + dz * dz);
                // Yaw is atan2(dx, dz) in degrees minus 180, wrapped to -180..180; a target
                // straight along +Z gives -180.
                float wantYaw = (float) (Mth.wrapDegrees(Math.toDegrees(Math.atan2(dx, dz)) - 180.0));
                // 俯仰（垂直方向）
                float wantPitch = hd > 1.0e-4 ? (float) (-Math.toDegrees(Math.atan2(dy, hd))) : 0f;
                // 头部转得更快，身体略慢
                this.setYHeadRot(rotateTowards(this.getYHeadRot(), wantYaw, 50f));
                // Each tick the head turns at most 50°, the yaw and body 40° and the pitch 30°, so
                // a target directly behind is faced after about 5 ticks.
                this.setYRot(rotateTowards(this.getYRot(), wantYaw, 40f));
                this.yBodyRot = rotateTowards(this.yBodyRot, wantYaw, 40f);

                this.setXRot(rotateTowards(this.getXRot(), wantPitch, 30f));
            }
        }

        // 技能冷却衰减（警戒/起身/技能状态下）
        if (s == STATE_ALERT_IDLE || s == STATE_ALERT_IDLE || s == STATE_TRANSFORM_ALERT || s == STATE_SKILL1_GRAB || s == STATE_SKILL2_SPIKE|| s == STATE_SKILL3_SLAM) {
            // Cooldowns and postSkillDelay stop in tree form and while turning back, so a tree
            // that goes dormant keeps whatever cooldown it had left.
            if (cooldownSkill1 > 0) cooldownSkill1--;
            if (cooldownSkill2 > 0) cooldownSkill2--;
            if (cooldownSkill3 > 0) cooldownSkill3--;
            if (postSkillDelay > 0) postSkillDelay--;
        }


        // ===== 警戒/技能期间：target 丢失时用 skillTarget 或 lastHurtBy 补上 =====
        LivingEntity target = getTarget();
        LivingEntity hurtBy = getLastHurtByMob();
        LivingEntity skillT = getSkillTarget();

        // Only alert and skill states refill a lost target: first from the skill target, checked
        // with the wild filter, then from the last attacker.
        boolean needsTarget = s == STATE_ALERT_IDLE || s == STATE_SKILL1_GRAB || s == STATE_SKILL2_SPIKE || s == STATE_SKILL3_SLAM;
        if (needsTarget && (target == null || !target.isAlive()) && isTargetAcceptable(skillT, isWildTreeEnt())) {
            setTarget(skillT);
            target = skillT;
        }
        if (needsTarget && (target == null || !target.isAlive()) && isTargetAcceptable(hurtBy)) {
            setTarget(hurtBy);
            target = hurtBy;
        }

        // ===== 状态转移 / 技能完成处理 =====
        if (s == STATE_ALERT_IDLE) {
            // 进入警戒：第一刻就搜目标
            if (stateTick == 0) noTargetTicks = 0;

            // 若当前无 target：每 5 刻搜一次附近可攻击的生物，直接接管为 skillTarget/target
            if ((target == null || !target.isAlive())
                    && !level().isClientSide()
                    && (noTargetTicks == 0 || (noTargetTicks % 5) == 0)) {

                // 在 28 格范围内寻找生物
                final boolean isWild = isWildTreeEnt();
                // The search runs on the server when the counter is 0 or a multiple of 5. The box
                // spans ±28 blocks horizontally and from 10 below the feet to 8 above the top; the
                // targeting range and the squared check (784) then limit the result to 28 blocks.
                double rangeSq = 28.0 * 28.0;
                TargetingConditions tc = TargetingConditions.forCombat()
                        .selector(l -> isTargetAcceptable(l, isWild))
                        .range(28.0);
                // 按类缩小候选（野生树精只找 Monster；召唤的树精找所有 LivingEntity）
                Class<? extends LivingEntity> searchClass = isWild ? Monster.class : LivingEntity.class;
                LivingEntity near = level().getNearestEntity(searchClass, tc, this, this.getX(), this.getY() + this.getBbHeight() * 0.5, this.getZ(),
                        new AABB(this.position().add(-28, -10, -28), this.position().add(28, this.getBbHeight() + 8, 28)));
                // A found entity becomes both target and skill target, so the fallback above can
                // recover it if the target is later cleared.
                if (near != null && distanceToSqr(near) <= rangeSq) {
                    setTarget(near);
                    target = near;
                    setSkillTarget(near);
                }
            }

            // 有目标就保持警戒 + 记录 skillTarget
            if (target != null && target.isAlive()) {
                // Any live target resets the idle count and refreshes the skill target each tick.
                noTargetTicks = 0;
                setSkillTarget(target);
            } else {
                // 无目标超过 5s：变回大树
                noTargetTicks++;
                // Example: after 101 ticks in a row without a live target, the skill target is
                // cleared and the tree starts turning back; a single tick with a target restarts
                // the count.
                if (noTargetTicks > IDLE_TO_TREE_DELAY) {
                    noTargetTicks = 0;
                    setSkillTarget(null);
                    setState(STATE_TRANSFORM_TREE);
                }
            }
        } else if (s == STATE_TREE_IDLE) {
            // 树形：有可攻击的 target 或攻击者时起身
            boolean isWild = isWildTreeEnt();
            // The target must pass the filter for this tree's kind, but the attacker only needs
            // the base filter, so any non-creative attacker wakes even a wild tree.
            boolean hasValidTarget = target != null && target.isAlive() && isTargetAcceptable(target, isWild);
            boolean hasValidHurtBy = hurtBy != null && isTargetAcceptable(hurtBy);

            if (hasValidTarget || hasValidHurtBy) {
                // 切换到起身动画进入警戒
                setState(STATE_TRANSFORM_ALERT);
                // 确保技能目标存在（即使目标是 hurtBy）
                if (hasValidHurtBy && !hasValidTarget) {
                    // When only an attack woke the tree, the attacker becomes target and skill
                    // target, so the alert state has someone to face.
                    setTarget(hurtBy);
                    setSkillTarget(hurtBy);
                }
            }
        } else if (s == STATE_TRANSFORM_TREE) {
            // Both transforms leave on the tick where stateTick reaches TRANSFORM_TICKS (10),
            // after ticks 0 to 9.
            if (stateTick >= TRANSFORM_TICKS) setState(STATE_TREE_IDLE);
        } else if (s == STATE_TRANSFORM_ALERT) {
            if (stateTick >= TRANSFORM_TICKS) {
                noTargetTicks = 0;
                setState(STATE_ALERT_IDLE);
            }
        } else if (s == STATE_SKILL1_GRAB) {
            // 技能过程中使用稳定的 skillTarget
            LivingEntity st = getSkillTarget();
            // A dead or missing skill target is replaced by the current target if that target
            // passes the base filter.
            if ((st == null || !st.isAlive()) && isTargetAcceptable(getTarget())) {
                // 兜底：skillTarget 已经无效，但 target 可用，就用 target 继续
                st = getTarget();
                setSkillTarget(st);
            }

            // 技能执行期间目标若为创造玩家：立刻放弃并回到 ALERT_IDLE
            boolean mustAbort = st instanceof Player p && p.isCreative();
            // Aborting does the same bookkeeping as a normal finish (cooldown 0, post-skill delay,
            // lastUsedSkill, missedSlamCount++) and skips the rest of the timeline.
            if (mustAbort) {
                setState(STATE_ALERT_IDLE);
                postSkillDelay = POST_SKILL_DELAY_TICKS;
                cooldownSkill1 = 0;
                lastUsedSkill = STATE_SKILL1_GRAB;
                missedSlamCount++;
                noTargetTicks = 0;
            } else
            if (stateTick >= SKILL1_TICKS + POST_SKILL_HOLD_TICKS) {
                // Reached at stateTick 110 (60 + 50). The skill target is written back as target
                // before setState, so the alert state starts with it.
                noTargetTicks = 0;
                // 技能结束：写回 target 再进入警戒
                if (isTargetAcceptable(st)) setTarget(st);
                setState(STATE_ALERT_IDLE);
                postSkillDelay = POST_SKILL_DELAY_TICKS;
                cooldownSkill1 = 0;
                lastUsedSkill = STATE_SKILL1_GRAB;
                missedSlamCount++;
            } else {
                // 技能期间面向目标：每刻直接锁朝向
                if (st != null && st.isAlive()) {
                    // The look control sets the head yaw, and copying it to the body and yaw keeps
                    // the whole model facing the target during the skill.
                    this.getLookControl().setLookAt(st, 30.0F, 30.0F);
                    this.yBodyRot = this.yHeadRot;
                    this.setYRot(this.yBodyRot);
                }

                // 第10刻：从右手锚点释放一根藤蔓并立即缠住目标
                if (stateTick == SKILL1_GRAB_VINE_TICK && st != null && level() instanceof ServerLevel sl) {
                    // The vine starts at the right-hand anchor and is hooked to the target before
                    // it joins the level. Its UUID is kept so later ticks can find and remove it.
                    Vec3 from = this.getRightHandLocatorWorldPos();
                    TreeVineEntity vine = new TreeVineEntity(WCryptidcoveMod.TREE_ENT_VINE.get(), sl);
                    vine.setOwner(this);
                    vine.setMode(TreeVineEntity.MODE_GRAB_TO_FRONT);
                    vine.setPos(from.x, from.y, from.z);
                    vine.hookTargetImmediately(st);
                    sl.addFreshEntity(vine);
                    activeVineUUID = vine.getUUID();
                }

                // 第11~19刻：藤蔓把目标拉向面前，速度随距离衰减（最大 2.4）
                if (activeVineUUID != null && st != null && !level().isClientSide() && stateTick > SKILL1_GRAB_VINE_TICK && stateTick < SKILL1_VINE_FADE_TICK) {
                    // Pulls toward a point 0.7 blocks ahead, at 22% of the tree's height minus
                    // 0.2. The speed is 0.9 × distance, capped at 2.4: a target 2 blocks away gets
                    // 1.8 per tick, one 5 blocks away gets 2.4. Under 0.1 blocks, no velocity is
                    // set.
                    Vec3 front = this.position().add(this.getLookAngle().scale(0.7)).add(0.0, this.getBbHeight() * 0.22 - 0.2, 0.0);
                    Vec3 toFront = front.subtract(st.position());
                    double d = toFront.length();
                    if (d > 0.1) {
                        Vec3 dragMv = toFront.normalize().scale(Math.min(d * 0.9, 2.4));
                        st.setDeltaMovement(dragMv);
                        st.hasImpulse = true;
                    }
                }

                // 第20刻：移除藤蔓，并把目标直接传送到面前
                if (stateTick == SKILL1_VINE_FADE_TICK && st != null && !level().isClientSide()) {
                    // 移除藤蔓
                    if (activeVineUUID != null && level() instanceof ServerLevel sl1) {
                        // The vine is found by UUID and discarded; if it is already gone, the UUID
                        // is still cleared.
                        Entity ve = sl1.getEntity(activeVineUUID);
                        if (ve != null) ve.discard();
                        activeVineUUID = null;
                    }
                    Vec3 front = this.position().add(this.getLookAngle().scale(0.7)).add(0.0, this.getBbHeight() * 0.22 - 0.2, 0.0);
                    // The target is put at the front point, at least one block above the minimum
                    // build height, with its motion zeroed.
                    st.teleportTo(front.x, Math.max(front.y, level().getMinBuildHeight() + 1.0), front.z);
                    st.setDeltaMovement(Vec3.ZERO);
                    st.hasImpulse = true;
                }

                // 第35刻起：撕咬（目标在树精5格内时造成 30 伤害并回复 10 生命）
                if (!skill1BiteDone && stateTick >= SKILL1_HURT_TICK && st != null && !level().isClientSide()) {
                    // From tick 35 the bite is tried every tick until it lands. In range it deals
                    // 30 damage with invulnerability cleared, and heals 10 only if the damage went
                    // through. Out of range it keeps trying until tick 43.
                    float dist = this.distanceTo(st);
                    if (dist <= 5.0f) {
                        DamageSource ds = this.damageSources().mobAttack(this);
                        st.invulnerableTime = 0;
                        if (st.hurt(ds, 30.0f)) {
                            this.heal(10.0f);
                            this.playSound(SoundEvents.GENERIC_EAT, 1.0f, 0.8f);
                        }
                        skill1BiteDone = true;
                    } else {
                        // 超出5格：到第43刻仍未命中则放弃撕咬
                        if (stateTick >= 43) {
                            skill1BiteDone = true;
                        }
                    }
                }

                // 第45刻：把目标向外击退（水平 2.8 + 向上 1.15）
                if (stateTick == SKILL1_THROW_TICK && st != null && !level().isClientSide()) {
                    // The horizontal direction from tree to target, falling back to the look
                    // direction when the two nearly overlap; it is scaled to 2.8 with 1.15 upward.
                    Vec3 away = st.position().subtract(this.position());
                    if (away.lengthSqr() < 1e-4) away = this.getLookAngle();
                    away = new Vec3(away.x, 0.0, away.z);
                    if (away.lengthSqr() < 1e-4) {
                        away = this.getLookAngle();
                        away = new Vec3(away.x, 0.0, away.z);
                    }
                    away = away.normalize();
                    Vec3 knock = away.scale(2.8).add(0.0, 1.15, 0.0);
                    // Stored so the next tick can set the same velocity again.
                    skill1LastKnock = knock;
                    if (st.isAlive()) {
                        st.invulnerableTime = 0;
                        st.setDeltaMovement(knock);
                        st.hasImpulse = true;
                    }
                    // 撕咬还没触发时也在这里结束
                    if (!skill1BiteDone) {
                        skill1BiteDone = true;
                    }
                }

                // 第46刻：再施加一次同样的击退速度
                if (stateTick == SKILL1_THROW_TICK + 1 && st != null && !level().isClientSide()) {
                    // The knock is set on two ticks in a row, and the stored vector is cleared
                    // whether or not it was used.
                    if (skill1LastKnock != null && st.isAlive()) {
                        st.invulnerableTime = 0;
                        st.setDeltaMovement(skill1LastKnock);
                        st.hasImpulse = true;
                    }
                    skill1LastKnock = null;
                }
            }
        } else if (s == STATE_SKILL2_SPIKE) {
            // Uses the same target fallback and creative abort as skill 1.
            LivingEntity st = getSkillTarget();
            if (st == null || !st.isAlive()) {
                LivingEntity t2 = getTarget();
                if (isTargetAcceptable(t2)) { st = t2; setSkillTarget(st); }
            }
            boolean mustAbort = st instanceof Player p && p.isCreative();
            if (mustAbort) {
                setState(STATE_ALERT_IDLE);
                postSkillDelay = POST_SKILL_DELAY_TICKS;
                cooldownSkill2 = 0;
                lastUsedSkill = STATE_SKILL2_SPIKE;
                missedSlamCount++;
                noTargetTicks = 0;
            } else
            if (stateTick >= SKILL2_TICKS + POST_SKILL_HOLD_TICKS) {
                // Ends at stateTick 80 (30 + 50).
                noTargetTicks = 0;
                if (isTargetAcceptable(st)) setTarget(st);
                setState(STATE_ALERT_IDLE);
                postSkillDelay = POST_SKILL_DELAY_TICKS;
                cooldownSkill2 = 0;
                lastUsedSkill = STATE_SKILL2_SPIKE;
                missedSlamCount++;
            } else {
                // 技能期间面向目标：每刻直接锁朝向
                if (st != null && st.isAlive()) {
                    this.getLookControl().setLookAt(st, 30.0F, 30.0F);
                    this.yBodyRot = this.yHeadRot;
                    this.setYRot(this.yBodyRot);
                }

                // From tick 10 the ring is placed once per cast; setState resets
                // skill2SpikesSpawned when the state is entered.
                if (!skill2SpikesSpawned && stateTick >= SKILL2_SPAWN_TICK && st != null && level() instanceof ServerLevel sl) {
                    spawnWoodSpikeRing(sl, st);
                    this.playSound(SoundEvents.ROOTED_DIRT_HIT, 1.0f, 0.7f);
                    skill2SpikesSpawned = true;
                }
            }
        } else if (s == STATE_SKILL3_SLAM) {
            // Unlike skills 1 and 2, every exit from skill 3 first releases the held target and
            // sets missedSlamCount back to 0.
            LivingEntity st = getSkillTarget();
            if (st == null || !st.isAlive()) {
                LivingEntity t2 = getTarget();
                if (isTargetAcceptable(t2)) { st = t2; setSkillTarget(st); }
            }
            boolean mustAbort = st instanceof Player p && p.isCreative();
            if (mustAbort) {
                // 轰杀：被取消时也要释放定身，避免目标永久不动/失去重力
                releaseSkill3Immobilize();
                setState(STATE_ALERT_IDLE);
                postSkillDelay = POST_SKILL_DELAY_TICKS;
                cooldownSkill3 = 0;
                lastUsedSkill = STATE_SKILL3_SLAM;
                missedSlamCount = 0;
                noTargetTicks = 0;
            } else
            if (stateTick >= SKILL3_TICKS + POST_SKILL_HOLD_TICKS) {
                // 轰杀：到点结束，释放定身
                releaseSkill3Immobilize();
                // Ends at stateTick 105 (55 + 50).
                noTargetTicks = 0;
                if (isTargetAcceptable(st)) setTarget(st);
                setState(STATE_ALERT_IDLE);
                postSkillDelay = POST_SKILL_DELAY_TICKS;
                cooldownSkill3 = 0;
                lastUsedSkill = STATE_SKILL3_SLAM;
                missedSlamCount = 0;
            } else {
                // 技能期间面向目标：每刻直接锁朝向
                if (st != null && st.isAlive()) {
                    this.getLookControl().setLookAt(st, 30.0F, 30.0F);
                    this.yBodyRot = this.yHeadRot;
                    this.setYRot(this.yBodyRot);
                }

                // 第10刻：从右手锚点射出藤蔓缠住目标，定身并开始抛起
                if (stateTick == SKILL3_VINE_TICK && st != null && level() instanceof ServerLevel sl && !skill3ThrownUp) {
                    // Unlike skill 1, this vine is visual only and gets a starting speed of 1.8
                    // toward the target's middle; the code below moves the target directly.
                    Vec3 from = this.getRightHandLocatorWorldPos();
                    TreeVineEntity vine = new TreeVineEntity(WCryptidcoveMod.TREE_ENT_VINE.get(), sl);
                    vine.setOwner(this);
                    vine.setMode(TreeVineEntity.MODE_VISUAL_ONLY);
                    vine.setPos(from.x, from.y, from.z);
                    Vec3 dir = st.position().add(0.0, st.getBbHeight() * 0.5, 0.0).subtract(from).normalize();
                    vine.setDeltaMovement(dir.scale(1.8));
                    sl.addFreshEntity(vine);
                    activeVineUUID = vine.getUUID();

                    vine.hookTargetImmediately(st);
                    // 定身：禁用 AI + 关闭重力，并停掉水平速度
                    immobilizeForSkill3(st);

                    // 记录抬升起点，用于第10~30刻沿抛物线插值
                    skill3ThrowStart = st.position();
                    // The start position and tick (10) anchor the lift parabola.
                    skill3ThrowStartTick = stateTick;

                    // 起飞方向：从树精指向目标，水平位移很小，主要向上
                    Vec3 out = st.position().subtract(this.position()).normalize();
                    // The small outward push and 0.35 upward speed only cover this tick; the
                    // parabola step takes over from tick 11.
                    st.setDeltaMovement(out.x * 0.05, 0.35, out.z * 0.05);
                    st.hasImpulse = true;
                    st.invulnerableTime = 0;
                    skill3ThrownUp = true;
                    this.playSound(SoundEvents.VINE_STEP, 0.9f, 0.7f);
                }

                // 第11~29刻：沿抛物线把目标抬起再落下（峰值 5.5 格）；第30刻起恢复 AI/重力并加速下落
                if (skill3ThrownUp && !skill3Slammed && st != null && !level().isClientSide() && stateTick > SKILL3_VINE_TICK) {
                    if (stateTick < SKILL3_SLAM_TICK) {
                        Vec3 start = skill3ThrowStart;
                        // After a normal start skill3ThrowStartTick is 10; the -1 set by setState
                        // makes this step do nothing, and the target keeps its own motion.
                        if (start != null && skill3ThrowStartTick > 0) {
                            // Example with the start at tick 10: at tick 15, r = 0.25 and the
                            // offset is 4 × 5.5 × 0.25 × 0.75 = 4.125; at tick 20, r = 0.5 gives
                            // the 5.5 peak; at tick 29, r = 0.95 gives 1.045. The velocity set is
                            // the slope, 1.1 per tick at r = 0 and -1.1 at r = 1.
                            int t = stateTick - skill3ThrowStartTick;
                            double r = Mth.clamp(t / (double) SKILL3_FLIGHT_TICKS, 0.0, 1.0);
                            double yOff = 4.0 * SKILL3_PEAK_HEIGHT * r * (1.0 - r);
                            st.teleportTo(start.x, start.y + yOff, start.z);
                            double dy = 4.0 * SKILL3_PEAK_HEIGHT * (1.0 - 2.0 * r) / SKILL3_FLIGHT_TICKS;
                            st.setDeltaMovement(0.0, dy, 0.0);
                            st.hasImpulse = true;
                            // Reapplied on every lift tick, which keeps AI and gravity off and
                            // horizontal motion at zero; the saved flags were captured only on the
                            // first call.
                            immobilizeForSkill3(st);
                        }
                    } else {
                        // From tick 30, AI and gravity are switched on (not yet back to the saved
                        // values). The fall is forced to at least 0.35 per tick downward, and 15%
                        // of horizontal motion is kept.
                        st.setNoGravity(false);
                        if (st instanceof Mob m) {
                            m.setNoAi(false);
                        }
                        Vec3 v = st.getDeltaMovement();
                        st.setDeltaMovement(v.x * 0.15, Math.min(v.y, -0.35), v.z * 0.15);
                        st.hasImpulse = true;
                    }
                }

                // 第30刻起：目标落地（或最迟第70刻）时砸击：掀起方块/水花 + 伤害 + 音效
                if (!skill3Slammed && stateTick >= SKILL3_SLAM_TICK && st != null && !level().isClientSide()) {
                    // The target counts as landed when on the ground, or when nearly still
                    // vertically (under 0.04) above a non-air block, or at stateTick 70 at the
                    // latest, which falls inside the 105-tick skill.
                    boolean landed = st.onGround()
                            // 竖直速度很小且脚下不是空气
                            || (Math.abs(st.getDeltaMovement().y) < 0.04
                            && !level().getBlockState(BlockPos.containing(st.getX(), st.getY() - 0.05, st.getZ())).isAir())
                            // 兜底：最迟第70刻视为落地
                            || stateTick >= 70;

                    if (landed) {
                        // 从目标脚下逐格向下查找着陆方块（最多16格）
                        BlockPos.MutableBlockPos mBelow = new BlockPos.MutableBlockPos(
                                (int)Math.floor(st.getX()),
                                (int)Math.floor(st.getY() - 0.1),
                                (int)Math.floor(st.getZ()));
                        // Searches from just under the target's feet down to 16 blocks for the
                        // first non-air block that occludes or holds fluid. If none is found, bs
                        // stays air, and no blocks or particles are made.
                        BlockState bs = Blocks.AIR.defaultBlockState();
                        int searched = 0;
                        while (searched < 16 && mBelow.getY() > level().getMinBuildHeight()) {
                            BlockState cur = level().getBlockState(mBelow);
                            if (!cur.isAir() && (cur.canOcclude() || !cur.getFluidState().isEmpty())) {
                                bs = cur;
                                break;
                            }
                            mBelow.move(0, -1, 0);
                            searched++;
                        }
                        BlockPos below = mBelow.immutable();
                        // Particles and falling blocks both need the ServerLevel.
                        if (!bs.isAir() && level() instanceof ServerLevel sl1) {
                            // Any fluid block is treated as water here and gives splash particles
                            // instead of thrown blocks. wh is at least 1.2; a 0.6-wide player
                            // gives max(0.36, 1.2) = 1.2.
                            boolean isWater = !bs.getFluidState().isEmpty();
                            double wh = Math.max(st.getBbWidth() * 0.60, 1.2);
                            // 着陆方块正上方
                            double spawnY = below.getY() + 1.001;
                            double cx = st.getX();
                            double cz = st.getZ();

                            if (isWater) {
                                // 水面：水花粒子
                                sl1.sendParticles(net.minecraft.core.particles.ParticleTypes.SPLASH,
                                        cx, spawnY, cz,
                                        30, wh * 1.5, 0.03, wh * 1.5, 0.5);
                                sl1.sendParticles(net.minecraft.core.particles.ParticleTypes.FALLING_WATER,
                                        cx, spawnY, cz,
                                        14, wh * 0.90, 0.015, wh * 0.90, 0.30);
                            } else {
                                // 外圈 12 个飞块分布在朝前方向 ±80° 的扇区内，每个带随机角度微扰；内圈 3 个在 ±45° 内
                                RandomSource rnd = sl1.getRandom();
                                final int RING_COUNT = 12;
                                final double SECTOR_HALF = 1.3962634015954636; // ±80°
                                final double JITTER_HALF = Math.PI * 0.2 / 3.0; // 约 ±12° 微扰
                                // 树精 -> 目标的水平朝前角
                                Vec3 toTarget = new Vec3(st.getX() - this.getX(), 0.0, st.getZ() - this.getZ());
                                // When target and tree share a column, the look direction gives
                                // the forward angle instead.
                                if (toTarget.lengthSqr() < 1.0e-4) {
                                    toTarget = this.getLookAngle();
                                }
                                // forwardYaw is a plain math angle measured from +X toward +Z,
                                // matching the cos and sin used for the offsets below rather than
                                // the entity's yaw.
                                double forwardYaw = Math.atan2(toTarget.z, toTarget.x);
                                // For a 0.6-wide target, whNow = max(1.38, 1.6) = 1.6, so outer
                                // blocks start 0.6 to 2.2 blocks from the target.
                                double whNow = Math.max(wh * 1.15, 1.6);
                                // 外圈：base 角在扇区内均匀分布，再加 ±JITTER_HALF 随机偏移，飞块向外飞出
                                for (int i = 0; i < RING_COUNT; i++) {
                                    // baseFrac runs from -1 at i = 0 to +1 at i = 11 in steps of
                                    // 2/11, so the base angles spread across ±80° about 14.5°
                                    // apart before the ±12° jitter is added.
                                    double baseFrac = (i - (RING_COUNT - 1) / 2.0) / ((RING_COUNT - 1) / 2.0);
                                    double baseAng = forwardYaw + baseFrac * SECTOR_HALF;
                                    double jitter = (rnd.nextDouble() * 2.0 - 1.0) * JITTER_HALF;
                                    double ang = baseAng + jitter;
                                    double ringR = 0.6 + rnd.nextDouble() * whNow;
                                    double sx = cx + Math.cos(ang) * ringR;
                                    double sz = cz + Math.sin(ang) * ringR;
                                    // FallingBlockEntity.fall replaces the block at the spot it
                                    // is given with its fluid state. The spot given is above the
                                    // build height, where no block is set, so the landing block
                                    // (its contents, the blocks hung on it) is never taken out.
                                    FallingBlockEntity fbe = FallingBlockEntity.fall(sl1, below.atY(sl1.getMaxBuildHeight()), bs);
                                    // Each block gets cancelDrop when it is available, deals no
                                    // entity damage and has noPhysics, so it flies through
                                    // terrain; aiStep supplies the gravity and removes it.
                                    setFbeCancelDrop(fbe);
                                    fbe.setPos(sx, spawnY, sz);
                                    fbe.setNoGravity(false);
                                    fbe.setHurtsEntities(0.0F, 0);
                                    fbe.noPhysics = true;
                                    // Outer blocks move outward at 0.95 × 0.70..1.35, about 0.67
                                    // to 1.28 per tick, and start slightly downward at 0.05 to
                                    // 0.15.
                                    double speedK = 0.70 + rnd.nextDouble() * 0.65;
                                    double baseV = 0.95 * speedK;
                                    double vertV = -(0.05 + rnd.nextDouble() * 0.10);
                                    fbe.setDeltaMovement(Math.cos(ang) * baseV, vertV, Math.sin(ang) * baseV);
                                    fbe.hasImpulse = true;
                                    // Registering a block in both maps hands it to the shared
                                    // update in aiStep, which counts down its 80-tick life.
                                    SLAM_FBE_LIFE.put(fbe, SLAM_FBE_MAX_LIFE);
                                    SLAM_FBE_SPAWN_Y.put(fbe, spawnY);
                                }
                                // 内圈 3 个：±45° 朝前，靠近中心，向上飞起
                                final double INNER_HALF = Math.PI / 4.0;
                                for (int i = 0; i < 3; i++) {
                                    double frac = rnd.nextDouble() * 2.0 - 1.0;
                                    double ang = forwardYaw + frac * INNER_HALF;
                                    // Inner blocks start 0.15 to 0.15 + 0.55 × whNow from the
                                    // target, within ±45° of forward. They rise at 0.45 to 0.75
                                    // per tick with a horizontal speed of 0.55 × 0.75..1.30.
                                    double innerR = 0.15 + rnd.nextDouble() * (whNow * 0.55);
                                    double sx = cx + Math.cos(ang) * innerR;
                                    double sz = cz + Math.sin(ang) * innerR;
                                    FallingBlockEntity fbe = FallingBlockEntity.fall(sl1, below.atY(sl1.getMaxBuildHeight()), bs);
                                    setFbeCancelDrop(fbe);
                                    fbe.setPos(sx, spawnY, sz);
                                    fbe.setNoGravity(false);
                                    fbe.setHurtsEntities(0.0F, 0);
                                    fbe.noPhysics = true;
                                    double sK = 0.75 + rnd.nextDouble() * 0.55;
                                    double vy = 0.45 + rnd.nextDouble() * 0.30;
                                    fbe.setDeltaMovement(Math.cos(ang) * 0.55 * sK, vy, Math.sin(ang) * 0.55 * sK);
                                    fbe.hasImpulse = true;
                                    SLAM_FBE_LIFE.put(fbe, SLAM_FBE_MAX_LIFE);
                                    SLAM_FBE_SPAWN_Y.put(fbe, spawnY);
                                }
                            }
                        }

                        // 落地：直接砸击伤害（20） + 朝树精方向、向下的推力
                        if (activeVineUUID != null) {
                            // Slam damage and the downward push need the vine to still be tracked,
                            // so a landing after the vine is removed at tick 50 deals no damage;
                            // the sounds and the release below happen either way.
                            DamageSource ds = this.damageSources().mobAttack(this);
                            st.invulnerableTime = 0;
                            Vec3 toOwner = this.position().subtract(st.position()).normalize().scale(0.3);
                            // Example: a target 4 blocks east of the tree at the same height gets
                            // (-0.3, -1.5, 0), that is 0.3 toward the tree and 1.5 downward.
                            Vec3 slamMv = new Vec3(toOwner.x, -1.5, toOwner.z);
                            st.hurt(ds, 20.0f);
                            if (st.isAlive()) {
                                st.invulnerableTime = 0;
                                st.setDeltaMovement(slamMv);
                                st.hasImpulse = true;
                            }
                        }
                        // 落地音效
                        level().playSound(null, st.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.85F, 0.8F);
                        level().playSound(null, st.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 0.75F, 0.7F);

                        // 轰杀：释放定身，恢复 AI + 重力
                        releaseSkill3Immobilize();
                        // skill3SlammedAtTick lets the following tick repeat the push once.
                        skill3Slammed = true;
                        skill3SlammedAtTick = stateTick;
                    }
                }

                // 落地后下一刻：再施加一次同样的砸击推力
                if (skill3Slammed && skill3SlammedAtTick >= 0 && stateTick == skill3SlammedAtTick + 1 && st != null && !level().isClientSide() && activeVineUUID != null) {
                    // The same velocity, recomputed from current positions one tick after landing,
                    // again only while the vine is tracked.
                    Vec3 toOwner = this.position().subtract(st.position()).normalize().scale(0.3);
                    Vec3 slamMv = new Vec3(toOwner.x, -1.5, toOwner.z);
                    st.invulnerableTime = 0;
                    st.setDeltaMovement(slamMv);
                    st.hasImpulse = true;
                }

                // 第11刻：给目标一个向上的速度
                if (skill3ThrownUp && !skill3Slammed && stateTick == SKILL3_VINE_TICK + 1 && st != null && !level().isClientSide()) {
                    // Runs after the parabola step in the same tick, so at tick 11 this 1.15
                    // upward velocity replaces the parabola's slope; the next tick's teleport sets
                    // the position again.
                    Vec3 out = st.position().subtract(this.position()).normalize();
                    Vec3 up = new Vec3(out.x * 0.2, 1.15, out.z * 0.2);
                    st.invulnerableTime = 0;
                    st.setDeltaMovement(up);
                    st.hasImpulse = true;
                }

                // 第40刻：藤蔓仍在时把目标拉到面前（只拉一次）
                if (!skill3Pulled && stateTick == SKILL3_PULL_TICK && st != null && !level().isClientSide()) {
                    // Only pulls while the vine is tracked, but the flag is set either way, so the
                    // pull is tried once per cast.
                    if (activeVineUUID != null) {
                        // 树精前方 0.7 格
                        Vec3 front = this.position().add(this.getLookAngle().scale(0.7)).add(0.0, this.getBbHeight() * 0.3 - 0.1, 0.0);
                        st.invulnerableTime = 0;
                        st.teleportTo(front.x, Math.max(front.y, level().getMinBuildHeight() + 1.0), front.z);
                        st.setDeltaMovement(Vec3.ZERO);
                        st.hasImpulse = true;
                    }
                    skill3Pulled = true;
                }

                // 第50刻：移除藤蔓
                if (stateTick == SKILL3_VINE_FADE_TICK && activeVineUUID != null && level() instanceof ServerLevel sl1) {
                    // Removing the vine here also rules out slam damage for any later landing.
                    Entity ve = sl1.getEntity(activeVineUUID);
                    if (ve != null) ve.discard();
                    activeVineUUID = null;
                }

                // 第50刻：重击（10 伤 + 向外击退）
                if (!skill3Punched && stateTick == SKILL3_PUNCH_TICK && st != null && !level().isClientSide()) {
                    // The punch hits whether or not the vine was tracked: 10 damage, then 2.8
                    // horizontally away from the tree plus 1.15 up, stored for tick 51.
                    DamageSource ds = this.damageSources().mobAttack(this);
                    st.invulnerableTime = 0;
                    Vec3 away = st.position().subtract(this.position());
                    away = new Vec3(away.x, 0.0, away.z);
                    if (away.lengthSqr() < 1e-4) {
                        away = this.getLookAngle();
                        away = new Vec3(away.x, 0.0, away.z);
                    }
                    away = away.normalize();
                    Vec3 punch = away.scale(2.8).add(0.0, 1.15, 0.0);
                    skill3LastPunch = punch;
                    st.hurt(ds, 10.0f);
                    if (st.isAlive()) {
                        st.invulnerableTime = 0;
                        st.setDeltaMovement(punch);
                        st.hasImpulse = true;
                    }
                    this.playSound(SoundEvents.SHIELD_BREAK, 0.9f, 0.75f);
                    skill3Punched = true;
                }

                // 第51刻：再施加一次同样的击退速度
                if (skill3Punched && stateTick == SKILL3_PUNCH_TICK + 1 && st != null && !level().isClientSide()) {
                    // As in skill 1, the stored vector is cleared whether or not it was applied.
                    if (skill3LastPunch != null && st.isAlive()) {
                        st.invulnerableTime = 0;
                        st.setDeltaMovement(skill3LastPunch);
                        st.hasImpulse = true;
                    }
                    skill3LastPunch = null;
                }
            }
        }

        // =========================
        // 手动燃烧：每刻计时，每秒 1 点火焰伤害；在水中立即熄灭
        // =========================
        // 服务端计时 + 伤害；燃烧标志由 setSharedFlag 每 tick 刷新。
        if (!level().isClientSide() && !fireImmune()) {
            // 在水中：燃烧立即移除
            if (isInWaterOrBubble()) {
                // Water or a bubble column puts the fire out at once, so the per-second damage
                // below never fires there.
                treeEntFireTicksLeft = 0;
                treeEntFireTimer = 0;
            }
            // -- 每刻计时块 ------------------------------------------------
            if (treeEntFireTicksLeft > 0) {
                // Each burning tick lowers the timer, and the 20th tick in a row deals 1 fire
                // damage through hurt. treeEntSelfFireHurt is set so hurt skips its 40-tick floor,
                // and the finally block clears the flag even if hurt throws.
                treeEntFireTicksLeft -= 1;
                treeEntFireTimer += 1;
                // 每秒（20 tick）给一次火伤
                if (treeEntFireTimer >= 20) {
                    treeEntFireTimer = 0;
                    try {
                        treeEntSelfFireHurt = true;
                        hurt(damageSources().onFire(), 1.0f);
                    } finally {
                        treeEntSelfFireHurt = false;
                    }
                }
            } else {
                treeEntFireTimer = 0;
            }
            // 易燃效果：燃烧时间出现新增时额外 +40 tick
            if (!level().isClientSide()) {
                // Works only while FLAMMABLE_EFFECT is active. Without the effect the tracker is
                // reset to 0, so the first rise after the effect is gained always counts.
                if (this.hasEffect(WCryptidcoveMod.FLAMMABLE_EFFECT)) {
                    // A rise in the timer since the last tick counts as a new ignition if it is
                    // more than 2 or the tracker was 0. Each one adds 40 ticks, capped at
                    // Short.MAX_VALUE; for example, igniting for 200 from nothing gives 240.
                    int curFire = treeEntFireTicksLeft;
                    int last = treeEntFlammableLastFireTicks;
                    if (curFire > last && curFire > 0) {
                        int delta = curFire - last;
                        if (delta > 2 || last == 0) {
                            curFire = Math.min(Short.MAX_VALUE, curFire + 40);
                            treeEntFireTicksLeft = curFire;
                        }
                    }
                    // The tracker then holds the boosted value, so the next tick's decrement from
                    // 240 to 239 is not mistaken for new fire.
                    treeEntFlammableLastFireTicks = curFire;
                } else {
                    treeEntFlammableLastFireTicks = 0;
                }
            }
            // 非水下：周围有火/岩浆则至少燃烧 80 tick
            if (!isInWaterOrBubble()) {
                boolean nearFire = false;
                // Checks every block from one below the feet to one above the top of the box, and
                // one block out on x and z; fire or lava anywhere there keeps at least 80 ticks of
                // burn.
                int minX = net.minecraft.util.Mth.floor(getX() - 1.0);
                int maxX = net.minecraft.util.Mth.floor(getX() + 1.0);
                int minY = net.minecraft.util.Mth.floor(getY() - 1.0);
                int maxY = net.minecraft.util.Mth.floor(getY() + getBbHeight() + 1.0);
                int minZ = net.minecraft.util.Mth.floor(getZ() - 1.0);
                int maxZ = net.minecraft.util.Mth.floor(getZ() + 1.0);
                for (net.minecraft.core.BlockPos pos : net.minecraft.core.BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
                    if (level().getBlockState(pos).is(net.minecraft.tags.BlockTags.FIRE)) { nearFire = true; break; }
                    if (level().getFluidState(pos).is(net.minecraft.tags.FluidTags.LAVA)) { nearFire = true; break; }
                }
                if (nearFire) {
                    treeEntFireTicksLeft = Math.max(treeEntFireTicksLeft, 80);
                }
            }
            // 渲染侧：实体燃烧标志
            setSharedFlag(0, treeEntFireTicksLeft > 0);
        }
    }

    /**
     * Asks tryPlaceWoodSpike for 13 spots: 10 on a radius of 2, one every 36° around the target,
     * and 3 within ±0.5 of it. Each search starts 2 blocks above the target's feet, and a spot
     * with no floor is skipped.
     */
    private void spawnWoodSpikeRing(ServerLevel sl, LivingEntity target) {
        int count = 10;
        double r = 2.0;

        // 外圈：半径 2 的一圈
        for (int i = 0; i < count; i++) {
            double ang = i * Math.PI * 2.0 / count;
            double ox = Math.cos(ang) * r;
            double oz = Math.sin(ang) * r;
            tryPlaceWoodSpike(sl, target.getX() + ox, target.getY() + 2.0, target.getZ() + oz);
        }

        // 内圈：目标附近随机三个位置
        for (int i = 0; i < 3; i++) {
            double tx = target.getX() + (this.random.nextDouble() - 0.5) * 1.0;
            double tz = target.getZ() + (this.random.nextDouble() - 0.5) * 1.0;
            tryPlaceWoodSpike(sl, tx, target.getY() + 2.0, tz);
        }
    }

    /**
     * 尝试在 (tx,searchY,tz) 附近放一个枯木刺：
     *  - 从 searchY 起最多向下找 4 格，寻找第一个非液体的实心方块
     *  - 找到后，若其上方一格不是液体也不是实心方块，就把刺放在该方块上方
     */
    private void tryPlaceWoodSpike(ServerLevel sl, double tx, double searchY, double tz) {
        // Floors the coordinates. The loop reads at most four heights, and once it runs out the
        // position has moved a fifth time and that block is tested below, so searchY down to
        // searchY - 4 is covered: 66 to 62 for a target standing at y 64.
        BlockPos.MutableBlockPos mb = new BlockPos.MutableBlockPos(tx, searchY, tz);
        int checked = 0;
        while (mb.getY() > sl.getMinBuildHeight() && checked < 4) {
            BlockState cur = sl.getBlockState(mb);
            if (!cur.isAir() && cur.getFluidState().isEmpty() && cur.canOcclude()) {
                break;
            }
            mb.move(0, -1, 0);
            checked++;
        }
        BlockState base = sl.getBlockState(mb);
        // The spike goes on top of the found block at its surface plus 0.001, at the unrounded x
        // and z, but only if the block above holds no fluid and does not occlude.
        if (!base.isAir() && base.getFluidState().isEmpty() && base.canOcclude()) {
            BlockPos above = mb.above();
            BlockState aboveState = sl.getBlockState(above);
            if (!aboveState.getFluidState().isEmpty()) return;
            if (aboveState.canOcclude()) return;
            WoodSpikeEntity sp = new WoodSpikeEntity(WCryptidcoveMod.WOOD_SPIKE.get(), sl);
            sp.setOwner(this);
            sp.setPos(tx, mb.getY() + 1.001, tz);
            sl.addFreshEntity(sp);
        }
    }

    // =========================================================
    // 运动/视觉
    // =========================================================

    private void pullTargetToFront(LivingEntity t, double strength) {
        Vec3 targetPos = this.position().add(this.getLookAngle().scale(1.2)).add(0.0, this.getBbHeight() * 0.4, 0.0);
        Vec3 pull = targetPos.subtract(t.position()).normalize().scale(strength);
        t.setDeltaMovement(t.getDeltaMovement().add(pull));
    }

    /**
     * Wraps the difference first, so the turn takes the short way round. Example: from 170° toward
     * -170° the wrapped delta is 20°, giving 190°; the result itself is not wrapped.
     */
    private static float rotateTowards(float current, float target, float maxStep) {
        float delta = Mth.wrapDegrees(target - current);
        if (delta > maxStep) delta = maxStep;
        if (delta < -maxStep) delta = -maxStep;
        return current + delta;
    }

    /**
     * 移除当前释放的藤蔓。
     */
    private void removeActiveVine() {
        if (activeVineUUID == null) return;
        if (!level().isClientSide() && level() instanceof ServerLevel sl) {
            Entity e = sl.getEntity(activeVineUUID);
            if ((e instanceof TreeVineEntity v)) {
                v.discard();
            }
        }
        activeVineUUID = null;
    }

    // =========================================================
    // 技能3：定身（仅在执行期间）/释放
    // =========================================================

    private void immobilizeForSkill3(LivingEntity target) {
        // The first call for a target saves its NoAi (false for non-mobs) and NoGravity. Repeat
        // calls for the same target, as on every lift tick, only apply the hold again.
        if (target == null) return;
        // 记录原状态（每个目标只记录一次）
        if (skill3ImmobilizedTarget != target) {
            skill3PrevTargetNoAi = (target instanceof Mob m) && m.isNoAi();
            skill3PrevTargetNoGravity = target.isNoGravity();
            skill3ImmobilizedTarget = target;
        }

        // 禁用目标 AI，并移除重力
        if (target instanceof Mob m) {
            m.setNoAi(true);
        }
        target.setNoGravity(true);

        // 停掉水平速度
        Vec3 v = target.getDeltaMovement();
        target.setDeltaMovement(0.0, v.y, 0.0);
        target.hasImpulse = true;
    }

    private void releaseSkill3Immobilize() {
        // A dead target, or one on the client, is just forgotten. Otherwise a mob's AI flag and
        // any target's gravity flag go back to the saved values.
        if (skill3ImmobilizedTarget == null) return;
        LivingEntity t = skill3ImmobilizedTarget;
        if (!t.isAlive() || t.level().isClientSide()) {
            skill3ImmobilizedTarget = null;
            return;
        }

        if (t instanceof Mob m) {
            m.setNoAi(skill3PrevTargetNoAi);
        }
        t.setNoGravity(skill3PrevTargetNoGravity);
        Vec3 v = t.getDeltaMovement();
        t.setDeltaMovement(v);
        t.hasImpulse = true;

        skill3ImmobilizedTarget = null;
    }

    /**
     * 手部锚点的动画偏移（side, forward, height）
     */
    private Vec3 getRightHandOffsetsForAnim(int state, int tick) {
        // 当前不按动画偏移
        return Vec3.ZERO;
    }

    /**
     * 右手锚点（藤蔓发射点）
     */
    public Vec3 getRightHandLocatorWorldPos() {
        // Example at yaw 0: forward is (0, -1) and right is (1, 0). Before mirroring, the point is
        // 2.3 toward the left and 1.95 along forward; mirroring about the centre puts it at x +
        // 2.3, y + 2.85, z + 1.95.
        int state = getState();
        int t = Math.max(0, stateTick);
        Vec3 off = getRightHandOffsetsForAnim(state, t);
        double dSide = off.x;
        double dForward = off.y;
        double dHeight = off.z;

        double yawDeg = getYRot();
        float yawRad = (float) Math.toRadians(yawDeg);
        double forwardX = Mth.sin(yawRad);
        double forwardZ = -Mth.cos(yawRad);
        double rightX = -forwardZ;
        double rightZ = forwardX;

        // 以脚底为基准：侧向 2.3、前向 1.95、高 2.85
        double sideSign = -1.0;
        double hx = getX() + rightX * (sideSign * 2.3 + dSide) + forwardX * (1.95 + dForward);
        double hy = getY() + 2.85 + dHeight;
        double hz = getZ() + rightZ * (sideSign * 2.3 + dSide) + forwardZ * (1.95 + dForward);
        // 以实体中心做水平镜像
        hx = (2 * getX()) - hx;
        hz = (2 * getZ()) - hz;

        return new Vec3(hx, hy, hz);
    }

    /**
     * 左手锚点
     */
    public Vec3 getLeftHandLocatorWorldPos() {
        // Built the same way with the side sign flipped and 1.85 forward; at yaw 0 it lands at x -
        // 2.3, y + 2.85, z + 1.85.
        int state = getState();
        int t = Math.max(0, stateTick);
        Vec3 off = getRightHandOffsetsForAnim(state, t);
        double dSide = -off.x;
        double dForward = off.y;
        double dHeight = off.z;

        double yawDeg = getYRot();
        float yawRad = (float) Math.toRadians(yawDeg);
        double forwardX = Mth.sin(yawRad);
        double forwardZ = -Mth.cos(yawRad);
        double rightX = -forwardZ;
        double rightZ = forwardX;

        double sideSign = 1.0;
        double hx = getX() + rightX * (sideSign * 2.3 + dSide) + forwardX * (1.85 + dForward);
        double hy = getY() + 2.85 + dHeight;
        double hz = getZ() + rightZ * (sideSign * 2.3 + dSide) + forwardZ * (1.85 + dForward);
        hx = (2 * getX()) - hx;
        hz = (2 * getZ()) - hz;
        return new Vec3(hx, hy, hz);
    }

    // =========================================================
    // 交互 / 死亡掉落
    // =========================================================
    public boolean canBeLeashed() { return false; }
    /**
     * Not pushable, and doPush does nothing, so other entities neither shove the tree nor get
     * shoved by it.
     */
    public boolean isPushable() { return false; }
    protected void doPush(Entity e) {}

    /**
     * 任何方式死亡：释放技能3定身（归还 AI/重力）；非护杖召唤时掉落橡木原木(64) + 枯木树精之核(1)
     */
    @Override
    public void die(net.minecraft.world.damagesource.DamageSource pDamageSource) {
        // Any skill 3 hold is released first, so a tree killed in the middle of the skill gives
        // its target back its AI and gravity.
        if (!level().isClientSide()) {
                        releaseSkill3Immobilize();
                    }
        super.die(pDamageSource);

        // Drops are skipped only when all three hold: the UUID set is not empty, it contains this
        // tree, and the persistent IsStaffSummoned flag is true. Any other tree drops 64 oak logs
        // and one tree ent core.
        if (!level().isClientSide()) {
            // 检查是否为护杖召唤的生物，只有非护杖召唤的生物才会掉落奖励
            boolean isStaffSummoned = !StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.isEmpty() &&
                    StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS.contains(this.getUUID()) &&
                    this.getPersistentData().getBoolean("IsStaffSummoned");

            if (!isStaffSummoned) {
                // 1. 掉落64个橡木原木
                this.spawnAtLocation(new ItemStack(Items.OAK_LOG, 64));
                // 2. 掉落1个枯木树精之核
                this.spawnAtLocation(new ItemStack(WCryptidcoveMod.TREE_ENT_CORE.get(), 1));
            }
        }
    }

    /**
     * Keeps only the vertical part of the movement input, so vertical motion still works but any
     * walking input is lost.
     */
    @Override
    public void travel(Vec3 pTravelVector) {
        // 大树不移动：禁止水平移动，仅保留 y
        super.travel(new Vec3(0.0, pTravelVector.y, 0.0));
    }
}
