/*
 * Builds one NeoForge ModConfigSpec for the mod from a single shared builder. Each nested settings
 * class takes that builder, pushes its own TOML table, defines typed values with comments,
 * translation keys and ranges, and then pops back out. The settings objects are static fields
 * created in textual order, so the builder collects them in that order, and SPEC, built after
 * them, holds them all. Static getters read the current value from the matching settings object.
 * Two list helpers match an entity's registry id against configured id lists, ignoring case, and
 * two mod-bus handlers log selected values on load and on reload.
 */
package com.w.cryptidcove;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 模组配置定义。
 * <p>每个配置项都带中文注释，会写入生成的配置文件中方便查阅。</p>
 */
@EventBusSubscriber(modid = "wcryptidcovemod", bus = EventBusSubscriber.Bus.MOD)
public class Config {

    /**
     * The settings constructors below share this builder; each one opens and closes its own
     * section on it, so their values all end up in the spec built into SPEC. Java forbids the
     * settings fields from naming it by its simple name before its declaration, and static
     * initializers run top to bottom, so it must stay above them.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // =====================================================================
    // ====================  一、全局额度配置  =================================
    // =====================================================================

    /**
     * 召唤额度系统：玩家初始额度与额度上限。
     */
    public static final CreditSettings CREDIT = new CreditSettings(BUILDER);

    /**
     * Holds the starting and maximum credit values, which defaultCredit() and maxCredit() further
     * down read back as plain ints.
     */
    public static class CreditSettings {
        /** 玩家初始召唤额度（进入世界时获得的额度） */
        public final ModConfigSpec.IntValue defaultCredit;
        /** 玩家可拥有的最大召唤额度上限（防止返还时溢出） */
        public final ModConfigSpec.IntValue maxCredit;

        /**
         * Runs once, from the CREDIT field initializer, while the builder is still collecting
         * entries for SPEC.
         */
        CreditSettings(ModConfigSpec.Builder b) {
            // Opens the summon_credit table, so every key defined before the matching pop is
            // written under it, for example summon_credit.defaultCredit in the file.
            b.push("summon_credit");
            // The range 1 to Integer.MAX_VALUE means a file value of 0 or below fails validation.
            // The spec does not relate defaultCredit to maxCredit: each is checked only against
            // its own range, so a file can hold a default above the maximum. worldRestart() marks
            // the entry as needing a world reload, which matches the note in its comment text.
            defaultCredit = b.comment(
                        "玩家初始召唤额度（进入世界时获得的额度）。默认 50 点。",
                        "修改需要重新进入世界才能对新玩家生效。")
                .translation("config.wcryptidcovemod.credit.default")
                .worldRestart()
                .defineInRange("defaultCredit", 50, 1, Integer.MAX_VALUE);
            // Same bounds as defaultCredit and also flagged with worldRestart(). The header text
            // of the two cost tables says a summon's total cost is clamped into [1, maxCredit], so
            // lowering this value lowers the most any single summon can cost.
            maxCredit = b.comment(
                        "玩家可拥有的最大召唤额度上限（防止返还时溢出）。默认 50 点。")
                .translation("config.wcryptidcovemod.credit.max")
                .worldRestart()
                .defineInRange("maxCredit", 50, 1, Integer.MAX_VALUE);
            // Each push needs a matching pop before the next settings class runs. Without this
            // one, every later table would nest inside summon_credit and every path below would
            // change.
            b.pop();
        }
    }

    // =====================================================================
    // ====================  二、召唤法杖参数  =================================
    // =====================================================================

    /**
     * 召唤法杖核心参数。所有玩家共享同一份配置。
     */
    public static final StaffSettings STAFF = new StaffSettings(BUILDER);

    /**
     * Groups the amethyst_staff table: spawn radius, summon lifetime, the two cooldown values, the
     * slime and magma cube health multipliers and the particle ray length. The getters
     * summonRadius(), summonLifespanTicks(), cooldownTicksPerCredit(), minCooldownTicks(),
     * slimeHpMul(), magmaCubeHpMul() and staffRaycastDistance() read these back.
     */
    public static class StaffSettings {
        /**
         * 召唤物随机生成的平面半径（以玩家为中心，单位：格）。
         */
        public final ModConfigSpec.DoubleValue summonRadius;

        /**
         * 召唤物存活时间（单位：tick，20 tick = 1 秒）。
         * 默认 3600 tick = 180 秒 = 3 分钟。
         */
        public final ModConfigSpec.IntValue summonLifespanTicks;

        /**
         * 法杖右键冷却的每点额度对应的 tick 数。
         * 总冷却 = totalCost * cooldownTicksPerCredit。
         * 默认 20 tick = 1 秒/额度。
         */
        public final ModConfigSpec.IntValue cooldownTicksPerCredit;

        /**
         * 法杖右键最小冷却（即使额度很低也至少要等这么久，避免"零冷却"刷屏）。
         */
        public final ModConfigSpec.IntValue minCooldownTicks;

        /**
         * 史莱姆（嘲讽型）基础血量倍率。
         * 小史莱姆（通过小史莱姆核心召唤）固定 50 不受此影响。
         */
        public final ModConfigSpec.DoubleValue slimeHpMultiplier;

        /**
         * 岩浆怪（嘲讽+火反型）基础血量倍率。
         */
        public final ModConfigSpec.DoubleValue magmaCubeHpMultiplier;

        /**
         * 法杖射线的最大距离，单位：格，仅用于客户端粒子特效显示。
         * 默认 20 格。
         */
        public final ModConfigSpec.DoubleValue raycastDistance;

        /**
         * Defines seven entries in one table. None is flagged worldRestart(), unlike the credit
         * values.
         */
        StaffSettings(ModConfigSpec.Builder b) {
            // All seven staff keys live under amethyst_staff until the pop at the end of this
            // constructor.
            b.push("amethyst_staff");

            // A double in blocks, from 1.0 to 64.0, so the spawn area around the player is between
            // one block and four chunks in radius.
            summonRadius = b.comment(
                        "法杖召唤生物的生成半径（以玩家为中心，水平方向最大距离）。默认 10 格。")
                .translation("config.wcryptidcovemod.staff.summonRadius")
                .defineInRange("summonRadius", 10.0, 1.0, 64.0);

            // At 20 ticks per second, the range 20 to 72000 runs from 1 second to 3600 seconds,
            // one hour. The reload handler divides this value by 20 to log it in seconds.
            summonLifespanTicks = b.comment(
                        "法杖召唤物的最大存活时间（tick，20 tick = 1 秒）。默认 3600 tick = 180 秒 = 3 分钟。")
                .translation("config.wcryptidcovemod.staff.lifespanTicks")
                .defineInRange("summonLifespanTicks", 3600, 20, 72000);

            // Using the formula in the field comment, a summon with totalCost 3 and the default of
            // 20 gives 3 × 20 = 60 ticks, 3 seconds. The lower bound 0 is accepted, and then the
            // formula yields 0, so minCooldownTicks is what the field comment relies on to keep a
            // wait.
            cooldownTicksPerCredit = b.comment(
                        "法杖右键冷却：每 1 点召唤额度对应的冷却 tick 数。",
                        "默认 20 tick = 1 秒。总冷却 = totalCost * cooldownTicksPerCredit。")
                .translation("config.wcryptidcovemod.staff.cooldownPerCredit")
                .defineInRange("cooldownTicksPerCredit", 20, 0, 200);

            // From 0 to 400 ticks, up to 20 seconds. Setting both this and cooldownTicksPerCredit
            // to 0 leaves nothing in this config that adds a wait between staff uses.
            minCooldownTicks = b.comment(
                        "法杖右键最小冷却 tick（避免极低额度时几乎无冷却）。默认 20 tick = 1 秒。")
                .translation("config.wcryptidcovemod.staff.minCooldown")
                .defineInRange("minCooldownTicks", 20, 0, 400);

            // A factor on base health, not an absolute health. With the default 5.0, a base of 16
            // would become 80. The floor 1.0 means the setting can never scale health below base.
            slimeHpMultiplier = b.comment(
                        "法杖召唤的史莱姆（嘲讽型）基础血量倍率。默认 ×5.0。",
                        "小史莱姆（通过小史莱姆核心召唤）固定血量 50 不受此影响。")
                .translation("config.wcryptidcovemod.staff.slimeHpMul")
                .defineInRange("slimeHpMultiplier", 5.0, 1.0, 50.0);

            // Same range as the slime multiplier, 1.0 to 50.0. The default 2.0 turns a base of 16
            // into 32.
            magmaCubeHpMultiplier = b.comment(
                        "法杖召唤的岩浆怪（嘲讽+火反型）基础血量倍率。默认 ×2.0。")
                .translation("config.wcryptidcovemod.staff.magmaCubeHpMul")
                .defineInRange("magmaCubeHpMultiplier", 2.0, 1.0, 50.0);

            // Capped at 128 blocks, the same upper bound as the two wand ray settings. Each of the
            // three lives in its own table under the key raycastDistance, so changing one leaves
            // the others alone.
            raycastDistance = b.comment(
                        "法杖射线的最大距离（仅用于客户端粒子特效显示）。默认 20 格。")
                .translation("config.wcryptidcovemod.staff.raycastDistance")
                .defineInRange("raycastDistance", 20.0, 1.0, 128.0);

            // Closes amethyst_staff before the PVP settings open their own table.
            b.pop();
        }
    }

    // =====================================================================
    // ====================  三、PVP 全局开关（仅决定初始值）=====================
    // =====================================================================

    /**
     * 全局 PVP 开关的初始值，仅在服务器 / 存档首次加载时使用；
     * 之后由主机 / OP 通过法杖 UI 切换。
     */
    public static final PvpSettings PVP = new PvpSettings(BUILDER);

    /**
     * Only the initial state of the global PVP switch lives here. According to the comments, the
     * live switch is toggled in game, so editing this value does not touch a world whose switch is
     * already set.
     */
    public static class PvpSettings {
        /**
         * 服务器 / 存档首次加载时，全局 PVP 开关的默认状态。
         * true = 所有召唤物可以攻击其他玩家及其召唤物/宠物；
         * false = 召唤物只攻击怪物，不攻击其他玩家阵营。
         */
        public final ModConfigSpec.BooleanValue defaultGlobalPvpEnabled;

        /**
         * Defines a single boolean inside the global_pvp table.
         */
        PvpSettings(ModConfigSpec.Builder b) {
            b.push("global_pvp");
            // Boolean entries use define() with no range. worldRestart() marks the entry like the
            // credit values, and defaultGlobalPvpEnabled() reads it back.
            defaultGlobalPvpEnabled = b.comment(
                        "服务器 / 存档首次加载时，全局 PVP 开关的默认状态。",
                        "true = 所有召唤物可以攻击其他玩家及其召唤物/宠物；",
                        "false = 召唤物只攻击怪物，不攻击其他玩家阵营。",
                        "主机 / OP 可以在游戏中通过法杖 UI 的 PVP 按钮随时切换，",
                        "此值仅决定「首次加载」时的初始状态。修改需要重启游戏/重新开档生效。")
                .translation("config.wcryptidcovemod.pvp.defaultGlobal")
                .worldRestart()
                .define("defaultGlobalPvpEnabled", false);
            // Closes global_pvp.
            b.pop();
        }
    }

    // =====================================================================
    // ====================  四、指挥之杖参数  =================================
    // =====================================================================

    /**
     * 指挥之杖参数。所有玩家共享同一份配置。
     */
    public static final CommandWandSettings CMD_WAND = new CommandWandSettings(BUILDER);

    /**
     * Seven wand values in the command_wand table: three cooldowns, a glow duration, two integer
     * radii and a double ray length. The cmdWand* getters further down read them, and the three
     * cooldowns share a range of 0 to 2400 ticks, up to 120 seconds.
     */
    public static class CommandWandSettings {
        /** 攻击标记模式冷却：默认 0 tick */
        public final ModConfigSpec.IntValue attackMarkCooldownTicks;
        /** 单体移动冷却：默认 60 tick */
        public final ModConfigSpec.IntValue singleMoveCooldownTicks;
        /** 范围控制移动冷却：默认 60 tick */
        public final ModConfigSpec.IntValue rangeMoveCooldownTicks;
        /** 发光效果持续时间：默认 60 tick */
        public final ModConfigSpec.IntValue glowDurationTicks;
        /** 范围控制模式的扫描半径：默认 3 格 */
        public final ModConfigSpec.IntValue rangeRadius;
        /** 范围移动时多个召唤物分散半径：默认 3 格 */
        public final ModConfigSpec.IntValue moveTargetSpread;
        /** 指挥之杖射线最大距离：默认 64 格 */
        public final ModConfigSpec.DoubleValue raycastDistance;

