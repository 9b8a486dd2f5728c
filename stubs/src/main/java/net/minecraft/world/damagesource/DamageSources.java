// Stand-in for the host class net.minecraft.world.damagesource.DamageSources: a level's factory of damage sources.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Map<ResourceKey<DamageType>, Holder<DamageType>> types = new HashMap<>();
    private final DamageSource inFire, onFire, lava, inWall, drown, fall, generic, genericKill, magic;

    /**
     * The types and their tag sets are fixed in code here, whereas the host takes each holder,
     * with its tags, from the level's damage type registry.
     */
    public DamageSources() {
        type(DamageTypes.IN_FIRE, "inFire", DamageTypeTags.IS_FIRE);
        type(DamageTypes.ON_FIRE, "onFire", DamageTypeTags.BYPASSES_ARMOR, DamageTypeTags.IS_FIRE);
        type(DamageTypes.LAVA, "lava", DamageTypeTags.IS_FIRE);
        type(DamageTypes.IN_WALL, "inWall", DamageTypeTags.BYPASSES_ARMOR);
        type(DamageTypes.DROWN, "drown", DamageTypeTags.BYPASSES_ARMOR);
        type(DamageTypes.FALL, "fall", DamageTypeTags.BYPASSES_ARMOR, DamageTypeTags.IS_FALL);
        type(DamageTypes.GENERIC, "generic", DamageTypeTags.BYPASSES_ARMOR);
        type(DamageTypes.GENERIC_KILL, "genericKill", DamageTypeTags.BYPASSES_INVULNERABILITY, DamageTypeTags.BYPASSES_ARMOR);
        type(DamageTypes.MAGIC, "magic", DamageTypeTags.BYPASSES_ARMOR);
        type(DamageTypes.MOB_ATTACK, "mob");
        type(DamageTypes.PLAYER_ATTACK, "player");
        type(DamageTypes.THROWN, "thrown", DamageTypeTags.IS_PROJECTILE);
        type(DamageTypes.EXPLOSION, "explosion", DamageTypeTags.IS_EXPLOSION);
        type(DamageTypes.PLAYER_EXPLOSION, "explosion.player", DamageTypeTags.IS_EXPLOSION);
        inFire = source(DamageTypes.IN_FIRE); onFire = source(DamageTypes.ON_FIRE); lava = source(DamageTypes.LAVA);
        inWall = source(DamageTypes.IN_WALL); drown = source(DamageTypes.DROWN); fall = source(DamageTypes.FALL);
        generic = source(DamageTypes.GENERIC); genericKill = source(DamageTypes.GENERIC_KILL); magic = source(DamageTypes.MAGIC);
    }

    @SafeVarargs
    private void type(ResourceKey<DamageType> key, String msgId, TagKey<DamageType>... tags) {
        types.put(key, new Holder.Reference<>(key, new DamageType(msgId, Set.of(tags))));
    }

    /**
     * A key not put in by the constructor gives a source with a null type that fails only when
     * used, whereas the host looks the key up and throws at once.
     */
    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(types.get(key)); }
    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) { return new DamageSource(types.get(key), entity); }
    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) { return new DamageSource(types.get(key), direct, causing); }

    public DamageSource inFire() { return inFire; }
    public DamageSource onFire() { return onFire; }
    public DamageSource lava() { return lava; }
    public DamageSource inWall() { return inWall; }
    public DamageSource drown() { return drown; }
    public DamageSource fall() { return fall; }
    public DamageSource generic() { return generic; }
    public DamageSource genericKill() { return genericKill; }
    public DamageSource magic() { return magic; }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource thrown(Entity projectile, @Nullable Entity owner) { return source(DamageTypes.THROWN, projectile, owner); }

    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }
}
