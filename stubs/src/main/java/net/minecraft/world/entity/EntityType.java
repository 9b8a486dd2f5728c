// Stand-in for the host class net.minecraft.world.entity.EntityType: a kind of entity (factory, category, size); vanilla kinds registered at init.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>of((t, l) -> null, MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F));
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = register("falling_block", Builder.<FallingBlockEntity>of(FallingBlockEntity::new, MobCategory.MISC).sized(0.98F, 0.98F));
    public static final EntityType<Slime> SLIME = register("slime", Builder.<Slime>of(Slime::new, MobCategory.MONSTER).sized(0.52F, 0.52F));
    public static final EntityType<MagmaCube> MAGMA_CUBE = register("magma_cube", Builder.<MagmaCube>of(MagmaCube::new, MobCategory.MONSTER).sized(0.52F, 0.52F).fireImmune());
    public static final EntityType<Spider> SPIDER = register("spider", Builder.<Spider>of(Spider::new, MobCategory.MONSTER).sized(1.4F, 0.9F));
    /**
     * Cave spiders build a plain Spider here, unlike the game, which gives them their own
     * CaveSpider class.
     */
    public static final EntityType<Spider> CAVE_SPIDER = register("cave_spider", Builder.<Spider>of(Spider::new, MobCategory.MONSTER).sized(0.7F, 0.5F));
    public static final EntityType<Creeper> CREEPER = register("creeper", Builder.<Creeper>of(Creeper::new, MobCategory.MONSTER).sized(0.6F, 1.7F));
    public static final EntityType<Villager> VILLAGER = register("villager", Builder.<Villager>of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F));
    public static final EntityType<ZombieVillager> ZOMBIE_VILLAGER = register("zombie_villager", Builder.<ZombieVillager>of(ZombieVillager::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", Builder.<IronGolem>of(IronGolem::new, MobCategory.MISC).sized(1.4F, 2.7F));
    public static final EntityType<Drowned> DROWNED = register("drowned", Builder.<Drowned>of(Drowned::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Skeleton> SKELETON = register("skeleton", Builder.<Skeleton>of(Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F));
    public static final EntityType<Stray> STRAY = register("stray", Builder.<Stray>of(Stray::new, MobCategory.MONSTER).sized(0.6F, 1.99F));
    public static final EntityType<WitherSkeleton> WITHER_SKELETON = register("wither_skeleton", Builder.<WitherSkeleton>of(WitherSkeleton::new, MobCategory.MONSTER).sized(0.7F, 2.4F).fireImmune());
    public static final EntityType<Pillager> PILLAGER = register("pillager", Builder.<Pillager>of(Pillager::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Vindicator> VINDICATOR = register("vindicator", Builder.<Vindicator>of(Vindicator::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Evoker> EVOKER = register("evoker", Builder.<Evoker>of(Evoker::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Zoglin> ZOGLIN = register("zoglin", Builder.<Zoglin>of(Zoglin::new, MobCategory.MONSTER).sized(1.3965F, 1.4F));
    public static final EntityType<Hoglin> HOGLIN = register("hoglin", Builder.<Hoglin>of(Hoglin::new, MobCategory.MONSTER).sized(1.3965F, 1.4F));
    public static final EntityType<ZombifiedPiglin> ZOMBIFIED_PIGLIN = register("zombified_piglin", Builder.<ZombifiedPiglin>of(ZombifiedPiglin::new, MobCategory.MONSTER).sized(0.6F, 1.95F).fireImmune());
    public static final EntityType<PathfinderMob> ALLAY = plain("allay", MobCategory.CREATURE, 0.35F, 0.6F);
    public static final EntityType<PathfinderMob> BAT = plain("bat", MobCategory.AMBIENT, 0.5F, 0.9F);
    public static final EntityType<PathfinderMob> BEE = plain("bee", MobCategory.CREATURE, 0.7F, 0.6F);
    public static final EntityType<PathfinderMob> BLAZE = plain("blaze", MobCategory.MONSTER, 0.6F, 1.8F);
    public static final EntityType<PathfinderMob> ELDER_GUARDIAN = plain("elder_guardian", MobCategory.MONSTER, 1.9975F, 1.9975F);
    public static final EntityType<PathfinderMob> ENDER_DRAGON = plain("ender_dragon", MobCategory.MONSTER, 16.0F, 8.0F);
    public static final EntityType<PathfinderMob> PARROT = plain("parrot", MobCategory.CREATURE, 0.5F, 0.9F);
    public static final EntityType<PathfinderMob> PHANTOM = plain("phantom", MobCategory.MONSTER, 0.9F, 0.5F);
    public static final EntityType<PathfinderMob> SILVERFISH = plain("silverfish", MobCategory.MONSTER, 0.4F, 0.3F);
    public static final EntityType<PathfinderMob> VEX = plain("vex", MobCategory.MONSTER, 0.4F, 0.8F);
    public static final EntityType<PathfinderMob> WITHER = plain("wither", MobCategory.MONSTER, 0.9F, 3.5F);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    @Nullable private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), builder.build(name));
    }

    // Vanilla kinds whose own classes the mod never names: a plain path-finding mob of that kind.
    private static EntityType<PathfinderMob> plain(String name, MobCategory category, float width, float height) {
        // Every kind made here is a bare anonymous PathfinderMob that is never fire immune, unlike
        // the game, where these kinds have their own classes and the blaze, wither and ender
        // dragon are fire immune.
        return register(name, Builder.<PathfinderMob>of((t, l) -> new PathfinderMob(t, l) {}, category).sized(width, height));
    }

    @Nullable
    public T create(Level level) { return factory.create(this, level); }

    @Nullable
    public T spawn(ServerLevel level, @Nullable ItemStack stack, @Nullable Player player, BlockPos pos, MobSpawnType spawnType, boolean shouldOffsetY, boolean shouldOffsetYMore) {
        T entity = create(level);
        if (entity == null) return null;
        // The shouldOffsetYMore flag, the stack and the player are ignored here. When offsetting,
        // the game lifts the entity above block collision shapes, and it copies the stack's custom
        // name onto the entity.
        double y = pos.getY() + (shouldOffsetY ? 1.0 : 0.0);
        entity.moveTo(pos.getX() + 0.5, y, pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.yHeadRot = mob.getYRot();
            mob.yBodyRot = mob.getYRot();
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), spawnType, null);
        }
        return level.addFreshEntity(entity) ? entity : null;
    }

    public MobCategory getCategory() { return category; }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getHeight() { return dimensions.height(); }
    public boolean fireImmune() { return fireImmune; }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(this);
            descriptionId = key == null ? "entity.unregistered" : "entity." + key.getNamespace() + "." + key.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    public ResourceKey<LootTable> getDefaultLootTable() {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return ResourceKey.create(ResourceKey.<LootTable>createRegistryKey(ResourceLocation.withDefaultNamespace("loot_table")), ResourceLocation.fromNamespaceAndPath(key.getNamespace(), "entities/" + key.getPath()));
    }

    @Override
    public String toString() { return getDescriptionId(); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        // The type is raw so overloaded constructor references (Foo::new) infer T from their result.
        @SuppressWarnings("rawtypes")
        @Nullable T create(EntityType type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        public Builder<T> sized(float width, float height) { dimensions = EntityDimensions.scalable(width, height); return this; }
        public Builder<T> eyeHeight(float eye) { dimensions = new EntityDimensions(dimensions.width(), dimensions.height(), eye, false); return this; }
        public Builder<T> fireImmune() { fireImmune = true; return this; }
        // Network tracking is not modelled: accepted and ignored.
        public Builder<T> clientTrackingRange(int range) { return this; }
        public Builder<T> updateInterval(int interval) { return this; }

        public EntityType<T> build(String key) {
            return new EntityType<>(factory, category, dimensions, fireImmune);
        }
    }
}