        /**
         * Opens command_wand. The seven defines that follow each chain comment, translation key
         * and range before the value is created.
         */
        CommandWandSettings(ModConfigSpec.Builder b) {
            b.push("command_wand");
            // Unlike the two move cooldowns, this one defaults to 0, so attack marking has no wait
            // unless a server raises it.
            attackMarkCooldownTicks = b.comment("指挥之杖「攻击标记」模式冷却（tick）。默认 0 tick = 0 秒。")
                    .translation("config.wcryptidcovemod.cmdWand.attackCd")
                    .defineInRange("attackMarkCooldownTicks", 0, 0, 2400);
            // Single and range moves default to the same 60 ticks but are separate keys, so each
            // can be tuned without the other.
            singleMoveCooldownTicks = b.comment("指挥之杖「单体移动」成功后冷却（tick）。默认 60 tick = 3 秒。")
                    .translation("config.wcryptidcovemod.cmdWand.singleMoveCd")
                    .defineInRange("singleMoveCooldownTicks", 60, 0, 2400);
            rangeMoveCooldownTicks = b.comment("指挥之杖「范围控制移动」成功后冷却（tick）。默认 60 tick = 3 秒。")
                    .translation("config.wcryptidcovemod.cmdWand.rangeMoveCd")
                    .defineInRange("rangeMoveCooldownTicks", 60, 0, 2400);
            // The glow range starts at 20 ticks rather than 0, so the configured glow is never
            // shorter than one second. The cap of 1200 ticks is one minute.
            glowDurationTicks = b.comment("指挥之杖选中召唤物后的发光效果持续时间（tick）。默认 60 tick = 3 秒。")
                    .translation("config.wcryptidcovemod.cmdWand.glowDuration")
                    .defineInRange("glowDurationTicks", 60, 20, 1200);
            // rangeRadius and moveTargetSpread are integers from 1 to 16 blocks, so fractional
            // radii cannot be set. The scan radius is measured from the selected central summon,
            // as the comment text says.
            rangeRadius = b.comment("指挥之杖「范围控制」模式：以选中中心召唤物为基准的扫描半径（格）。默认 3 格。")
                    .translation("config.wcryptidcovemod.cmdWand.rangeRadius")
                    .defineInRange("rangeRadius", 3, 1, 16);
            moveTargetSpread = b.comment("指挥之杖范围移动时，多个召唤物分散到目标点周围的半径（格）。默认 3 格。")
                    .translation("config.wcryptidcovemod.cmdWand.moveSpread")
                    .defineInRange("moveTargetSpread", 3, 1, 16);
            // Defaults to 64 blocks, more than three times the staff's and recall wand's default
            // of 20, within the same cap of 128.
            raycastDistance = b.comment("指挥之杖射线最大距离（格）。默认 64 格。")
                    .translation("config.wcryptidcovemod.cmdWand.raycastDistance")
                    .defineInRange("raycastDistance", 64.0, 1.0, 128.0);
            // Closes command_wand.
            b.pop();
        }
    }

    // =====================================================================
    // ====================  五、回收之杖参数  =================================
    // =====================================================================

    /**
     * 回收之杖参数。所有玩家共享同一份配置。
     */
    public static final RecallWandSettings RECALL_WAND = new RecallWandSettings(BUILDER);

    /**
     * Holds the recall wand's cooldown and ray length in the recall_wand table, read by
     * recallWandCdTicks() and recallWandRaycastDistance().
     */
    public static class RecallWandSettings {
        /** 回收成功冷却：默认 200 tick */
        public final ModConfigSpec.IntValue cooldownTicks;
        /** 回收之杖射线最大距离：默认 20 格 */
        public final ModConfigSpec.DoubleValue raycastDistance;

        RecallWandSettings(ModConfigSpec.Builder b) {
            b.push("recall_wand");
            // The range of 0 to 7200 ticks allows up to 360 seconds, six minutes, and 0 removes
            // the wait after a successful recall.
            cooldownTicks = b.comment("回收之杖成功回收己方召唤物后的冷却（tick）。默认 200 tick = 10 秒。")
                    .translation("config.wcryptidcovemod.recallWand.cooldown")
                    .defineInRange("cooldownTicks", 200, 0, 7200);
            // Its own raycastDistance key under recall_wand, independent of the staff and command
            // wand values with the same name.
            raycastDistance = b.comment("回收之杖射线最大距离（格）。默认 20 格。")
                    .translation("config.wcryptidcovemod.recallWand.raycastDistance")
                    .defineInRange("raycastDistance", 20.0, 1.0, 128.0);
            // Closes recall_wand.
            b.pop();
        }
    }

    // =====================================================================
    // ====================  六、召唤物技能参数  =================================
    // =====================================================================

    /**
     * 召唤物技能参数（嘲讽、挖掘疲劳、火反）。
     */
    public static final AbilitySettings ABILITY = new AbilitySettings(BUILDER);

    /**
     * Timings for the taunt and mining-fatigue abilities and the magma cube fire-back. Intervals
     * and durations are in ticks, except magmaCubeFirebackSeconds, which is in whole seconds, so
     * its default of 2 is 40 ticks.
     */
    public static class AbilitySettings {
        /** 嘲讽类召唤物「嘲讽」的触发间隔 tick。默认 60 tick = 3 秒 */
        public final ModConfigSpec.IntValue slimeTauntIntervalTicks;
        /** 嘲讽类召唤物「嘲讽」的基础作用半径。已在代码中按同类叠加。默认 5 格 */
        public final ModConfigSpec.DoubleValue slimeTauntRadius;

        /** 远古守卫者「挖掘疲劳」的触发间隔 tick。默认 20 秒 = 400 tick */
        public final ModConfigSpec.IntValue elderFatigueIntervalTicks;
        /** 远古守卫者「挖掘疲劳」的作用半径。默认 7 格 */
        public final ModConfigSpec.DoubleValue elderFatigueRadius;
        /** 远古守卫者「挖掘疲劳」的持续时间。默认 20 秒 = 400 tick */
        public final ModConfigSpec.IntValue elderFatigueDurationTicks;
        /** 远古守卫者「挖掘疲劳」的等级（amplifier，从 0 开始）。默认 amplifier 2 = 挖掘疲劳 III */
        public final ModConfigSpec.IntValue elderFatigueAmplifier;

        /** 岩浆怪「火反」能力：攻击者被点燃的秒数。默认 2 秒 */
        public final ModConfigSpec.IntValue magmaCubeFirebackSeconds;

        /**
         * Opens summon_abilities for seven entries.
         */
        AbilitySettings(ModConfigSpec.Builder b) {
            b.push("summon_abilities");

            // The floor of 20 ticks limits the taunt to at most once per second, and the cap of
            // 2400 ticks is two minutes.
            slimeTauntIntervalTicks = b.comment(
                        "嘲讽类（盾牌/粘液块装备的召唤物，或史莱姆/岩浆怪本体）「嘲讽」技能触发间隔（tick）。默认 60 tick = 3 秒。",
                        "嘲讽类物品叠加时，嘲讽半径 +1/件；三嘲讽判定后再 +1 格。")
                .translation("config.wcryptidcovemod.ability.slimeTauntInterval")
                .defineInRange("slimeTauntIntervalTicks", 60, 20, 2400);

            // A double from 1.0 to 32.0 blocks. Per its comment, this is the radius before the
            // per-item and triple-taunt additions described in the interval entry.
            slimeTauntRadius = b.comment(
                        "嘲讽类召唤物「嘲讽」技能基础作用半径（格）。已在代码中按同类叠加，默认 5 格。")
                .translation("config.wcryptidcovemod.ability.slimeTauntRadius")
                .defineInRange("slimeTauntRadius", 5.0, 1.0, 32.0);

            // The interval floor is 40 ticks, two seconds. With defaults the interval and the
            // effect duration are both 400 ticks, so each application lasts exactly one interval.
            elderFatigueIntervalTicks = b.comment(
                        "远古守卫者「挖掘疲劳」技能触发间隔（tick）。默认 400 tick = 20 秒。")
                .translation("config.wcryptidcovemod.ability.elderFatigueInterval")
                .defineInRange("elderFatigueIntervalTicks", 400, 40, 7200);

            // A double from 1.0 to 64.0 blocks around the guardian.
            elderFatigueRadius = b.comment(
                        "远古守卫者「挖掘疲劳」技能作用半径（格）。默认 7 格。")
                .translation("config.wcryptidcovemod.ability.elderFatigueRadius")
                .defineInRange("elderFatigueRadius", 7.0, 1.0, 64.0);

            elderFatigueDurationTicks = b.comment(
                        "远古守卫者施加的「挖掘疲劳」效果持续时间（tick）。默认 400 tick = 20 秒。")
                .translation("config.wcryptidcovemod.ability.elderFatigueDuration")
                .defineInRange("elderFatigueDurationTicks", 400, 20, 7200);

            // Amplifiers count from 0, so the level shown in game is amplifier + 1. The cap of 9
            // therefore shows as level 10.
            elderFatigueAmplifier = b.comment(
                        "远古守卫者施加的「挖掘疲劳」效果等级（amplifier，从 0 开始计数）。",
                        "默认 2 = 挖掘疲劳 III。")
                .translation("config.wcryptidcovemod.ability.elderFatigueAmplifier")
                .defineInRange("elderFatigueAmplifier", 2, 0, 9);

            // Whole seconds from 1 to 30. Since 0 is outside the range, the fire-back cannot be
            // set to zero seconds here.
            magmaCubeFirebackSeconds = b.comment(
                        "岩浆怪「火反」能力：攻击者被点燃的秒数。默认 2 秒。")
                .translation("config.wcryptidcovemod.ability.magmaCubeFireback")
                .defineInRange("magmaCubeFirebackSeconds", 2, 1, 30);

            // Closes summon_abilities.
            b.pop();
        }
    }

    // =====================================================================
    // ====================  七、跟随传送与回血参数  =============================
    // =====================================================================

    /**
     * 跟随传送 / 回血参数。
     */
    public static final FollowSettings FOLLOW = new FollowSettings(BUILDER);

    /**
     * Distance, cooldown and regeneration interval used while summons follow their owner, read
     * through followTeleportDistance(), followTeleportCdTicks() and regenIntervalTicks().
     */
    public static class FollowSettings {
        /**
         * 召唤物与主人距离超过多少格时直接传送（防止距离太远丢失）。
         */
        public final ModConfigSpec.DoubleValue teleportDistance;
        /**
         * 召唤物跟随传送的最小间隔 tick（防止频繁瞬移抖动）。
         */
        public final ModConfigSpec.IntValue teleportCooldownTicks;
        /**
         * 召唤物（带生命回复能力时）触发回血的间隔 tick。
         */
        public final ModConfigSpec.IntValue regenIntervalTicks;

        /**
         * Opens follow_and_teleport for three entries.
         */
        FollowSettings(ModConfigSpec.Builder b) {
            b.push("follow_and_teleport");
            // A double in blocks between 5 and 256. With the default 40, a summon may drift up to
            // 40 blocks from its owner before the comment's teleport applies.
            teleportDistance = b.comment(
                        "召唤物与主人距离超过多少格时直接传送（防止距离太远丢失）。默认 40 格。")
                .translation("config.wcryptidcovemod.follow.teleportDistance")
                .defineInRange("teleportDistance", 40.0, 5.0, 256.0);
            // 0 is allowed and leaves no minimum gap between follow teleports. The default of 40
            // ticks is 2 seconds.
            teleportCooldownTicks = b.comment(
                        "召唤物跟随传送的最小间隔 tick（防止频繁瞬移抖动）。默认 40 tick = 2 秒。")
                .translation("config.wcryptidcovemod.follow.teleportCd")
                .defineInRange("teleportCooldownTicks", 40, 0, 400);
            // The floor of 10 ticks, half a second, is the shortest regeneration interval a file
            // can set. The cap of 600 ticks is 30 seconds.
            regenIntervalTicks = b.comment(
                        "召唤物（带生命回复能力时）触发回血的间隔 tick。默认 40 tick = 2 秒。")
                .translation("config.wcryptidcovemod.follow.regenInterval")
                .defineInRange("regenIntervalTicks", 40, 10, 600);
            // Closes follow_and_teleport.
            b.pop();
        }
    }

    // =====================================================================
    // ===========  八、二号栏：属性加成材料 cost + effect  =================
    // 铁剑/铁斧/铁胸甲/下界合金剑/下界合金斧/下界合金胸甲/火药/活塞/
    // 粘性活塞/糖/金苹果/附魔金苹果/玻璃
    // =====================================================================

    public static final Slot2AttrCostSettings SLOT2_COST = new Slot2AttrCostSettings(BUILDER);
    /**
     * The cost object is created first, so slot2_attr_costs is defined before slot2_attr_effects.
     * Both tables hold a weapons_and_armor and a special_effects subtable; these do not collide
     * because their parent tables differ.
     */
    public static final Slot2AttrEffectSettings SLOT2_EFFECT = new Slot2AttrEffectSettings(BUILDER);

    /** 属性加成材料的额外召唤额度占用。 */
    public static class Slot2AttrCostSettings {
        // ── 武器 / 护甲类（攻击属性加成）──
        public final ModConfigSpec.IntValue ironSwordCostAdd;
        /**
         * Each cost below is an extra credit count, from 0 to 50, added to a summon's total.
         * Setting 0 makes the material free in credits while its entries in the effect table still
         * apply.
         */
        public final ModConfigSpec.IntValue ironAxeCostAdd;
        public final ModConfigSpec.IntValue ironChestCostAdd;
        public final ModConfigSpec.IntValue netheriteSwordCostAdd;
        public final ModConfigSpec.IntValue netheriteAxeCostAdd;
        public final ModConfigSpec.IntValue netheriteChestCostAdd;

        // ── 特效类 ──
        public final ModConfigSpec.IntValue gunpowderCostAdd;
        public final ModConfigSpec.IntValue pistonCostAdd;
        public final ModConfigSpec.IntValue stickyPistonCostAdd;
        public final ModConfigSpec.IntValue sugarCostAdd;
        public final ModConfigSpec.IntValue goldenAppleCostAdd;
        public final ModConfigSpec.IntValue enchantedGoldenAppleCostAdd;
        public final ModConfigSpec.IntValue glassCostAdd;

