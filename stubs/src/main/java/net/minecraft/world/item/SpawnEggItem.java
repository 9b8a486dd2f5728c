// Stand-in for the host class net.minecraft.world.item.SpawnEggItem: spawns its entity type where it is used.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.UseOnContext;

public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_ID = new IdentityHashMap<>();
    private final EntityType<? extends Mob> type;
    private final int backgroundColor;
    private final int highlightColor;

    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.type = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
        BY_ID.put(type, this);
    }

    /** The spawn egg of an entity type, or null. */
    @Nullable public static SpawnEggItem byId(@Nullable EntityType<?> type) { return BY_ID.get(type); }

    /** Tint 0 is the background colour, any other the spots. */
    public int getColor(int tintIndex) { return tintIndex == 0 ? backgroundColor : highlightColor; }

    /**
     * Ignores the stack here; the real method reads the type from the stack's entity data first.
     */
    public EntityType<?> getType(ItemStack stack) { return type; }

    /** Spawns the entity on top of the clicked face, as a SPAWN_EGG spawn. */
    @Override public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        // Always beside the clicked face here; the real egg uses a clicked block with no collision
        // shape and retypes spawners.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        Entity e = type.create(level);
        if (e == null) return InteractionResult.FAIL;
        e.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (e instanceof Mob mob) mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.SPAWN_EGG, null);
        if (level.addFreshEntity(e)) context.getItemInHand().consume(1, context.getPlayer());
        return InteractionResult.CONSUME;
    }
}
