/*
 * Acts as the mod's entry point and central registry. Static DeferredRegister instances collect
 * blocks, items, entity types, effects, particles, attachments, menus, block entities and a
 * creative tab, and the constructor binds each register to the mod event bus so their holders
 * resolve during registration. The constructor also routes lifecycle, payload, attribute and
 * client hooks, and it registers this instance on the game bus for entity-join and server-tick
 * events. Weak-keyed sets of small slimes and tree ents are filled when those entities join a
 * server level. The join handler and the tick handler share these sets for slime contact damage
 * and for limits on how many ents may be near a spot. The tick handler also spawns tree ents near
 * oak, giant spiders in desert biomes at night and occasional meat-block patches in the overworld,
 * and a reflective lookup builds a guide book stack when the Patchouli mod is present.
 */
package com.w.cryptidcove;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.w.cryptidcove.block.BeadOnGlassBlock;
import com.w.cryptidcove.block.BeadOnGlassBlockEntity;
import com.w.cryptidcove.block.CookedMeatBlock;
import com.w.cryptidcove.block.CookedMeatSlabBlock;
import com.w.cryptidcove.block.CookedMeatStairBlock;
import com.w.cryptidcove.block.CookedMeatWallBlock;
import com.w.cryptidcove.block.MeatBlock;
import com.w.cryptidcove.block.MeatPortalBlock;
import com.w.cryptidcove.block.MeatSlabBlock;
import com.w.cryptidcove.block.MeatStairBlock;
import com.w.cryptidcove.block.MeatWallBlock;
import com.w.cryptidcove.client.StaffKeyBindings;
import com.w.cryptidcove.effect.BigStomachMobEffect;
import com.w.cryptidcove.effect.FlammableMobEffect;
import com.w.cryptidcove.effect.PoisonResistanceEffect;
import com.w.cryptidcove.effect.StunMobEffect;
import com.w.cryptidcove.effect.VolatileMobEffect;
import com.w.cryptidcove.entity.BoulderGolem;
import com.w.cryptidcove.entity.GiantSpiderEntity;
import com.w.cryptidcove.entity.SmallSlimeEntity;
import com.w.cryptidcove.entity.TreeEntEntity;
import com.w.cryptidcove.entity.TreeVineEntity;
import com.w.cryptidcove.entity.WoodSpikeEntity;
import com.w.cryptidcove.event.StaffSummonedEntityHandler;
import com.w.cryptidcove.item.ActivatorItem;
import com.w.cryptidcove.item.AdjustmentWrenchItem;
import com.w.cryptidcove.item.AmethystStaffItem;
import com.w.cryptidcove.item.BindingBeadItem;
import com.w.cryptidcove.item.BoulderGolemCoreItem;
import com.w.cryptidcove.item.CaptureStaffItem;
import com.w.cryptidcove.item.CommandWandItem;
import com.w.cryptidcove.item.CoreBeltItem;
import com.w.cryptidcove.item.CreativeCaptureStaffItem;
import com.w.cryptidcove.item.DiamondWandItem;
import com.w.cryptidcove.item.GiantSpiderCoreItem;
import com.w.cryptidcove.item.IronWandItem;
import com.w.cryptidcove.item.MeatBlockItem;
import com.w.cryptidcove.item.NetheriteWandItem;
import com.w.cryptidcove.item.RecallWandItem;
import com.w.cryptidcove.item.RideStaffItem;
import com.w.cryptidcove.item.SmallSlimeCoreItem;
import com.w.cryptidcove.item.StoneWandItem;
import com.w.cryptidcove.item.TreeEntCoreItem;
import com.w.cryptidcove.item.WoodWandItem;
import com.w.cryptidcove.menu.CoreBeltMenu;
import com.w.cryptidcove.menu.StaffMenu;
import com.w.cryptidcove.network.CommandWandModePacket;
import com.w.cryptidcove.network.OpenStaffUIPacket;
import com.w.cryptidcove.network.StaffRideEmptyAttackPacket;
import com.w.cryptidcove.network.StaffRideSwitchSkillPacket;
import com.w.cryptidcove.network.StaffRiderInputPacket;
import com.w.cryptidcove.network.TogglePvpModePacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.slf4j.Logger;

/**
 * Every registered object here is static and exists once per game. The DeferredRegister holders
 * resolve only after the constructor has bound their registers to the mod bus and the registration
 * events have run, so calling get() on one before that throws. The weak-keyed collections let
 * entities be garbage-collected without explicit removal, so every reader also checks isAlive and
 * the level before trusting an entry.
 */
@Mod(WCryptidcoveMod.MODID)
public class WCryptidcoveMod {

    // Define mod id in a common place for everything to reference
    public static final String MODID = "wcryptidcovemod";
    // Directly reference a slf4j logger
    public static final Logger LOGGER = LogUtils.getLogger();

    /** 已处理过小史莱姆 {@link SlimeHurtByTargetGoal} 的史莱姆，避免重复调用 addGoal。 */
    private static final Set<Slime> PROCESSED_SLIMES = Collections.newSetFromMap(new WeakHashMap<>());
    /** 史莱姆对小史莱姆的接触攻击冷却（约 1 秒）。 */
    private static final Map<Slime, Long> SLIME_CRYPTOID_ATTACK_COOLDOWN = new WeakHashMap<>();

    /** 小史莱姆由实体事件维护的活跃弱引用。 */
    public static final Set<SmallSlimeEntity> ACTIVE_SMALL_SLIMES = Collections.newSetFromMap(new WeakHashMap<>());
    /** 树人集群控制：活跃集合（弱引用）。 */
    public static final Set<TreeEntEntity> ACTIVE_TREE_ENTS = Collections.newSetFromMap(new WeakHashMap<>());

    /** Patchouli 书缓存（反射成功后缓存，下次直接复制）。null=未缓存。 */
    private static ItemStack PATCHOULI_BOOK_CACHE = null;