        /**
         * Pushes are two levels deep here. Each inner table is popped before the next opens, and
         * the final pop closes the outer table, giving paths such as
         * slot2_attr_costs.weapons_and_armor.ironSwordCostAdd.
         */
        Slot2AttrCostSettings(ModConfigSpec.Builder b) {
            b.push("slot2_attr_costs");
            b.comment("每种属性加成材料的额外召唤额度占用（与召唤物 baseCost、能力材料 cost 相加，最终 clamp 到 [1, maxCredit]）。")
                    .translation("config.wcryptidcovemod.slot2_cost._header");

            // First inner table, for the six weapon and armor costs.
            b.push("weapons_and_armor");
            // Applying the clamp from the header text: baseCost 3 plus a netherite sword (2) plus
            // a blaze powder ability (2) totals 7. With maxCredit at 5, that becomes 5, and with
            // every add set to 0 and a baseCost of 0, the clamp raises it to 1.
            ironSwordCostAdd = b.comment("铁剑属性材料：+1 额度",
                    "默认 1（每只召唤物总消耗 +1）。修改需重新进入世界生效。")
                    .translation("config.wcryptidcovemod.slot2_cost.ironSwordCostAdd")
                    .defineInRange("ironSwordCostAdd", 1, 0, 50);
            ironAxeCostAdd = b.comment("铁斧属性材料：+1 额度",
                    "默认 1。").translation("config.wcryptidcovemod.slot2_cost.ironAxeCostAdd")
                    .defineInRange("ironAxeCostAdd", 1, 0, 50);
            ironChestCostAdd = b.comment("铁胸甲属性材料：+1 额度",
                    "默认 1。").translation("config.wcryptidcovemod.slot2_cost.ironChestCostAdd")
                    .defineInRange("ironChestCostAdd", 1, 0, 50);
            netheriteSwordCostAdd = b.comment("下界合金剑属性材料：+2 额度",
                    "默认 2。").translation("config.wcryptidcovemod.slot2_cost.netheriteSwordCostAdd")
                    .defineInRange("netheriteSwordCostAdd", 2, 0, 50);
            netheriteAxeCostAdd = b.comment("下界合金斧属性材料：+2 额度",
                    "默认 2。").translation("config.wcryptidcovemod.slot2_cost.netheriteAxeCostAdd")
                    .defineInRange("netheriteAxeCostAdd", 2, 0, 50);
            netheriteChestCostAdd = b.comment("下界合金胸甲属性材料：+2 额度",
                    "默认 2。").translation("config.wcryptidcovemod.slot2_cost.netheriteChestCostAdd")
                    .defineInRange("netheriteChestCostAdd", 2, 0, 50);
            // Closes weapons_and_armor so that special_effects opens beside it, not inside it.
            b.pop();

            // Second inner table under slot2_attr_costs, holding the seven special material costs.
            b.push("special_effects");
            gunpowderCostAdd = b.comment("火药属性材料：+1 额度",
                    "默认 1。").translation("config.wcryptidcovemod.slot2_cost.gunpowderCostAdd")
                    .defineInRange("gunpowderCostAdd", 1, 0, 50);
            pistonCostAdd = b.comment("活塞属性材料：+1 额度",
                    "默认 1。").translation("config.wcryptidcovemod.slot2_cost.pistonCostAdd")
                    .defineInRange("pistonCostAdd", 1, 0, 50);
            stickyPistonCostAdd = b.comment("粘性活塞属性材料：+1 额度",
                    "默认 1。").translation("config.wcryptidcovemod.slot2_cost.stickyPistonCostAdd")
                    .defineInRange("stickyPistonCostAdd", 1, 0, 50);
            sugarCostAdd = b.comment("糖属性材料：+1 额度",
                    "默认 1。").translation("config.wcryptidcovemod.slot2_cost.sugarCostAdd")
                    .defineInRange("sugarCostAdd", 1, 0, 50);
            goldenAppleCostAdd = b.comment("金苹果属性材料：+1 额度",
                    "默认 1。").translation("config.wcryptidcovemod.slot2_cost.goldenAppleCostAdd")
                    .defineInRange("goldenAppleCostAdd", 1, 0, 50);
            // The only special material here whose default cost is 2; the other six default to 1.
            enchantedGoldenAppleCostAdd = b.comment("附魔金苹果属性材料：+2 额度",
                    "默认 2。").translation("config.wcryptidcovemod.slot2_cost.enchantedGoldenAppleCostAdd")
                    .defineInRange("enchantedGoldenAppleCostAdd", 2, 0, 50);
            glassCostAdd = b.comment("玻璃属性材料：+1 额度",
                    "默认 1。").translation("config.wcryptidcovemod.slot2_cost.glassCostAdd")
                    .defineInRange("glassCostAdd", 1, 0, 50);
            // Closes special_effects. The outer table is still open.
            b.pop();

            // Closes slot2_attr_costs itself. Without this pop, the effect settings built next
            // would nest under the cost table.
            b.pop();
        }
    }

    /** 属性加成材料生效时，每个维度的具体数值。 */
    public static class Slot2AttrEffectSettings {
        // ── 武器 / 护甲类（攻击属性加成）──
        public final ModConfigSpec.DoubleValue ironSwordDamageAdd;
        /**
         * Fields ending in Add are flat amounts added to an attribute, fields ending in Mul are
         * factors where 1.0 leaves the value unchanged, and the MulAdd fields are added to a
         * factor rather than multiplied in, as the glass and golden apple comments describe.
         */
        public final ModConfigSpec.DoubleValue ironAxeDamageAdd;
        public final ModConfigSpec.DoubleValue ironAxeAttackSpeedMul;
        public final ModConfigSpec.DoubleValue ironChestArmorAdd;
        public final ModConfigSpec.DoubleValue netheriteSwordDamageAdd;
        public final ModConfigSpec.DoubleValue netheriteSwordHealthMul;
        public final ModConfigSpec.DoubleValue netheriteAxeDamageAdd;
        public final ModConfigSpec.DoubleValue netheriteAxeAttackSpeedMul;
        public final ModConfigSpec.DoubleValue netheriteAxeHealthMul;
        public final ModConfigSpec.DoubleValue netheriteChestArmorAdd;
        public final ModConfigSpec.DoubleValue netheriteChestToughnessAdd;
        public final ModConfigSpec.DoubleValue netheriteChestKbResistAdd;
        public final ModConfigSpec.DoubleValue netheriteChestDamageMul;
        public final ModConfigSpec.DoubleValue netheriteChestSpeedMul;

        // ── 特效类 ──
        public final ModConfigSpec.IntValue gunpowderRadiusPlus;
        /**
         * Three fields in this group are integers: gunpowderRadiusPlus, pistonKbExtra and
         * stickyPistonKbExtra are whole-block amounts that the comments say are written to NBT.
         * The rest of the effect values are doubles.
         */
        public final ModConfigSpec.DoubleValue gunpowderDamageMul;
        public final ModConfigSpec.IntValue pistonKbExtra;
        public final ModConfigSpec.IntValue stickyPistonKbExtra;
        public final ModConfigSpec.DoubleValue sugarSpeedAdd;
        public final ModConfigSpec.DoubleValue sugarHealthMul;
        public final ModConfigSpec.DoubleValue goldenAppleHealthMulAdd;
        public final ModConfigSpec.DoubleValue goldenAppleHealthAdd;
        public final ModConfigSpec.DoubleValue enchantedGoldenAppleHealthMulAdd;
        public final ModConfigSpec.DoubleValue enchantedGoldenAppleHealthAdd;
        public final ModConfigSpec.DoubleValue glassDamageMulAdd;
        public final ModConfigSpec.DoubleValue glassHealthMul;

        /**
         * Mirrors the cost constructor's layout: an outer slot2_attr_effects table with the same
         * two inner tables, pushed and popped in the same order.
         */
        Slot2AttrEffectSettings(ModConfigSpec.Builder b) {
            b.push("slot2_attr_effects");
            b.comment("属性加成材料生效时，每个维度的具体数值。修改后重新召唤生物生效。")
                    .translation("config.wcryptidcovemod.slot2_effect._header");

            // Opens weapons_and_armor inside slot2_attr_effects.
            b.push("weapons_and_armor");
            ironSwordDamageAdd = b.comment("铁剑：攻击伤害 +2 数值（不改变倍率）",
                    "默认 2.0。").translation("config.wcryptidcovemod.slot2_effect.ironSwordDamageAdd")
                    .defineInRange("ironSwordDamageAdd", 2.0, 0.0, 30.0);
            // Flat damage added per the comment. The iron axe trades 1 more damage than the iron
            // sword for the attack-speed factor defined next.
            ironAxeDamageAdd = b.comment("铁斧：攻击伤害 +3 数值",
                    "默认 3.0。").translation("config.wcryptidcovemod.slot2_effect.ironAxeDamageAdd")
                    .defineInRange("ironAxeDamageAdd", 3.0, 0.0, 30.0);
            // A factor on attack speed: a base of 1.6 attacks per second becomes 1.28 with the
            // default 0.8. The floor of 0.1 keeps the factor above zero.
            ironAxeAttackSpeedMul = b.comment("铁斧：攻击速度倍率（1.0 = 不变，0.8 = 降低 20%）",
                    "默认 0.8。").translation("config.wcryptidcovemod.slot2_effect.ironAxeAttackSpeedMul")
                    .defineInRange("ironAxeAttackSpeedMul", 0.8, 0.1, 3.0);
            ironChestArmorAdd = b.comment("铁胸甲：护甲值 +6 数值",
                    "默认 6.0（约 3 个护甲图标）。").translation("config.wcryptidcovemod.slot2_effect.ironChestArmorAdd")
                    .defineInRange("ironChestArmorAdd", 6.0, 0.0, 30.0);
            // The netherite sword adds 5 flat damage but pairs it with the health factor below,
            // unlike the iron sword, which has no drawback entry.
            netheriteSwordDamageAdd = b.comment("下界合金剑：攻击伤害 +5 数值",
                    "默认 5.0。").translation("config.wcryptidcovemod.slot2_effect.netheriteSwordDamageAdd")
                    .defineInRange("netheriteSwordDamageAdd", 5.0, 0.0, 40.0);
            // With the default 0.8, a summon with 20 max health drops to 16. The netherite axe
            // uses the same default in its own key.
            netheriteSwordHealthMul = b.comment("下界合金剑：最大生命倍率（0.8 = 降低 20%）",
                    "默认 0.8。").translation("config.wcryptidcovemod.slot2_effect.netheriteSwordHealthMul")
                    .defineInRange("netheriteSwordHealthMul", 0.8, 0.1, 5.0);
            netheriteAxeDamageAdd = b.comment("下界合金斧：攻击伤害 +5 数值",
                    "默认 5.0。").translation("config.wcryptidcovemod.slot2_effect.netheriteAxeDamageAdd")
                    .defineInRange("netheriteAxeDamageAdd", 5.0, 0.0, 40.0);
            netheriteAxeAttackSpeedMul = b.comment("下界合金斧：攻击速度倍率（0.75 = 降低 25%）",
                    "默认 0.75。").translation("config.wcryptidcovemod.slot2_effect.netheriteAxeAttackSpeedMul")
                    .defineInRange("netheriteAxeAttackSpeedMul", 0.75, 0.1, 3.0);
            netheriteAxeHealthMul = b.comment("下界合金斧：最大生命倍率（0.8 = 降低 20%）",
                    "默认 0.8。").translation("config.wcryptidcovemod.slot2_effect.netheriteAxeHealthMul")
                    .defineInRange("netheriteAxeHealthMul", 0.8, 0.1, 5.0);
            // Flat armor and toughness additions for the netherite chestplate. Its drawbacks are
            // the damage and speed factors defined after the knockback entry.
            netheriteChestArmorAdd = b.comment("下界合金胸甲：护甲值 +10 数值",
                    "默认 10.0。").translation("config.wcryptidcovemod.slot2_effect.netheriteChestArmorAdd")
                    .defineInRange("netheriteChestArmorAdd", 10.0, 0.0, 40.0);
            netheriteChestToughnessAdd = b.comment("下界合金胸甲：护甲韧性 +4 数值",
                    "默认 4.0。").translation("config.wcryptidcovemod.slot2_effect.netheriteChestToughnessAdd")
                    .defineInRange("netheriteChestToughnessAdd", 4.0, 0.0, 20.0);
            netheriteChestKbResistAdd = b.comment("下界合金胸甲：击退抗性 +N（最终 clamp 0~1.0；值 ≥1.0 表示完全免疫击退）",
                    "默认 2.0（大于 1.0，最终被 clamp 为 1.0 = 完全免疫击退，与原代码一致）。").translation("config.wcryptidcovemod.slot2_effect.netheriteChestKbResistAdd")
                    .defineInRange("netheriteChestKbResistAdd", 2.0, 0.0, 5.0);
            // Offsets the chestplate's defensive gains: with the default 0.8, a hit of 10 damage
            // lands as 8.
            netheriteChestDamageMul = b.comment("下界合金胸甲：造成伤害倍率（0.8 = 降低 20%，防止过于 OP）",
                    "默认 0.8。").translation("config.wcryptidcovemod.slot2_effect.netheriteChestDamageMul")
                    .defineInRange("netheriteChestDamageMul", 0.8, 0.1, 3.0);
            // A factor on movement speed, so a base of 0.25 becomes 0.2 with the default 0.8.
            netheriteChestSpeedMul = b.comment("下界合金胸甲：移动速度倍率（0.8 = 降低 20%）",
                    "默认 0.8。").translation("config.wcryptidcovemod.slot2_effect.netheriteChestSpeedMul")
                    .defineInRange("netheriteChestSpeedMul", 0.8, 0.1, 3.0);
            // Closes the effects' weapons_and_armor table.
            b.pop();

            // Opens the effects' special_effects table beside it.
            b.push("special_effects");
            // An integer number of blocks added to explosion radius. 0 turns the bonus off while
            // the material's cost entry remains.
            gunpowderRadiusPlus = b.comment("火药：爆炸半径 +N 格（写入 NBT，供爆炸事件叠加）",
                    "默认 1。").translation("config.wcryptidcovemod.slot2_effect.gunpowderRadiusPlus")
                    .defineInRange("gunpowderRadiusPlus", 1, 0, 10);
            // Unlike the other damage factors in this table, the floor is 0.0, so 0 is accepted.
            // The default 0.8 turns a 10-damage blast into 8.
            gunpowderDamageMul = b.comment("火药：爆炸伤害倍率（0.8 = 降低 20%，写入 NBT）",
                    "默认 0.8。").translation("config.wcryptidcovemod.slot2_effect.gunpowderDamageMul")
                    .defineInRange("gunpowderDamageMul", 0.8, 0.0, 5.0);
            // Whole blocks of extra knockback from 0 to 10. The sticky piston has its own key with
            // the same default and range, plus the pull-back its comment describes.
            pistonKbExtra = b.comment("活塞：命中时额外击退 N 格（写入 NBT）",
                    "默认 1。").translation("config.wcryptidcovemod.slot2_effect.pistonKbExtra")
                    .defineInRange("pistonKbExtra", 1, 0, 10);
            stickyPistonKbExtra = b.comment("粘性活塞：命中时额外击退 N 格 + 反向拉回（写入 NBT）",
                    "默认 1。").translation("config.wcryptidcovemod.slot2_effect.stickyPistonKbExtra")
                    .defineInRange("stickyPistonKbExtra", 1, 0, 10);
            // A flat addition to movement speed, not a factor: a base of 0.25 becomes 0.45 with
            // the default 0.2. The cap of 1.0 bounds only the added amount.
            sugarSpeedAdd = b.comment("糖：移动速度 +0.2 数值（原版马铠约 +0.335 为极速）",
                    "默认 0.2。").translation("config.wcryptidcovemod.slot2_effect.sugarSpeedAdd")
                    .defineInRange("sugarSpeedAdd", 0.2, 0.0, 1.0);
            // The drawback paired with the speed bonus: the default 0.8 turns 20 max health into
            // 16.
            sugarHealthMul = b.comment("糖：最大生命倍率（0.8 = 降低 20%，代价）",
                    "默认 0.8。").translation("config.wcryptidcovemod.slot2_effect.sugarHealthMul")
                    .defineInRange("sugarHealthMul", 0.8, 0.1, 5.0);
            // Using the multiply-then-add order the comment gives, 20 base health becomes 20 × 1.1
            // + 5 = 27. The enchanted apple's defaults give 20 × 1.3 + 20 = 46.
            goldenAppleHealthMulAdd = b.comment("金苹果：最大生命倍率 +0.1（即再加 10%）",
                    "默认 0.1（相当于 ×1.1，与先算 mul 再加 add 顺序一致）。").translation("config.wcryptidcovemod.slot2_effect.goldenAppleHealthMulAdd")
                    .defineInRange("goldenAppleHealthMulAdd", 0.10, 0.0, 2.0);
            goldenAppleHealthAdd = b.comment("金苹果：最大生命 +5 数值",
                    "默认 5.0。").translation("config.wcryptidcovemod.slot2_effect.goldenAppleHealthAdd")
                    .defineInRange("goldenAppleHealthAdd", 5.0, 0.0, 100.0);
            enchantedGoldenAppleHealthMulAdd = b.comment("附魔金苹果：最大生命倍率 +0.3（再加 30%）",
                    "默认 0.3。").translation("config.wcryptidcovemod.slot2_effect.enchantedGoldenAppleHealthMulAdd")
                    .defineInRange("enchantedGoldenAppleHealthMulAdd", 0.3, 0.0, 2.0);
            enchantedGoldenAppleHealthAdd = b.comment("附魔金苹果：最大生命 +20 数值",
                    "默认 20.0。").translation("config.wcryptidcovemod.slot2_effect.enchantedGoldenAppleHealthAdd")
                    .defineInRange("enchantedGoldenAppleHealthAdd", 20.0, 0.0, 200.0);
            // Added to the damage factor: starting from 1.0, a setting of 0.5 gives 1.5, and the
            // cap of 5.0 allows a factor of up to 6.0.
            glassDamageMulAdd = b.comment("玻璃：造成伤害倍率 +1.0（即再乘 2）",
                    "默认 1.0（相当于 dmgMul 从 1.0 变成 2.0，2 倍伤害）。").translation("config.wcryptidcovemod.slot2_effect.glassDamageMulAdd")
                    .defineInRange("glassDamageMulAdd", 1.0, 0.0, 5.0);
            // Paired with glass's damage boost: the default 0.5 halves max health, so 20 becomes
            // 10, and the floor of 0.1 would leave 2.
            glassHealthMul = b.comment("玻璃：最大生命倍率（0.5 = 50%，代价）",
                    "默认 0.5。").translation("config.wcryptidcovemod.slot2_effect.glassHealthMul")
                    .defineInRange("glassHealthMul", 0.5, 0.1, 5.0);
            // Closes special_effects.
            b.pop();

            // Closes slot2_attr_effects so that the slot 3 tables start at the top level.
            b.pop();
        }
    }

