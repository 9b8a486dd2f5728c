// Stand-in for the host class net.minecraft.world.item.ItemStack: an item, a count and a data-component map, saved through NBT.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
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
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new DataComponentMap());

    @Nullable private final Item item;
    private int count;
    private final DataComponentMap components;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) { this(item == null ? null : item.asItem(), count, null); }

    private ItemStack(@Nullable Item item, int count, @Nullable DataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components != null ? components : item != null ? new DataComponentMap(item.components()) : new DataComponentMap();
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int n) { if (this != EMPTY) count = n; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }
    public void limitSize(int max) { if (!isEmpty() && count > max) setCount(max); }

    /** Shrinks the stack unless the entity is a creative player. */
    public void consume(int n, @Nullable LivingEntity entity) {
        if (!(entity instanceof Player p) || !p.getAbilities().instabuild) shrink(n);
    }

    /**
     * This stub reads the size from the item, so a MAX_STACK_SIZE component on the stack has no
     * effect. Minecraft reads the stack's own component.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public boolean isStackable() { return getMaxStackSize() > 1; }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, new DataComponentMap(components)); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        c.setCount(n);
        return c;
    }

    public ItemStack split(int n) {
        int take = Math.min(n, getCount());
        ItemStack part = copyWithCount(take);
        shrink(take);
        return part;
    }

    // ---- data components ----
    public DataComponentMap getComponents() { return components; }
    @Nullable public <T> T get(DataComponentType<? extends T> type) { return components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { return components.getOrDefault(type, fallback); }
    public boolean has(DataComponentType<?> type) { return components.has(type); }
    @Nullable public <T> T set(DataComponentType<? super T> type, @Nullable T value) { return this == EMPTY ? null : components.set(type, value); }
    @Nullable public <T> T remove(DataComponentType<? extends T> type) { return this == EMPTY ? null : components.remove(type); }

    @Nullable
    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> edit) {
        return set(type, edit.apply(getOrDefault(type, fallback)));
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public String getDescriptionId() { return getItem().getDescriptionId(this); }
    /** True when the stack carries enchantments (kept in the ENCHANTMENTS component). */
    public boolean isEnchanted() { ItemEnchantments e = get(DataComponents.ENCHANTMENTS); return e != null && !e.isEmpty(); }
    @Nullable public FoodProperties getFoodProperties(@Nullable LivingEntity entity) { return get(DataComponents.FOOD); }

    // ---- use, delegated to the item ----
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }
    /**
     * This stub calls the item directly. Minecraft's version also passes in adventure mode when
     * the stack may not be placed on that block, and it awards the item-used stat when the action
     * is consumed.
     */
    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }
    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) { return getItem().interactLivingEntity(this, player, target, hand); }
    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return getItem().finishUsingItem(this, level, entity); }
    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }
    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) { getItem().releaseUsing(this, level, entity, timeLeft); }
    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) { if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected); }

    // ---- comparison ----
    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) { return a.getCount() == b.getCount() && isSameItemSameComponents(a, b); }

    // ---- NBT: {id, count, components: {the changes against the item's defaults; "!id" marks a removed default}} ----
    public Tag save(HolderLookup.Provider registries) { return save(registries, new CompoundTag()); }

    public Tag save(HolderLookup.Provider registries, Tag outer) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = (CompoundTag) outer;
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag patch = new CompoundTag();
        DataComponentMap defaults = item.components();
        for (DataComponentType<?> type : components.keySet()) {
            if (type.codec() != null && !Objects.equals(components.get(type), defaults.get(type))) patch.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), encode(type));
        }
        for (DataComponentType<?> type : defaults.keySet()) {
            if (!components.has(type) && type.codec() != null) patch.put("!" + BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type), new CompoundTag());
        }
        if (!patch.isEmpty()) tag.put("components", patch);
        return tag;
    }

    @SuppressWarnings("unchecked")
    private <T> Tag encode(DataComponentType<T> type) { return type.codec().encode((T) components.get(type)); }

    @SuppressWarnings("unchecked")
    private static <T> void decode(ItemStack stack, DataComponentType<T> type, Tag tag) { stack.components.set(type, type.codec().decode(tag)); }

    /** The stack in the tag, or empty when the tag names no known item. */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag c)) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(c.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        if (item == null || item == Items.AIR) return Optional.empty();
        // Minecraft's codec treats a missing count as 1 and rejects counts outside 1 to 99. This
        // stub uses count unchecked, or else a byte tag named Count, where a missing byte gives 1.
        ItemStack stack = new ItemStack(item, c.contains("count") ? c.getInt("count") : c.getByte("Count") == 0 ? 1 : c.getByte("Count"));
        CompoundTag patch = c.getCompound("components");
        for (String key : patch.getAllKeys()) {
            boolean removed = key.startsWith("!");
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.tryParse(removed ? key.substring(1) : key));
            if (type == null || type.codec() == null) continue;
            if (removed) stack.components.remove(type);
            else decode(stack, type, patch.get(key));
        }
        return Optional.of(stack);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