    // Create a Deferred Register to hold Blocks which will all be registered under the "wcryptidcovemod" namespace
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    // Create a Deferred Register to hold Items which will all be registered under the "wcryptidcovemod" namespace
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    // Create a Deferred Register to hold CreativeModeTabs which will all be registered under the "wcryptidcovemod" namespace
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    // Create a Deferred Register for Entity Types
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MODID);
    // Create a Deferred Register for Menu Types
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, MODID);
    // attachments 通过 DeferredRegister 注册，ID 为 modid:name
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, MODID);
    // Particle types
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister.create(Registries.PARTICLE_TYPE, MODID);

    // Mob effects (e.g., Stun)
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, MODID);
    // Block entities
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);

    // 嘲讽粒子
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TAUNT = PARTICLE_TYPES.register(
            "taunt",
            () -> new SimpleParticleType(false)
    );

    // 标记效果粒子
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MARK_PARTICLE = PARTICLE_TYPES.register(
            "mark_particle",
            () -> new SimpleParticleType(false)
    );

    // Stun effect definition
    public static final DeferredHolder<MobEffect, StunMobEffect> STUN_EFFECT = MOB_EFFECTS.register(
        "stun",
        StunMobEffect::new
    );

    // 易燃效果
    public static final DeferredHolder<MobEffect, FlammableMobEffect> FLAMMABLE_EFFECT = MOB_EFFECTS.register(
            "flammable",
            FlammableMobEffect::new
    );

    // 易挥发效果
    public static final DeferredHolder<MobEffect, VolatileMobEffect> VOLATILE_EFFECT = MOB_EFFECTS.register(
            "volatile",
            VolatileMobEffect::new
    );

    // 毒抗效果
    public static final DeferredHolder<MobEffect, PoisonResistanceEffect> POISON_RESISTANCE_EFFECT = MOB_EFFECTS.register(
            "poison_resistance",
            PoisonResistanceEffect::new
    );

    // 大胃效果
    public static final DeferredHolder<MobEffect, BigStomachMobEffect> BIG_STOMACH = MOB_EFFECTS.register(
            "big_stomach",
            BigStomachMobEffect::new
    );

    // 法杖能量 Attachment，序列化保存并在死亡后保留
    @SuppressWarnings("deprecation")
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> STAFF_CREDIT_ATTACHMENT = ATTACHMENT_TYPES.register(
            "staff_credit",
            () -> AttachmentType.builder(() -> Config.defaultCredit())
                    .serialize(Codec.INT)
                    .copyOnDeath()
                    .build()
    );

    /**
     * Per-player PvP switch stored as an attachment. It defaults to false, is saved through
     * Codec.BOOL and is copied to the new player entity after death, so the chosen mode survives
     * respawning.
     */
    @SuppressWarnings("deprecation")
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> STAFF_PVP_MODE_ATTACHMENT = ATTACHMENT_TYPES.register(
            "staff_pvp_mode",
            () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL)
                    .copyOnDeath()
                    .build()
    );

    /**
     * Holds the core belt's contents as one CompoundTag per holder, starting from an empty tag. It
     * is saved through CompoundTag.CODEC and copied on death so the contents outlive respawning.
     * The explicit Supplier cast selects the builder overload that takes a no-argument factory.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<net.minecraft.nbt.CompoundTag>> CORE_BELT_INVENTORY_ATTACHMENT = ATTACHMENT_TYPES.register(
            "core_belt_inventory",
            () -> AttachmentType.builder((java.util.function.Supplier<net.minecraft.nbt.CompoundTag>) net.minecraft.nbt.CompoundTag::new)
                    .serialize(net.minecraft.nbt.CompoundTag.CODEC)
                    .copyOnDeath()
                    .build()
    );

    // 小史莱姆实体类型
    public static final DeferredHolder<EntityType<?>, EntityType<SmallSlimeEntity>> SMALLSLIME = ENTITY_TYPES.register(
            "smallslime",
            () -> EntityType.Builder.of(SmallSlimeEntity::new, net.minecraft.world.entity.MobCategory.CREATURE)
                    .sized(0.5F, 0.5F)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("wcryptidcovemod:smallslime")
    );

    // 小史莱姆刷怪蛋
    public static final DeferredItem<net.minecraft.world.item.SpawnEggItem> SMALLSLIME_SPAWN_EGG = ITEMS.register(
            "smallslime_spawn_egg",
            () -> new net.minecraft.world.item.SpawnEggItem(SMALLSLIME.get(), 0x5E3E2A, 0x1B3A2A, new Item.Properties())
    );

    // 巨石傀儡
    public static final DeferredHolder<EntityType<?>, EntityType<BoulderGolem>> BOULDER_GOLEM = ENTITY_TYPES.register(
            "boulder_golem",
            () -> EntityType.Builder.of(BoulderGolem::new, net.minecraft.world.entity.MobCategory.MONSTER)
                    .sized(2.6F, 4.4F)
                    .fireImmune()
                    .clientTrackingRange(12)
                    .build("wcryptidcovemod:boulder_golem")
    );

    // Boulder Golem 刷怪蛋（灰色主色调，暗灰圆点）
    public static final DeferredItem<net.minecraft.world.item.SpawnEggItem> BOULDER_GOLEM_SPAWN_EGG = ITEMS.register(
            "boulder_golem_spawn_egg",
            () -> new net.minecraft.world.item.SpawnEggItem(BOULDER_GOLEM.get(), 0x4A4A4A, 0x222222, new Item.Properties())
    );

    // 巨石傀儡的巨石抛射体
    public static final DeferredHolder<EntityType<?>, EntityType<BoulderGolem.BoulderProjectile>> BOULDER_PROJECTILE = ENTITY_TYPES.register(
            "boulder_projectile",
            () -> EntityType.Builder.of(BoulderGolem.BoulderProjectile::new, net.minecraft.world.entity.MobCategory.MISC)
                    .sized(2.5F, 2.5F)
                    .clientTrackingRange(10)
                    .updateInterval(5)
                    .build("wcryptidcovemod:boulder_projectile")
    );

    // 树人 Ent
    public static final DeferredHolder<EntityType<?>, EntityType<TreeEntEntity>> TREE_ENT = ENTITY_TYPES.register(
            "tree_ent",
            () -> EntityType.Builder.of(TreeEntEntity::new, net.minecraft.world.entity.MobCategory.CREATURE)
                    .sized(1.6F, 6.0F)
                    .clientTrackingRange(12)
                    .build("wcryptidcovemod:tree_ent")
    );
    /**
     * Spawn egg for the tree ent type declared just above. On the client, onRegisterItemColors
     * returns -1 for every tint layer, so the two colour values given here do not tint the
     * rendered egg.
     */
    public static final DeferredItem<net.minecraft.world.item.SpawnEggItem> TREE_ENT_SPAWN_EGG = ITEMS.register(
            "tree_ent_spawn_egg",
            () -> new net.minecraft.world.item.SpawnEggItem(TREE_ENT.get(), 0x3F5A2B, 0x8B5E3C, new Item.Properties())
    );

    // 巨型蜘蛛：夜间在沙漠生成的敌对生物
    public static final DeferredHolder<EntityType<?>, EntityType<GiantSpiderEntity>> GIANT_SPIDER = ENTITY_TYPES.register(
            "giant_spider",
            () -> EntityType.Builder.of(GiantSpiderEntity::new, net.minecraft.world.entity.MobCategory.MONSTER)
                    .sized(2.2F, 2.0F)
                    .clientTrackingRange(12)
                    .build("wcryptidcovemod:giant_spider")
    );
    /**
     * Same pattern for the giant spider. The entity type is read through GIANT_SPIDER.get() inside
     * the supplier, so it is resolved only when the registry runs the supplier, not while this
     * class initializes.
     */
    public static final DeferredItem<net.minecraft.world.item.SpawnEggItem> GIANT_SPIDER_SPAWN_EGG = ITEMS.register(
            "giant_spider_spawn_egg",
            () -> new net.minecraft.world.item.SpawnEggItem(GIANT_SPIDER.get(), 0x3D1C02, 0x8B4513, new Item.Properties())
    );

    // 树人藤蔓
    public static final DeferredHolder<EntityType<?>, EntityType<TreeVineEntity>> TREE_ENT_VINE = ENTITY_TYPES.register(
            "tree_ent_vine",
            () -> EntityType.Builder.of(TreeVineEntity::new, net.minecraft.world.entity.MobCategory.MISC)
                    .sized(0.4F, 0.8F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .fireImmune()
                    .build("wcryptidcovemod:tree_ent_vine")
    );

    // 木刺实体
    public static final DeferredHolder<EntityType<?>, EntityType<WoodSpikeEntity>> WOOD_SPIKE = ENTITY_TYPES.register(
            "wood_spike",
            () -> EntityType.Builder.of(WoodSpikeEntity::new, net.minecraft.world.entity.MobCategory.MISC)
                    .sized(0.6F, 0.01F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .fireImmune()
                    .build("wcryptidcovemod:wood_spike")
    );

    // 紫水晶法杖
    public static final DeferredItem<AmethystStaffItem> AMETHYST_STAFF = ITEMS.register(
            "amethyst_staff",
            () -> new AmethystStaffItem(new Item.Properties())
    );


    // 小史莱姆核心
    public static final DeferredItem<SmallSlimeCoreItem> SMALL_SLIME_CORE = ITEMS.register(
            "small_slime_core",
            () -> new SmallSlimeCoreItem(new Item.Properties())
    );

    // 命令魔杖（Command Wand）
    public static final DeferredItem<CommandWandItem> COMMAND_WAND = ITEMS.register(
            "command_wand",
            () -> new CommandWandItem(new Item.Properties()
                    .stacksTo(1)
                    .component(DataComponents.TOOL, new net.minecraft.world.item.component.Tool(java.util.List.of(), 0.0f, 0)))
    );



    // 召回之杖（Recall Wand）
    public static final DeferredItem<RecallWandItem> RECALL_WAND = ITEMS.register(
            "recall_wand",
            () -> new RecallWandItem(new Item.Properties()
                    .stacksTo(1)
                    .component(DataComponents.TOOL, new net.minecraft.world.item.component.Tool(java.util.List.of(), 0.0f, 0)))
    );

    // 捕获法杖（Capture Staff）
    public static final DeferredItem<CaptureStaffItem> CAPTURE_STAFF = ITEMS.register(
            "capture_staff",
            () -> new CaptureStaffItem(new Item.Properties()
                    .stacksTo(1)
                    .component(DataComponents.TOOL, new net.minecraft.world.item.component.Tool(java.util.List.of(), 0.0f, 0)))
    );

    // 启动器（Activator）
    public static final DeferredItem<ActivatorItem> ACTIVATOR = ITEMS.register(
            "activator",
            () -> new ActivatorItem(new Item.Properties()
                    .stacksTo(1))
    );

    // 调校扳手（Adjustment Wrench）
    public static final DeferredItem<AdjustmentWrenchItem> ADJUSTMENT_WRENCH = ITEMS.register(
            "adjustment_wrench",
            () -> new AdjustmentWrenchItem(new Item.Properties().stacksTo(1))
    );

    // 创造模式捕获法杖
    public static final DeferredItem<CreativeCaptureStaffItem> CREATIVE_CAPTURE_STAFF = ITEMS.register(
            "creative_capture_staff",
            () -> new CreativeCaptureStaffItem()
    );

    // 束缚珠
    public static final DeferredItem<BindingBeadItem> BINDING_BEAD = ITEMS.register(
            "binding_bead",
            () -> new BindingBeadItem(new Item.Properties())
    );

    // 骑乘术杖
    public static final DeferredItem<Item> RIDE_STAFF = ITEMS.register(
            "ride_staff",
            () -> new RideStaffItem(new Item.Properties()
                    .stacksTo(1)
                    .component(DataComponents.TOOL, new net.minecraft.world.item.component.Tool(java.util.List.of(), 0.0f, 0)))
    );

    // 能量带
    public static final DeferredItem<CoreBeltItem> CORE_BELT = ITEMS.register(
            "core_belt",
            () -> new CoreBeltItem(new Item.Properties())
    );

    // 巨石傀儡的核心
    public static final DeferredItem<BoulderGolemCoreItem> BOULDER_GOLEM_CORE = ITEMS.register(
            "boulder_golem_core",
            () -> new BoulderGolemCoreItem(new Item.Properties())
    );

    // 木棒魔杖
    public static final DeferredItem<WoodWandItem> WOOD_WAND = ITEMS.register(
            "wood_wand",
            () -> new WoodWandItem(new Item.Properties()
                    .stacksTo(1)
                    .component(DataComponents.TOOL, new net.minecraft.world.item.component.Tool(java.util.List.of(), 0.0f, 0)))
    );

    // 石质魔杖
    public static final DeferredItem<StoneWandItem> STONE_WAND = ITEMS.register(
            "stone_wand",
            () -> new StoneWandItem(new Item.Properties()
                    .stacksTo(1)
                    .component(DataComponents.TOOL, new net.minecraft.world.item.component.Tool(java.util.List.of(), 0.0f, 0)))
    );

    /**
     * Wand tier holding one per stack, with a Tool data component that has no block rules, a
     * default mining speed of 0 and 0 damage per mined block. The wood, stone, diamond and
     * netherite wands repeat these properties.
     */
    public static final DeferredItem<IronWandItem> IRON_WAND = ITEMS.register(
            "iron_wand",
            () -> new IronWandItem(new Item.Properties()
                    .stacksTo(1)
                    .component(DataComponents.TOOL, new net.minecraft.world.item.component.Tool(java.util.List.of(), 0.0f, 0)))
    );

    /**
     * Diamond tier; its item properties are identical to the iron wand's and only the item class
     * differs.
     */
    public static final DeferredItem<DiamondWandItem> DIAMOND_WAND = ITEMS.register(
            "diamond_wand",
            () -> new DiamondWandItem(new Item.Properties()
                    .stacksTo(1)
                    .component(DataComponents.TOOL, new net.minecraft.world.item.component.Tool(java.util.List.of(), 0.0f, 0)))
    );

    /**
     * The netherite tier adds fireResistant, so as a dropped item it is not destroyed by fire or
     * lava, like vanilla netherite gear.
     */
    public static final DeferredItem<NetheriteWandItem> NETHERITE_WAND = ITEMS.register(
            "netherite_wand",
            () -> new NetheriteWandItem(new Item.Properties()
                    .stacksTo(1)
                    .fireResistant()
                    .component(DataComponents.TOOL, new net.minecraft.world.item.component.Tool(java.util.List.of(), 0.0f, 0)))
    );

    // 树人核心 / 巨型蜘蛛核心
    public static final DeferredItem<TreeEntCoreItem> TREE_ENT_CORE = ITEMS.register(
            "tree_ent_core",
            () -> new TreeEntCoreItem(new Item.Properties())
    );
    /**
     * The giant spider core uses default item properties, so unlike the wands it stacks to the
     * vanilla maximum of 64.
     */
    public static final DeferredItem<GiantSpiderCoreItem> GIANT_SPIDER_CORE = ITEMS.register(
            "giant_spider_core",
            () -> new GiantSpiderCoreItem(new Item.Properties())
    );

    // ==== 肉块道具 ====
    // 肉块方块 + 物品
    public static final DeferredBlock<MeatBlock> MEAT_BLOCK =
            BLOCKS.register("meat_block", () -> new MeatBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_RED)
                    .sound(net.minecraft.world.level.block.SoundType.SLIME_BLOCK)
                    .strength(0.5f)));
    /**
     * Eating the placeable raw meat block restores 20 hunger. Vanilla turns the modifier into
     * saturation as nutrition × modifier × 2, here 20 × 0.225 × 2 = 9. alwaysEdible lets it be
     * eaten at full hunger, which none of the other meat pieces allow.
     */
    public static final DeferredItem<MeatBlockItem> MEAT_BLOCK_ITEM =
            ITEMS.register("meat_block", () -> new MeatBlockItem(MEAT_BLOCK.get(), new Item.Properties()
                    .food(new net.minecraft.world.food.FoodProperties.Builder()
                            .nutrition(20)
                            .saturationModifier(0.225f)
                            .alwaysEdible()
                            .build())));

    // 肉块楼梯 + 物品
    public static final DeferredBlock<MeatStairBlock> MEAT_STAIRS =
            BLOCKS.register("meat_stairs", () -> new MeatStairBlock(MEAT_BLOCK.get().defaultBlockState(),
                    BlockBehaviour.Properties.ofFullCopy(MEAT_BLOCK.get())));
    /**
     * The stairs give the same food as the full block and add Big Stomach for 80 ticks (4 seconds)
     * at amplifier 1, shown as level II, with probability 1.0. The effect instance comes from a
     * supplier, so the registered effect holder is read only when the food is used.
     */
    public static final DeferredItem<BlockItem> MEAT_STAIRS_ITEM =
            ITEMS.register("meat_stairs", () -> new BlockItem(MEAT_STAIRS.get(), new Item.Properties()
                    .food(new net.minecraft.world.food.FoodProperties.Builder()
                            .nutrition(20)
                            .saturationModifier(0.225f)
                            .effect(() -> new MobEffectInstance(BIG_STOMACH, 80, 1), 1.0f)
                            .build())));

    // 肉块半砖 + 物品
    public static final DeferredBlock<MeatSlabBlock> MEAT_SLAB =
            BLOCKS.register("meat_slab", () -> new MeatSlabBlock(BlockBehaviour.Properties.ofFullCopy(MEAT_BLOCK.get())));
    /**
     * Slab: 14 hunger and 14 × 0.2143 × 2 ≈ 6.0 saturation, plus Big Stomach for 40 ticks at
     * amplifier 0.
     */
    public static final DeferredItem<BlockItem> MEAT_SLAB_ITEM =
            ITEMS.register("meat_slab", () -> new BlockItem(MEAT_SLAB.get(), new Item.Properties()
                    .food(new net.minecraft.world.food.FoodProperties.Builder()
                            .nutrition(14)
                            .saturationModifier(0.2143f)
                            .effect(() -> new MobEffectInstance(BIG_STOMACH, 40, 0), 1.0f)
                            .build())));

    // 肉块墙 + 物品
    public static final DeferredBlock<MeatWallBlock> MEAT_WALL =
            BLOCKS.register("meat_wall", () -> new MeatWallBlock(BlockBehaviour.Properties.ofFullCopy(MEAT_BLOCK.get())));
    /**
     * Wall: 7 hunger, about 3.0 saturation and no effect. The raw shapes scale 20, 14 and 7.
     */
    public static final DeferredItem<BlockItem> MEAT_WALL_ITEM =
            ITEMS.register("meat_wall", () -> new BlockItem(MEAT_WALL.get(), new Item.Properties()
                    .food(new net.minecraft.world.food.FoodProperties.Builder()
                            .nutrition(7)
                            .saturationModifier(0.2143f)
                            .build())));

    // ==== 熟肉变种 ====
    // 熟肉方块 + 物品
    public static final DeferredBlock<CookedMeatBlock> COOKED_MEAT_BLOCK =
            BLOCKS.register("cooked_meat_block", () -> new CookedMeatBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_ORANGE)
                    .sound(net.minecraft.world.level.block.SoundType.SLIME_BLOCK)
                    .strength(0.5f)));
    /**
     * Cooked block: 60 hunger and 60 × 0.725 × 2 = 87 saturation, with Big Stomach for 180 ticks
     * (9 seconds) at amplifier 2. The player's food data clamps hunger at 20 and saturation at the
     * resulting hunger, so much of this is capped when eaten. As a plain BlockItem without
     * alwaysEdible, it can only be eaten while hungry.
     */
    public static final DeferredItem<BlockItem> COOKED_MEAT_BLOCK_ITEM =
            ITEMS.register("cooked_meat_block", () -> new BlockItem(COOKED_MEAT_BLOCK.get(), new Item.Properties()
                    .food(new net.minecraft.world.food.FoodProperties.Builder()
                            .nutrition(60)
                            .saturationModifier(0.725f)
                            .effect(() -> new MobEffectInstance(BIG_STOMACH, 180, 2), 1.0f)
                            .build())));

    // 熟肉楼梯
    public static final DeferredBlock<CookedMeatStairBlock> COOKED_MEAT_STAIRS =
            BLOCKS.register("cooked_meat_stairs", () -> new CookedMeatStairBlock(COOKED_MEAT_BLOCK.get().defaultBlockState(),
                    BlockBehaviour.Properties.ofFullCopy(COOKED_MEAT_BLOCK.get())));
    /**
     * Cooked stairs: 45 hunger, 45 × 0.725 × 2 = 65.25 saturation, and Big Stomach for 120 ticks
     * at amplifier 1.
     */
    public static final DeferredItem<BlockItem> COOKED_MEAT_STAIRS_ITEM =
            ITEMS.register("cooked_meat_stairs", () -> new BlockItem(COOKED_MEAT_STAIRS.get(), new Item.Properties()
                    .food(new net.minecraft.world.food.FoodProperties.Builder()
                            .nutrition(45)
                            .saturationModifier(0.725f)
                            .effect(() -> new MobEffectInstance(BIG_STOMACH, 120, 1), 1.0f)
                            .build())));

    // 熟肉半砖
    public static final DeferredBlock<CookedMeatSlabBlock> COOKED_MEAT_SLAB =
            BLOCKS.register("cooked_meat_slab", () -> new CookedMeatSlabBlock(BlockBehaviour.Properties.ofFullCopy(COOKED_MEAT_BLOCK.get())));
    /**
     * Cooked slab: 30 hunger, 43.5 saturation, and Big Stomach for 60 ticks at amplifier 0.
     */
    public static final DeferredItem<BlockItem> COOKED_MEAT_SLAB_ITEM =
            ITEMS.register("cooked_meat_slab", () -> new BlockItem(COOKED_MEAT_SLAB.get(), new Item.Properties()
                    .food(new net.minecraft.world.food.FoodProperties.Builder()
                            .nutrition(30)
                            .saturationModifier(0.725f)
                            .effect(() -> new MobEffectInstance(BIG_STOMACH, 60, 0), 1.0f)
                            .build())));

    // 熟肉墙
    public static final DeferredBlock<CookedMeatWallBlock> COOKED_MEAT_WALL =
            BLOCKS.register("cooked_meat_wall", () -> new CookedMeatWallBlock(BlockBehaviour.Properties.ofFullCopy(COOKED_MEAT_BLOCK.get())));
    /**
     * Cooked wall: 15 hunger and 21.75 saturation with no effect, roughly double the raw wall's 7
     * hunger.
     */
    public static final DeferredItem<BlockItem> COOKED_MEAT_WALL_ITEM =
            ITEMS.register("cooked_meat_wall", () -> new BlockItem(COOKED_MEAT_WALL.get(), new Item.Properties()
                    .food(new net.minecraft.world.food.FoodProperties.Builder()
                            .nutrition(15)
                            .saturationModifier(0.725f)
                            .build())));

    // 玻璃上的珠子展示方块
    public static final DeferredBlock<BeadOnGlassBlock> BEAD_ON_GLASS = BLOCKS.register(
            "bead_on_glass",
            () -> new BeadOnGlassBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_PURPLE)
                    .sound(net.minecraft.world.level.block.SoundType.AMETHYST)
                    .noOcclusion()
                    .noCollission()
                    .instabreak()
                    .lightLevel(state -> 4))
    );
    /**
     * Plain BlockItem so the bead display can be placed from an inventory; it is the last entry
     * listed in the creative tab.
     */
    public static final DeferredItem<BlockItem> BEAD_ON_GLASS_ITEM = ITEMS.register(
            "bead_on_glass",
            () -> new BlockItem(BEAD_ON_GLASS.get(), new Item.Properties())
    );
    /**
     * This block entity type is valid only for BEAD_ON_GLASS, so its block entity can exist only
     * at that block. build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BeadOnGlassBlockEntity>> BEAD_ON_GLASS_ENTITY =
            BLOCK_ENTITY_TYPES.register("bead_on_glass",
                    () -> BlockEntityType.Builder.of(BeadOnGlassBlockEntity::new, BEAD_ON_GLASS.get()).build(null));

    // 肉之传送门
    public static final DeferredBlock<MeatPortalBlock> MEAT_PORTAL = BLOCKS.register(
            "meat_portal",
            () -> new MeatPortalBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_PURPLE)
                    .sound(net.minecraft.world.level.block.SoundType.GLASS)
                    .noCollission()
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(MeatPortalBlock.OPEN) ? 11 : 0)
                    .strength(-1.0F, 3_600_000.0F))
    );
    /**
     * Only a registry key naming the dimension wcryptidcovemod:meat_land. Creating the key neither
     * registers nor loads a level; a server lookup with it finds a level only if a dimension with
     * that id exists.
     */
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> MEAT_LAND_DIMENSION_KEY =
            net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION,
                    ResourceLocation.fromNamespaceAndPath(MODID, "meat_land"));

    // Menu type for staff main UI
    public static final DeferredHolder<MenuType<?>, MenuType<StaffMenu>> STAFF_MENU = MENU_TYPES.register(
            "staff_menu",
            () -> new MenuType<>((id, inv) -> new StaffMenu(id, inv), net.minecraft.world.flag.FeatureFlags.DEFAULT_FLAGS)
    );

    // Menu type for core belt UI
    public static final DeferredHolder<MenuType<?>, MenuType<CoreBeltMenu>> CORE_BELT_MENU = MENU_TYPES.register(
            "core_belt_menu",
            () -> new MenuType<>((id, inv) -> new CoreBeltMenu(id, inv), net.minecraft.world.flag.FeatureFlags.DEFAULT_FLAGS)
    );

    // Creates a creative tab with the id "wcryptidcovemod:example_tab" for the mod's items, that is placed after the combat tab
    @SuppressWarnings("null")
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> EXAMPLE_TAB = CREATIVE_MODE_TABS.register("example_tab", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.wcryptidcovemod")) //The language key for the title of your CreativeModeTab
            .withTabsBefore(CreativeModeTabs.COMBAT)
            .icon(() -> SMALLSLIME_SPAWN_EGG.get().getDefaultInstance())
            .displayItems((parameters, output) -> {
                // Items show in the tab in the order they are accepted: the four spawn eggs, then
                // staffs, wands, tools and cores, then the raw meat pieces, the cooked ones and
                // the bead display.
                output.accept(SMALLSLIME_SPAWN_EGG.get()); // Add the smallslime spawn egg to the tab
                output.accept(BOULDER_GOLEM_SPAWN_EGG.get()); // 巨石傀儡刷怪蛋
                output.accept(TREE_ENT_SPAWN_EGG.get()); // 树人刷怪蛋
                output.accept(GIANT_SPIDER_SPAWN_EGG.get()); // 巨型蜘蛛刷怪蛋

                output.accept(ACTIVATOR.get()); // Add the activator to the tab
                output.accept(AMETHYST_STAFF.get()); // 注册紫水晶法杖到创造栏
                output.accept(SMALL_SLIME_CORE.get()); // 加入小史莱姆核心
                output.accept(COMMAND_WAND.get());
                output.accept(RECALL_WAND.get());
                output.accept(CAPTURE_STAFF.get());
                // The creative capture staff sits in the same tab as the survival items rather
                // than in a separate one.
                output.accept(CREATIVE_CAPTURE_STAFF.get()); // 创造模式捕获法杖
                output.accept(BINDING_BEAD.get()); // 束缚珠
                output.accept(ADJUSTMENT_WRENCH.get());
                output.accept(RIDE_STAFF.get()); // 骑乘术杖
                output.accept(CORE_BELT.get()); // 能量带
                output.accept(BOULDER_GOLEM_CORE.get()); // 巨石傀儡核心
                output.accept(WOOD_WAND.get());
                output.accept(STONE_WAND.get());
                output.accept(IRON_WAND.get());
                output.accept(DIAMOND_WAND.get());
                output.accept(NETHERITE_WAND.get());
                output.accept(TREE_ENT_CORE.get()); // 树人核心
                output.accept(GIANT_SPIDER_CORE.get()); // 巨型蜘蛛核心

                // 肉块道具（非熟）
                output.accept(MEAT_BLOCK_ITEM.get());
                output.accept(MEAT_STAIRS_ITEM.get());
                output.accept(MEAT_SLAB_ITEM.get());
                output.accept(MEAT_WALL_ITEM.get());

                // 熟肉变种
                output.accept(COOKED_MEAT_BLOCK_ITEM.get());
                output.accept(COOKED_MEAT_STAIRS_ITEM.get());
                output.accept(COOKED_MEAT_SLAB_ITEM.get());
                output.accept(COOKED_MEAT_WALL_ITEM.get());

                // 玻璃上的珠子方块
                output.accept(BEAD_ON_GLASS_ITEM.get());
            }).build());

    /**
     * 返回本模组 Patchouli 书的副本；未安装或获取失败时返回空物品，绝不崩溃。
     * Patchouli 的 API 只通过类名字符串反射调用并以 try/catch 包裹，不做强类型引用。
     */