    // =====================================================================
    // ==========  九、三号栏：召唤能力材料 cost + effect  ==================
    // 烈焰粉/烈焰棒/岩浆膏/末影珍珠/末影之眼/工作台/羽毛/钻石胸甲/
    // 恶魂之泪/粘液块/盾牌/TNT/火药/烟花火箭/苹果/金苹果/附魔金苹果/
    // 蜘蛛眼/发酵蜘蛛眼/线/蜘蛛网
    // =====================================================================

    public static final Slot3AbilityCostSettings SLOT3_COST = new Slot3AbilityCostSettings(BUILDER);
    /**
     * As with slot 2, costs are created before effects. Several key names, such as
     * gunpowderCostAdd, goldenAppleCostAdd and enchantedGoldenAppleCostAdd, repeat the slot 2
     * names without conflict because each table is its own namespace.
     */
    public static final Slot3AbilityEffectSettings SLOT3_EFFECT = new Slot3AbilityEffectSettings(BUILDER);

    /** 三号栏（召唤能力材料）额外召唤额度占用。 */
    public static class Slot3AbilityCostSettings {
        /**
         * Each cost is an extra credit count from 0 to 50, like the slot 2 costs. The long comment
         * strings describe what each material grants, but only the credit amount is stored here.
         */
        public final ModConfigSpec.IntValue blazePowderCostAdd;
        public final ModConfigSpec.IntValue blazeRodCostAdd;
        public final ModConfigSpec.IntValue magmaCreamCostAdd;
        public final ModConfigSpec.IntValue enderPearlCostAdd;
        public final ModConfigSpec.IntValue enderEyeCostAdd;
        public final ModConfigSpec.IntValue workbenchCostAdd;
        public final ModConfigSpec.IntValue featherCostAdd;
        public final ModConfigSpec.IntValue diamondChestCostAdd;
        public final ModConfigSpec.IntValue ghastTearCostAdd;
        public final ModConfigSpec.IntValue slimeBlockCostAdd;
        public final ModConfigSpec.IntValue shieldCostAdd;
        public final ModConfigSpec.IntValue tntCostAdd;
        public final ModConfigSpec.IntValue gunpowderCostAdd;
        public final ModConfigSpec.IntValue fireworkRocketCostAdd;
        public final ModConfigSpec.IntValue appleCostAdd;
        public final ModConfigSpec.IntValue goldenAppleCostAdd;
        public final ModConfigSpec.IntValue enchantedGoldenAppleCostAdd;
        public final ModConfigSpec.IntValue spiderEyeCostAdd;
        public final ModConfigSpec.IntValue fermentedSpiderEyeCostAdd;
        public final ModConfigSpec.IntValue stringCostAdd;
        public final ModConfigSpec.IntValue cobwebCostAdd;

        /**
         * Unlike slot 2, this constructor pushes one flat table with no inner tables, so all 21
         * cost keys sit directly under slot3_ability_costs.
         */
        Slot3AbilityCostSettings(ModConfigSpec.Builder b) {
            b.push("slot3_ability_costs");
            b.comment("每种能力加成材料的额外召唤额度占用（与召唤物 baseCost、属性材料 cost 相加，最终 clamp 到 [1, maxCredit]）。")
                    .translation("config.wcryptidcovemod.slot3_cost._header");
            // The three blaze-type materials share the default cost of 2 and the same drawback
            // text. In the effect table, blazeFireResistAmplifier is the only value defined for
            // this group.
            blazePowderCostAdd = b.comment("烈焰粉（烈焰类：火抗+被击反烧2s；代价：HP-10%，每3秒自伤当前HP×1%×数量单个最少1点）：+2 额度",
                    "默认 2。").translation("config.wcryptidcovemod.slot3_cost.blazePowderCostAdd")
                    .defineInRange("blazePowderCostAdd", 2, 0, 50);
            blazeRodCostAdd = b.comment("烈焰棒（烈焰类：火抗+攻击烧2s；代价：HP-10%，每3秒自伤当前HP×1%×数量单个最少1点）：+2 额度",
                    "默认 2。").translation("config.wcryptidcovemod.slot3_cost.blazeRodCostAdd")
                    .defineInRange("blazeRodCostAdd", 2, 0, 50);
            magmaCreamCostAdd = b.comment("岩浆膏（烈焰类：火抗+每3秒AOE敌对生物烧1s；代价：HP-10%，每3秒自伤当前HP×1%×数量单个最少1点）：+2 额度",
                    "默认 2。").translation("config.wcryptidcovemod.slot3_cost.magmaCreamCostAdd")
                    .defineInRange("magmaCreamCostAdd", 2, 0, 50);
            enderPearlCostAdd = b.comment("末影珍珠（15% 概率闪避+3格传送：-10%HP -30%防御 -30%韧性）：+2 额度",
                    "默认 2。").translation("config.wcryptidcovemod.slot3_cost.enderPearlCostAdd")
                    .defineInRange("enderPearlCostAdd", 2, 0, 50);
            // Defaults to 3, the highest default cost in this table; every other material here
            // defaults to 1 or 2.
            enderEyeCostAdd = b.comment("末影之眼（15% 概率闪避+已损失HP10%反击：-10%HP -30%防御 -30%韧性）：+3 额度",
                    "默认 3。").translation("config.wcryptidcovemod.slot3_cost.enderEyeCostAdd")
                    .defineInRange("enderEyeCostAdd", 3, 0, 50);
            // Costs 1 and, per its comment, can stand in for a missing member of any
            // three-of-a-kind set, such as the fruit trio that the tripleFruit entries scale.
            workbenchCostAdd = b.comment("工作台（工作类：自身无特殊能力，可作任意类型的替身，触发3同类效果）：+1 额度",
                    "默认 1。").translation("config.wcryptidcovemod.slot3_cost.workbenchCostAdd")
                    .defineInRange("workbenchCostAdd", 1, 0, 50);
            featherCostAdd = b.comment("羽毛（免疫摔落 + 永久速度 2 级）：+1 额度",
                    "默认 1。").translation("config.wcryptidcovemod.slot3_cost.featherCostAdd")
                    .defineInRange("featherCostAdd", 1, 0, 50);
            diamondChestCostAdd = b.comment("钻石胸甲（永久抗性 I + 永久缓慢 I）：+1 额度",
                    "默认 1。").translation("config.wcryptidcovemod.slot3_cost.diamondChestCostAdd")
                    .defineInRange("diamondChestCostAdd", 1, 0, 50);
            ghastTearCostAdd = b.comment("恶魂之泪（永久生命回复 I）：+1 额度",
                    "默认 1。").translation("config.wcryptidcovemod.slot3_cost.ghastTearCostAdd")
                    .defineInRange("ghastTearCostAdd", 1, 0, 50);
            // The drawback in this comment stacks by multiplication: two taunt sources give damage
            // and attack speed 0.8 × 0.8 = 0.64, and three give 0.512.
            slimeBlockCostAdd = b.comment("粘液块（嘲讽类：每3s 5格AOE嘲讽敌人攻击自己；被击 10% 使攻击者武器脱落；无武器 50% 虚弱 I 2s；每多1件嘲讽类物品+1格范围；三嘲讽+10甲/10韧/伤害10%HP/移速-50%；代价：每件嘲讽类装备或本体嘲讽 → 伤害×0.8 攻速×0.8 乘算叠加，工作台替身不惩罚）：+1 额度",
                    "默认 1。").translation("config.wcryptidcovemod.slot3_cost.slimeBlockCostAdd")
                    .defineInRange("slimeBlockCostAdd", 1, 0, 50);
            shieldCostAdd = b.comment("盾牌（嘲讽类：每3s 5格AOE嘲讽敌人攻击自己；20%概率免疫一次伤害；每多1件嘲讽类物品+1格范围；三嘲讽+10甲/10韧/伤害10%HP/移速-50%；代价：每件嘲讽类装备或本体嘲讽 → 伤害×0.8 攻速×0.8 乘算叠加，工作台替身不惩罚）：+2 额度",
                    "默认 2。").translation("config.wcryptidcovemod.slot3_cost.shieldCostAdd")
                    .defineInRange("shieldCostAdd", 2, 0, 50);
            tntCostAdd = b.comment("TNT（免疫爆炸伤害+被攻击20%给自己加易炸2秒+有易炸时50%概率升级）：+2 额度",
                    "默认 2。").translation("config.wcryptidcovemod.slot3_cost.tntCostAdd")
                    .defineInRange("tntCostAdd", 2, 0, 50);
            // Stored as slot3_ability_costs.gunpowderCostAdd and read by slot3GunpowderCost(),
            // separate from the slot 2 key of the same name read by slot2GunpowderCost().
            gunpowderCostAdd = b.comment("火药（新能力：免疫爆炸伤害+攻击20%给目标加易炸2秒+有易炸时50%概率升级）：+2 额度",
                    "默认 2。").translation("config.wcryptidcovemod.slot3_cost.gunpowderCostAdd")
                    .defineInRange("gunpowderCostAdd", 2, 0, 50);
            fireworkRocketCostAdd = b.comment("烟花火箭（新能力：免疫爆炸伤害+攻击25%让目标飞起5格+最高点爆炸当前HP10%）：+2 额度",
                    "默认 2。").translation("config.wcryptidcovemod.slot3_cost.fireworkRocketCostAdd")
                    .defineInRange("fireworkRocketCostAdd", 2, 0, 50);
            appleCostAdd = b.comment("苹果（水果类：+5%最大HP；被击20%概率3s生命恢复2；代价：造成伤害×0.95；凑齐三种水果→总饱食度加防御总饱和度加韧性）：+1 额度",
                    "默认 1。").translation("config.wcryptidcovemod.slot3_cost.appleCostAdd")
                    .defineInRange("appleCostAdd", 1, 0, 50);
            goldenAppleCostAdd = b.comment("金苹果（水果类：+10%最大HP；被击30%概率3s生命恢复2；代价：造成伤害×0.90，移速×0.80；凑齐三种水果→总饱食度加防御总饱和度加韧性）：+1 额度",
                    "默认 1。").translation("config.wcryptidcovemod.slot3_cost.goldenAppleCostAdd")
                    .defineInRange("goldenAppleCostAdd", 1, 0, 50);
            enchantedGoldenAppleCostAdd = b.comment("附魔金苹果（水果类：+20%最大HP；被击40%概率3s生命恢复2+抗性1；着火时3s抗火1；代价：造成伤害×0.80，移速×0.60；凑齐三种水果→总饱食度加防御总饱和度加韧性）：+2 额度",
                    "默认 2。").translation("config.wcryptidcovemod.slot3_cost.enchantedGoldenAppleCostAdd")
                    .defineInRange("enchantedGoldenAppleCostAdd", 2, 0, 50);
            spiderEyeCostAdd = b.comment("蜘蛛眼（毒类：免疫中毒；攻击时50%概率给目标造成中毒2级2秒；免疫中毒目标伤害+5%；代价：-10%最大HP；凑齐三种毒类→中毒时长+1秒等级+1，免疫中毒目标伤害+20%）：+1 额度",
                    "默认 1。").translation("config.wcryptidcovemod.slot3_cost.spiderEyeCostAdd")
                    .defineInRange("spiderEyeCostAdd", 1, 0, 50);
            fermentedSpiderEyeCostAdd = b.comment("发酵蜘蛛眼（毒类：免疫中毒；被攻击时50%概率给攻击者造成中毒2级3秒；免疫中毒目标伤害+10%；代价：-10%最大HP；凑齐三种毒类→中毒时长+1秒等级+1，免疫中毒目标伤害+20%）：+1 额度",
                    "默认 1。").translation("config.wcryptidcovemod.slot3_cost.fermentedSpiderEyeCostAdd")
                    .defineInRange("fermentedSpiderEyeCostAdd", 1, 0, 50);
            stringCostAdd = b.comment("线（丝线类：不会被蜘蛛网减速；有线召唤物之间每5秒白色粒子链接，碰到粒子的敌方生物受到1点无视防御魔法伤害和减速2级2秒；凑齐三种丝线类→召唤物与攻击目标之间红色粒子链接，每秒恢复1HP+造成1点无视防御伤害）：+1 额度",
                    "默认 1。").translation("config.wcryptidcovemod.slot3_cost.stringCostAdd")
                    .defineInRange("stringCostAdd", 1, 0, 50);
            cobwebCostAdd = b.comment("蜘蛛网（丝线类：不会被蜘蛛网减速；攻击时在目标脚下生成蜘蛛网，已有蜘蛛网则施加减速1级5秒；凑齐三种丝线类→召唤物与攻击目标之间红色粒子链接，每秒恢复1HP+造成1点无视防御伤害）：+1 额度",
                    "默认 1。").translation("config.wcryptidcovemod.slot3_cost.cobwebCostAdd")
                    .defineInRange("cobwebCostAdd", 1, 0, 50);
            // Closes slot3_ability_costs.
            b.pop();
        }
    }

