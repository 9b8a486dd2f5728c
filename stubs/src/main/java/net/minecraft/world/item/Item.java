// Stand-in for the host class net.minecraft.world.item.Item: an item kind with default components and overridable use behaviour.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class Item implements ItemLike {
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final DataComponentMap components;
    private final int maxStackSize;
    private final Rarity rarity;
    private final boolean fireResistant;

    public Item(Properties properties) {
        this.components = new DataComponentMap(properties.components);
        // This stub keeps stack size, rarity and fire resistance in fields. Minecraft keeps them
        // as default components, so they appear in components() and can differ per stack.
        this.maxStackSize = properties.maxStackSize;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
    }

    /** The block item of a block, else the item with the block's id, else air. */
    public static Item byBlock(Block block) {
        // Minecraft gives air for any block missing from the map. This stub instead falls back to
        // the item registered under the block's id.
        Item item = BY_BLOCK.get(block);
        return item != null ? item : BuiltInRegistries.ITEM.getOptional(BuiltInRegistries.BLOCK.getKey(block)).orElse(Items.AIR);
    }

    @Override public Item asItem() { return this; }

    /** The default components every stack of this item starts with. */
    public DataComponentMap components() { return components; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }
    public int getDefaultMaxStackSize() { return maxStackSize; }
    public Rarity getRarity() { return rarity; }
    public boolean isFireResistant() { return fireResistant; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : id.toLanguageKey("item");
    }

    public String getDescriptionId(ItemStack stack) { return getDescriptionId(); }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId(stack)); }

    /** Food items start being eaten; others pass. */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food == null) return InteractionResultHolder.pass(stack);
        if (!food.canAlwaysEat() && !player.getAbilities().invulnerable && !player.getFoodData().needsFood()) return InteractionResultHolder.fail(stack);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }

    /** Food is eaten when use finishes. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        return food != null ? entity.eat(level, stack, food) : stack;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        return food != null ? food.eatDurationTicks() : 0;
    }

    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {}

    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

    /**
     * Only a true glint override gives foil in this stub, while Minecraft's Item.isFoil is also
     * true for enchanted stacks.
     */
    public boolean isFoil(ItemStack stack) { return Boolean.TRUE.equals(stack.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE)); }

    public boolean canAttackBlock(BlockState state, Level level, BlockPos pos, Player player) { return true; }

    public boolean canBeDepleted() { return false; }

    /** Client rendering hooks (NeoForge); nothing by default. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}

    /**
     * This stub prints namespace and path, while Minecraft prints only the path.
     */
    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    /** What a tooltip is built for. */
    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        @Nullable HolderLookup.Provider registries();
    }

    /** Settings of a new item. */
    public static class Properties {
        final DataComponentMap components = new DataComponentMap();
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;

        public Properties stacksTo(int max) { maxStackSize = max; return this; }
        public Properties food(FoodProperties food) { return component(DataComponents.FOOD, food); }
        public Properties fireResistant() { fireResistant = true; return this; }
        public Properties rarity(Rarity r) { rarity = r; return this; }
        public <T> Properties component(DataComponentType<T> type, T value) { components.set(type, value); return this; }
    }
}