@SuppressWarnings("null")
public static ItemStack getPatchouliBookIfAvailable() {
        // —— 缓存命中：上次已成功获取，直接返回副本 ——
        if (PATCHOULI_BOOK_CACHE != null) {
            // Cache hits never hand out the cached stack itself. Each call gets its own copy, so
            // callers may modify or consume it without changing later results, and an empty cached
            // value maps to ItemStack.EMPTY.
            return PATCHOULI_BOOK_CACHE.isEmpty() ? ItemStack.EMPTY : PATCHOULI_BOOK_CACHE.copy();
        }

        // Both the ResourceLocation and its namespace:path string form are prepared because the
        // reflective calls below try each argument type in turn.
        final ResourceLocation bookId = ResourceLocation.fromNamespaceAndPath(MODID, "cryptid_cove");
        final String bookIdStr = bookId.toString();
        // Every success path puts this translatable name on the stack through CUSTOM_NAME, so the
        // title shown comes from the mod's language keys.
        final Component bookName = Component.translatable("item.wcryptidcovemod.cryptid_cove_book");

        try {
            // Checking the mod list first avoids all reflection when Patchouli is absent. This
            // EMPTY result is not cached, so each later call repeats only this check.
            if (!net.neoforged.fml.ModList.get().isLoaded("patchouli")) {
                return ItemStack.EMPTY;
            }
        } catch (Throwable ignore) {
            // Any failure while reading the mod list is treated the same as Patchouli not being
            // loaded.
            return ItemStack.EMPTY;
        }

        Object apiInstance = null;
        Class<?> apiClass = null;
        try {
            // get() is static, hence invoke(null). If the class or method cannot be reached,
            // apiInstance stays null and the first three strategies are skipped.
            apiClass = Class.forName("vazkii.patchouli.api.PatchouliAPI");
            apiInstance = apiClass.getMethod("get").invoke(null);
        } catch (Throwable ignore) {
        }

        // —— 第一选择：getBookStack(ResourceLocation) ——
        if (apiInstance != null && apiClass != null) {
            try {
                // getMethod throws when no getBookStack overload takes exactly one
                // ResourceLocation. The catch absorbs that, and the String variant is tried next.
                Object raw = apiClass.getMethod("getBookStack", ResourceLocation.class).invoke(apiInstance, bookId);
                // Only a non-empty ItemStack counts as success; null, another type or an empty
                // stack falls through to the next strategy.
                if (raw instanceof ItemStack b && !b.isEmpty()) {
                    b.set(DataComponents.CUSTOM_NAME, bookName);
                    // The caller receives the renamed original while the cache keeps a separate
                    // copy, so later edits to the returned stack cannot leak into future calls.
                    PATCHOULI_BOOK_CACHE = b.copy();
                    return b;
                }
            } catch (Throwable ignore) {
            }
        }

        // —— 第二选择：getBookStack(String) ——
        if (apiInstance != null && apiClass != null) {
            try {
                // The same call shape with the text id, for an API that takes the book id as a
                // String.
                Object raw = apiClass.getMethod("getBookStack", String.class).invoke(apiInstance, bookIdStr);
                if (raw instanceof ItemStack b && !b.isEmpty()) {
                    b.set(DataComponents.CUSTOM_NAME, bookName);
                    PATCHOULI_BOOK_CACHE = b.copy();
                    return b;
                }
            } catch (Throwable ignore) {
            }
        }

        // —— 第三选择：在 API 里搜名含 book 的方法，第一个能返回非空 ItemStack 的用掉 ——
        if (apiInstance != null && apiClass != null) {
            try {
                // Scans all public methods, inherited ones included, whose lower-cased name
                // contains "book" together with "stack", "item" or "get". For example,
                // getBookStack matches because it contains both book and stack.
                for (java.lang.reflect.Method m : apiClass.getMethods()) {
                    String n = m.getName().toLowerCase();
                    if (n.contains("book") && (n.contains("stack") || n.contains("item") || n.contains("get"))) {
                        Class<?>[] pts = m.getParameterTypes();
                        // Arguments are filled by parameter type: each ResourceLocation parameter
                        // gets bookId, each String parameter gets bookIdStr, and any other
                        // parameter type disqualifies the method. A method with no parameters
                        // qualifies with an empty argument array.
                        Object[] args = new Object[pts.length];
                        boolean ok = true;
                        for (int i = 0; i < pts.length; i++) {
                            if (pts[i] == ResourceLocation.class) args[i] = bookId;
                            else if (pts[i] == String.class) args[i] = bookIdStr;
                            else { ok = false; break; }
                        }
                        if (!ok) continue;
                        // Each candidate runs in its own try, so one throwing method does not end
                        // the scan. The getBookStack overloads tried above can match here again.
                        try {
                            Object raw = m.invoke(apiInstance, args);
                            if (raw instanceof ItemStack b && !b.isEmpty()) {
                                // Records which API method actually supplied the book, since the
                                // match is found by name at runtime.
                                LOGGER.info("Patchouli matched getBook method: {} (params={})", m.getName(), pts.length);
                                b.set(DataComponents.CUSTOM_NAME, bookName);
                                PATCHOULI_BOOK_CACHE = b.copy();
                                return b;
                            }
                        } catch (Throwable ignore) {
                        }
                    }
                }
            } catch (Throwable ignore) {
            }
        }

        // —— 第四选择：直接在 guide_book 上设置 Patchouli 的 DataComponent "patchouli:book" ——
        try {
            // The fourth strategy bypasses the API. It takes the patchouli:guide_book item and
            // sets Patchouli's book data component on it to this mod's book id.
            final ResourceLocation PATCHOULI_BOOK_COMPONENT_KEY = ResourceLocation.fromNamespaceAndPath("patchouli", "book");
            // The item registry is a defaulted registry that returns air for an unknown id, so the
            // AIR comparison catches a missing guide_book. That EMPTY is returned without caching.
            final net.minecraft.world.item.Item GUIDE_BOOK =
                    BuiltInRegistries.ITEM.get(
                            ResourceLocation.fromNamespaceAndPath("patchouli", "guide_book")
                    );
            if (GUIDE_BOOK == null || GUIDE_BOOK == Items.AIR) return ItemStack.EMPTY;

            // The component type is looked up by its registry id first; this registry returns null
            // for an unknown id.
            Object componentType = BuiltInRegistries.DATA_COMPONENT_TYPE.get(PATCHOULI_BOOK_COMPONENT_KEY);
            if (componentType == null) {
                try {
                    // When the registry lookup fails, this scans the public fields of that
                    // Patchouli class and keeps the first non-null static field whose declared
                    // type is a DataComponentType.
                    Class<?> dc = Class.forName("vazkii.patchouli.common.base.PatchouliDataComponents");
                    for (java.lang.reflect.Field f : dc.getFields()) {
                        if (java.lang.reflect.Modifier.isStatic(f.getModifiers())
                                && net.minecraft.core.component.DataComponentType.class.isAssignableFrom(f.getType())) {
                            componentType = f.get(null);
                            if (componentType != null) break;
                        }
                    }
                } catch (Throwable ignore) {
                }
            }
            if (componentType == null) return ItemStack.EMPTY;

            // One guide book is created and named first; the book component is attached
            // afterwards.
            ItemStack stack = new ItemStack(GUIDE_BOOK);
            stack.set(DataComponents.CUSTOM_NAME, bookName);

            // componentType is known only as Object here, so ItemStack.set cannot be called
            // directly. The first public set method with two parameters whose first accepts a
            // DataComponentType is found and invoked reflectively, with no compile-time check on
            // the value's type.
            java.lang.reflect.Method setM = null;
            for (java.lang.reflect.Method m : ItemStack.class.getMethods()) {
                if ("set".equals(m.getName()) && m.getParameterCount() == 2
                        && net.minecraft.core.component.DataComponentType.class.isAssignableFrom(
                                m.getParameterTypes()[0])) {
                    setM = m;
                    break;
                }
            }
            if (setM == null) return ItemStack.EMPTY;

            boolean setOk = false;
            // The value is tried first as a ResourceLocation and, if that invocation throws, as
            // the string id. If both throw, the warning carries both exceptions and the method
            // goes on to return EMPTY.
            try { setM.invoke(stack, componentType, bookId); setOk = true; }
            catch (Throwable t0) {
                try { setM.invoke(stack, componentType, bookIdStr); setOk = true; }
                catch (Throwable t1) {
                    LOGGER.warn("Cannot set patchouli:book component (RL: {}, String: {})", t0.toString(), t1.toString());
                }
            }
            if (setOk) {
                LOGGER.info("Patchouli book created via DATA_COMPONENT_TYPE fallback (patchouli:book = {})", bookIdStr);
                PATCHOULI_BOOK_CACHE = stack.copy();
                return stack;
            }
        } catch (Throwable t) {
            // Any other throwable in this strategy is logged at info level and ends in EMPTY, so
            // callers always get a stack back and never an exception.
            LOGGER.info("Patchouli DATA_COMPONENT_TYPE fallback failed: {}", t.toString());
        }

        // 任一级都失败 → 空物品
        return ItemStack.EMPTY;
    }

    /**
     * NeoForge passes in the mod bus and container when the mod is constructed. All wiring happens
     * here, before the registration events fire.
     */
    @SuppressWarnings("deprecation")
    public WCryptidcoveMod(IEventBus modEventBus, ModContainer modContainer) {
        // —— 加载标识（版本 + 启动时间戳同时打到标准输出和日志）——
        final long now = System.currentTimeMillis();
        // The banner carries the mod id, the loading side (CLIENT or SERVER, taken from the FML
        // distribution) and the current epoch milliseconds. It goes to both standard output and
        // the logger.
        final String banner = "[CC-MOD-LOADED] v1.0.5"
                + " (modid=" + MODID + ") loader=" + (net.neoforged.fml.loading.FMLEnvironment.dist.isClient() ? "CLIENT" : "SERVER")
                + " ts=" + now;
        System.out.println(banner);
        LOGGER.info(banner);

        // Config screen, renderers, key bindings, menu screens, particle factories and GUI layers
        // are hooked up only on the client distribution, so a dedicated server never adds
        // listeners that point at client classes.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // ConfigurationScreen::new supplies the in-game screen for editing this mod's config
            // from the mod list.
            modContainer.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
            modEventBus.addListener(WCryptidcoveModClient::onClientSetup);
            modEventBus.addListener(WCryptidcoveModClient::registerEntityRenderers);
            modEventBus.addListener(WCryptidcoveModClient::registerClientExtensions);
            modEventBus.addListener(StaffKeyBindings::register);
            modEventBus.addListener(WCryptidcoveModClient::onRegisterMenuScreens);
            modEventBus.addListener(WCryptidcoveModClient::registerParticleFactories);
            modEventBus.addListener(WCryptidcoveModClient::onRegisterGuiLayers);
            modEventBus.addListener(WCryptidcoveModClient::onRegisterParticleProviders);
        }
        // Common setup and payload registration are added on both sides, so client and server
        // declare the same payload types.
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::registerPayloads);

        // 注册所有 Deferred Registers 到 mod 事件总线
        BLOCKS.register(modEventBus);
        // Each DeferredRegister must be bound to the mod bus here; an unbound register never adds
        // its entries, and get() on its holders throws. Item and block-entity suppliers call block
        // holders such as MEAT_BLOCK.get(), which works because blocks are registered before items
        // and block entity types.
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
        MENU_TYPES.register(modEventBus);
        ATTACHMENT_TYPES.register(modEventBus);
        PARTICLE_TYPES.register(modEventBus);
        MOB_EFFECTS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        // Attribute creation is a mod-bus event, so it is added with addListener rather than
        // picked up by the game-bus registration below. Without it the four mob types would have
        // no attribute sets.
        modEventBus.addListener(this::onEntityAttributeCreation);
        // Added only on the client; the target method is also marked OnlyIn(Dist.CLIENT).
        if (FMLEnvironment.dist == Dist.CLIENT) modEventBus.addListener(this::onRegisterItemColors); // Register item color handlers for spawn eggs
        // Registers this object's @SubscribeEvent methods on the game bus: onEntityJoinLevel,
        // onServerStarting and onServerTick. Methods without the annotation, such as
        // onEntityAttributeCreation, are not picked up here.
        NeoForge.EVENT_BUS.register(this);

        // Register the item to a creative tab
        modEventBus.addListener(this::addCreative);

        // Register our mod's ModConfigSpec so that FML can create and load the config file for us
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /**
     * Runs once during loading and only logs the config values. The lifespan is shown in seconds
     * by dividing ticks by 20; for example, 1200 ticks prints as 60.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        // Some common setup code
        LOGGER.info(
                "[CryptidCove] Common setup started. Mod config loaded — Credit={}/{}, SummonRadius={}m, Lifespan={}s, StaffCooldownPerCredit={}tick, PvPDefault={}",
                Config.defaultCredit(), Config.maxCredit(), Config.summonRadius(),
                Config.summonLifespanTicks() / 20, Config.cooldownTicksPerCredit(), Config.defaultGlobalPvpEnabled());
    }

    /**
     * HIGH priority lets the ent limit cancel a join before normal-priority listeners see the
     * entity. The event fires on both sides, but each branch checks isClientSide, so only server
     * levels register ents, apply the limit and patch slimes.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // ── 小史莱姆 / 树人加入世界时注册进活跃集合 ──
        if (!event.getLevel().isClientSide()) {
            // Entities are added on every server-side join and removed only by the rejection
            // below; otherwise the weak sets drop them once they are garbage-collected.
            if (event.getEntity() instanceof SmallSlimeEntity ce) {
                ACTIVE_SMALL_SLIMES.add(ce);
            } else if (event.getEntity() instanceof TreeEntEntity te) {
                ACTIVE_TREE_ENTS.add(te);
            }
        }

        // ── 树人集群约束：非召唤方式生成的 Ent，72 格内已有其他 Ent 时不允许加入 ──
        // 刷怪蛋/指令/刷怪笼/发射器等召唤类生成以及法杖召唤的 Ent 不受限制。
        if (!event.getLevel().isClientSide() && event.getEntity() instanceof TreeEntEntity treeEnt) {
            // A null spawn type skips the limit entirely, so ents whose spawn reason is unknown
            // always join.
            MobSpawnType spawnType = treeEnt.getLastSpawnType();
            if (spawnType != null) {
                // These reasons count as deliberate placement and bypass the limit; any other
                // reason, for example NATURAL or CHUNK_GENERATION, is subject to it.
                boolean summonType = spawnType == MobSpawnType.SPAWN_EGG
                        || spawnType == MobSpawnType.COMMAND
                        || spawnType == MobSpawnType.SPAWNER
                        || spawnType == MobSpawnType.DISPENSER
                        || spawnType == MobSpawnType.TRIGGERED
                        || spawnType == MobSpawnType.MOB_SUMMONED
                        || spawnType == MobSpawnType.EVENT;
                // 法杖召唤路径：使用 StaffSummonedEntityHandler 追踪的 UUID
                boolean isStaffSummoned = StaffSummonedEntityHandler.STAFF_SUMMONED_UUIDS
                        .contains(treeEnt.getUUID())
                        || treeEnt.getPersistentData().getBoolean("IsStaffSummoned");
                // 只拦截非召唤类刷怪（自然/载具等），召唤类放行
                if (!summonType && !isStaffSummoned) {
                    // Example: a natural ent joins at (0, 64, 0) while a living ent in the same
                    // level stands at (50, 64, 40). The squared distance is 2500 + 1600 = 4100,
                    // which is within 72² = 5184, so the count reaches 2 and the join is canceled.
                    // An ent at (60, 64, 50) gives 6100, and the join proceeds.
                    double tx = treeEnt.getX();
                    double ty = treeEnt.getY();
                    double tz = treeEnt.getZ();
                    // 统计包含将要生成的 ent 在内的只有“一个”即可通过
                    long count = 1L; // this one
                    double spawnRadiusSq = 72.0 * 72.0;
                    for (TreeEntEntity other : ACTIVE_TREE_ENTS) {
                        if (other == treeEnt) continue;
                        // Like the spawner's cap, only living ents count; a dead one may linger in the weak set.
                        if (!other.isAlive()) continue;
                        // Comparing levels by identity confines the count to the same dimension.
                        if (other.level() != treeEnt.level()) continue;
                        double dx = other.getX() - tx;
                        double dy = other.getY() - ty;
                        double dz = other.getZ() - tz;
                        if (dx * dx + dy * dy + dz * dz <= spawnRadiusSq) {
                            if (++count >= 2L) break;
                        }
                    }
                    if (count >= 2L) {
                        // Canceling EntityJoinLevelEvent keeps the entity from being added to the
                        // level.
                        event.setCanceled(true);
                        // The ent was put into ACTIVE_TREE_ENTS just above. Removing it here stops
                        // the rejected entity, which is never added to the level and so still
                        // counts as alive, from vetoing later joins or tick spawns.
                        ACTIVE_TREE_ENTS.remove(treeEnt);
                        return;
                    }
                }
            }
        }

        // 史莱姆刷新时：注入「反击小史莱姆」的 TargetGoal
        if (!event.getLevel().isClientSide() && event.getEntity() instanceof Slime slime) {
            // The set limits each Slime object to at most one injected goal, even if the handler
            // sees the same object again. Its weak keys let discarded slimes be collected.
            if (PROCESSED_SLIMES.contains(slime)) return;
            PROCESSED_SLIMES.add(slime);
            // Priority 2 orders this goal against the slime's other target goals, where lower
            // numbers are tried first.
            slime.targetSelector.addGoal(2, new SlimeHurtByTargetGoal(slime));
        }
    }

    // 仅当史莱姆被小史莱姆伤害时，才将其设为目标
    private static class SlimeHurtByTargetGoal extends net.minecraft.world.entity.ai.goal.target.TargetGoal {
        /**
         * mustSee is false, so the goal does not require line of sight to the target.
         */
        public SlimeHurtByTargetGoal(net.minecraft.world.entity.Mob pMob) {
            super(pMob, false);
        }

        @Override
        public boolean canUse() {
            // The goal activates only while the slime's most recent attacker is a living small
            // slime; hits from players or other mobs leave its normal targeting alone.
            return this.mob.getLastHurtByMob() instanceof SmallSlimeEntity ce && ce.isAlive();
        }

        @Override
        public void start() {
            // Points the slime at the small slime that hurt it; how long it keeps chasing is left
            // to the inherited TargetGoal checks.
            this.mob.setTarget(this.mob.getLastHurtByMob());
            super.start();
        }
    }

    /**
     * Six payload types are registered as client-to-server and one as server-to-client. Each pairs
     * a type, a stream codec and a lambda that forwards to the payload's static handle, so the
     * handling logic lives in the payload classes.
     */
    @SuppressWarnings("null")
    public void registerPayloads(RegisterPayloadHandlersEvent event) {
        // 使用 mod 事件总线注册客户端发往服务端的自定义网络负载
        var registrar = event.registrar(MODID);

        // playToServer accepts this payload only when it is sent from the client, and its handler
        // runs on the server side.
        registrar.playToServer(
            OpenStaffUIPacket.TYPE,
            OpenStaffUIPacket.STREAM_CODEC,
            (payload, context) -> OpenStaffUIPacket.handle(payload, context)
        );

        registrar.playToServer(
            TogglePvpModePacket.TYPE,
            TogglePvpModePacket.STREAM_CODEC,
            (payload, context) -> TogglePvpModePacket.handle(payload, context)
        );

        registrar.playToServer(
            CommandWandModePacket.TYPE,
            CommandWandModePacket.STREAM_CODEC,
            (payload, context) -> CommandWandModePacket.handle(payload, context)
        );

        registrar.playToServer(
            StaffRiderInputPacket.TYPE,
            StaffRiderInputPacket.STREAM_CODEC,
            (payload, context) -> StaffRiderInputPacket.handle(payload, context)
        );

        registrar.playToServer(
            StaffRideEmptyAttackPacket.TYPE,
            StaffRideEmptyAttackPacket.STREAM_CODEC,
            (payload, context) -> StaffRideEmptyAttackPacket.handle(payload, context)
        );

        registrar.playToServer(
            StaffRideSwitchSkillPacket.TYPE,
            StaffRideSwitchSkillPacket.STREAM_CODEC,
            (payload, context) -> StaffRideSwitchSkillPacket.handle(payload, context)
        );

        // 服务端 → 客户端：捕获图鉴同步
        registrar.playToClient(
            com.w.cryptidcove.network.SyncCaptureMapPayload.TYPE,
            com.w.cryptidcove.network.SyncCaptureMapPayload.STREAM_CODEC,
            (payload, context) -> com.w.cryptidcove.network.SyncCaptureMapPayload.handle(payload, context)
        );

    }
    // Creative tab contents event hook (currently unused)
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        // 可在此向创造栏添加额外物品；当前物品已在 EXAMPLE_TAB 中注册
    }

    // You can use SubscribeEvent and let the Event Bus discover methods to call
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Each server start overwrites the global PvP switch with the config default, stored
        // through the overworld.
        LOGGER.info("HELLO from server starting");
        // 服务器启动时将 PVP 开关设置为根据配置的默认值
        AmethystStaffItem.setGlobalPvpEnabled(event.getServer().overworld(), Config.defaultGlobalPvpEnabled());
    }

    // Listen to game events on the NeoForge event bus
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // 遍历所有世界
        for (ServerLevel level : event.getServer().getAllLevels()) {
            // The gates below key off this level's game time: contact damage every 5 ticks, ent
            // spawning every 100, meat patches every 5000. The spider check has no gate and runs
            // on every tick at night.
            long gameTick = level.getGameTime();
            // 每 5 tick 结算史莱姆对小史莱姆的接触攻击
            if (gameTick % 5L == 0L && !ACTIVE_SMALL_SLIMES.isEmpty()) {
                // 复制存活实体列表（避免遍历时并发修改）
                List<SmallSlimeEntity> slimes = new ArrayList<>(Math.min(ACTIVE_SMALL_SLIMES.size(), 32));
                // The weak set is copied into a list of living, non-removed small slimes in this
                // level before any damage is dealt, so hurting entities cannot disturb iteration
                // of the set. The min(…, 32) only sizes the list initially.
                Iterator<SmallSlimeEntity> it = ACTIVE_SMALL_SLIMES.iterator();
                while (it.hasNext()) {
                    SmallSlimeEntity ce = it.next();
                    if (ce != null && ce.isAlive() && !ce.isRemoved() && ce.level() == level) {
                        slimes.add(ce);
                    }
                }

                if (!slimes.isEmpty()) {
                    for (SmallSlimeEntity slimeTarget : slimes) {
                        if (!slimeTarget.isAlive()) {
                            continue;
                        }
                        // 以目标实体为中心扫描周围史莱姆
                        double cx = slimeTarget.getX();
                        double cy = slimeTarget.getY();
                        double cz = slimeTarget.getZ();
                        // The 32-block cube around each small slime is only a coarse prefilter;
                        // the target and contact test below decides whether damage is dealt.
                        double range = 16.0; // 近距离捕捉近接触
                        AABB scanAABB = new AABB(cx - range, cy - range, cz - range, cx + range, cy + range, cz + range);
                        // 遍历目标周围的史莱姆
                        for (Slime slime : level.getEntitiesOfClass(Slime.class, scanAABB)) {
                            if (!slime.isAlive()) continue;

                            // 仅当史莱姆的目标为这只小史莱姆且碰撞箱接触时触发
                            LivingEntity sTarget = slime.getTarget();
                            // Damage needs both conditions: the slime is targeting this exact
                            // small slime, and its box grown by 0.1 on every side overlaps the
                            // small slime's box, so touching faces count as contact.
                            if (sTarget == slimeTarget && slime.getBoundingBox().inflate(0.1).intersects(slimeTarget.getBoundingBox())) {
                                Long last = SLIME_CRYPTOID_ATTACK_COOLDOWN.get(slime);
                                // Example: a slime hits at game time 100. The checks at 105, 110
                                // and 115 are skipped because fewer than 20 ticks have passed, and
                                // at 120 it hits again since 120 − 100 = 20. With the 5-tick gate
                                // this is at most one hit per slime per second.
                                if (last != null && gameTick - last < 20L) {
                                    continue; // ~1s 冷却
                                }
                                // The cooldown is keyed by the slime alone. A slime touching two
                                // small slimes in the same pass damages only the first one
                                // processed, because for the second, gameTick − last is 0.
                                SLIME_CRYPTOID_ATTACK_COOLDOWN.put(slime, gameTick);

                                float mult = slime.getSize();
                                // Example: a size 4 slime deals 8 damage and a size 1 slime deals
                                // 2.
                                float damage = 2.0f * mult; // 伤害 = 史莱姆尺寸 × 2

                                // 直接用 hurt 结算伤害
                                slimeTarget.hurt(slime.damageSources().mobAttack(slime), damage);
                            }
                        }
                    }
                }
            }

            // 每 100 tick 检测每个玩家 96 格内的树人数量，少于 2 个则尝试在附近生成一个
            if (gameTick % 100L == 0L) {
                // 检查是否在主世界，维度不匹配时跳过
                if (level.dimension() != net.minecraft.world.level.Level.OVERWORLD) {
                    // This continue skips the rest of the loop body for non-overworld levels,
                    // including the spider and meat-land blocks, which are limited to the
                    // overworld anyway.
                    continue;
                }

                net.minecraft.util.RandomSource rng = level.getRandom();
                for (ServerPlayer player : level.players()) {
                    if (!player.isAlive()) continue;

                    // 检查以该玩家为中心 96 格半径内，是否已有 2 个或以上 Ent
                    double px = player.getX();
                    double py = player.getY();
                    double pz = player.getZ();
                    // Counting stops at 2 because only "two or more" matters. Squared distances
                    // are compared with 96² = 9216 to avoid square roots.
                    long playerNearCount = 0L;
                    double playerRadiusSq = 96.0 * 96.0;
                    for (TreeEntEntity te : ACTIVE_TREE_ENTS) {
                        if (te == null || !te.isAlive()) continue;
                        if (te.level() != level) continue;
                        double dx = te.getX() - px;
                        double dy = te.getY() - py;
                        double dz = te.getZ() - pz;
                        if (dx * dx + dy * dy + dz * dz <= playerRadiusSq) {
                            playerNearCount++;
                            if (playerNearCount >= 2L) break;
                        }
                    }
                    // 如果玩家周围 96 格内已有 2 个或以上树人，跳过
                    if (playerNearCount >= 2L) continue;

                    // 最多 5 次尝试在玩家周围 48-96 格范围随机位置生成
                    boolean spawnedForThisPlayer = false;
                    for (int attempt = 0; attempt < 5 && !spawnedForThisPlayer; attempt++) {
                        // Each of the five attempts passes this roll with a 55% chance, so the
                        // chance that at least one tries a position is 1 − 0.45⁵ ≈ 98%.
                        if (rng.nextFloat() > 0.55f) continue; // 每次约 55% 概率尝试
                        
                        // 随机选择 48-96 格距离的位置
                        double ang = rng.nextDouble() * Math.PI * 2.0;
                        // Distances fall in [48, 96). Example: ang = 0 and dist = 60 give tx =
                        // player x + 60 and tz = player z. The (int) cast truncates toward zero,
                        // so an offset of −59.7 becomes −59.
                        double dist = 48.0 + rng.nextDouble() * 48.0;
                        int tx = player.blockPosition().getX() + (int) (Math.cos(ang) * dist);
                        // tx >> 4 gives the chunk index, and the arithmetic shift floors: x = −1
                        // lies in chunk −1 and x = 31 in chunk 1. Columns in unloaded chunks are
                        // skipped rather than forcing a load.
                        int tz = player.blockPosition().getZ() + (int) (Math.sin(ang) * dist);

                        // 确保该位置所在区块已加载
                        if (!level.hasChunk(tx >> 4, tz >> 4)) continue;

                        // 从该位置向下寻找可以生成的地面
                        BlockPos.MutableBlockPos mb = new BlockPos.MutableBlockPos(
                                tx,
                                level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, tx, tz),
                                tz);

                        // The MOTION_BLOCKING heightmap counts leaves, so under a tree the search
                        // starts just above the canopy. A start outside the build height ends this
                        // attempt.
                        if (level.isOutsideBuildHeight(mb)) continue;

                        // 向下找最多 10 格寻找地面
                        for (int down = 0; down < 10 && !level.isOutsideBuildHeight(mb); down++) {
                            // A valid spot has an occluding, non-air block below and two
                            // non-occluding, fluid-free blocks at and above the probe. Example:
                            // leaves do not occlude, so a probe resting on a canopy fails and
                            // moves down toward the ground beneath.
                            BlockState below = level.getBlockState(mb.below());
                            BlockState here = level.getBlockState(mb);
                            BlockState above = level.getBlockState(mb.above());

                            // 必须条件：下方是固体、当前格与上方不遮挡且无液体
                            if (below.isAir() || !below.canOcclude() || here.canOcclude() || above.canOcclude()) {
                                // Each failed test lowers the probe one block; after 10 failures
                                // the attempt ends without a spawn.
                                mb.move(0, -1, 0);
                                continue;
                            }
                            if (!here.getFluidState().isEmpty() || !above.getFluidState().isEmpty()) {
                                mb.move(0, -1, 0);
                                continue;
                            }

                            // 水平 5 格、垂直 3 格内必须有橡木原木或橡树树叶
                            boolean hasOak = false;
                            // Searches an 11 × 11 × 7 box, at most 847 positions, around the spot;
                            // for example, an oak log 4 blocks east and 2 up qualifies. The inner
                            // break leaves only the dy loop, and the hasOak conditions on the
                            // outer loops end the scan.
                            BlockPos spawnPos = mb.immutable();
                            for (int dx = -5; dx <= 5 && !hasOak; dx++) {
                                for (int dz = -5; dz <= 5 && !hasOak; dz++) {
                                    for (int dy = -3; dy <= 3; dy++) {
                                        BlockPos op = spawnPos.offset(dx, dy, dz);
                                        // Positions in unloaded chunks are skipped, so the oak
                                        // scan never loads chunks.
                                        if (!level.hasChunk(op.getX() >> 4, op.getZ() >> 4)) continue;
                                        BlockState oakB = level.getBlockState(op);
                                        if (oakB.is(Blocks.OAK_LOG) || oakB.is(Blocks.OAK_LEAVES)) {
                                            hasOak = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Without oak nearby, break leaves the downward search at once instead
                            // of probing lower blocks, and the next attempt picks a new column.
                            if (!hasOak) break;

                            // 检查生成点 72 格半径内是否已有 Ent
                            long nearCount = 0L;
                            // The block centre, raised 0.05 in y, is used both for the 72-block
                            // check and as the ent's position.
                            double sx = spawnPos.getX() + 0.5;
                            double sy = spawnPos.getY() + 0.05;
                            double sz = spawnPos.getZ() + 0.5;
                            double spawnRadiusSq = 72.0 * 72.0;
                            for (TreeEntEntity te : ACTIVE_TREE_ENTS) {
                                if (te == null || !te.isAlive()) continue;
                                if (te.level() != level) continue;
                                double dx2 = te.getX() - sx;
                                double dy2 = te.getY() - sy;
                                double dz2 = te.getZ() - sz;
                                if (dx2 * dx2 + dy2 * dy2 + dz2 * dz2 <= spawnRadiusSq) {
                                    // Any one living ent in this level within 72 blocks (5184
                                    // squared) of the spot vetoes the spawn, the same radius as
                                    // the join-time limit.
                                    nearCount = 1L;
                                    break;
                                }
                            }
                            if (nearCount > 0L) break;

                            // 在该地面上方生成树人
                            {
                                // finalizeSpawn runs the ent's spawn initialization with NATURAL
                                // and the local difficulty before addFreshEntity adds it. Adding
                                // it fires EntityJoinLevelEvent, so onEntityJoinLevel registers it
                                // in ACTIVE_TREE_ENTS.
                                TreeEntEntity ent = new TreeEntEntity(TREE_ENT.get(), level);
                                ent.setPos(sx, sy, sz);
                                ent.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos),
                                        MobSpawnType.NATURAL, null);
                                ent.setState(0); // 默认处于待机态
                                level.addFreshEntity(ent);
                                // The flag and the break end both the downward search and the
                                // attempt loop, so each living player gets at most one ent per
                                // 100-tick pass.
                                spawnedForThisPlayer = true;
                                break;
                            }
                        }
                    }
                }
            }

            // 夜晚在沙漠地区生成巨蜘蛛
            if (level.dimension() == net.minecraft.world.level.Level.OVERWORLD) {
                // The day time modulo 24000 gives the time of day. Example: a day time of 37000
                // becomes 13000, the first tick counted as night; 23000 is the last.
                long dayTime = level.getDayTime() % 24000L;
                boolean isNight = dayTime >= 13000L && dayTime <= 23000L;
                // This block has no tick gate, so at night it runs on every tick for every living
                // player in the overworld.
                if (isNight) {
                    net.minecraft.util.RandomSource rng = level.getRandom();
                    for (ServerPlayer player : level.players()) {
                        if (!player.isAlive()) continue;
                        // 检查玩家周围是否已有巨蜘蛛
                        // The box reaches 96 blocks out, the farthest a spider is spawned below.
                        double px = player.getX();
                        double py = player.getY();
                        double pz = player.getZ();
                        boolean hasNearby = false;
                        // The box spans ±96 blocks horizontally and ±32 vertically; any living
                        // giant spider inside it blocks spawning for this player.
                        for (net.minecraft.world.entity.Entity e : level.getEntitiesOfClass(
                                com.w.cryptidcove.entity.GiantSpiderEntity.class,
                                new AABB(px - 96, py - 32, pz - 96, px + 96, py + 32, pz + 96))) {
                            if (e.isAlive()) { hasNearby = true; break; }
                        }
                        if (hasNearby) continue;
                        // 最多 3 次，每次约 15% 概率尝试生成
                        boolean spawned = false;
                        for (int attempt = 0; attempt < 3 && !spawned; attempt++) {
                            // Each of the three attempts proceeds with a 15% chance, so per tick
                            // and player the chance that at least one tries a spot is 1 − 0.85³ ≈
                            // 38.6%.
                            if (rng.nextFloat() > 0.15f) continue;
                            double ang = rng.nextDouble() * Math.PI * 2.0;
                            double dist = 48.0 + rng.nextDouble() * 48.0;
                            int tx = player.blockPosition().getX() + (int) (Math.cos(ang) * dist);
                            int tz = player.blockPosition().getZ() + (int) (Math.sin(ang) * dist);
                            if (!level.hasChunk(tx >> 4, tz >> 4)) continue;
                            BlockPos.MutableBlockPos mb = new BlockPos.MutableBlockPos(
                                    tx, level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, tx, tz), tz);
                            if (level.isOutsideBuildHeight(mb)) continue;
                            // 找到地面
                            for (int down = 0; down < 10 && !level.isOutsideBuildHeight(mb); down++) {
                                BlockState below = level.getBlockState(mb.below());
                                BlockState here = level.getBlockState(mb);
                                BlockState above = level.getBlockState(mb.above());
                                // The same standing test as for ents, folded into one condition:
                                // occluding below, two clear and fluid-free blocks at and above.
                                if (!below.isAir() && below.canOcclude() && !here.canOcclude() && !above.canOcclude()
                                        && here.getFluidState().isEmpty() && above.getFluidState().isEmpty()) {
                                    // 检查生物群系：名称必须含 desert
                                    net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome = level.getBiome(mb.immutable());
                                    // The biome's registry id is tested for the substring
                                    // "desert", so minecraft:desert and any other id containing
                                    // that word pass; a holder without a key fails.
                                    String biomeKey = biome.unwrapKey().map(k -> k.location().toString()).orElse("");
                                    if (!(biomeKey.contains("desert"))) {
                                        // The first valid ground decides the attempt: if it is not
                                        // desert, break ends the attempt without probing lower
                                        // positions.
                                        break;
                                    }
                                    // 生成巨蜘蛛
                                    BlockPos spawnPos = mb.immutable();
                                    double sx = spawnPos.getX() + 0.5;
                                    // Unlike the ent, the spider is placed exactly at the block's
                                    // y with no extra offset.
                                    double sy = spawnPos.getY();
                                    double sz = spawnPos.getZ() + 0.5;
                                    com.w.cryptidcove.entity.GiantSpiderEntity spider = new com.w.cryptidcove.entity.GiantSpiderEntity(GIANT_SPIDER.get(), level);
                                    spider.setPos(sx, sy, sz);
                                    spider.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.NATURAL, null);
                                    spider.setState(0);
                                    level.addFreshEntity(spider);
                                    spawned = true;
                                    break;
                                }
                                // The probe steps down one block after each failed standing test,
                                // at most 10 times per attempt.
                                mb.move(0, -1, 0);
                            }
                        }
                    }
                }
            }

            // 每 5000 tick 检查肉之地生成（约 4 分钟一次）
            if (gameTick % 5000L == 0L && level.dimension() == Level.OVERWORLD) {
                net.minecraft.util.RandomSource rng = level.getRandom();
                // 约 3% 概率触发肉之地生成
                if (rng.nextFloat() > 0.03f) continue;
                for (ServerPlayer player : level.players()) {
                    if (!player.isAlive()) continue;
                    // 以玩家为起点，随机方向 128-256 格处取中心区块
                    double ang = rng.nextDouble() * Math.PI * 2.0;
                    double dist = 128.0 + rng.nextDouble() * 128.0;
                    // Addition binds tighter than >>, so the whole block coordinate is shifted
                    // into a chunk index. Example: player x 100 with an offset of 150 gives 250 >>
                    // 4 = 15, and −20 >> 4 = −2.
                    int centerChunkX = player.blockPosition().getX() + (int) (Math.cos(ang) * dist) >> 4;
                    int centerChunkZ = player.blockPosition().getZ() + (int) (Math.sin(ang) * dist) >> 4;
                    // 检查是否已存在肉之地（中心周围 17×17 个已加载区块的中心点，y=64）
                    boolean hasMeatLandNearby = false;
                    // The 17 × 17 chunks around the centre are probed only at their middle column
                    // at y 64. For chunk 15 that is block x 248. A meat block there in any loaded
                    // chunk vetoes a new patch, while unloaded chunks count as free.
                    for (int dcx = -8; dcx <= 8 && !hasMeatLandNearby; dcx++) {
                        for (int dcz = -8; dcz <= 8 && !hasMeatLandNearby; dcz++) {
                            if (!level.hasChunk(centerChunkX + dcx, centerChunkZ + dcz)) continue;
                            BlockPos checkPos = new BlockPos((centerChunkX + dcx) * 16 + 8, 64, (centerChunkZ + dcz) * 16 + 8);
                            if (level.getBlockState(checkPos).is(MEAT_BLOCK.get())) {
                                hasMeatLandNearby = true;
                            }
                        }
                    }
                    if (hasMeatLandNearby) continue; // 已存在则跳过

                    // 在该区块附近生成随机肉块（扫描 3×3 区块范围）
                    for (int chunkX = centerChunkX - 1; chunkX <= centerChunkX + 1; chunkX++) {
                        for (int chunkZ = centerChunkZ - 1; chunkZ <= centerChunkZ + 1; chunkZ++) {
                            if (!level.hasChunk(chunkX, chunkZ)) continue;
                            int startX = chunkX * 16;
                            int startZ = chunkZ * 16;
                            // 在该区块内随机选几个点生成肉块
                            for (int x = startX; x < startX + 16; x += rng.nextInt(3) + 2) {
                                for (int z = startZ; z < startZ + 16; z += rng.nextInt(3) + 2) {
                                    BlockPos.MutableBlockPos mb = new BlockPos.MutableBlockPos(
                                            x,
                                            level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, x, z),
                                            z);
                                    if (level.isOutsideBuildHeight(mb)) continue;
                                    // 找地面
                                    for (int down = 0; down < 20 && !level.isOutsideBuildHeight(mb); down++) {
                                        BlockState below = level.getBlockState(mb.below());
                                        BlockState here = level.getBlockState(mb);
                                        if (!below.isAir() && below.canOcclude() && here.isAir() && !level.getFluidState(mb).isSource()) {
                                            // 在此处生成 1-3 层肉块
                                            int height = rng.nextInt(3) + 1;
                                            for (int dy = 0; dy < height; dy++) {
                                                BlockPos placePos = mb.offset(0, dy, 0);
                                                if (!level.isOutsideBuildHeight(placePos)) {
                                                    BlockState targetState = level.getBlockState(placePos);
                                                    if (targetState.isAir() || targetState.is(Blocks.TALL_GRASS) || targetState.is(Blocks.SHORT_GRASS)) {
                                                        level.setBlock(placePos, MEAT_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
                                                    }
                                                }
                                            }
                                            // Once a stack is placed, break leaves the downward
                                            // search, so each column gets a single stack.
                                            break;
                                        }
                                        mb.move(0, -1, 0);
                                    }
                                }
                            }
                        }
                    }
                    // After the first living player whose target area had no meat block, the loop
                    // ends whether or not anything was placed, so one pass creates at most one
                    // patch.
                    break; // 只处理一个玩家
                }
            }
        }
    }

    /**
     * Supplies the attribute set each living mob type needs, built from that entity class's
     * createAttributes. A type added to ENTITY_TYPES as a mob would also need an entry here.
     */
    public void onEntityAttributeCreation(EntityAttributeCreationEvent event) {
        event.put(SMALLSLIME.get(), SmallSlimeEntity.createAttributes().build());
        event.put(BOULDER_GOLEM.get(), BoulderGolem.createAttributes().build());
        event.put(TREE_ENT.get(), com.w.cryptidcove.entity.TreeEntEntity.createAttributes().build());
        event.put(GIANT_SPIDER.get(), com.w.cryptidcove.entity.GiantSpiderEntity.createAttributes().build());
    }

    /**
     * Returning -1, meaning no tint, for every layer of every egg lets the egg textures render in
     * their own colours instead of the colour pairs given at registration.
     */
    @OnlyIn(Dist.CLIENT)
    public void onRegisterItemColors(RegisterColorHandlersEvent.Item event) {
        // Register item colors for spawn eggs
        // -1 为不着色，实际在 PNG 里画纹理
        event.register((stack, tintIndex) -> -1, SMALLSLIME_SPAWN_EGG.get());
        event.register((stack, tintIndex) -> -1, BOULDER_GOLEM_SPAWN_EGG.get());
        event.register((stack, tintIndex) -> -1, TREE_ENT_SPAWN_EGG.get());
        event.register((stack, tintIndex) -> -1, GIANT_SPIDER_SPAWN_EGG.get());
    }
}