    /** 三号栏（召唤能力材料）生效时，每种能力的最终参数。 */
    public static class Slot3AbilityEffectSettings {
        /**
         * Amplifier fields are potion levels counted from 0, Chance fields are probabilities from
         * 0.0 to 1.0, and Seconds fields are whole seconds, so 3 seconds is 60 ticks.
         */
        public final ModConfigSpec.IntValue blazeFireResistAmplifier;
        public final ModConfigSpec.DoubleValue enderDodgeChance;
        public final ModConfigSpec.IntValue featherSpeedAmplifier;
        public final ModConfigSpec.IntValue diamondResistAmplifier;
        public final ModConfigSpec.IntValue diamondSlowAmplifier;
        public final ModConfigSpec.IntValue ghastRegenAmplifier;
        public final ModConfigSpec.DoubleValue slimeDisarmChance;
        public final ModConfigSpec.IntValue slimeWeaknessAmplifier;
        public final ModConfigSpec.IntValue slimeWeaknessSeconds;

        // ── 水果类（苹果/金苹果/附魔金苹果 + 三水果联名）──
        public final ModConfigSpec.DoubleValue fruitAppleHealthMul;
        public final ModConfigSpec.DoubleValue fruitAppleDamageMul;
        public final ModConfigSpec.DoubleValue fruitAppleRegenChance;
        public final ModConfigSpec.IntValue fruitAppleRegenSeconds;
        public final ModConfigSpec.IntValue fruitAppleRegenAmplifier;
        public final ModConfigSpec.DoubleValue fruitGoldenAppleHealthMul;
        public final ModConfigSpec.DoubleValue fruitGoldenAppleDamageMul;
        public final ModConfigSpec.DoubleValue fruitGoldenAppleSpeedMul;
        public final ModConfigSpec.DoubleValue fruitGoldenAppleRegenChance;
        public final ModConfigSpec.IntValue fruitGoldenAppleRegenSeconds;
        public final ModConfigSpec.IntValue fruitGoldenAppleRegenAmplifier;
        public final ModConfigSpec.DoubleValue fruitEnchantedGoldenAppleHealthMul;
        public final ModConfigSpec.DoubleValue fruitEnchantedGoldenAppleDamageMul;
        public final ModConfigSpec.DoubleValue fruitEnchantedGoldenAppleSpeedMul;
        public final ModConfigSpec.DoubleValue fruitEnchantedGoldenAppleRegenChance;
        public final ModConfigSpec.IntValue fruitEnchantedGoldenAppleRegenSeconds;
        public final ModConfigSpec.IntValue fruitEnchantedGoldenAppleRegenAmplifier;
        public final ModConfigSpec.IntValue fruitEnchantedGoldenAppleResistAmplifier;
        public final ModConfigSpec.IntValue fruitEnchantedGoldenAppleFireResistSeconds;
        public final ModConfigSpec.IntValue fruitEnchantedGoldenAppleFireResistAmplifier;
        public final ModConfigSpec.DoubleValue tripleFruitArmorPerNutrition;
        public final ModConfigSpec.DoubleValue tripleFruitToughnessPerSaturation;

        /**
         * One flat table, slot3_ability_effects, holds all of these entries.
         */
        Slot3AbilityEffectSettings(ModConfigSpec.Builder b) {
            b.push("slot3_ability_effects");
            b.comment("能力材料生效时，药水等级或触发概率等数值。修改后重新召唤生物生效。")
                    .translation("config.wcryptidcovemod.slot3_effect._header");

            blazeFireResistAmplifier = b.comment("烈焰粉：永久火焰抗性药水等级 amplifier（0 = 1 级，1 = 2 级）",
                    "默认 0（抗性 I）。").translation("config.wcryptidcovemod.slot3_effect.blazeFireResistAmplifier")
                    .defineInRange("blazeFireResistAmplifier", 0, 0, 4);

            // 0.0 disables the per-item dodge and 1.0 makes a single item's dodge certain. Both
            // ender materials read this one key.
            enderDodgeChance = b.comment("末影珍珠/末影之眼：每个提供的被击闪避概率（闪避叠加；三末影类固定为Config.enderTripleDodgeChance）",
                    "默认 0.15 = 15%。取值 0.0~1.0。").translation("config.wcryptidcovemod.slot3_effect.enderDodgeChance")
                    .defineInRange("enderDodgeChance", 0.15, 0.0, 1.0);

            // Amplifier 1 is Speed II, and the cap of 4 allows up to Speed V.
            featherSpeedAmplifier = b.comment("羽毛：永久速度药水等级 amplifier（1 = 2 级，速度 ×1.4）",
                    "默认 1 = 速度 II。").translation("config.wcryptidcovemod.slot3_effect.featherSpeedAmplifier")
                    .defineInRange("featherSpeedAmplifier", 1, 0, 4);

            diamondResistAmplifier = b.comment("钻石胸甲：永久抗性药水等级 amplifier（0 = 抗性 I，减少 20% 伤害）",
                    "默认 0 = 抗性 I。").translation("config.wcryptidcovemod.slot3_effect.diamondResistAmplifier")
                    .defineInRange("diamondResistAmplifier", 0, 0, 4);

            diamondSlowAmplifier = b.comment("钻石胸甲：永久缓慢药水等级 amplifier（0 = 缓慢 I，-15% 速度）",
                    "默认 0 = 缓慢 I（作为抗性代价）。").translation("config.wcryptidcovemod.slot3_effect.diamondSlowAmplifier")
                    .defineInRange("diamondSlowAmplifier", 0, 0, 4);

            ghastRegenAmplifier = b.comment("恶魂之泪：永久生命回复药水等级 amplifier（0 = 回复 I，每 2.5 秒回 1 血）",
                    "默认 0 = 回复 I。").translation("config.wcryptidcovemod.slot3_effect.ghastRegenAmplifier")
                    .defineInRange("ghastRegenAmplifier", 0, 0, 4);

            // 20% per qualifying hit by default. 0.0 turns disarming off, and 1.0 makes it
            // certain.
            slimeDisarmChance = b.comment("粘液块：命中敌方时使对手主手武器脱落到地面的概率",
                    "默认 0.2 = 20%。取值 0.0~1.0。").translation("config.wcryptidcovemod.slot3_effect.slimeDisarmChance")
                    .defineInRange("slimeDisarmChance", 0.2, 0.0, 1.0);

            slimeWeaknessAmplifier = b.comment("粘液块：命中附加的虚弱药水等级 amplifier（0 = 虚弱 I，攻击伤害 -4）",
                    "默认 0 = 虚弱 I。").translation("config.wcryptidcovemod.slot3_effect.slimeWeaknessAmplifier")
                    .defineInRange("slimeWeaknessAmplifier", 0, 0, 3);

            // Whole seconds from 1 to 30; the cap of 30 seconds is 600 ticks.
            slimeWeaknessSeconds = b.comment("粘液块：命中附加虚弱药水持续秒数",
                    "默认 3 秒 = 60 tick。").translation("config.wcryptidcovemod.slot3_effect.slimeWeaknessSeconds")
                    .defineInRange("slimeWeaknessSeconds", 3, 1, 30);

            // ── 苹果 ──
            fruitAppleHealthMul = b.comment("苹果（水果类）：每件增加的最大生命值倍率（乘算叠加，多个苹果时多次乘此倍数）。",
                    "默认 1.05 = +5% HP。取值 0.5~2.0。").translation("config.wcryptidcovemod.slot3_effect.fruitAppleHealthMul")
                    .defineInRange("fruitAppleHealthMul", 1.05, 0.5, 2.0);
            // Health and damage factors are applied once per apple, so two apples give health ×
            // 1.05 × 1.05 = 1.1025 and damage × 0.95 × 0.95 = 0.9025. The damage floor of 0.2
            // stops a single apple from cutting damage by more than 80%.
            fruitAppleDamageMul = b.comment("苹果（水果类）：每件造成的伤害倍率（乘算叠加，负面效果）。",
                    "默认 0.95 = 伤害 -5%。取值 0.2~2.0。").translation("config.wcryptidcovemod.slot3_effect.fruitAppleDamageMul")
                    .defineInRange("fruitAppleDamageMul", 0.95, 0.2, 2.0);
            // Checked per the comment when the summon is hit; 0.0 disables the regeneration and
            // 1.0 makes it certain.
            fruitAppleRegenChance = b.comment("苹果：被攻击时触发生命恢复药水效果的概率。",
                    "默认 0.2 = 20%。取值 0.0~1.0。").translation("config.wcryptidcovemod.slot3_effect.fruitAppleRegenChance")
                    .defineInRange("fruitAppleRegenChance", 0.2, 0.0, 1.0);
            fruitAppleRegenSeconds = b.comment("苹果：触发时生命恢复药水效果持续秒数。",
                    "默认 3 秒。").translation("config.wcryptidcovemod.slot3_effect.fruitAppleRegenSeconds")
                    .defineInRange("fruitAppleRegenSeconds", 3, 1, 30);
            // Amplifier 1 is Regeneration II. The golden and enchanted apples have their own keys
            // with the same default.
            fruitAppleRegenAmplifier = b.comment("苹果：触发时生命恢复药水等级 amplifier（1 = 2 级，每 1.25 秒回 1 血）。",
                    "默认 1 = 生命恢复 II。").translation("config.wcryptidcovemod.slot3_effect.fruitAppleRegenAmplifier")
                    .defineInRange("fruitAppleRegenAmplifier", 1, 0, 4);

            // ── 金苹果 ──
            fruitGoldenAppleHealthMul = b.comment("金苹果（水果类）：每件增加的最大生命值倍率（乘算叠加）。",
                    "默认 1.10 = +10% HP。取值 0.5~2.0。").translation("config.wcryptidcovemod.slot3_effect.fruitGoldenAppleHealthMul")
                    .defineInRange("fruitGoldenAppleHealthMul", 1.10, 0.5, 2.0);
            fruitGoldenAppleDamageMul = b.comment("金苹果（水果类）：每件造成的伤害倍率（负面效果，乘算叠加）。",
                    "默认 0.90 = 伤害 -10%。取值 0.2~2.0。").translation("config.wcryptidcovemod.slot3_effect.fruitGoldenAppleDamageMul")
                    .defineInRange("fruitGoldenAppleDamageMul", 0.90, 0.2, 2.0);
            // Two golden apples stack to 0.8 × 0.8 = 0.64 of normal speed. The range reaches 2.0,
            // so a file can turn this into a speed bonus.
            fruitGoldenAppleSpeedMul = b.comment("金苹果（水果类）：每件移动速度倍率（负面效果，乘算叠加）。",
                    "默认 0.80 = 移速 -20%。取值 0.2~2.0。").translation("config.wcryptidcovemod.slot3_effect.fruitGoldenAppleSpeedMul")
                    .defineInRange("fruitGoldenAppleSpeedMul", 0.80, 0.2, 2.0);
            fruitGoldenAppleRegenChance = b.comment("金苹果：被攻击时触发生命恢复药水效果的概率。",
                    "默认 0.30 = 30%。取值 0.0~1.0。").translation("config.wcryptidcovemod.slot3_effect.fruitGoldenAppleRegenChance")
                    .defineInRange("fruitGoldenAppleRegenChance", 0.30, 0.0, 1.0);
            fruitGoldenAppleRegenSeconds = b.comment("金苹果：触发时生命恢复药水效果持续秒数。",
                    "默认 3 秒。").translation("config.wcryptidcovemod.slot3_effect.fruitGoldenAppleRegenSeconds")
                    .defineInRange("fruitGoldenAppleRegenSeconds", 3, 1, 30);
            fruitGoldenAppleRegenAmplifier = b.comment("金苹果：触发时生命恢复药水等级 amplifier。",
                    "默认 1 = 生命恢复 II。").translation("config.wcryptidcovemod.slot3_effect.fruitGoldenAppleRegenAmplifier")
                    .defineInRange("fruitGoldenAppleRegenAmplifier", 1, 0, 4);

            // ── 附魔金苹果（额外附加抗性提升与着火抗火）──
            fruitEnchantedGoldenAppleHealthMul = b.comment("附魔金苹果（水果类）：每件增加的最大生命值倍率（乘算叠加）。",
                    "默认 1.20 = +20% HP。取值 0.5~2.0。").translation("config.wcryptidcovemod.slot3_effect.fruitEnchantedGoldenAppleHealthMul")
                    .defineInRange("fruitEnchantedGoldenAppleHealthMul", 1.20, 0.5, 2.0);
            // A single enchanted apple at 0.8 cuts damage by 20%. Paired with its 1.20 health
            // factor, a 20-health summon that hit for 10 ends at 24 health and 8 damage.
            fruitEnchantedGoldenAppleDamageMul = b.comment("附魔金苹果（水果类）：每件造成的伤害倍率（负面效果，乘算叠加）。",
                    "默认 0.80 = 伤害 -20%。取值 0.2~2.0。").translation("config.wcryptidcovemod.slot3_effect.fruitEnchantedGoldenAppleDamageMul")
                    .defineInRange("fruitEnchantedGoldenAppleDamageMul", 0.80, 0.2, 2.0);
            // The strongest speed drawback among the fruits: one item at 0.60 turns a speed of
            // 0.25 into 0.15.
            fruitEnchantedGoldenAppleSpeedMul = b.comment("附魔金苹果（水果类）：每件移动速度倍率（负面效果，乘算叠加）。",
                    "默认 0.60 = 移速 -40%。取值 0.2~2.0。").translation("config.wcryptidcovemod.slot3_effect.fruitEnchantedGoldenAppleSpeedMul")
                    .defineInRange("fruitEnchantedGoldenAppleSpeedMul", 0.60, 0.2, 2.0);
            fruitEnchantedGoldenAppleRegenChance = b.comment("附魔金苹果：被攻击时触发生命恢复药水效果的概率。",
                    "默认 0.40 = 40%。取值 0.0~1.0。").translation("config.wcryptidcovemod.slot3_effect.fruitEnchantedGoldenAppleRegenChance")
                    .defineInRange("fruitEnchantedGoldenAppleRegenChance", 0.40, 0.0, 1.0);
            fruitEnchantedGoldenAppleRegenSeconds = b.comment("附魔金苹果：触发时生命恢复药水效果持续秒数。",
                    "默认 3 秒。").translation("config.wcryptidcovemod.slot3_effect.fruitEnchantedGoldenAppleRegenSeconds")
                    .defineInRange("fruitEnchantedGoldenAppleRegenSeconds", 3, 1, 30);
            fruitEnchantedGoldenAppleRegenAmplifier = b.comment("附魔金苹果：触发时生命恢复药水等级 amplifier。",
                    "默认 1 = 生命恢复 II。").translation("config.wcryptidcovemod.slot3_effect.fruitEnchantedGoldenAppleRegenAmplifier")
                    .defineInRange("fruitEnchantedGoldenAppleRegenAmplifier", 1, 0, 4);
            // Applied together with the enchanted apple's regeneration on a hit, per the comment.
            // Amplifier 0 is Resistance I.
            fruitEnchantedGoldenAppleResistAmplifier = b.comment("附魔金苹果：触发时同时附加的抗性提升药水等级 amplifier（0 = I，减 20% 伤害）。",
                    "默认 0 = 抗性提升 I。").translation("config.wcryptidcovemod.slot3_effect.fruitEnchantedGoldenAppleResistAmplifier")
                    .defineInRange("fruitEnchantedGoldenAppleResistAmplifier", 0, 0, 4);
            // A separate trigger from the regeneration: per the comment it fires when the summon
            // is burning, and it has its own duration and level keys.
            fruitEnchantedGoldenAppleFireResistSeconds = b.comment("附魔金苹果：着火时获得的抗火药水效果持续秒数。",
                    "默认 3 秒。").translation("config.wcryptidcovemod.slot3_effect.fruitEnchantedGoldenAppleFireResistSeconds")
                    .defineInRange("fruitEnchantedGoldenAppleFireResistSeconds", 3, 1, 30);
            fruitEnchantedGoldenAppleFireResistAmplifier = b.comment("附魔金苹果：着火时获得的抗火药水等级 amplifier（0 = I，免疫火伤害）。",
                    "默认 0 = 抗火 I。").translation("config.wcryptidcovemod.slot3_effect.fruitEnchantedGoldenAppleFireResistAmplifier")
                    .defineInRange("fruitEnchantedGoldenAppleFireResistAmplifier", 0, 0, 4);

            // ── 三水果联名 buff（护甲/韧性随饱食度/饱和度线性增长）──
            tripleFruitArmorPerNutrition = b.comment("三水果：每 1 点饱食度（nutrition）转化为多少点 ARMOR（防御）。三种水果齐全 + 工作台补齐缺类时生效。",
                    "默认 0.75 = 1 点饱食度 → +0.75 防御。齐全时饱食度总和 12 → 12×0.75 = +9 防御。取值 0.0~10.0。").translation("config.wcryptidcovemod.slot3_effect.tripleFruitArmorPerNutrition")
                    .defineInRange("tripleFruitArmorPerNutrition", 0.75, 0.0, 10.0);
            // The armor half works the same way on nutrition: at 1.0 the comment's total of 12
            // gives +12 armor. Setting this value to 0.5 would turn the roughly 21.6 saturation
            // total into 10.8 toughness, and 0.0 switches off this half alone.
            tripleFruitToughnessPerSaturation = b.comment("三水果：每 1 点饱和度恢复量（nutrition * saturationMod * 2）转化为多少点 ARMOR_TOUGHNESS（护甲韧性）。",
                    "默认 0.25 = 1 点饱和度 → +0.25 韧性。齐全时饱和度总和约 21.6 → 21.6×0.25 = +5.4 韧性。取值 0.0~10.0。").translation("config.wcryptidcovemod.slot3_effect.tripleFruitToughnessPerSaturation")
                    .defineInRange("tripleFruitToughnessPerSaturation", 0.25, 0.0, 10.0);

            // Closes slot3_ability_effects.
            b.pop();
        }
    }

    // =====================================================================
    // ====================  十、骑乘生物类别  =================================
    // =====================================================================

    public static final EntityCategorySettings ENTITY_CATEGORY = new EntityCategorySettings(BUILDER);

    /**
     * Seven lists of entity type ids that sort mounts into control categories. The lists are
     * independent, so one id can appear in several; by default, frog is in the aquatic,
     * fast-on-land and high-jump lists.
     */
    public static class EntityCategorySettings {
        /**
         * Reading returns a wildcard list, so callers can iterate its elements as String but
         * cannot add to it.
         */
        public final ModConfigSpec.ConfigValue<List<? extends String>> flyCreatures;
        public final ModConfigSpec.ConfigValue<List<? extends String>> wingedCreatures;
        public final ModConfigSpec.ConfigValue<List<? extends String>> aquaticCreatures;
        public final ModConfigSpec.ConfigValue<List<? extends String>> aquaticFastOnLand;
        public final ModConfigSpec.ConfigValue<List<? extends String>> highJumpCreatures;
        public final ModConfigSpec.ConfigValue<List<? extends String>> slimeLikeCreatures;
        public final ModConfigSpec.ConfigValue<List<? extends String>> climbCreatures;

        /**
         * Opens ride_entity_categories and defines one list per category inside it.
         */
        EntityCategorySettings(ModConfigSpec.Builder b) {
            b.push("ride_entity_categories");
            b.comment(
                "骑乘生物类别配置：通过实体 ID 列表定义不同类别的生物，支持添加自定义生物。",
                "实体 ID 格式：\"modid:entity_id\"，例如 \"minecraft:slime\" 或 \"wcryptidcovemod:small_slime\"。",
                "修改配置后需要重启游戏生效。")
                    .translation("config.wcryptidcovemod.entityCategory._header");

            // defineListAllowEmpty takes the path as a list, a supplier of the default, and an
            // element check. Each element must be a String that is not blank, and the list may be
            // empty, leaving that category with no members. Ids are not looked up in the registry
            // here, so a misspelled id passes validation and never matches.
            flyCreatures = b.comment("【飞行生物】：骑乘时使用飞行控制模式（空格上升、Ctrl下降）。",
                            "默认：bat, parrot, allay, bee, vex, blaze, wither")
                    .translation("config.wcryptidcovemod.entityCategory.flyCreatures")
                    .defineListAllowEmpty(List.of("flyCreatures"),
                            () -> List.of("minecraft:bat", "minecraft:parrot", "minecraft:allay", "minecraft:bee",
                                    "minecraft:vex", "minecraft:blaze", "minecraft:wither"),
                            o -> o instanceof String s && !s.isBlank());

            // Kept separate from flyCreatures, so a winged id does not need to be in the fly list
            // as well.
            wingedCreatures = b.comment("【有翅生物】：幻翼和末影龙，特殊飞行控制。",
                            "默认：phantom, ender_dragon")
                    .translation("config.wcryptidcovemod.entityCategory.wingedCreatures")
                    .defineListAllowEmpty(List.of("wingedCreatures"),
                            () -> List.of("minecraft:phantom", "minecraft:ender_dragon"),
                            o -> o instanceof String s && !s.isBlank());

            // The longest default list, with thirteen ids.
            aquaticCreatures = b.comment("【水生生物】：骑乘时使用游泳控制模式（三维移动）。",
                            "默认：cod, salmon, tropical_fish, pufferfish, squid, glow_squid, axolotl, frog, turtle, dolphin, drowned, guardian, elder_guardian")
                    .translation("config.wcryptidcovemod.entityCategory.aquaticCreatures")
                    .defineListAllowEmpty(List.of("aquaticCreatures"),
                            () -> List.of("minecraft:cod", "minecraft:salmon", "minecraft:tropical_fish",
                                    "minecraft:pufferfish", "minecraft:squid", "minecraft:glow_squid", "minecraft:axolotl",
                                    "minecraft:frog", "minecraft:turtle", "minecraft:dolphin", "minecraft:drowned",
                                    "minecraft:guardian", "minecraft:elder_guardian"),
                            o -> o instanceof String s && !s.isBlank());

            // Described as a subset of aquaticCreatures, but nothing here checks that its ids also
            // appear there.
            aquaticFastOnLand = b.comment("【水生-陆行快速】：水生生物中在陆地上速度不减慢的类型。",
                            "默认：frog, drowned")
                    .translation("config.wcryptidcovemod.entityCategory.aquaticFastOnLand")
                    .defineListAllowEmpty(List.of("aquaticFastOnLand"),
                            () -> List.of("minecraft:frog", "minecraft:drowned"),
                            o -> o instanceof String s && !s.isBlank());

            // Mixes vanilla and mod ids. wcryptidcovemod:smallslime can only match an entity whose
            // registered type key is exactly that string, ignoring case.
            highJumpCreatures = b.comment("【高跳生物】：骑乘时支持高跳（青蛙/旋风人8格，史莱姆5格）。",
                            "默认：frog, breeze, slime, magma_cube, smallslime")
                    .translation("config.wcryptidcovemod.entityCategory.highJumpCreatures")
                    .defineListAllowEmpty(List.of("highJumpCreatures"),
                            () -> List.of("minecraft:frog", "minecraft:breeze", "minecraft:slime", "minecraft:magma_cube", "wcryptidcovemod:smallslime"),
                            o -> o instanceof String s && !s.isBlank());

            // The same three ids as the slime-like part of highJumpCreatures by default. The two
            // lists are edited separately.
            slimeLikeCreatures = b.comment("【史莱姆类生物】：高跳生物中，方向键移动时跳起5格的类型。",
                            "默认：slime, magma_cube, smallslime")
                    .translation("config.wcryptidcovemod.entityCategory.slimeLikeCreatures")
                    .defineListAllowEmpty(List.of("slimeLikeCreatures"),
                            () -> List.of("minecraft:slime", "minecraft:magma_cube", "wcryptidcovemod:smallslime"),
                            o -> o instanceof String s && !s.isBlank());

            // wcryptidcovemod:giant_spider is the one mod id in this default list, next to the two
            // vanilla spiders.
            climbCreatures = b.comment("【爬墙生物】：骑乘时可以爬墙的生物。",
                            "默认：spider, cave_spider, giant_spider")
                    .translation("config.wcryptidcovemod.entityCategory.climbCreatures")
                    .defineListAllowEmpty(List.of("climbCreatures"),
                            () -> List.of("minecraft:spider", "minecraft:cave_spider", "wcryptidcovemod:giant_spider"),
                            o -> o instanceof String s && !s.isBlank());

            // Closes ride_entity_categories.
            b.pop();
        }
    }

    // static 便捷方法，委派给 ENTITY_CATEGORY 实例
    public static List<? extends String> flyCreatures() { return ENTITY_CATEGORY.flyCreatures.get(); }
    /**
     * Each of these returns the list the config currently holds for its category; pass the result
     * to isEntityInList to test a mount.
     */
    public static List<? extends String> wingedCreatures() { return ENTITY_CATEGORY.wingedCreatures.get(); }
    public static List<? extends String> aquaticCreatures() { return ENTITY_CATEGORY.aquaticCreatures.get(); }
    public static List<? extends String> aquaticFastOnLand() { return ENTITY_CATEGORY.aquaticFastOnLand.get(); }
    public static List<? extends String> highJumpCreatures() { return ENTITY_CATEGORY.highJumpCreatures.get(); }
    public static List<? extends String> slimeLikeCreatures() { return ENTITY_CATEGORY.slimeLikeCreatures.get(); }
    public static List<? extends String> climbCreatures() { return ENTITY_CATEGORY.climbCreatures.get(); }
    /** 实体类型 ID 是否（忽略大小写）出现在给定列表中。 */
    public static boolean isEntityInList(Entity entity, List<? extends String> list) {
        // A null argument or an empty list gives false before the registry lookup, so an emptied
        // category matches nothing.
        if (entity == null || list == null || list.isEmpty()) return false;
        // The registry key prints as namespace:path, for example minecraft:slime for a slime,
        // which is the format the lists hold.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        // Compares ignoring case, so Minecraft:Slime in a file still matches minecraft:slime, and
        // null entries are skipped. The scan stops at the first hit, so a duplicated id changes
        // nothing.
        for (String id : list) { if (id != null && id.equalsIgnoreCase(entityId)) return true; }
        return false;
    }

    // =========================================================================
    // 靶标过滤配置：召唤物攻击目标的黑白名单 + 大类开关
    // =========================================================================

    public static final TargetFilterSettings TARGET = new TargetFilterSettings(BUILDER);

    /**
     * targetWhitelist holds types that summons must never attack and is read by
     * targetIsAlwaysForbidden. targetBlacklist holds types always open to attack and is read by
     * targetIsAlwaysAllowed. The four booleans switch whole groups of creatures on or off.
     */
    public static class TargetFilterSettings {
        public final ModConfigSpec.ConfigValue<List<? extends String>> targetWhitelist;
        public final ModConfigSpec.ConfigValue<List<? extends String>> targetBlacklist;
        public final ModConfigSpec.BooleanValue attackFriendlyAnimals;
        public final ModConfigSpec.BooleanValue attackNeutralMobs;
        public final ModConfigSpec.BooleanValue attackVillagersAndNpcs;
        public final ModConfigSpec.BooleanValue attackOtherPlayersTamablePets;

        /**
         * Opens target_filters for two lists and four booleans.
         */
        TargetFilterSettings(ModConfigSpec.Builder b) {
            b.push("target_filters");
            b.comment(
                    "召唤物攻击目标过滤（黑白名单 + 大类开关）。修改后无需重启，重召唤或下一次目标重选即生效。",
                    "白名单优先级最高 → 黑名单次之 → 最后才是大类开关 / 全局PVP / 原逻辑。")
                    .translation("config.wcryptidcovemod.target._header");

            // The default protects wandering traders and cats. An empty list is accepted, and then
            // targetIsAlwaysForbidden returns false for every entity.
            targetWhitelist = b.comment(
                            "【白名单】绝对不允许召唤物攻击的实体类型 ID 列表（命名空间:id）。",
                            "例：[\"minecraft:villager\", \"minecraft:iron_golem\", \"minecraft:wolf\"]",
                            "注意：玩家、自己的召唤物、自己的驯化宠物这三项永远不攻击，即使不写在白名单里。")
                    .translation("config.wcryptidcovemod.target.whitelist")
                    .defineListAllowEmpty(List.of("targetWhitelist"),
                            () -> List.of("minecraft:wandering_trader", "minecraft:cat"),
                            o -> o instanceof String s && !s.isBlank());

            // Defaults to an empty List.of(), so targetIsAlwaysAllowed returns false until ids are
            // added. Elements go through the same non-blank String check as the whitelist.
            targetBlacklist = b.comment(
                            "【黑名单】始终允许召唤物攻击的实体类型 ID 列表（覆盖大类开关 attackFriendlyAnimals/attackNeutralMobs/attackVillagersAndNpcs）。",
                            "例：[\"minecraft:zombie_horse\", \"minecraft:mooshroom\"]",
                            "注意：全局PVP关时，其他玩家/他的召唤物/他的宠物这三类即使写进黑名单也不允许打（用 attackOtherPlayersTamablePets 单独控制他人驯化宠物）。")
                    .translation("config.wcryptidcovemod.target.blacklist")
                    .defineListAllowEmpty(List.of("targetBlacklist"),
                            () -> List.of(),
                            o -> o instanceof String s && !s.isBlank());

            // The four group switches are plain booleans, each defaulting to false. Per the
            // header, they are weighed after both id lists.
            attackFriendlyAnimals = b.comment(
                            "是否允许攻击友好动物（Animal 类：牛马猪羊鸡兔等，以及 WaterAnimal 鱼类/鱿鱼/海龟）。",
                            "默认 false：不攻击（保持原行为）。true：召唤物会主动攻击牛、羊、马、猪、鸡、鱼、海豚等，可能会被村民铁傀儡反击。")
                    .translation("config.wcryptidcovemod.target.attackFriendlyAnimals")
                    .define("attackFriendlyAnimals", false);

            attackNeutralMobs = b.comment(
                            "是否允许攻击「未激怒」的中立生物（NeutralMob：末影人、蜘蛛、洞穴蜘蛛、狼、猪灵、僵尸疣猪兽、潜影贝等）。",
                            "默认 false：不主动攻击（保持原行为，被反击后仍会打它）。true：像敌对生物一样直接去打它。")
                    .translation("config.wcryptidcovemod.target.attackNeutralMobs")
                    .define("attackNeutralMobs", false);

            attackVillagersAndNpcs = b.comment(
                            "是否允许攻击村民及 NPC（AbstractVillager / Npc：普通村民、图书管理员牧师、流浪商人等）。",
                            "默认 false：不攻击（保持原行为）。⚠️ 警告：设为 true 后，召唤物会攻击村民导致村庄铁傀儡与你敌对。")
                    .translation("config.wcryptidcovemod.target.attackVillagersAndNpcs")
                    .define("attackVillagersAndNpcs", false);

            // Per its comment, this one covers only other players' tamed pets while PVP is off.
            // Other players and their summons stay under the global PVP switch.
            attackOtherPlayersTamablePets = b.comment(
                            "【PVP关时】是否允许攻击「其他玩家」驯化的宠物（TamableAnimal：狼、猫、马、驴、鹦鹉、狐狸等）。",
                            "默认 false：保持原行为（关PVP即使他人驯化宠物也不打）；",
                            "true：他人驯化宠物（非自己的）即使PVP关也视为敌对（注意：这可能与你预期的「PVP关整体和平」冲突）。",
                            "（注：其他玩家本体、其他玩家召唤物这两类是否能打，仍然由全局PVP开关独立控制，不受此配置影响）。")
                    .translation("config.wcryptidcovemod.target.attackOtherPlayersTamablePets")
                    .define("attackOtherPlayersTamablePets", false);

            // Closes target_filters. It is the last table defined before SPEC is built.
            b.pop();
        }
    }

    // static 便捷方法，委派给 TARGET 实例
    public static List<? extends String> targetWhitelist() { return TARGET.targetWhitelist.get(); }
    /**
     * These read the lists and booleans straight from TARGET on each call; targetIsAlwaysForbidden
     * and targetIsAlwaysAllowed go through the two list getters.
     */
    public static List<? extends String> targetBlacklist() { return TARGET.targetBlacklist.get(); }
    public static boolean attackFriendlyAnimals() { return TARGET.attackFriendlyAnimals.getAsBoolean(); }
    public static boolean attackNeutralMobs() { return TARGET.attackNeutralMobs.getAsBoolean(); }
    public static boolean attackVillagersAndNpcs() { return TARGET.attackVillagersAndNpcs.getAsBoolean(); }
    public static boolean attackOtherPlayersTamablePets() { return TARGET.attackOtherPlayersTamablePets.getAsBoolean(); }



    /**
     * Must stay after every settings field: static initializers run in textual order, so build()
     * here sees every push and define made above, and anything defined on BUILDER after this line
     * would be missing from SPEC.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    // =====================================================================
    // ================  配置读取便利方法（自动委派到对应对象）  ================
    // =====================================================================

    public static int defaultCredit() { return CREDIT.defaultCredit.getAsInt(); }
    /**
     * The getters below each read their value object on every call and keep no copy in this class,
     * so later calls always go back to the same value objects.
     */
    public static int maxCredit() { return CREDIT.maxCredit.getAsInt(); }

    /**
     * Staff getters, in the order the staff table defines them. Their return types follow the
     * value types: double for radius, multipliers and ray length, int for ticks.
     */
    public static double summonRadius() { return STAFF.summonRadius.getAsDouble(); }
    public static int summonLifespanTicks() { return STAFF.summonLifespanTicks.getAsInt(); }
    public static int cooldownTicksPerCredit() { return STAFF.cooldownTicksPerCredit.getAsInt(); }
    public static int minCooldownTicks() { return STAFF.minCooldownTicks.getAsInt(); }
    public static double slimeHpMul() { return STAFF.slimeHpMultiplier.getAsDouble(); }
    public static double magmaCubeHpMul() { return STAFF.magmaCubeHpMultiplier.getAsDouble(); }
    /**
     * Three keys share the name raycastDistance in different tables; the getter name, staff,
     * cmdWand or recallWand, picks the table.
     */
    public static double staffRaycastDistance() { return STAFF.raycastDistance.getAsDouble(); }

    /**
     * Returns the first-load default, not the live PVP state the comments describe as toggled in
     * game.
     */
    public static boolean defaultGlobalPvpEnabled() { return PVP.defaultGlobalPvpEnabled.getAsBoolean(); }

    /** 指挥之杖攻击标记冷却（默认 0 tick） */
    public static int cmdWandAttackCdTicks() { return CMD_WAND.attackMarkCooldownTicks.getAsInt(); }
    /** 指挥之杖单体移动冷却（默认 60 tick） */
    public static int cmdWandSingleMoveCdTicks() { return CMD_WAND.singleMoveCooldownTicks.getAsInt(); }
    /** 指挥之杖范围控制移动冷却（默认 60 tick） */
    public static int cmdWandRangeMoveCdTicks() { return CMD_WAND.rangeMoveCooldownTicks.getAsInt(); }
    /** 指挥之杖发光效果持续时间（默认 60 tick） */
    public static int cmdWandGlowDurationTicks() { return CMD_WAND.glowDurationTicks.getAsInt(); }
    /** 指挥之杖范围控制半径（默认 3 格） */
    public static int cmdWandRangeRadius() { return CMD_WAND.rangeRadius.getAsInt(); }
    /** 指挥之杖范围移动时多个召唤物分散半径（默认 3 格） */
    public static int cmdWandMoveSpread() { return CMD_WAND.moveTargetSpread.getAsInt(); }
    /** 指挥之杖射线最大距离（默认 64 格） */
    public static double cmdWandRaycastDistance() { return CMD_WAND.raycastDistance.getAsDouble(); }

    /** 回收之杖冷却（默认 200 tick） */
    public static int recallWandCdTicks() { return RECALL_WAND.cooldownTicks.getAsInt(); }
    /** 回收之杖射线最大距离（默认 20 格） */
    public static double recallWandRaycastDistance() { return RECALL_WAND.raycastDistance.getAsDouble(); }

    /**
     * Ability getters. slimeTauntRadius() returns the base radius only, before the per-item
     * additions described in its comment.
     */
    public static int slimeTauntIntervalTicks() { return ABILITY.slimeTauntIntervalTicks.getAsInt(); }
    public static double slimeTauntRadius() { return ABILITY.slimeTauntRadius.getAsDouble(); }
    public static int elderFatigueIntervalTicks() { return ABILITY.elderFatigueIntervalTicks.getAsInt(); }
    public static double elderFatigueRadius() { return ABILITY.elderFatigueRadius.getAsDouble(); }
    public static int elderFatigueDurationTicks() { return ABILITY.elderFatigueDurationTicks.getAsInt(); }
    public static int elderFatigueAmplifier() { return ABILITY.elderFatigueAmplifier.getAsInt(); }
    public static int magmaCubeFirebackSeconds() { return ABILITY.magmaCubeFirebackSeconds.getAsInt(); }

    /**
     * followTeleportDistance() is a double in blocks, and the other two are ticks.
     */
    public static double followTeleportDistance() { return FOLLOW.teleportDistance.getAsDouble(); }
    public static int followTeleportCdTicks() { return FOLLOW.teleportCooldownTicks.getAsInt(); }
    public static int regenIntervalTicks() { return FOLLOW.regenIntervalTicks.getAsInt(); }

    // ── 二号栏 cost ──
    public static int slot2IronSwordCost() { return SLOT2_COST.ironSwordCostAdd.getAsInt(); }
    /**
     * Slot 2 cost getters return ints from 0 to 50, which the header text says are summed with
     * baseCost and the slot 3 costs before clamping.
     */
    public static int slot2IronAxeCost() { return SLOT2_COST.ironAxeCostAdd.getAsInt(); }
    public static int slot2IronChestCost() { return SLOT2_COST.ironChestCostAdd.getAsInt(); }
    public static int slot2NetheriteSwordCost() { return SLOT2_COST.netheriteSwordCostAdd.getAsInt(); }
    public static int slot2NetheriteAxeCost() { return SLOT2_COST.netheriteAxeCostAdd.getAsInt(); }
    public static int slot2NetheriteChestCost() { return SLOT2_COST.netheriteChestCostAdd.getAsInt(); }
    public static int slot2GunpowderCost() { return SLOT2_COST.gunpowderCostAdd.getAsInt(); }
    public static int slot2PistonCost() { return SLOT2_COST.pistonCostAdd.getAsInt(); }
    public static int slot2StickyPistonCost() { return SLOT2_COST.stickyPistonCostAdd.getAsInt(); }
    public static int slot2SugarCost() { return SLOT2_COST.sugarCostAdd.getAsInt(); }
    public static int slot2GoldenAppleCost() { return SLOT2_COST.goldenAppleCostAdd.getAsInt(); }
    public static int slot2EnchantedGoldenAppleCost() { return SLOT2_COST.enchantedGoldenAppleCostAdd.getAsInt(); }
    public static int slot2GlassCost() { return SLOT2_COST.glassCostAdd.getAsInt(); }

    // ── 二号栏 effect ──
    public static double slot2IronSwordDmgAdd() { return SLOT2_EFFECT.ironSwordDamageAdd.getAsDouble(); }
    /**
     * Slot 2 effect getters. Return types follow the value types, so callers get doubles for flat
     * amounts and factors alike.
     */
    public static double slot2IronAxeDmgAdd() { return SLOT2_EFFECT.ironAxeDamageAdd.getAsDouble(); }
    public static double slot2IronAxeAtkSpdMul() { return SLOT2_EFFECT.ironAxeAttackSpeedMul.getAsDouble(); }
    public static double slot2IronChestArmorAdd() { return SLOT2_EFFECT.ironChestArmorAdd.getAsDouble(); }
    public static double slot2NetheriteSwordDmgAdd() { return SLOT2_EFFECT.netheriteSwordDamageAdd.getAsDouble(); }
    public static double slot2NetheriteSwordHealthMul() { return SLOT2_EFFECT.netheriteSwordHealthMul.getAsDouble(); }
    public static double slot2NetheriteAxeDmgAdd() { return SLOT2_EFFECT.netheriteAxeDamageAdd.getAsDouble(); }
    public static double slot2NetheriteAxeAtkSpdMul() { return SLOT2_EFFECT.netheriteAxeAttackSpeedMul.getAsDouble(); }
    public static double slot2NetheriteAxeHealthMul() { return SLOT2_EFFECT.netheriteAxeHealthMul.getAsDouble(); }
    public static double slot2NetheriteChestArmorAdd() { return SLOT2_EFFECT.netheriteChestArmorAdd.getAsDouble(); }
    public static double slot2NetheriteChestToughnessAdd() { return SLOT2_EFFECT.netheriteChestToughnessAdd.getAsDouble(); }
    public static double slot2NetheriteChestKbResistAdd() { return SLOT2_EFFECT.netheriteChestKbResistAdd.getAsDouble(); }
    public static double slot2NetheriteChestDmgMul() { return SLOT2_EFFECT.netheriteChestDamageMul.getAsDouble(); }
    public static double slot2NetheriteChestSpeedMul() { return SLOT2_EFFECT.netheriteChestSpeedMul.getAsDouble(); }
    /**
     * The three integer effect values, radius and the two knockback extras, come back as int,
     * unlike their double neighbors.
     */
    public static int slot2GunpowderRadiusPlus() { return SLOT2_EFFECT.gunpowderRadiusPlus.getAsInt(); }
    public static double slot2GunpowderDmgMul() { return SLOT2_EFFECT.gunpowderDamageMul.getAsDouble(); }
    public static int slot2PistonKbExtra() { return SLOT2_EFFECT.pistonKbExtra.getAsInt(); }
    public static int slot2StickyPistonKbExtra() { return SLOT2_EFFECT.stickyPistonKbExtra.getAsInt(); }
    public static double slot2SugarSpeedAdd() { return SLOT2_EFFECT.sugarSpeedAdd.getAsDouble(); }
    public static double slot2SugarHealthMul() { return SLOT2_EFFECT.sugarHealthMul.getAsDouble(); }
    public static double slot2GoldenAppleHealthMulAdd() { return SLOT2_EFFECT.goldenAppleHealthMulAdd.getAsDouble(); }
    public static double slot2GoldenAppleHealthAdd() { return SLOT2_EFFECT.goldenAppleHealthAdd.getAsDouble(); }
    public static double slot2EnchantedGoldenAppleHealthMulAdd() { return SLOT2_EFFECT.enchantedGoldenAppleHealthMulAdd.getAsDouble(); }
    public static double slot2EnchantedGoldenAppleHealthAdd() { return SLOT2_EFFECT.enchantedGoldenAppleHealthAdd.getAsDouble(); }
    public static double slot2GlassDmgMulAdd() { return SLOT2_EFFECT.glassDamageMulAdd.getAsDouble(); }
    public static double slot2GlassHealthMul() { return SLOT2_EFFECT.glassHealthMul.getAsDouble(); }

    // ── 三号栏 cost ──
    public static int slot3BlazePowderCost() { return SLOT3_COST.blazePowderCostAdd.getAsInt(); }
    /**
     * Slot 3 cost getters, one per material, ints from 0 to 50.
     */
    public static int slot3BlazeRodCost() { return SLOT3_COST.blazeRodCostAdd.getAsInt(); }
    public static int slot3MagmaCreamCost() { return SLOT3_COST.magmaCreamCostAdd.getAsInt(); }
    public static int slot3EnderPearlCost() { return SLOT3_COST.enderPearlCostAdd.getAsInt(); }
    public static int slot3EnderEyeCost() { return SLOT3_COST.enderEyeCostAdd.getAsInt(); }
    public static int slot3WorkbenchCost() { return SLOT3_COST.workbenchCostAdd.getAsInt(); }
    public static int slot3FeatherCost() { return SLOT3_COST.featherCostAdd.getAsInt(); }
    public static int slot3DiamondChestCost() { return SLOT3_COST.diamondChestCostAdd.getAsInt(); }
    public static int slot3GhastTearCost() { return SLOT3_COST.ghastTearCostAdd.getAsInt(); }
    public static int slot3SlimeBlockCost() { return SLOT3_COST.slimeBlockCostAdd.getAsInt(); }
    public static int slot3ShieldCost() { return SLOT3_COST.shieldCostAdd.getAsInt(); }
    public static int slot3TntCost() { return SLOT3_COST.tntCostAdd.getAsInt(); }
    public static int slot3GunpowderCost() { return SLOT3_COST.gunpowderCostAdd.getAsInt(); }
    public static int slot3FireworkRocketCost() { return SLOT3_COST.fireworkRocketCostAdd.getAsInt(); }
    public static int slot3AppleCost() { return SLOT3_COST.appleCostAdd.getAsInt(); }
    public static int slot3GoldenAppleCost() { return SLOT3_COST.goldenAppleCostAdd.getAsInt(); }
    public static int slot3EnchantedGoldenAppleCost() { return SLOT3_COST.enchantedGoldenAppleCostAdd.getAsInt(); }
    public static int slot3SpiderEyeCost() { return SLOT3_COST.spiderEyeCostAdd.getAsInt(); }
    public static int slot3FermentedSpiderEyeCost() { return SLOT3_COST.fermentedSpiderEyeCostAdd.getAsInt(); }
    public static int slot3StringCost() { return SLOT3_COST.stringCostAdd.getAsInt(); }
    public static int slot3CobwebCost() { return SLOT3_COST.cobwebCostAdd.getAsInt(); }

    // ── 三号栏 effect ──
    public static int slot3BlazeFireResistAmp() { return SLOT3_EFFECT.blazeFireResistAmplifier.getAsInt(); }
    public static double slot3EnderDodgeChance() { return SLOT3_EFFECT.enderDodgeChance.getAsDouble(); }
    /** 末影珍珠/末影之眼的单件被击闪避概率，与 slot3EnderDodgeChance 读取同一配置项 enderDodgeChance（默认 0.15）。 */
    public static double slot3EnderDodgeChancePerItem() { return SLOT3_EFFECT.enderDodgeChance.getAsDouble(); }
    /**
     * Amplifier getters return the 0-based value, so add 1 for the level shown in game.
     */
    public static int slot3FeatherSpeedAmp() { return SLOT3_EFFECT.featherSpeedAmplifier.getAsInt(); }
    public static int slot3DiamondResistAmp() { return SLOT3_EFFECT.diamondResistAmplifier.getAsInt(); }
    public static int slot3DiamondSlowAmp() { return SLOT3_EFFECT.diamondSlowAmplifier.getAsInt(); }
    public static int slot3GhastRegenAmp() { return SLOT3_EFFECT.ghastRegenAmplifier.getAsInt(); }
    public static double slot3SlimeDisarmChance() { return SLOT3_EFFECT.slimeDisarmChance.getAsDouble(); }
    public static int slot3SlimeWeaknessAmp() { return SLOT3_EFFECT.slimeWeaknessAmplifier.getAsInt(); }
    public static int slot3SlimeWeaknessSeconds() { return SLOT3_EFFECT.slimeWeaknessSeconds.getAsInt(); }

    // ── 苹果 ──
    public static double slot3FruitAppleHealthMul() { return SLOT3_EFFECT.fruitAppleHealthMul.getAsDouble(); }
    /**
     * Fruit getters: the HealthMul, DamageMul and SpeedMul values are per-item factors, and the
     * comments describe them as multiplied once per item held.
     */
    public static double slot3FruitAppleDamageMul() { return SLOT3_EFFECT.fruitAppleDamageMul.getAsDouble(); }
    public static double slot3FruitAppleRegenChance() { return SLOT3_EFFECT.fruitAppleRegenChance.getAsDouble(); }
    public static int slot3FruitAppleRegenSeconds() { return SLOT3_EFFECT.fruitAppleRegenSeconds.getAsInt(); }
    public static int slot3FruitAppleRegenAmp() { return SLOT3_EFFECT.fruitAppleRegenAmplifier.getAsInt(); }
    // ── 金苹果 ──
    public static double slot3FruitGoldenAppleHealthMul() { return SLOT3_EFFECT.fruitGoldenAppleHealthMul.getAsDouble(); }
    /**
     * Golden apple getters. Unlike the plain apple, this fruit has a speed factor.
     */
    public static double slot3FruitGoldenAppleDamageMul() { return SLOT3_EFFECT.fruitGoldenAppleDamageMul.getAsDouble(); }
    public static double slot3FruitGoldenAppleSpeedMul() { return SLOT3_EFFECT.fruitGoldenAppleSpeedMul.getAsDouble(); }
    public static double slot3FruitGoldenAppleRegenChance() { return SLOT3_EFFECT.fruitGoldenAppleRegenChance.getAsDouble(); }
    public static int slot3FruitGoldenAppleRegenSeconds() { return SLOT3_EFFECT.fruitGoldenAppleRegenSeconds.getAsInt(); }
    public static int slot3FruitGoldenAppleRegenAmp() { return SLOT3_EFFECT.fruitGoldenAppleRegenAmplifier.getAsInt(); }
    // ── 附魔金苹果 ──
    public static double slot3FruitEnchantedGoldenAppleHealthMul() { return SLOT3_EFFECT.fruitEnchantedGoldenAppleHealthMul.getAsDouble(); }
    /**
     * Enchanted golden apple getters, including the resistance and fire-resistance values that
     * only this fruit has.
     */
    public static double slot3FruitEnchantedGoldenAppleDamageMul() { return SLOT3_EFFECT.fruitEnchantedGoldenAppleDamageMul.getAsDouble(); }
    public static double slot3FruitEnchantedGoldenAppleSpeedMul() { return SLOT3_EFFECT.fruitEnchantedGoldenAppleSpeedMul.getAsDouble(); }
    public static double slot3FruitEnchantedGoldenAppleRegenChance() { return SLOT3_EFFECT.fruitEnchantedGoldenAppleRegenChance.getAsDouble(); }
    public static int slot3FruitEnchantedGoldenAppleRegenSeconds() { return SLOT3_EFFECT.fruitEnchantedGoldenAppleRegenSeconds.getAsInt(); }
    public static int slot3FruitEnchantedGoldenAppleRegenAmp() { return SLOT3_EFFECT.fruitEnchantedGoldenAppleRegenAmplifier.getAsInt(); }
    public static int slot3FruitEnchantedGoldenAppleResistAmp() { return SLOT3_EFFECT.fruitEnchantedGoldenAppleResistAmplifier.getAsInt(); }
    public static int slot3FruitEnchantedGoldenAppleFireResistSeconds() { return SLOT3_EFFECT.fruitEnchantedGoldenAppleFireResistSeconds.getAsInt(); }
    public static int slot3FruitEnchantedGoldenAppleFireResistAmp() { return SLOT3_EFFECT.fruitEnchantedGoldenAppleFireResistAmplifier.getAsInt(); }
    // ── 三水果联名 ──
    public static double slot3TripleFruitArmorPerNutrition() { return SLOT3_EFFECT.tripleFruitArmorPerNutrition.getAsDouble(); }
    /**
     * The triple-fruit getters return per-point rates, which are scaled by the nutrition and
     * saturation totals their comments describe.
     */
    public static double slot3TripleFruitToughnessPerSaturation() { return SLOT3_EFFECT.tripleFruitToughnessPerSaturation.getAsDouble(); }

    /**
     * 判断此目标的实体类型是否在白名单中（召唤物【始终禁止】攻击）。
     */
    public static boolean targetIsAlwaysForbidden(Entity e) {
        // A null entity yields false, meaning not forbidden. There is no empty-list shortcut as in
        // isEntityInList; an empty whitelist simply ends the loop at once.
        if (e == null) return false;
        // Builds the same namespace:path string that isEntityInList compares.
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString();
        // Reads targetWhitelist() afresh on each call and matches ignoring case, returning on the
        // first hit.
        for (String s : targetWhitelist()) {
            if (s != null && s.equalsIgnoreCase(id)) return true;
        }
        return false;
    }

    /**
     * 判断此目标的实体类型是否在黑名单中（召唤物【始终允许】攻击）。
     */
    public static boolean targetIsAlwaysAllowed(Entity e) {
        // If an id sits in both lists, this method and targetIsAlwaysForbidden both return true.
        // The header text gives the whitelist priority, so callers need to check it first.
        if (e == null) return false;
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString();
        // Same case-insensitive scan as above, but over targetBlacklist(); null entries are
        // skipped.
        for (String s : targetBlacklist()) {
            if (s != null && s.equalsIgnoreCase(id)) return true;
        }
        return false;
    }

    // =====================================================================
    // ================  配置文件事件监听（加载 + 重载）  ====================
    // =====================================================================

    @SubscribeEvent
    static void onLoad(final ModConfigEvent.Loading event) {
        // Logs the config type from the event along with the starting and maximum credit and the
        // PVP default. Calling these getters here is safe, since the event fires once the values
        // are loaded.
        WCryptidcoveMod.LOGGER.info("[CryptidCove] Config loaded ({}). Credit={}/{}, PvP default={}",
                event.getConfig().getType(), defaultCredit(), maxCredit(), defaultGlobalPvpEnabled());
    }

    /**
     * Static and annotated, so the EventBusSubscriber annotation on the class registers it on the
     * mod bus alongside onLoad.
     */
    @SubscribeEvent
    static void onFileChange(final ModConfigEvent.Reloading event) {
        // The lifespan is logged in whole seconds by integer division: 3600 ticks prints 180, and
        // 30 ticks would print 1.
        WCryptidcoveMod.LOGGER.info("[CryptidCove] Config reloaded from disk. Summon radius={}, Lifespan={}s",
                summonRadius(), summonLifespanTicks() / 20);
    }

}
